/*
 * Plain serializable data holder for one recommended app, filled through its setters and carried
 * between screens as an intent extra.
 */
package com.torbero.seer.entity;

import java.io.Serializable;

/**
 * A recommended app: id, name, picture and download address; passed on as the extra "app".
 */
public class AppEntity implements Serializable {
    /**
     * A fixed id keeps serialized copies readable across builds that change only this class's
     * methods.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pic;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
