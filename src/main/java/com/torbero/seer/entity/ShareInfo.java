package com.torbero.seer.entity;

import java.io.Serializable;

/**
 * What a share screen sends, handed over as the Serializable extra "share". img_local is a file
 * path and wins over img_url; img_thumb_url and web_url, when set, replace img_url and
 * redirect_url for the thumbnail and the link. type 1 offers "add to desktop", 2 "save"; share_from
 * names the screen the share came from.
 */
public class ShareInfo implements Serializable {
    /**
     * Kept fixed so a ShareInfo serialized into the "share" extra still reads back after fields
     * change; a new value makes old serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String summary;
    private String img_url;
    private String img_local;
    private String img_thumb_url;
    private String redirect_url;
    private String web_url;
    /**
     * type and share_from default to 0 when never set, which matches neither "add to desktop" (1)
     * nor "save" (2).
     */
    private int type;
    private int share_from;
    /**
     * False unless set, so by default the share window is left open.
     */
    private boolean close_share_window;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_local() {
        return img_local;
    }

    public void setImg_local(String img_local) {
        this.img_local = img_local;
    }

    public String getImg_thumb_url() {
        return img_thumb_url;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public int getType() {
        return type;
    }

    public int getShare_from() {
        return share_from;
    }

    public void setShare_from(int share_from) {
        this.share_from = share_from;
    }

    public boolean isClose_share_window() {
        return close_share_window;
    }

    public void setClose_share_window(boolean close_share_window) {
        this.close_share_window = close_share_window;
    }
}
