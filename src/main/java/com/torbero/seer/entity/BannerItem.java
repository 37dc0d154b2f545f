/*
 * Holds one banner entry as four strings: type, id_url, title and pic. Each has a plain getter and
 * setter, and nothing is checked or derived.
 */
package com.torbero.seer.entity;

public class BannerItem {
    /**
     * The fields are public, so callers can skip the accessors; both routes read and write the
     * same storage.
     */
    public String type;
    public String id_url;
    public String title;
    public String pic;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getId_url() {
        return id_url;
    }

    public void setId_url(String id_url) {
        this.id_url = id_url;
    }
}
