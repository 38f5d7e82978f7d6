/*
 * Keeps a small history of cell records in the provider at LocationContract.contentUri. saveCell
 * is the entry point: hasCell decides whether an existing row is refreshed or a new row is
 * inserted. A refresh bumps loc_times and stamps the current time. Before an insert, countCells
 * checks the table size and deleteOldestCell may drop the row with the fewest loc_times, with the
 * oldest time breaking ties. getCell reads one row back into a CellItem.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telmerex.flocker.common.provider.LocationContract;

/*
 * Cell Data Access Object
 */
public final class CellDao {
    /**
     * Returns null when no row has the id; a failure while reading columns returns a partly filled
     * item rather than null.
     */
    public static CellItem getCell(Context ctx, int cellId) {
        CellItem item = null;
        Cursor cursor = ctx.getContentResolver().query(LocationContract.contentUri, null, "cell_id=?", new String[]{String.valueOf(cellId)}, null);
        try {
            if (cursor.moveToFirst()) {
                item = new CellItem();
                try {
                    item.setCellId(cursor.getInt(cursor.getColumnIndex("cell_id")));
                    item.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    item.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    item.setSpeed(cursor.getString(cursor.getColumnIndex("speed")));
                    item.setLocTimes(cursor.getLong(cursor.getColumnIndex("loc_times")));
                    item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return item;
    }

    /**
     * Sorting by loc_times and then by time, both ascending, puts the least used cell first, and
     * among equal counts the earliest. For example, rows (3 uses, t=100) and (1 use, t=500) select
     * the second. Returns true only if exactly one row was deleted.
     */
    private static boolean deleteOldestCell(Context context) {
        int minCellId = 0;
        Cursor cursor = context.getContentResolver().query(LocationContract.contentUri, null, null, null, "loc_times" + " ASC, " + "time" + " ASC");
        try {
            if (cursor.moveToNext()) {
                minCellId = cursor.getInt(cursor.getColumnIndex("cell_id"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        int result = context.getContentResolver().delete(LocationContract.contentUri, "cell_id" + "=?", new String[]{String.valueOf(minCellId)});
        return 1 == result;
    }

    public static boolean saveCell(Context context, CellItem cellItem) {
        boolean flag = false;
        if (cellItem == null) {
            return flag;
        }
        if (hasCell(context, cellItem)) {
            // The passed item itself is changed before it is written back, so the caller sees the
            // new values. loc_times is incremented from the caller's item, not from the stored
            // row.
            cellItem.setLocTimes(cellItem.getLocTimes() + 1);
            cellItem.setTime(System.currentTimeMillis());
            int result = context.getContentResolver().update(LocationContract.contentUri, cellItem.toContentValues(), "cell_id" + "=?", new String[]{String.valueOf(cellItem.getCellId())});
            if (1 == result) {
                flag = true;
            }
        } else {
            // Trimming happens only when more than 30 rows exist before the insert. With 31 rows,
            // one is deleted, leaving 30, and the insert makes 31 again. With exactly 30 rows
            // nothing is deleted and the insert makes 31.
            int count = countCells(context);
            if (30 < count) {
                deleteOldestCell(context);
            }
            if (cellItem != null) {
                Uri insertResUri = context.getContentResolver().insert(LocationContract.contentUri, cellItem.toContentValues());
                if (insertResUri != null) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Returns 0 if reading the count fails.
     */
    private static int countCells(Context context) {
        Cursor cursor = context.getContentResolver().query(LocationContract.contentUri, new String[]{"COUNT(*) AS r_count"}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return (cursor.getInt(0));
            }
        } catch (Exception e) {
            return 0;
        } finally {
            cursor.close();
        }
        return 0;
    }

    private static boolean hasCell(Context context, CellItem cellItem) {
        Cursor cursor = context.getContentResolver().query(LocationContract.contentUri, new String[]{"COUNT(*) AS r_count"}, "cell_id" + "=?", new String[]{String.valueOf(cellItem.getCellId())}, null);
        try {
            if (cursor.moveToFirst()) {
                return (cursor.getInt(0) > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return false;
    }
}
