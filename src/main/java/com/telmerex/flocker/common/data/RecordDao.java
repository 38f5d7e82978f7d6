/*
 * Inserts one RecordItem as a row at UserDataServiceContract.contentUri, returning false for a
 * null item or when the provider returns no row uri.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;

import com.telmerex.flocker.common.provider.UserDataServiceContract;

public final class RecordDao {

    public static boolean insertRecord(final Context context, final RecordItem item) {
        return item != null
                    && context.getContentResolver().insert(
                            UserDataServiceContract.contentUri,
                            item.toContentValues()) != null;
    }
}
