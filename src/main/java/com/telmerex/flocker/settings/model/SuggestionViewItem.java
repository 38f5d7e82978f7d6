package com.telmerex.flocker.settings.model;

/**
 * One feedback row: the screen sets it as content, time, reply and reply time; the list shows
 * them as title, subtitle, detail and value.
 */
public final class SuggestionViewItem {
    private long id;
    private String content;
    private String time;
    private String reply;
    private String replyTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getTitle() {
        return content;
    }

    public String getSubtitle() {
        return time;
    }

    public String getDetail() {
        return reply;
    }

    public String getValue() {
        return replyTime;
    }
}
