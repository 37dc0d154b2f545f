/*
 * Serializable holder for one season: id, title, description, intro picture and its episode list,
 * so the whole season travels in one intent extra.
 */
package com.torbero.seer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One season of the weekly series with its episodes; passed to the detail and episode screens as
 * the extra "series".
 */
public class Series implements Serializable {
    /**
     * Fixed so a serialized season still matches this class when the class changes only in ways
     * serialization tolerates.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String desc;
    private String intro_pic;
    /**
     * Episode is itself Serializable, so the season serializes as long as the List implementation
     * set here is serializable too.
     */
    private List<Episode> list_episode;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIntro_pic() {
        return intro_pic;
    }

    public void setIntro_pic(String intro_pic) {
        this.intro_pic = intro_pic;
    }

    public List<Episode> getList_episode() {
        return list_episode;
    }

    public void setList_episode(List<Episode> list_episode) {
        this.list_episode = list_episode;
    }
}
