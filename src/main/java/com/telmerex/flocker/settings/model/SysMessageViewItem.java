/*
 * A plain mutable holder for one system message: the screen fills each field through its setter
 * and reads id, title, type, action and time back. Nothing here checks or converts the values, so
 * type and action mean only what the code reading them decides.
 */
package com.telmerex.flocker.settings.model;

/**
 * One system message row; type and action decide what a tap opens.
 */
public final class SysMessageViewItem {
    private long id;
    private String title;
    private String content;
    /**
     * Read together with action to decide what a tap opens; it stays 0 until setType is called.
     */
    private int type;
    private String action;
    private String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
