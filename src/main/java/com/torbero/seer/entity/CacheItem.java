package com.torbero.seer.entity;

/**
 * A video being kept on the card: its folder, its state (1 downloading, 2 done, 3 waiting,
 * 4 paused, 5 failed), its progress in percent, its speed in kB/s and its size in bytes. A row
 * shows the video's name as its title.
 */
public abstract class CacheItem extends VideoItem {
    private String local_path;
    /**
     * Defaults to 0, which is none of the five codes, until a state is set.
     */
    private int status;
    private int progress;
    private long speed;
    private long size;

    /**
     * There is no title field of its own: the title always follows the inherited name.
     */
    public String getTitle() {
        return getName();
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
