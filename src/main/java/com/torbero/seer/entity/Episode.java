package com.torbero.seer.entity;

import java.io.Serializable;

/**
 * One episode button of a season. have tells whether the episode is out (only then are id and
 * title set); is_download_started marks an episode that already has a download record. cnum is the
 * button's label.
 */
public class Episode implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These two flags are public, so callers may set them directly as well as through setHave.
     */
    public boolean have;
    public boolean is_download_started;
    private String id;
    private String title;
    private String cnum;

    public boolean getHave() {
        return have;
    }

    public void setHave(boolean have) {
        this.have = have;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCnum() {
        return cnum;
    }

    public void setCnum(String cnum) {
        this.cnum = cnum;
    }
}
