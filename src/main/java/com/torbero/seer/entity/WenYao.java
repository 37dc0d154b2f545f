package com.torbero.seer.entity;

import java.io.Serializable;

/**
 * A spirit (精灵) of the user's collection: picture, grade, name, the reason it was given and
 * type 1 acquired or 0 not yet; passed on as the extra "wenyao".
 */
public class WenYao implements Serializable {
    /**
     * Fixed so the "wenyao" extra still deserializes after fields change.
     */
    private static final long serialVersionUID = 1L;

    private String pic_url;
    /**
     * grade is kept as a String, not a number.
     */
    private String grade;
    private String wenyaoname;
    private String reason;
    /**
     * 0 when never set, which reads as "not yet acquired".
     */
    private int type;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getWenyaoname() {
        return wenyaoname;
    }

    public void setWenyaoname(String wenyaoname) {
        this.wenyaoname = wenyaoname;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
