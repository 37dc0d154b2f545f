/*
 * Holds a user's account details as private strings: uid, access key, head picture, username, camp
 * id, mobile and two linked account ids. It also holds an int VIP marker. Plain getters and
 * setters come first and the fields after; nothing is validated or derived.
 */
package com.torbero.seer.entity;

public class UserAccount {
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getAccesskey() {
        return accesskey;
    }
    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }
    public String getHead_pic() {
        return head_pic;
    }
    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getCamp_id() {
        return camp_id;
    }
    public void setCamp_id(String camp_id) {
        this.camp_id = camp_id;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getQq_id() {
        return qq_id;
    }
    public void setQq_id(String qq_id) {
        this.qq_id = qq_id;
    }
    public String getSinawb_id() {
        return sinawb_id;
    }
    public void setSinawb_id(String sinawb_id) {
        this.sinawb_id = sinawb_id;
    }
    /**
     * is_vip is an int, not a boolean, so callers must compare it against whatever values the data
     * source uses.
     */
    public int getIs_vip() {
        return is_vip;
    }
    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }
    /**
     * These are declared after the accessors, which work on them all the same.
     */
    private String uid;
    private String accesskey;
    private String head_pic;
    private String username;
    private String camp_id;

    private String mobile;
    private String qq_id;
    private String sinawb_id;
    /**
     * Zero until set, like any unset int field.
     */
    private int is_vip;


}
