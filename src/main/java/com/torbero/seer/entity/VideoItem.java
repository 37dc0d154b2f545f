package com.torbero.seer.entity;

/**
 * A video as the download records know it: its id, the video and series it belongs to, its name,
 * where it comes from and its resource type.
 */
public class VideoItem {
    /**
     * None of the ids is checked or defaulted; each stays null until its setter is called.
     */
    private String id;
    private String vid;
    private String seriesId;
    private String name;
    /**
     * video_from and vtype are ints and read 0 when never set.
     */
    private int video_from;
    private int vtype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVideo_from() {
        return video_from;
    }

    public void setVideo_from(int video_from) {
        this.video_from = video_from;
    }

    public int getVtype() {
        return vtype;
    }
}
