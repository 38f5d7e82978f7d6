/*
 * Reads and writes app records through the content provider at NewPopAppContract.contentUri,
 * turning each cursor row into an AppItem. The lookups by id, by package and the full listing all
 * share fillApp for the column-to-field mapping, and each closes its cursor in a finally block.
 * insertOrMarkApps uses hasApp to choose, per item, between inserting a new row and setting
 * app_in_use to "1" on the existing one. updateApps rewrites existing rows addressed by the id in
 * the URI. Both batch writers return false if any exception escapes the loop, and items handled
 * before it stay written.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.provider.NewPopAppContract;

import java.util.ArrayList;
import java.util.List;

/*
 * App Data Access Object
 */
public final class AppDao {

    /**
     * Returns the first row whose app_id matches, or null when the provider returns no cursor or
     * no row matches.
     */
    public static AppItem getAppById(Context ctx, int appId) {
        AppItem item = null;
        Cursor cursor = ctx.getContentResolver().query(NewPopAppContract.contentUri, null, "app_id=?", new String[]{String.valueOf(appId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    item = new AppItem();
                    fillApp(item, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Works like getAppById but is keyed on app_package. If several rows share a package, only the
     * first one the provider returns is used.
     */
    public static AppItem getAppByPackage(Context ctx, String appPackage) {
        AppItem item = null;
        Cursor cursor = ctx.getContentResolver().query(NewPopAppContract.contentUri, null, "app_package=?", new String[]{appPackage}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    item = new AppItem();
                    fillApp(item, cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * The result is null only when the query returns no cursor; otherwise it is a list, possibly
     * empty, ordered by app_pos ascending. An exception while reading rows is swallowed, so the
     * list then holds only the items read before it.
     */
    public static ArrayList<AppItem> getAllApps(Context ctx) {
        ArrayList<AppItem> items = null;
        Cursor cursor = ctx.getContentResolver().query(NewPopAppContract.contentUri, null, "app_id",
                null, "app_pos" + " ASC ");
        if (cursor != null) {
            items = new ArrayList<AppItem>();
            try {
                while (cursor.moveToNext()) {
                    AppItem item = new AppItem();
                    fillApp(item, cursor);
                    items.add(item);
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Copies each named column of the current row into item. getColumnIndex looks every column up
     * by name, so the column order in the provider does not matter.
     */
    private static void fillApp(AppItem item, Cursor cursor) {
        try {
            item.setAppId(cursor.getInt(cursor.getColumnIndex("app_id")));
            item.setAppPos(cursor.getInt(cursor.getColumnIndex("app_pos")));
            item.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
            item.setAppDescription(cursor.getString(cursor.getColumnIndex("app_description")));
            item.setAppSize(cursor.getString(cursor.getColumnIndex("app_size")));
            item.setAppTime(cursor.getLong(cursor.getColumnIndex("app_time")));
            item.setAppIconUrl(cursor.getString(cursor.getColumnIndex("appicon_url")));
            item.setAppUrl(cursor.getString(cursor.getColumnIndex("app_url")));
            item.setAppRemark(cursor.getString(cursor.getColumnIndex("app_remark")));
            item.setAppScreenUrl(cursor.getString(cursor.getColumnIndex("appscreen_url")));
            item.setAppPackage(cursor.getString(cursor.getColumnIndex("app_package")));
            item.setAppDetail(cursor.getString(cursor.getColumnIndex("app_detail")));
            item.setAppReason(cursor.getString(cursor.getColumnIndex("app_reason")));
            item.setAppVersionName(cursor.getString(cursor.getColumnIndex("app_version_name")));
            item.setAppVersionCode(cursor.getInt(cursor.getColumnIndex("app_version_code")));
            item.setAppTime(cursor.getLong(cursor.getColumnIndex("app_time")));

            // The icon is loaded from the icon URL set just above, using the application-wide
            // context rather than the caller's.
            item.setIcon(AppUtils.loadIcon(FLockerApp.appContext, item.getIconUrl()));
        } catch (NumberFormatException e) {
            Log.e("FLocker.Database", "setResItem failed: ", e);
        }
    }

    /**
     * Counts the rows with the item's app_id; any failure to query or read is treated as absent.
     */
    private static boolean hasApp(Context context, AppItem appItem) {
        Cursor cursor = context.getContentResolver().query(NewPopAppContract.contentUri, new String[]{"COUNT(*) AS r_count"}, "app_id" + "=?", new String[]{String.valueOf(appItem.getAppId())}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return (cursor.getInt(0) > 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * For an app that already exists, only app_in_use is changed and its other stored fields are
     * left as they are.
     */
    public static boolean insertOrMarkApps(Context context, List<AppItem> appItems) {
        try {
            for (AppItem appItem : appItems) {
                if (!hasApp(context, appItem)) {
                    if (appItem != null) {
                        context.getContentResolver().insert(NewPopAppContract.contentUri, appItem.toContentValues());
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("app_in_use", "1");
                    context.getContentResolver().update(NewPopAppContract.contentUri, values, "app_id=?", new String[]{String.valueOf(appItem.getAppId())});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean updateApps(Context context, List<AppItem> appItems) {
        try {
            for (AppItem appItem : appItems) {
                ContentValues values = appItem.toContentValues();
                // app_id is read from the values to build the row URI, then removed along with
                // app_pos so the update changes neither the row's key nor its ordering position.
                int appId = values.getAsInteger("app_id");
                values.remove("app_id");
                values.remove("app_pos");
                context.getContentResolver().update(ContentUris.withAppendedId(NewPopAppContract.contentUri, appId), values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
