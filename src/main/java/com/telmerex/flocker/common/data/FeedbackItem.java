package com.telmerex.flocker.common.data;

import android.content.ContentValues;

/**
 * One row of the feedback table. FeedbackDao fills it under the column names; the suggestion
 * screen reads the same fields as id, content, time and reply.
 */
public final class FeedbackItem {
    private long msgId;
    private String feedbackContent;
    private long feedbackTime;
    private String replyContent;
    private long replyTime;
    private int replyStatus;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getId() {
        return msgId;
    }

    public String getContent() {
        return feedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
    }

    public long getTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getReply() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("feedback_content", feedbackContent);
        values.put("feedback_time", feedbackTime);
        values.put("reply_content", replyContent);
        values.put("reply_time", replyTime);
        values.put("reply_status", replyStatus);
        return values;
    }
}
