/*
 * Holds one news entry as strings and works out whether it counts as new. setUpdate_time stores
 * the update time, parses it with a shared formatter, and raises flag_new when that time is less
 * than a day before now. isNew then reports that flag.
 */
package com.torbero.seer.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsItem {
    private String id;
    private String title;
    private String content;
    private String time;
    private String from;
    private String url_img;
    private String url_page;
    private String update_time;

    /**
     * One formatter is shared by every NewsItem through this static field; update_time values must
     * match this pattern to be parsed.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);


    /**
     * Only setUpdate_time ever sets this, and it only sets it to true; nothing resets it to false.
     */
    private boolean flag_new = false;

    public boolean isNew() {
        return this.flag_new;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUrl_img() {
        return url_img;
    }

    public void setUrl_img(String url_img) {
        this.url_img = url_img;
    }

    public String getUrl_page() {
        return url_page;
    }

    public void setUrl_page(String url_page) {
        this.url_page = url_page;
    }

    public String getUpdate_time() {
        return update_time;
    }

    /**
     * The raw string is stored before parsing, so getUpdate_time returns it even when parsing
     * fails.
     */
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;

        try {
            // A value that does not match the pattern throws. The empty catch swallows it, leaving
            // flag_new as it was.
            Date d = dateFormat.parse(update_time);
            // This is the age in milliseconds. An item updated two hours ago gives 7,200,000,
            // below the day limit of 86,400,000, so it is new. A time in the future gives a
            // negative age and also counts as new.
            long d_diff = new Date().getTime() - d.getTime();

            // items updated within the last day count as new
            if (d_diff < 60 * 60 * 24 * 1000) {

                this.flag_new = true;
            }

        } catch (Exception e) {
        }
    }
}
