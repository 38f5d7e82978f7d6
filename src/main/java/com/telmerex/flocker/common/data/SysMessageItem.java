package com.telmerex.flocker.common.data;

/**
 * One system message (the message table). Its action column is the message's action type, and
 * action_params is the action itself; createtime (ms) is its time.
 */
public final class SysMessageItem {
    private long id;
    private String title;
    private String content;
    private int type;
    private String action;
    private long time;

    SysMessageItem(long id, String title, String content, int type, String action, long time) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.action = action;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }
}
