/*
 * Holds one media record's values, filled in through setters; only the path has a method that
 * reads it back.
 */
package com.brilezo.lock.object.json;

/**
 * One picture or sound of the DIY media set (the diymediaset table).
 */
public class JsonDiyMedia {
    private int _id;
    private String fileName;
    private String path;
    private boolean isselected;
    /**
     * Stored as the long it is given; setCreatetime does no conversion or check.
     */
    private long createtime;

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
