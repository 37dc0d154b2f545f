/*
 * Holds one list entry: type, id/URL, image, name and description strings, with getters and
 * setters.
 */
package com.torbero.seer.entity;

public class ListItem {
    /**
     * Starts as "-1", so getType returns a non-null value even when no type was ever set.
     */
    private String type="-1";
    private String id_url;
    private String img;
    private String name;
    /**
     * Starts empty rather than null, so callers can use getDesc without a null check.
     */
    private String desc="";
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    /**
     * The accessors are spelled Id_Url, unlike the field id_url, so property names taken from the
     * accessors differ from the field name.
     */
    public String getId_Url() {
        return id_url;
    }
    public void setId_Url(String url) {
        this.id_url = url;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
