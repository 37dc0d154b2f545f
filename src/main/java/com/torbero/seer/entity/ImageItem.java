/*
 * Pairs an image id with an image picture string, through plain getters and setters.
 */
package com.torbero.seer.entity;

public class ImageItem {
    private String imageid;
    private String imagepic;
    public String getImageid() {
        return imageid;
    }
    public void setImageid(String imageid) {
        this.imageid = imageid;
    }
    public String getImagepic() {
        return imagepic;
    }
    public void setImagepic(String imagepic) {
        this.imagepic = imagepic;
    }
}
