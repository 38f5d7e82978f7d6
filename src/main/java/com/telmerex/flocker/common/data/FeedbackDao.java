/*
 * Maps feedback messages between FeedbackItem and the provider at FeedbackContract.contentUri. The
 * single lookup, the replied list and the full list all read rows through fillFeedback, and the
 * lists are sorted by msg_id descending. saveFeedbacks works as an upsert: it first updates the
 * row addressed by msg_id in the URI, and inserts the full item only when that update did not
 * change exactly one row.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telmerex.flocker.common.provider.FeedbackContract;

import java.util.ArrayList;
import java.util.List;

/*
 * Feedback Data Access Object
 */
public final class FeedbackDao {

    /**
     * The id is appended to the URI so the provider selects the row. Returns null when nothing
     * matches or reading fails.
     */
    public static FeedbackItem getFeedback(Context ctx, long msgId) {
        FeedbackItem item = null;
        Cursor cursor = ctx.getContentResolver().query(
                ContentUris.withAppendedId(FeedbackContract.contentUri, msgId), null, null, null, "msg_id" + " DESC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    item = new FeedbackItem();
                    fillFeedback(item, cursor);
                }
            } catch (Exception e) {
                return null;
            } finally {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Only rows with reply_status 2 are returned. When the query yields no cursor the result is an
     * empty list, never null.
     */
    public static List<FeedbackItem> getRepliedFeedbacks(Context ctx) {
        List<FeedbackItem> items = new ArrayList<FeedbackItem>();
        Cursor cursor = ctx.getContentResolver().query(
                FeedbackContract.contentUri, null,
                "reply_status" + "=?", new String[]{"2"},
                "msg_id" + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FeedbackItem item = new FeedbackItem();
                    fillFeedback(item, cursor);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Any exception while reading is logged and leaves the item partly filled, and callers still
     * add it to their lists.
     */
    private static void fillFeedback(FeedbackItem item, Cursor cursor) {
        try {
            item.setMsgId(cursor.getLong(cursor.getColumnIndex("msg_id")));
            item.setFeedbackContent(cursor.getString(cursor.getColumnIndex("feedback_content")));
            item.setFeedbackTime(cursor.getLong(cursor.getColumnIndex("feedback_time")));
            item.setReplyContent(cursor.getString(cursor.getColumnIndex("reply_content")));
            item.setReplyTime(cursor.getLong(cursor.getColumnIndex("reply_time")));
            item.setReplyStatus(cursor.getInt(cursor.getColumnIndex("reply_status")));
        } catch (Exception e) {
            Log.e("FLocker.Database", "setFeedbackItem exception: ", e);
        }
    }

    /**
     * Returns false for null or empty input. It also returns false if any save throws, and items
     * saved before that point stay saved.
     */
    public static boolean saveFeedbacks(Context ctx, List<FeedbackItem> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        try {
            for (FeedbackItem item : items) {
                boolean updated = false;
                if (item != null) {
                    ContentValues values = item.toContentValues();
                    // msg_id is removed from the update values because the row is already
                    // addressed by the id in the URI.
                    values.remove("msg_id");
                    int count = ctx.getContentResolver().update(ContentUris.withAppendedId(FeedbackContract.contentUri, item.getMsgId()), values, null, null);
                    // Any count other than one, including zero when no row has this id, falls
                    // through to an insert that keeps msg_id.
                    if (1 == count) {
                        updated = true;
                    }
                }
                if (!updated && item != null) {
                    ctx.getContentResolver().insert(FeedbackContract.contentUri, item.toContentValues());
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The list is ordered with the newest msg_id first.
     */
    public static List<FeedbackItem> getAllFeedbacks(Context ctx) {
        List<FeedbackItem> items = new ArrayList<FeedbackItem>();
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    FeedbackContract.contentUri, null, null, null,
                    "msg_id" + " DESC");
            while (cursor.moveToNext()) {
                FeedbackItem item = new FeedbackItem();
                fillFeedback(item, cursor);
                items.add(item);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }
}
