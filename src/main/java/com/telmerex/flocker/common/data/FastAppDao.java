/*
 * Reads and writes rows of the app table through the content resolver at AppContract.contentUri.
 * Each row becomes a FastAppItem, and each item goes back as ContentValues. The list and lookup
 * queries share readItem to copy columns into a fresh item. The count queries ask for a single
 * COUNT(*) column and read it by index 0. Every cursor is closed in a finally block, and a null
 * cursor yields an empty list, null, false or 0, depending on the method. A row counts as
 * positioned when its app_position is above zero.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telmerex.flocker.common.provider.AppContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods, and each call queries through the content resolver of the Context it
 * is given.
 */
public final class FastAppDao {

    /**
     * Returns every row in provider order, one new FastAppItem per row, or an empty list when
     * there is no cursor or no row.
     */
    public static List<FastAppItem> getAllItems(final Context context) {
        final List<FastAppItem> items = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(AppContract.contentUri,
                null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FastAppItem item = new FastAppItem();
                    readItem(item, cursor);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Rows whose app_position is 0, negative or NULL fail the app_position>0 filter, so for
     * positions 3, 0 and 1 the list holds the item at 1 and then the item at 3.
     */
    public static List<FastAppItem> getPositionedItems(final Context context) {
        final List<FastAppItem> items = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(AppContract.contentUri,
                null, "app_position>0", null, "app_position ASC ");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final FastAppItem item = new FastAppItem();
                    readItem(item, cursor);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Looks up each column by name, so column order in the cursor does not matter. If a lookup or
     * read throws, the exception is logged and the remaining setters are skipped. The item keeps
     * the fields set so far, and the caller still adds it.
     */
    private static void readItem(FastAppItem item, Cursor cursor) {
        try {
            item.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
            item.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            item.setAppPosition(cursor.getInt(cursor.getColumnIndex("app_position")));
        } catch (Exception e) {
            Log.e("FLocker.Database", "setFastAppItem faied: ", e);
        }
    }

    /**
     * A null item returns false without calling the provider; otherwise the result is true only
     * when the provider returns a non-null row uri.
     */
    public static boolean insertItem(final Context context, final FastAppItem item) {
        return item != null
                && context.getContentResolver().insert(AppContract.contentUri, item.toContentValues()) != null;
    }

    /**
     * Builds one ContentValues per item in list order and sends them in a single bulkInsert. The
     * result only tells whether the list had items: three items give true whatever bulkInsert
     * reports, while a null or empty list gives false and makes no call.
     */
    public static boolean insertItems(final Context context, final List<FastAppItem> items) {
        final boolean retVal;
        if (items != null && items.size() != 0) {
            retVal = true;
            ContentValues[] values = new ContentValues[items.size()];
            int index = 0;
            for (FastAppItem item: items) {
                values[index] = item.toContentValues();
                ++index;
            }
            context.getContentResolver().bulkInsert(AppContract.contentUri, values);
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Matches package_name through a bound argument and returns only the first matching row, or
     * null when no row matches or the cursor is null.
     */
    public static FastAppItem getItemByPackage(Context context, String pkg) {
        FastAppItem item = null;
        Cursor cursor = context.getContentResolver().query(AppContract.contentUri, null,
                "package_name=?", new String[] {pkg}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    item = new FastAppItem();
                    readItem(item, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * The item must be non-null, since both of its getters feed the selection arguments. It exists
     * only when package and class name both match, and any exception while reading the count
     * leaves the result false.
     */
    public static boolean itemExists(final Context context, final FastAppItem item) {
        boolean ret = false;
        Cursor cursor = context.getContentResolver().query(AppContract.contentUri,
                    new String[] { "COUNT(*) AS r_count" }, "package_name=? AND class_name=?",
                    new String[] { item.getPackageName(), item.getClassName() }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = cursor.getInt(0) > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Counts all rows; an exception while reading the count is swallowed and 0 is returned.
     */
    public static int countItems(final Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(AppContract.contentUri,
                new String[] {"COUNT(*) AS r_count"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception ignore) {
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    public static boolean updateItem(final Context context, final FastAppItem item) {
        // Returns false only when something throws; an update that matches no row still returns
        // true.
        boolean retVal = true;
        try {
            // Removing the package, name and version keys means the update writes only the other
            // keys from toContentValues. Matched rows therefore keep their package_name, name and
            // version.
            ContentValues values = item.toContentValues();
            values.remove("package_name");
            values.remove("name");
            values.remove("version");
            context.getContentResolver().update(AppContract.contentUri, values,
                    "package_name=? AND class_name=?",
                    new String[] { item.getPackageName(), item.getClassName() });
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Uses the same filter as getPositionedItems, so for the same data this count equals the size
     * of that list.
     */
    public static int countPositioned(final Context context) {
        int countPositioned = 0;
        Cursor cursor = context.getContentResolver().query(AppContract.contentUri,
                new String[] { "COUNT(*) AS r_count" }, "app_position>0", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    countPositioned = cursor.getInt(0);
                }
            } catch (Exception ignore) {
            } finally {
                cursor.close();
            }
        }
        return countPositioned;
    }
}
