/*
 * Serves a local SQLite database to other components as a ContentProvider under the
 * com.brilezo.lock.dandelion authority, with one URI per table plus one item URI per table. Each
 * CRUD entry point resolves its URI to a code through matchUri and maps that code onto tableNames.
 * Whole-table codes pass the caller's selection straight through, while item codes add a
 * column-equals-last-segment predicate chosen per code. Writes to the settings table bump a
 * counter in Settings.System so code outside the provider can see that settings changed. Scene
 * lists (recommended, paged, by category) store link rows keyed by scene_id, so bulk inserts write
 * the full scene into new_scene first and queries join back to it through buildSceneQuery.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.brilezo.lock.device.ErrorReporter;

/**
 * Uses one DatabaseHelper created in onCreate, and each data method asks it for a database on
 * every call. Database errors are caught and logged or reported, so callers see null, 0 or an
 * empty cursor instead of an exception. Unknown URIs are the exception: matchUri throws for them.
 */
public final class LockscreenProvider extends ContentProvider {
    // Used for uri matching below.
    private static final UriMatcher uriMatcher;

    static {
        // An unmatched URI yields -1, which matchUri rejects. Codes 0 to 23 address a whole table
        // and codes 24 to 47 an item in the same table, in the same order. For item URIs, the code
        // minus 24 indexes tableNames.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "res", 0);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "role", 1);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "new_scene", 2);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "scenery_v2", 3);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "ad", 4);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "app", 5);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "feedback", 6);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "element", 7);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "message", 8);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "city", 9);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "saying", 10);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "qrcode_history", 11);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "settings", 12);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "popapp", 13);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "newpopapp", 14);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "location", 15);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "user_data_service", 16);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "statistic", 17);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "recommended_scenes", 18);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "scenes_by_page", 19);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "scenes_by_category", 20);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "category", 21);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "diyresconfig", 22);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "diymediaset", 23);
        // In these item patterns '#' accepts only a numeric segment and '*' any single text
        // segment. So res/abc matches nothing, while role/abc matches code 25.
        uriMatcher.addURI("com.brilezo.lock.dandelion", "res/#", 24);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "role/*", 25);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "new_scene/#", 26);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "scenery_v2/#", 27);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "ad/#", 28);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "app/#", 29);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "feedback/#", 30);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "element/#", 31);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "message/#", 32);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "city/#", 33);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "saying/#", 34);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "qrcode_history/*", 35);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "settings/*", 36);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "popapp/*", 37);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "newpopapp/*", 38);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "location/*", 39);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "user_data_service/*", 40);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "statistic/*", 41);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "recommended_scenes/*", 42);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "scenes_by_page/*", 43);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "scenes_by_category/*", 44);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "category/*", 45);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "diyresconfig/*", 46);
        uriMatcher.addURI("com.brilezo.lock.dandelion", "diymediaset/*", 47);
    }

    /**
     * Position matters here. Index i is the table for whole-table code i and for item code i plus
     * 24, so saying is reached by code 10 and by saying/# at code 34. A new table must be appended
     * here and registered with both patterns above at the matching codes.
     */
    private static final String[] tableNames = new String[]{
            "res",
            "role",
            "new_scene",
            "scenery_v2",
            "ad",
            "app",
            "feedback",
            "element",
            "message",
            "city",
            "saying",
            "qrcode_history",
            "settings",
            "popapp",
            "newpopapp",
            "location",
            "user_data_service",
            "statistic",
            "recommended_scenes",
            "scenes_by_page",
            "scenes_by_category",
            "category",
            "diyresconfig",
            "diymediaset",
    };
    /**
     * Assigned in onCreate and used by every data method. Each call asks it for a readable or
     * writable database rather than keeping one in a field.
     */
    DatabaseHelper dbHelper;

    /**
     * Returning true tells the framework the provider started.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(this.getContext());

        // The helper is assigned before SceneSyncThread is started with this provider, so dbHelper
        // is already set when that thread runs.
        new SceneSyncThread(this).start();

        return true;
    }

    /**
     * Resolves a URI to its table code, throwing IllegalArgumentException for any URI outside the
     * registered patterns. Callers rely on the result being usable with tableNames, either
     * directly below 24 or after subtracting tableNames.length.
     */
    private static int matchUri(Uri uri) {
        int match = uriMatcher.match(uri);
        // The bound is 48 because each of the 24 tables has exactly two patterns.
        if (match < 0 || match >= tableNames.length * 2) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return match;
    }

    /**
     * Builds raw SQL that joins a link table (alias B) with new_scene (alias A) on scene_id. Rows
     * are always ordered by the link row's _ID, so lists come back in the order they were stored.
     * The caller's selection is pasted in as text, and its ? placeholders are bound later by
     * rawQuery.
     */
    private static String buildSceneQuery(String tableName, String[] columns, String selection) {
        StringBuilder sqlStmt;
        // With no projection, every scene column is returned plus B_ID. Example: table
        // recommended_scenes with selection x=1 gives SELECT A.*, B._ID AS B_ID FROM new_scene AS
        // A, recommended_scenes AS B WHERE B.scene_id=A.scene_id AND (x=1) ORDER BY B._ID ASC.
        if (columns == null || columns.length == 0) {
            sqlStmt = new StringBuilder("SELECT A.*, B._ID AS B_ID FROM new_scene AS A, ");
            sqlStmt.append(tableName).append(" AS B WHERE B.").append("scene_id").append("=A.")
                    .append("scene_id");
            if (!TextUtils.isEmpty(selection)) {
                sqlStmt.append(" AND (").append(selection).append(')');
            }
            sqlStmt.append(" ORDER BY B._ID ASC");
        } else {
            // With a projection, the pseudo-column LEFT_JOIN switches to a left join, so link rows
            // without a matching scene still appear with null A columns. Only its first occurrence
            // is consumed as a flag; every other name is emitted as an A column.
            boolean leftJoin = false;
            sqlStmt = new StringBuilder("SELECT ");
            for (String col : columns) {
                if (!leftJoin && col.equals("LEFT_JOIN")) {
                    leftJoin = true;
                } else {
                    sqlStmt.append("A.").append(col).append(", ");
                }
            }
            // Each A column was written with a trailing comma, so the list closes with these two B
            // columns. Example: columns {LEFT_JOIN, scene_name} on scenes_by_page give SELECT
            // A.scene_name,  B._ID AS B_ID, B.scene_id AS B_SCENE_ID FROM scenes_by_page AS B LEFT
            // JOIN new_scene AS A ON B.scene_id=A.scene_id ORDER BY B._ID ASC.
            sqlStmt.append(" B._ID AS B_ID, B.").append("scene_id").append(" AS B_SCENE_ID");
            sqlStmt.append(" FROM ").append(tableName);
            // The left join carries its condition in ON, so the selection opens its own WHERE
            // clause. The inner join below already has a WHERE and appends the selection with AND.
            if (leftJoin) {
                sqlStmt.append(" AS B LEFT JOIN ").append("new_scene").append(" AS A ON B.").append("scene_id").append("=A.").append("scene_id");
                if (!TextUtils.isEmpty(selection)) {
                    sqlStmt.append(" WHERE (").append(selection).append(')');
                }
            } else {
                sqlStmt.append(" AS B, ");
                sqlStmt.append("new_scene").append(" AS A WHERE B.").append("scene_id").append("=A.").append("scene_id");
                if (!TextUtils.isEmpty(selection)) {
                    sqlStmt.append(" AND (").append(selection).append(')');
                }
            }
            sqlStmt.append(" ORDER BY B._ID ASC");
        }
        return sqlStmt.toString();
    }

    /**
     * Wraps a table or column name in double quotes for direct use in SQL and doubles any embedded
     * quote, so a"b becomes "a""b". An empty or null name is rejected instead of producing an
     * empty identifier.
     */
    private static String quoteIdentifier(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Missing identifier");
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Increments the system setting flocker_settings_version, reading 0 when it is absent, as a
     * change signal readable outside this provider. The settings write paths call it only after at
     * least one row changed.
     */
    private void bumpSettingsVersion() {
        long version = Settings.System.getLong(getContext().getContentResolver(), "flocker_settings_version", 0);
        Settings.System.putLong(getContext().getContentResolver(), "flocker_settings_version", version + 1);
    }

    /**
     * Adds the increment from extras to one column in every row of the named table, since the
     * UPDATE has no WHERE clause. Example: table statistic, field count, increment 2 runs UPDATE
     * "statistic" SET "count"="count"+2. A missing increment reads as 0. Any failure, including
     * null extras or a missing name, is reported and returns false.
     */
    private boolean increase(Bundle extras) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String table = quoteIdentifier(extras.getString("table"));
            String field = quoteIdentifier(extras.getString("field"));
            db.execSQL("UPDATE " + table + " SET "
                    + field + "=" + field
                    + "+" + extras.getInt("increment"));
            return true;
        } catch (Exception e) {
            String message = "Excution of method increase failed" + e;
            ErrorReporter.reportError();
            return false;
        }
    }

    /**
     * Only the method name increase is recognised, returning a Bundle whose boolean result says
     * whether the update ran. Any other method returns null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        if ("increase".equals(method)) {
            bundle = new Bundle();
            bundle.putBoolean("result", increase(extras));
        }
        return bundle;
    }

    /**
     * Deletes rows and returns how many were removed. A database error is reported and yields 0,
     * while an unknown URI still throws from matchUri.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int res = 0;
        int uriMatch = matchUri(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = null;
        if (uriMatch < tableNames.length) {
            try {
                // Whole-table codes hand the caller's selection and arguments straight to SQLite.
                res = db.delete(tableNames[uriMatch], selection, selectionArgs);
                // Code 12 is the settings table, and the version is bumped only when a row
                // actually went away.
                if (12 == uriMatch && res > 0) {
                    bumpSettingsVersion();
                }
            } catch (Exception e) {
                String message = "delete from " + tableNames[uriMatch] + " where " + selection + " " + selectionArgs + " failed: " + e;
                ErrorReporter.reportFailure();
            }
        } else {
            boolean needSingleQuoted = false;
            String table = tableNames[uriMatch - tableNames.length];
            String queryColumn = "_id";
            // Picks the column that the last path segment is compared with; codes not listed
            // compare it with _id. Text keys are flagged for quoting, and the other values are
            // inserted as they are. The '#' codes can only carry digits.
            switch (uriMatch) {
                case 25:
                    needSingleQuoted = true;
                    queryColumn = "name";
                    break;
                case 26:
                    queryColumn = "scene_id";
                    break;
                case 28:
                    queryColumn = "ad_id";
                    break;
                case 30:
                    queryColumn = "msg_id";
                    break;
                case 31:
                    queryColumn = "obj_id";
                    break;
                case 32:
                    queryColumn = "msg_id";
                    break;
                case 33:
                    queryColumn = "code";
                    break;
                case 35:
                    needSingleQuoted = true;
                    queryColumn = "text";
                    break;
                case 36:
                    needSingleQuoted = true;
                    queryColumn = "name";
                    break;
                case 38:
                    queryColumn = "app_id";
                    break;
                case 47:
                    needSingleQuoted = true;
                    queryColumn = "filename";
                    break;
                default:
                    break;
            }

            // Example: settings/lock_sound with no selection gives name = 'lock_sound', because
            // sqlEscapeString adds the quotes and doubles any inner ones, while res/5 gives _id =
            // 5. A caller selection is kept and joined to the item predicate with AND, so its ?
            // arguments still bind in order.
            if (TextUtils.isEmpty(selection)) {
                if (needSingleQuoted) {
                    where = queryColumn + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                } else {
                    where = queryColumn + " = " + uri.getLastPathSegment();
                }
            } else {
                if (needSingleQuoted) {
                    where = selection + " AND " + queryColumn + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                } else {
                    where = selection + " AND " + queryColumn + " = " + uri.getLastPathSegment();
                }
            }
            try {
                res = db.delete(table, where, selectionArgs);
                // Code 36 is a single setting, so it bumps the version the same way code 12 does
                // above.
                if (36 == uriMatch && res > 0) {
                    bumpSettingsVersion();
                }
            } catch (Exception e) {
                String message = "delete from " + table + " where "
                        + where + " " + selectionArgs + " failed: " + e;
                ErrorReporter.reportFailure();
            }
        }
        return res;
    }

    /**
     * Only the role directory URI has a MIME type. Every other URI, even one that matchUri
     * accepts, throws IllegalArgumentException here.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/com.telmerex.flocker.provider.role";

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Inserts one row into the table of a whole-table URI and returns that URI with the new row id
     * appended, or null. Two control keys in values allow an upsert. update_on_insert_failure
     * turns it on, and update_on_insert_failure_key names the column whose value in values
     * identifies the existing row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        int uriMatch = matchUri(uri);
        boolean updateOnInsertFailure = false;
        String updateWhere = null;
        String updateColumn = null;
        if (values.containsKey("update_on_insert_failure")) {
            updateOnInsertFailure = values.getAsBoolean("update_on_insert_failure");
            // Both control keys are removed before the insert so they are not written as columns.
            // The key column itself stays in values, so the insert and the fallback update both
            // write it.
            values.remove("update_on_insert_failure");
            updateWhere = values.getAsString("update_on_insert_failure_key");
            // updateColumn holds a value, not a column name. With key name and values
            // {name=lock_sound, value=1}, updateWhere is name and updateColumn is lock_sound.
            updateColumn = values.getAsString(updateWhere);
            values.remove("update_on_insert_failure_key");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                // SQLiteDatabase.insert reports a conflict by returning -1 rather than throwing.
                // So both a -1 result and an exception fall through to the update attempt below.
                long _id = db.insert(tableNames[uriMatch], "_id", values);
                if (_id > 0) {
                    if (12 == uriMatch) {
                        bumpSettingsVersion();
                    }
                    // Example: a row inserted into settings with id 17 returns the settings URI
                    // with /17 appended.
                    return uri.buildUpon().appendPath(String.valueOf(_id)).build();
                }
            } catch (Exception e) {
                // In upsert mode a failed insert is expected and is not reported.
                if (!updateOnInsertFailure) {
                    String message = "insert into " + tableNames[uriMatch] + " failed: " + e;
                    ErrorReporter.reportInsertFailure();
                }
            }

            // The update runs only when upsert mode was requested and both the key column and its
            // value are present. Otherwise a failed insert ends with null.
            if (updateOnInsertFailure && !TextUtils.isEmpty(updateWhere)
                    && !TextUtils.isEmpty(updateColumn)) {
                try {
                    // Matches the row by key column with a bound argument, e.g. name=? with
                    // lock_sound. This _id holds a row count, and success returns the URI with the
                    // key value appended, such as settings/lock_sound, instead of a row id.
                    long _id = db.update(tableNames[uriMatch], values, updateWhere + "=?",
                            new String[]{updateColumn});
                    if (_id > 0) {
                        if (12 == uriMatch) {
                            bumpSettingsVersion();
                        }
                        result = uri.buildUpon().appendPath(updateColumn).build();
                    }
                } catch (Exception e) {
                    String message = "update " + tableNames[uriMatch] + " failed: " + e;
                    ErrorReporter.reportFailure();
                }
            }
        }
        return result;
    }

    /**
     * Writes one scene into new_scene, falling back to an update keyed on scene_id when
     * insertOrThrow throws, as it does on a constraint conflict. Returns true when a row was
     * inserted or at least one was updated, and false for null values. The caller's map ends with
     * the same keys it started with, which bulkInsert relies on when it reuses the map for link
     * rows.
     */
    static boolean insertOrUpdateScene(final SQLiteDatabase db, final ContentValues contentValues) {
        boolean res = false;
        if (contentValues != null) {
            try {
                if (0 < db.insertOrThrow("new_scene", "_id", contentValues)) {
                    res = true;
                }
            } catch (Exception e) {
                long sceneId = contentValues.getAsLong("scene_id");
                // scene_id is taken out so the update rewrites only the other columns. It is put
                // back afterwards because the same map is later written as a link row keyed on
                // scene_id.
                contentValues.remove("scene_id");
                try {
                    res = db.update("new_scene", contentValues,
                            "scene_id=?",
                            new String[]{String.valueOf(sceneId)}) > 0;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                contentValues.put("scene_id", sceneId);
            }
        }
        return res;
    }

    /**
     * Gives six URIs special batch handling: new_scene, settings, recommended_scenes,
     * scenes_by_page, scenes_by_category and category. Any other URI goes through the framework
     * default, which calls insert for each value in turn. Returns the number of rows that branch
     * counts as written.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        int res = 0;
        final int uriMatch = matchUri(uri);
        switch (uriMatch) {
            // Scenes are written in one transaction, and yieldIfContendedSafely lets other threads
            // use the database between rows. Observers of scenes_by_page are notified too, because
            // its queries join new_scene.
            case 2:
                final String table = tableNames[uriMatch];
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues contentValue : contentValues) {
                        if (insertOrUpdateScene(db, contentValue)) {
                            ++res;
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.w("FLocker.Database", "bulkInsert " + table + " failed: ", e);
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached, so an
                    // exception in any row rolls the whole batch back.
                    db.endTransaction();
                }
                if (res > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    getContext().getContentResolver().notifyChange(ScenesByPageContract.CONTENT_URI, null);
                }
                break;

            // Settings rows carrying a value are upserted through insert, and rows without one
            // delete that setting by name via the settings/<name> item URI (code 36). Each change
            // already bumps the version inside insert or delete, and one more bump follows when
            // anything changed. Example: two inserts and one delete give three bumps plus one,
            // four in all.
            case 12:
                ContentResolver cr = getContext().getContentResolver();
                for (ContentValues contentValue : contentValues) {
                    if (contentValue.containsKey("value")) {
                        // Each written setting is also announced on its own item URI, such as
                        // settings/lock_sound, so observers of that one setting are woken.
                        if (insert(uri, contentValue) != null) {
                            ++res;
                            cr.notifyChange(Uri.withAppendedPath(uri,
                                    contentValue.getAsString("name")), null);
                        }
                    } else {
                        if (delete(Uri.withAppendedPath(SettingsContract.CONTENT_URI,
                                contentValue.getAsString("name")), null, null) > 0) {
                            ++res;
                        }
                    }
                }
                if (res > 0) {
                    bumpSettingsVersion();
                    cr.notifyChange(uri, null);
                }
                break;

            // The recommended list is replaced wholesale. The table is emptied first, so the
            // update below can only match a scene_id inserted earlier in this same batch, and only
            // inserts are counted. A duplicate scene_id in the batch therefore updates its first
            // row and adds nothing to the count. These rows are not written to new_scene.
            case 18:
                db = dbHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    db.delete(tableNames[uriMatch], null, null);
                    for (ContentValues contentValue : contentValues) {
                        if (db.update(tableNames[uriMatch], contentValue,
                                "scene_id =?", new String[]{String.valueOf(contentValue.get("scene_id"))}) <= 0) {
                            if (0 < db.insert(tableNames[uriMatch], "_id", contentValue)) {
                                ++res;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d("FLocker.Database", "bulkInsert " + tableNames[uriMatch] + " failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (res > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    getContext().getContentResolver().notifyChange(RecommendedScenesContract.CONTENT_URI, null);
                }
                break;
            // Paged scene lists store each row as a full scene in new_scene first, then strip it
            // to its link columns and upsert it into scenes_by_page by scene_id. res counts new
            // link rows and newSceneUpdated counts scene writes, and each count drives its own
            // notification.
            case 19:
                db = dbHelper.getWritableDatabase();
                int newSceneUpdated = 0;
                try {
                    db.beginTransaction();
                    // Only the first row may carry the isFirstPage marker. When it is present, the
                    // table is cleared so page one replaces the previous list, and the marker is
                    // removed so it is written to neither table. An empty array fails here inside
                    // the try and returns 0.
                    if (contentValues[0].containsKey("isFirstPage")) {
                        contentValues[0].remove("isFirstPage");
                        db.delete(tableNames[uriMatch], null, null);
                    }
                    for (ContentValues contentValue : contentValues) {
                        if (insertOrUpdateScene(db, contentValue)) {
                            ++newSceneUpdated;
                        }
                        // These scene-only columns are dropped after the new_scene write, not
                        // before, so new_scene receives them and the link row does not.
                        contentValue.remove("scene_name_cn");
                        contentValue.remove("scene_icon_micro");
                        contentValue.remove("scene_update_time");
                        contentValue.remove("scene_type");
                        contentValue.remove("scene_fun_type");
                        contentValue.remove("scene_small_icon_name");
                        if (db.update(tableNames[uriMatch], contentValue,
                                "scene_id =?", new String[]{String.valueOf(contentValue.get("scene_id"))}) <= 0) {
                            if (0 < db.insert(tableNames[uriMatch], "_id", contentValue)) {
                                ++res;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.w("FLocker.Database", "bulkInsert " + tableNames[uriMatch] + " failed: ",
                            e);
                } finally {
                    db.endTransaction();
                }

                if (res > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                if (newSceneUpdated > 0) {
                    getContext().getContentResolver().notifyChange(NewSceneContract.CONTENT_URI, null);
                }
                break;
            // Category scene lists work like scenes_by_page, except that every row is tagged with
            // the category code read from the first row.
            case 20:
                db = dbHelper.getWritableDatabase();
                newSceneUpdated = 0;
                // This read is outside the try, so an empty array throws out of bulkInsert.
                final String code = contentValues[0].getAsString("code");
                try {
                    db.beginTransaction();
                    if (contentValues[0].containsKey("isFirstPage")) {
                        contentValues[0].remove("isFirstPage");
                        // Page one clears only the rows of this category and leaves other
                        // categories' lists in place.
                        db.delete(tableNames[uriMatch], "code=?", new String[]{code});
                    }
                    for (ContentValues contentValue : contentValues) {
                        // code is removed before the new_scene write and put back, from the first
                        // row, before the link write. So a batch whose first row has code 7 stores
                        // every link row with code 7, even if later rows carried another code or
                        // none.
                        contentValue.remove("code");
                        if (insertOrUpdateScene(db, contentValue)) {
                            ++newSceneUpdated;
                        }

                        contentValue.remove("scene_name_cn");
                        contentValue.remove("scene_icon_micro");
                        contentValue.remove("scene_update_time");
                        contentValue.remove("scene_type");
                        contentValue.remove("scene_fun_type");
                        contentValue.remove("scene_small_icon_name");
                        contentValue.put("code", code);
                        if (db.update(tableNames[uriMatch], contentValue,
                                "scene_id =?",
                                new String[]{String.valueOf(contentValue.get("scene_id"))}) <= 0) {
                            if (0 < db.insert(tableNames[uriMatch], "_id", contentValue)) {
                                ++res;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d("FLocker.Database", "bulkInsert " + tableNames[uriMatch] + " failed: ",
                            e);
                } finally {
                    db.endTransaction();
                }

                if (res > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                if (newSceneUpdated > 0) {
                    getContext().getContentResolver().notifyChange(NewSceneContract.CONTENT_URI, null);
                }
                break;

            // Categories are replaced wholesale: the table is emptied, then the default bulkInsert
            // runs insert for each row outside any transaction. If the delete fails, the failure
            // is logged and the inserts still run.
            case 21:
                try {
                    db = dbHelper.getWritableDatabase();
                    db.delete(tableNames[uriMatch], null, null);
                } catch (Exception e) {
                    Log.d("FLocker.Database", "delete from " + tableNames[uriMatch] + " failed: ", e);
                }
                res = super.bulkInsert(uri, contentValues);
                break;

            default:
                res = super.bulkInsert(uri, contentValues);
        }
        return res;
    }

    /**
     * Returns a cursor registered for change notification on the requested URI, or null when the
     * SQL fails. Failures are logged, not thrown.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        int uriMatch = matchUri(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // When no database can be opened, an empty MatrixCursor with the requested columns (or
        // just _id) is returned, so callers still get a cursor. It is not registered for
        // notifications, because the check at the end requires a database.
        if (db == null) {
            if (projection == null) {
                projection = new String[]{"_id"};
            }
            cursor = new MatrixCursor(projection, 1);
        } else if (uriMatch < tableNames.length) {
            // Plain table queries default to ascending _id.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = "_id ASC";
            }
            try {
                // The three scene-list tables hold only links, so they are read through the join
                // with new_scene. The join fixes its own order by link _ID, so sortOrder is not
                // used for them.
                if (18 == uriMatch || 19 == uriMatch || 20 == uriMatch) {
                    cursor = db.rawQuery(buildSceneQuery(tableNames[uriMatch], projection, selection), selectionArgs);
                } else {
                    cursor = db.query(tableNames[uriMatch], projection, selection,
                            selectionArgs, null, null, sortOrder);
                }
            } catch (Exception e) {
                Log.d("FLocker.Database", "select from " + tableNames[uriMatch] + " where " + selection + " " + selectionArgs + " failed: ", e);
            }
        } else {
            final String table = tableNames[uriMatch - tableNames.length];
            // scenes_by_category/<code> filters the join by the category code in the last segment;
            // scenes_by_category/7 with no selection adds code=7. A caller selection is wrapped in
            // parentheses before the code filter is added.
            if (44 == uriMatch) {
                String sql;
                if (!TextUtils.isEmpty(selection)) {
                    sql = buildSceneQuery(table, projection, "(" + selection + ") AND code=" + uri.getLastPathSegment());
                } else {
                    sql = buildSceneQuery(table, projection, "code=" + uri.getLastPathSegment());
                }
                try {
                    cursor = db.rawQuery(sql, selectionArgs);
                } catch (Exception e) {
                    Log.d("FLocker.Database", "select from " + table + " where " + selection
                            + " " + selectionArgs + " failed: ", e);
                }
            } else {
                String where = null;
                boolean needSingleQuoted = false;
                String queryColumn = "_id";
                // Uses the same column choice as delete and update, with two differences. Code 45
                // (category/<x>) matches code here. Code 38 (newpopapp/<x>) is not listed, so
                // queries compare its segment with _id, while delete and update compare it with
                // app_id.
                switch (uriMatch) {
                    case 25:
                        needSingleQuoted = true;
                        queryColumn = "name";
                        break;
                    case 26:
                        queryColumn = "scene_id";
                        break;
                    case 28:
                        queryColumn = "ad_id";
                        break;
                    case 30:
                        queryColumn = "msg_id";
                        break;
                    case 31:
                        queryColumn = "obj_id";
                        break;
                    case 32:
                        queryColumn = "msg_id";
                        break;
                    case 33:
                        queryColumn = "code";
                        break;
                    case 35:
                        needSingleQuoted = true;
                        queryColumn = "text";
                        break;
                    case 36:
                        needSingleQuoted = true;
                        queryColumn = "name";
                        break;
                    case 45:
                        queryColumn = "code";
                        break;
                    case 47:
                        needSingleQuoted = true;
                        queryColumn = "filename";
                        break;
                    default:
                        break;
                }

                if (TextUtils.isEmpty(selection)) {
                    if (needSingleQuoted) {
                        where = queryColumn + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    } else {
                        where = queryColumn + " = " + uri.getLastPathSegment();
                    }
                } else {
                    if (needSingleQuoted) {
                        where = selection + " AND " + queryColumn + " = "
                                + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                    } else {
                        where = selection + " AND " + queryColumn + " = "
                                + uri.getLastPathSegment();
                    }
                }
                try {
                    // On item URIs sortOrder may still be null, in which case no ORDER BY is
                    // applied.
                    cursor = db.query(table, projection, where, selectionArgs, null, null, sortOrder);
                } catch (Exception e) {
                    String message = "update " + table + " where " + where + " "
                            + selectionArgs + " failed: " + e;
                    ErrorReporter.reportFailure();
                }
            }
        }

        // Registering the URI lets the cursor refresh when this provider calls notifyChange on
        // that URI or on one beneath it, such as the per-setting URIs announced in bulkInsert.
        if (db != null && cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Updates rows and returns how many changed. Database errors are reported and give 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int res = 0;
        int uriMatch = matchUri(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (uriMatch < tableNames.length) {
            try {
                res = db.update(tableNames[uriMatch], values, selection, selectionArgs);
                if (12 == uriMatch && res > 0) {
                    bumpSettingsVersion();
                }
                // The joined scene lists read from new_scene, so their URIs and the new_scene URI
                // are all notified after a change. This is the only path in update that notifies
                // observers.
                if (2 == uriMatch && res > 0) {
                    ContentResolver cr = getContext().getContentResolver();
                    cr.notifyChange(NewSceneContract.CONTENT_URI, null);
                    cr.notifyChange(ScenesByCategoryContract.CONTENT_URI, null);
                    cr.notifyChange(ScenesByPageContract.CONTENT_URI, null);
                    cr.notifyChange(RecommendedScenesContract.CONTENT_URI, null);
                }
            } catch (Exception e) {
                String message = "update " + tableNames[uriMatch] + " where "
                        + selection + " " + selectionArgs + " failed: " + e;
                ErrorReporter.reportFailure();
            }
        } else {
            boolean needSingleQuoted = false;
            final String table = tableNames[uriMatch - tableNames.length];
            String queryColumn = "_id";
            switch (uriMatch) {
                case 25:
                    needSingleQuoted = true;
                    queryColumn = "name";
                    break;
                case 26:
                    queryColumn = "scene_id";
                    break;
                case 28:
                    queryColumn = "ad_id";
                    break;
                case 30:
                    queryColumn = "msg_id";
                    break;
                case 31:
                    queryColumn = "obj_id";
                    break;
                case 32:
                    queryColumn = "msg_id";
                    break;
                case 33:
                    queryColumn = "code";
                    break;
                case 34:
                    // Without values, bump the saying's counter instead of a regular update.
                    if (values == null || values.size() == 0) {
                        // execSQL returns no row count, so this returns 1 whenever the statement
                        // runs, even if no saying has that _id, and 0 only on an error.
                        try {
                            db.execSQL("UPDATE saying SET NUM=NUM+1 WHERE _id=" + uri.getLastPathSegment());
                            return 1;
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                    break;
                case 35:
                    needSingleQuoted = true;
                    queryColumn = "text";
                    break;
                case 36:
                    needSingleQuoted = true;
                    queryColumn = "name";
                    break;
                case 38:
                    queryColumn = "app_id";
                    break;
                case 47:
                    needSingleQuoted = true;
                    queryColumn = "filename";
                    break;
                default:
                    break;
            }
            // Builds the item predicate the same way delete does: settings/lock_sound gives name =
            // 'lock_sound', and saying/3 with values gives _id = 3.
            String where = null;
            if (TextUtils.isEmpty(selection)) {
                if (needSingleQuoted) {
                    where = queryColumn + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                } else {
                    where = queryColumn + " = " + uri.getLastPathSegment();
                }
            } else {
                if (needSingleQuoted) {
                    where = selection + " AND " + queryColumn + " = "
                            + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                } else {
                    where = selection + " AND " + queryColumn + " = " + uri.getLastPathSegment();
                }
            }
            try {
                res = db.update(table, values, where, selectionArgs);
                // Changing a single setting bumps the version, just as a whole-table settings
                // update does.
                if (36 == uriMatch && res > 0) {
                    bumpSettingsVersion();
                }
            } catch (Exception e) {
                String message = "update " + table + " where " + where + " "
                        + selectionArgs + " failed: " + e;
                ErrorReporter.reportFailure();
            }
        }
        return res;
    }
}
