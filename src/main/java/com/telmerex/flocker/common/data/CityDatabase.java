package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;

import com.telmerex.flocker.common.provider.CityContract;

/**
 * Reads the city table that the provider fills from the bundled city list.
 */
public final class CityDatabase {

    /**
     * The first city with exactly this name, or null when there is none.
     */
    public static CityInfo findCity(Context ctx, String name) {
        Cursor cursor = ctx.getContentResolver().query(CityContract.contentUri,
                new String[] {"name", "code", "parent_code", "quan_pinyin"}, "name=?",
                new String[] {name}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return new CityInfo(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3));
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
