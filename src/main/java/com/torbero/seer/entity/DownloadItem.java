package com.torbero.seer.entity;

/**
 * One download record (unnamed.DownloadDatabase keeps them): a cached video with its download address
 * and its clarity.
 */
public class DownloadItem extends CacheItem {
    /**
     * Where the file comes from, as opposed to the inherited local_path where it is kept.
     */
    private String url;
    private int clear;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getClear() {
        return clear;
    }

    public void setClear(int clear) {
        this.clear = clear;
    }
}
