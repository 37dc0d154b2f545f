/*
 * Holds one selectable category: an id, a name, a picture string and a checked flag. Each has a
 * plain getter and setter.
 */
package com.torbero.seer.entity;

public class CheckableCategory {
    private String cid;
    private String cname;
    private String cpic;
    private boolean isCheck;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCpic() {
        return cpic;
    }

    public void setCpic(String cpic) {
        this.cpic = cpic;
    }

    /**
     * The accessor names isIscheck and setIscheck do not follow the field name isCheck; the flag
     * is false until it is set.
     */
    public boolean isIscheck() {
        return isCheck;
    }

    public void setIscheck(boolean ischeck) {
        this.isCheck = ischeck;
    }


}
