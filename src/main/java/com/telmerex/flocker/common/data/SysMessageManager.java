package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.MessageContract;

/**
 * The system messages in the provider's message table. Read messages are deleted, so every row
 * is unread.
 */
public final class SysMessageManager {
    public static int getUnreadCount(Context context) {
        Cursor cursor = context.getContentResolver().query(MessageContract.contentUri, new String[] {"_id"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
