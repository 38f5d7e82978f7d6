package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.MessageContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored system messages. The message screen deletes them once shown, so every stored
 * message is an unread one.
 */
public final class SysMessageManager {

    /**
     * Newest first; an empty list when there are none or the provider gives no cursor.
     */
    public static List<SysMessageItem> getAllMessages(Context ctx) {
        List<SysMessageItem> items = new ArrayList<SysMessageItem>();
        Cursor cursor = ctx.getContentResolver().query(MessageContract.contentUri,
                new String[] {"msg_id", "title", "content", "action", "action_params", "createtime"},
                null, null, "createtime DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(new SysMessageItem(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getLong(5)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    public static int getUnreadCount(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(MessageContract.contentUri,
                new String[] {"COUNT(*) AS r_count"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
