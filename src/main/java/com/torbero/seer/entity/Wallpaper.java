package com.torbero.seer.entity;

import java.io.Serializable;

/**
 * A wallpaper: id, full picture url, thumbnail url and type ("1" for VIP only); passed on as the
 * extra "wallpaper".
 */
public class Wallpaper implements Serializable {
    /**
     * Fixed so the "wallpaper" extra still deserializes after fields change.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String url_thumb;
    /**
     * A String, so the VIP test must use equals("1"); == would compare references.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_thumb() {
        return url_thumb;
    }

    public void setUrl_thumb(String url_thumb) {
        this.url_thumb = url_thumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
