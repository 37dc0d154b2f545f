/*
 * Holds one message: id, title, content, picture URL, time, an int type, a flag string, and a
 * video id and URL. It offers a getter and setter per field and a toString for logging. Nothing is
 * derived or validated.
 */
package com.torbero.seer.entity;

public class KbMessage {
    private String msg_id;

    private String title;
    private String content;
    private String picUrl;
    private String time;
    /**
     * msg_type is the only numeric field; it is 0 until set, while every string field starts null.
     */
    private int msg_type;
    /**
     * The flag is kept as a string, not a boolean, so callers compare it as text.
     */
    private String flag;

    private String vid;
    private String vurl;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // Prints every field, with unset strings showing as "null". The order differs from the
        // declarations: flag comes before msg_type, and vid and vurl come last.
        return "KBMessage [msg_id=" + msg_id + ", title=" + title
                + ", content=" + content + ", picUrl=" + picUrl + ", time="
                + time + ", flag=" + flag + ", msg_type=" + msg_type + ", vid="
                + vid + ", vurl=" + vurl + "]";
    }

}
