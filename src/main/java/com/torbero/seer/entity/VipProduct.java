/*
 * Holds one VIP product offer: id, days, description, price, title, a free marker and an item id.
 * Each has a plain getter and setter.
 */
package com.torbero.seer.entity;

public class VipProduct {

    private String vid;
    /**
     * The number of days is kept as a string, so callers must parse it before doing arithmetic.
     */
    private String days;

    private String v_desc;
    /**
     * The price is a float, so amounts with cents may not be stored exactly.
     */
    private float v_price;
    private String title;
    /**
     * The free marker is a string, not a boolean, and is compared as text.
     */
    private String is_free;
    private String item_id;
    public String getVid() {
        return vid;
    }
    public void setVid(String vid) {
        this.vid = vid;
    }
    public String getDays() {
        return days;
    }
    public void setDays(String days) {
        this.days = days;
    }
    public String getV_desc() {
        return v_desc;
    }
    public void setV_desc(String v_desc) {
        this.v_desc = v_desc;
    }
    public float getV_price() {
        return v_price;
    }
    public void setV_price(float v_price) {
        this.v_price = v_price;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getIs_free() {
        return is_free;
    }
    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }
    public String getItem_id() {
        return item_id;
    }
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }


}
