/*
 * Holds one film's details as public fields: id, Chinese and English titles, release date,
 * producer, director, writer, region and an intro picture string. It also holds a boolean s_ok. A
 * getter and setter covers each field, and the fields are declared after all the accessors.
 */
package com.torbero.seer.entity;

public class MovieInfo {
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getCh_title() {
        return ch_title;
    }
    public void setCh_title(String ch_title) {
        this.ch_title = ch_title;
    }
    public String getEn_title() {
        return en_title;
    }
    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }
    public String getRelease_date() {
        return release_date;
    }
    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }
    public String getProducer() {
        return producer;
    }
    public void setProducer(String producer) {
        this.producer = producer;
    }
    public String getDirector() {
        return director;
    }
    public void setDirector(String director) {
        this.director = director;
    }
    public String getWriter() {
        return writer;
    }
    public void setWriter(String writer) {
        this.writer = writer;
    }
    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    public String getIntro_pic() {
        return intro_pic;
    }
    public void setIntro_pic(String intro_pic) {
        this.intro_pic = intro_pic;
    }
    /**
     * Boolean accessors use the is prefix, so this one reads as isS_ok.
     */
    public boolean isS_ok() {
        return s_ok;
    }
    public void setS_ok(boolean s_ok) {
        this.s_ok = s_ok;
    }
    /**
     * All fields are public, so they can be set directly or through the setters above; both act on
     * the same values.
     */
    public String id;
    public String ch_title;
    public String en_title;
    /**
     * The release date is kept as an unparsed string.
     */
    public String release_date;
    public String producer;
    public String director;
    public String writer;
    public String region;
    public String intro_pic;
    /**
     * False until set explicitly.
     */
    public boolean s_ok;
}
