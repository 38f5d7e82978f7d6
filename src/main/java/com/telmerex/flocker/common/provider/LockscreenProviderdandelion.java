/*
 * Exposes a SQLite database as an Android content provider under one authority. A UriMatcher maps
 * URI paths to codes that double as indices into the table array. Codes below the table count
 * address a whole table. Codes from the table count up to twice it address one row, whose key
 * column is chosen per code before the statement runs. insert, update, query and delete share this
 * dispatch, and bulkInsert adds transactional upsert paths for the scene list tables that also
 * feed new_scene through insertOrUpdateScene. Writes to the settings table bump a counter in
 * system settings, and several writes notify observers of related contract URIs.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.device.ErrorReporter;

@SuppressWarnings({"deprecation"})
public final class LockscreenProviderdandelion extends ContentProvider {

    private static final String[] tableNames = {
        "res", "role", "new_scene", "scenery_v2", "ad",
            "app", "feedback", "element", "message", "city",
            "saying", "qrcode_history", "settings", "popapp",
            "newpopapp", "location", "user_data_service", "statistic",
            "recommended_scenes", "scenes_by_page", "scenes_by_category", "category",
            "diyresconfig", "diymediaset",
    };

    // Built once when the class loads. match returns NO_MATCH (-1) for an unknown URI, and the
    // range checks in each operation reject it.
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        int i = 0;
        int nTables = tableNames.length;
        // Registers each bare table path under its array index, so "settings" gets 12 and
        // "category" gets 21.
        while (i < nTables) {
            uriMatcher.addURI("com.brilezo.lock.dandelion", tableNames[i], i);
            ++i;
        }
        // Row paths: "#" matches only a numeric segment and "*" matches any single segment. Tables
        // keyed by text (role name, qrcode text, settings name, filename) therefore use "*". A
        // non-numeric id on a "#" table gives no match and throws.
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

    // Created in onCreate and shared by every operation, each of which asks it for a readable or
    // writable database handle.
    DandelionDatabaseHelper dbHelper;

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        dbHelper = new DandelionDatabaseHelper(context);
        // Starts DandelionSceneSyncThread with this provider. onCreate returns true without
        // waiting for it.
        new DandelionSceneSyncThread(this).start();
        return true;
    }

    @Override
    public final String getType(Uri url) {
        // Only the bare role path (code 1) has a MIME type. Every other URI, including
        // role/<name>, throws.
        switch (uriMatcher.match(url)) {
            case 1:
                return "vnd.android.cursor.dir/com.telmerex.flocker.provider.role";

            default:
                throw new IllegalArgumentException("Unknown URI: " + url);
        }
    }

    @Override
    public final Uri insert(Uri url, ContentValues values) {
        int nTables = tableNames.length;
        int match = uriMatcher.match(url);
        // Rejects anything outside 0 to twice the table count (0..47).
        if (match < 0 || match >= (nTables * 2)) {
            throw new IllegalArgumentException("Unknown URI: " + url);
        }
        // optionally fall back to an update keyed by the given column when the insert fails
        boolean tryUpdate = false;
        String key = null;
        String keyValue = null;
        // The control keys are removed before the insert so they are not written as columns, while
        // the key column itself stays in values. For example, update_on_insert_failure=true,
        // update_on_insert_failure_key="name" and name="theme" make a failed insert fall back to
        // an update where name=? is bound to 'theme'.
        if (values.containsKey("update_on_insert_failure")) {
            tryUpdate = values.getAsBoolean("update_on_insert_failure");
            values.remove("update_on_insert_failure");
            key = values.getAsString("update_on_insert_failure_key");
            keyValue = values.getAsString(key);
            values.remove("update_on_insert_failure_key");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                // insert returns -1 on failure. Passing _id as the null-column hack lets an empty
                // values set still produce a row.
                long rowId = db.insert(tableNames[match], BaseColumns._ID, values);
                if (rowId > 0) {
                    // Code 12 is the settings table, and a successful write there advances the
                    // shared version counter.
                    if (12 == match) {
                        bumpSettingsVersion();
                    }
                    // The result is the request URI plus the new row id, for example
                    // .../settings/7.
                    return url.buildUpon().appendPath(String.valueOf(rowId)).build();
                }
            } catch (Exception e) {
                // The error is reported only when no fallback update will follow.
                if (!tryUpdate) {
                    String message = "insert into "+tableNames[match]+" failed: "+e;
                    ErrorReporter.reportInsertError();
                }
            }
            // The fallback runs after a thrown or non-positive insert, and only when both the key
            // column name and its value are non-empty. The returned URI ends with the key value
            // rather than a row id.
            if (tryUpdate && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(keyValue)) {
                try {
                    if (db.update(tableNames[match], values, key+"=?", new String[]{keyValue}) > 0) {
                        if (12 == match) {
                            bumpSettingsVersion();
                        }
                        return url.buildUpon().appendPath(keyValue).build();
                    }
                } catch (Exception e2) {
                    String message = "update "+tableNames[match]+" failed: "+e2;
                    ErrorReporter.reportError();
                }
            }
        }
        // null means neither the insert nor the fallback changed a row, or no database handle was
        // obtained.
        return null;
    }

    @Override
    public final int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
        int nTables = tableNames.length;
        int match = uriMatcher.match(url);
        if (match < 0 || match >= (nTables * 2)) {
            throw new IllegalArgumentException("Unknown URI: " + url);
        }
        int affected = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Table URI: the caller's selection and arguments are passed through unchanged.
        if (match < nTables) {
            try {
                int count = db.update(tableNames[match], values, selection, selectionArgs);
                if (12 == match && count > 0) {
                    bumpSettingsVersion();
                } else if (2 == match && count > 0) {
                    ContentResolver cr = getContext().getContentResolver();
                    cr.notifyChange(ScenesByPageContract.contentUri, null);
                    cr.notifyChange(ScenesByCategoryContract.contentUri, null);
                    cr.notifyChange(NewSceneContract.contentUri, null);
                    cr.notifyChange(RecommendedScenesContract.contentUri, null);
                }
                affected = count;
            } catch (Exception e) {
                String message = "update "+tableNames[match]+" where "+selection+" "+selectionArgs+" failed: "+e;
                ErrorReporter.reportError();
            }
        } else {
            // Row URI: subtracting the table count gives the table index, for example 36 - 24 =
            // 12, settings.
            String tableName = tableNames[match - nTables];
            String idColumn = "_id";
            boolean needStringId = false;
            // Chooses the column that the last path segment is compared with. Codes not listed use
            // _id.
            switch (match) {
                case 25: idColumn = "name"; needStringId = true; break;
                case 26: idColumn = "scene_id"; break;
                case 28: idColumn = "ad_id"; break;
                case 30: idColumn = "msg_id"; break;
                case 31: idColumn = "obj_id"; break;
                case 32: idColumn = "msg_id"; break;
                case 33: idColumn = "code"; break;
                case 34:
                    // without values, bump the saying's counter instead
                    if (values == null || values.size() == 0) {
                        try {
                            // The segment is numeric here because saying/# matches only digits.
                            // affected is set to 1 whenever execSQL does not throw, whether or not
                            // a row had that id.
                            db.execSQL("UPDATE saying SET NUM=NUM+1 WHERE _id="+url.getLastPathSegment());
                            affected = 1;
                        } catch(Exception e) {
                        }
                        return affected;
                    }
                    break;
                case 35: idColumn = "text"; needStringId = true; break;
                case 36: idColumn = "name"; needStringId = true; break;
                case 38: idColumn = "app_id"; break;
                case 47: idColumn = "filename"; needStringId = true; break;
                default: break;
            }
            String where = null;
            // Text keys are escaped with sqlEscapeString, and other keys are appended as-is. A
            // caller selection is joined to the key test with AND, for example selection
            // "enabled=1" on settings/theme gives "enabled=1 AND name = 'theme'".
            if (TextUtils.isEmpty(selection)) {
                if (needStringId) {
                    where = idColumn+" = "+DatabaseUtils.sqlEscapeString(url.getLastPathSegment());
                } else {
                    where = idColumn+" = "+url.getLastPathSegment();
                }
            } else {
                if (needStringId) {
                    where = selection + " AND " + idColumn + " = " + DatabaseUtils.sqlEscapeString(url.getLastPathSegment());
                } else {
                    where = selection + " AND " + idColumn + " = " + url.getLastPathSegment();
                }
            }
            try {
                int count = db.update(tableName, values, where, selectionArgs);
                // Only row updates on settings (36) bump the version. Row updates on new_scene
                // (26) send none of the scene list notifications that table updates do.
                if (36 == match && count > 0) {
                    bumpSettingsVersion();
                }
                affected = count;
            } catch (Exception e) {
                String message = "update "+tableName+" where "+where+" "+selectionArgs+" failed: "+e;
                ErrorReporter.reportError();
            }
        }
        return affected;
    }

    // Reads the counter from Settings.System, treating a missing value as 0, adds one and writes
    // it back. A first bump therefore stores 1.
    private void bumpSettingsVersion() {
        long version = android.provider.Settings.System.getLong(getContext().getContentResolver(), "flocker_settings_version", 0);
        ++version;
        android.provider.Settings.System.putLong(getContext().getContentResolver(), "flocker_settings_version", version);
    }

    @Override
    public final Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int nTables = tableNames.length;
        int match = uriMatcher.match(url);
        if (match < 0 || match >= (nTables * 2)) {
            throw new IllegalArgumentException("Unknown URI: " + url);
        }
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // If no database could be opened, returns an empty MatrixCursor with the requested
        // columns, or only _id, instead of null.
        if (db == null) {
            if (projection == null) {
                projection = new String[] { BaseColumns._ID };
            }
            MatrixCursor ret = new MatrixCursor(projection, 1);
            return ret;
        }
        String orderBy;
        if (match < nTables) {
            // Whole-table queries default to _id ascending when no sort order is given.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = BaseColumns._ID+" ASC";
            } else {
                orderBy = sortOrder;
            }
            try {
                // Codes 18 to 20 are the scene list tables, which are read through a join with
                // new_scene. buildJoinQuery adds its own ORDER BY, so sortOrder is not used for
                // them.
                if (18 == match
                    || 19 == match
                    || 20 == match) {
                    cursor = db.rawQuery(buildJoinQuery(tableNames[match], projection, selection), selectionArgs);
                } else {
                    cursor = db.query(tableNames[match], projection, selection, selectionArgs, null, null, orderBy);
                }
            } catch (Exception e) {
                // Failures are only logged, so the caller receives null.
                Log.d("FLocker.Database", "select from "+tableNames[match]+" where "+selection+" "+selectionArgs+" failed: ", e);
            }
        } else {
            String tableName = tableNames[match - nTables];
            String idColumn = "_id";
            boolean needStringId = false;
            switch (match) {
                case 25: idColumn = "name"; needStringId = true; break;
                case 26: idColumn = "scene_id"; break;
                case 28: idColumn = "ad_id"; break;
                case 30: idColumn = "msg_id"; break;
                case 31: idColumn = "obj_id"; break;
                case 32: idColumn = "msg_id"; break;
                case 33: idColumn = "code"; break;
                case 35: idColumn = "text"; needStringId = true; break;
                case 36: idColumn = "name"; needStringId = true; break;
                // Only query keys category rows (45) by code. update and delete use _id for them.
                case 45: idColumn = "code"; break;
                case 47: idColumn = "filename"; needStringId = true; break;
                default: break;
            }
            String where = null;
            // scenes_by_category row URIs (44) treat the last segment as a category code and
            // return the joined scene list filtered to it. For example, scenes_by_category/3 adds
            // code=3, wrapped after the caller selection when one is given.
            if(44 == match){
               if (TextUtils.isEmpty(selection)) {
                    where = buildJoinQuery(tableName, projection, "code="+url.getLastPathSegment());
               }else{
                    where = "("+selection+")"+ " AND "+"code="+url.getLastPathSegment();
                    where = buildJoinQuery(tableName, projection, where);
               }
               try {
                    cursor = db.rawQuery(where, selectionArgs);
                } catch (Exception e) {
                    Log.d("FLocker.Database", "select from "+tableName+" where "+selection+" "+selectionArgs+" failed: ", e);
                }

            }else{
            if (TextUtils.isEmpty(selection)) {
                if (needStringId) {
                    where = idColumn+" = "+DatabaseUtils.sqlEscapeString(url.getLastPathSegment());
                } else {
                    where = idColumn+" = "+url.getLastPathSegment();
                }
            } else {
                if (needStringId) {
                    where = selection + " AND " + idColumn + " = " + DatabaseUtils.sqlEscapeString(url.getLastPathSegment());
                } else {
                    where = selection + " AND " + idColumn + " = " + url.getLastPathSegment();
                }
            }
            try {
                    // Row queries pass sortOrder through unchanged, with no _id default.
                    cursor = db.query(tableName, projection, where, selectionArgs, null, null, sortOrder);
                        } catch (Exception e) {
                            String message = "update "+tableName+" where "+where+" "+selectionArgs+" failed: "+e;
                            ErrorReporter.reportError();
                        }
            }
        }
        // Registers the request URI for change notifications, so the notifyChange calls in the
        // write paths reach observers of matching URIs.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), url);
        }
        return cursor;
    }

    // Builds a raw SELECT joining a scene list table (alias B) to new_scene (alias A) on scene_id,
    // ordered by B._id. With no projection it is an inner join of all A columns plus B._ID AS
    // B_ID. For example, recommended_scenes with selection "x=1" gives "SELECT A.*, B._ID AS B_ID
    // FROM new_scene AS A, recommended_scenes AS B WHERE B.scene_id=A.scene_id AND (x=1) ORDER BY
    // B._ID ASC".
    private static String buildJoinQuery(String tableName, String[] projection, String selection) {
        final StringBuilder sb = new StringBuilder();
        if (projection == null || projection.length == 0) {
            sb.append("SELECT").append(" A.*").append(", B.").append("_ID").append(" AS ").append("B_ID");
            sb.append(" FROM ").append("new_scene").append(" AS A, ").append(tableName).append(" AS B");
            sb.append(" WHERE B.").append("scene_id").append("=A.").append("scene_id");
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" AND (").append(selection).append(')');
            }
            sb.append(" ORDER BY B.").append("_ID").append(" ASC");
        } else {
            // a leading "LEFT_JOIN" entry in the projection switches to a left join
            boolean joinLeft = false;
            sb.append("SELECT ");
            // Each projected column is taken from new_scene with an A. prefix. The first LEFT_JOIN
            // entry in any position is consumed as a flag, and a later one would be emitted as a
            // column. The trailing comma after the last A column is closed by the B_ID column that
            // follows.
            for (String column : projection) {
                if (!joinLeft && column.equals("LEFT_JOIN")) {
                    joinLeft = true;
                } else {
                    sb.append("A.").append(column).append(", ");
                }
            }
            sb.append(" B.").append("_ID").append(" AS ").append("B_ID");
            sb.append(", B.").append("scene_id").append(" AS ").append("B_SCENE_ID");
            sb.append(" FROM ").append(tableName);
            // The left join keeps list rows whose scene is absent from new_scene, with null A
            // columns. B_SCENE_ID still carries the list's scene_id in that case.
            if (joinLeft) {
                sb.append(" AS B LEFT JOIN ").append("new_scene");
                sb.append(" AS A ON B.").append("scene_id").append("=A.").append("scene_id");
                if (!TextUtils.isEmpty(selection)) {
                    sb.append(" WHERE (").append(selection).append(')');
                }
            } else {
                sb.append(" AS B, ").append("new_scene");
                sb.append(" AS A WHERE B.").append("scene_id").append("=A.").append("scene_id");
                if (!TextUtils.isEmpty(selection)) {
                    sb.append(" AND (").append(selection).append(')');
                }
            }
            sb.append(" ORDER BY B.").append("_ID").append(" ASC");
        }
        return sb.toString();
    }

    @Override
    public final int delete(Uri url, String selection, String[] selectionArgs) {
        int nTables = tableNames.length;
        int match = uriMatcher.match(url);
        if (match < 0 || match >= (nTables * 2)) {
            throw new IllegalArgumentException("Unknown URI: " + url);
        }

        int affected = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Table URI: deletes with the caller's selection as given, so a null selection clears the
        // table.
        if (match < nTables) {
            try {
                int count = db.delete(tableNames[match], selection, selectionArgs);
                if (12 == match && count > 0) {
                    bumpSettingsVersion();
                }
                affected = count;
            } catch (Exception e) {
                String message = "delete from "+tableNames[match]+" where "+selection+" "+selectionArgs+" failed: "+e;
                ErrorReporter.reportError();
            }
        } else {
            // The row key mapping is the same as in update, including newpopapp rows (38) keyed by
            // app_id, which query does not map.
            String tableName = tableNames[match - nTables];
            String idColumn = "_id";
            boolean needStringId = false;
            switch (match) {
                case 25: idColumn = "name"; needStringId = true; break;
                case 26: idColumn = "scene_id"; break;
                case 28: idColumn = "ad_id"; break;
                case 30: idColumn = "msg_id"; break;
                case 31: idColumn = "obj_id"; break;
                case 32: idColumn = "msg_id"; break;
                case 33: idColumn = "code"; break;
                case 35: idColumn = "text"; needStringId = true; break;
                case 36: idColumn = "name"; needStringId = true; break;
                case 38: idColumn = "app_id"; break;
                case 47: idColumn = "filename"; needStringId = true; break;
                default: break;
            }
            String where = null;
            if (TextUtils.isEmpty(selection)) {
                if (needStringId) {
                    where = idColumn+" = "+DatabaseUtils.sqlEscapeString(url.getLastPathSegment());
                } else {
                    where = idColumn+" = "+url.getLastPathSegment();
                }
            } else {
                if (needStringId) {
                    where = selection + " AND " + idColumn + " = " + DatabaseUtils.sqlEscapeString(url.getLastPathSegment());
                } else {
                    where = selection + " AND " + idColumn + " = " + url.getLastPathSegment();
                }
            }
            try {
                int count = db.delete(tableName, where, selectionArgs);
                // Row deletes on settings (36) bump the version, and bulkInsert relies on this
                // when it removes a setting by name.
                if (36 == match && count > 0) {
                    bumpSettingsVersion();
                }
                affected = count;
            } catch (Exception e) {
                String message = "delete from "+tableName+" where "+where+" "+selectionArgs+" failed: "+e;
                ErrorReporter.reportError();
            }
        }
        return affected;
    }

    // Runs an UPDATE over every row of the named table, adding the increment to the field. The
    // table and field names come from the Bundle and are quoted. The increment is read as an int,
    // so a missing one adds 0. Any exception, including a null Bundle or a missing name, makes it
    // return false.
    private boolean incrementColumn(Bundle arg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String table = quoteIdentifier(arg.getString("table"));
            String field = quoteIdentifier(arg.getString("field"));
            db.execSQL("UPDATE "+table+" SET "+field+"="+
                    field+"+"+arg.getInt("increment"));
            return true;
        } catch (Exception e) {
            String message = "Excution of method increase failed" + e;
            ErrorReporter.reportCallError();
        }
        return false;
    }

    // Wraps a name in double quotes and doubles any quote inside it, which is SQLite's identifier
    // quoting. For example, my"col becomes "my""col". An empty or null name throws, and
    // incrementColumn turns that into false.
    private static String quoteIdentifier(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Missing identifier");
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        // Handles only the "increase" method and returns a Bundle whose "result" boolean reports
        // success. Any other method returns null.
        if("increase".equals(method)){
            Bundle result = new Bundle();
            result.putBoolean("result", incrementColumn(extras));
            return result;
        }
        return null;
    }

    @Override
    public final int bulkInsert(Uri url, ContentValues[] values) {
        int nTables = tableNames.length;
        int match = uriMatcher.match(url);
        if (match < 0 || match >= (nTables * 2)) {
            throw new IllegalArgumentException("Unknown URI: " + url);
        }
        int affected = 0;
        switch (match) {
            // Settings: entries with a "value" key go through insert, so update_on_insert_failure
            // applies, and other entries delete the setting named by their "name" key. insert and
            // the row delete each bump the version themselves, and one more bump follows here if
            // anything changed.
            case 12:
                ContentResolver cr = getContext().getContentResolver();
                for (ContentValues value : values) {
                    if (value.containsKey("value")) {
                        Uri uri = insert(url, value);
                        if (uri != null) {
                            ++affected;
                            cr.notifyChange(Uri.withAppendedPath(url, value.getAsString("name")), null);
                        }
                    } else if (delete(Uri.withAppendedPath(SettingsContract.contentUri, value.getAsString("name")), null, null) > 0) {
                        ++affected;
                    }
                }
                if (affected > 0) {
                    bumpSettingsVersion();
                    cr.notifyChange(url, null);
                }
                break;
            // Replaces recommended_scenes by clearing it and then upserting each entry by
            // scene_id. After the clear, the update matches only a scene_id repeated within the
            // same batch, so affected counts inserted rows.
            case 18:
            {
                final String table = tableNames[match];
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    db.delete(table, null, null);
                    for (ContentValues value: values) {
                        int count = db.update("recommended_scenes", value,
                                "scene_id"+" =?",
                                new String[]{ String.valueOf(value.get("scene_id")) });
                        if (count <= 0) {
                            long id = db.insert("recommended_scenes", BaseColumns._ID, value);
                            if (id > 0) {
                                affected++;
                            }
                        }
                        // May commit the work so far and reopen the transaction when another
                        // thread is waiting on the database. A later exception then rolls back
                        // only the part after the last yield.
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d("FLocker.Database", "bulkInsert "+table+" failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (affected > 0) {
                    getContext().getContentResolver().notifyChange(url, null);
                    getContext().getContentResolver().notifyChange(RecommendedScenesContract.contentUri, null);
                }
                break;
            }
            case 19:
            {
                final String table = tableNames[match];
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                int sceneCount = 0;
                try {
                    db.beginTransaction();
                    // Only the first entry's isFirstPage flag clears the table, so a first page
                    // replaces the list and later pages append to it. The flag is removed so it is
                    // not written as a column.
                    if(values[0].containsKey("isFirstPage")){
                        values[0].remove("isFirstPage");
                        db.delete(table, null, null);
                    }
                    for (ContentValues value: values) {
                        //1.insert to newscene table
                        if(insertOrUpdateScene(db,value)){
                            sceneCount++;
                        }

                        //遮掉一些前面表有的字段，否则会报错
                        value.remove("scene_name_cn");
                        value.remove("scene_icon_micro");
                        value.remove("scene_update_time");
                        value.remove("scene_type");
                        value.remove("scene_fun_type");
                        value.remove("scene_small_icon_name");
                        // Upserts the list row by scene_id. affected counts only new list rows,
                        // not updated ones.
                        int count = db.update("scenes_by_page", value,"scene_id"+" =?",
                                        new String[]{ String.valueOf(value.get("scene_id"))});
                        if (count <= 0) {
                            long id = db.insert("scenes_by_page", BaseColumns._ID, value);
                            if (id > 0) {
                                affected++;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.w("FLocker.Database", "bulkInsert "+table+" failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (affected > 0) {
                    getContext().getContentResolver().notifyChange(url, null);
                }
                // Scene changes notify the scenes-by-page contract URI in both the page and
                // category cases.
                if (sceneCount > 0) {
                    getContext().getContentResolver().notifyChange(ScenesByPageContract.contentUri, null);
                }
                break;
            }
            case 20:
            {
                final String table = tableNames[match];
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                int sceneCount = 0;
                // code is taken from the first entry and applied to every entry. It is removed
                // before the new_scene upsert and put back before the list upsert, so a page for
                // category 5 stores code 5 on all its rows. With isFirstPage, only that category's
                // rows are cleared.
                String code=values[0].getAsString("code");
                try {
                    db.beginTransaction();
                    if(values[0].containsKey("isFirstPage")){
                        values[0].remove("isFirstPage");
                        db.delete(table, "code=?",new String[]{code});
                    }
                    for (ContentValues value: values) {

                        value.remove("code");

                        //1.insert to newscene table

                        if(insertOrUpdateScene(db,value)){
                            sceneCount++;
                        }
                        //遮掉一些前面表有的字段，否则会报错
                        value.remove("scene_name_cn");
                        value.remove("scene_icon_micro");
                        value.remove("scene_update_time");
                        value.remove("scene_type");
                        value.remove("scene_fun_type");
                        value.remove("scene_small_icon_name");


                        value.put("code",code);
                        int count = db.update("scenes_by_category", value,
                                        "scene_id"+" =?",
                                        new String[]{ String.valueOf(value.get("scene_id")) });
                        if (count <= 0) {
                            long id = db.insert("scenes_by_category", BaseColumns._ID, value);
                            if (id > 0) {
                                affected++;
                            }
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d("FLocker.Database", "bulkInsert "+table+" failed: ", e);
                } finally {
                    db.endTransaction();
                }
                if (affected > 0) {
                    getContext().getContentResolver().notifyChange(url, null);
                }
                if (sceneCount > 0) {
                    getContext().getContentResolver().notifyChange(ScenesByPageContract.contentUri, null);
                }
                break;
            }
            case 21:
            {
                // Category: clears the table outside any transaction, then uses ContentProvider's
                // default bulkInsert, which calls insert once per entry.
                final String table = tableNames[match];
                try {
                    final SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.delete(table, null, null);
                } catch (Exception e) {
                    Log.d("FLocker.Database", "delete from "+table+" failed: ", e);
                }
                affected = super.bulkInsert(url, values);
                break;
            }
            case 2:
            {
                // new_scene: upserts each entry through insertOrUpdateScene in one transaction and
                // counts the successes.
                final String table = tableNames[match];
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (ContentValues value: values) {
                        if(insertOrUpdateScene(db,value)){
                            affected++;
                        }
                        db.yieldIfContendedSafely();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.w("FLocker.Database", "bulkInsert "+table+" failed: ", e);
                } finally {
                    db.endTransaction();
                }

                if (affected>0) {
                    getContext().getContentResolver().notifyChange(url, null);
                    getContext().getContentResolver().notifyChange(NewSceneContract.contentUri, null);
                }
                break;
            }
            default:
                // Other tables use the default bulkInsert, which calls insert once per entry.
                affected = super.bulkInsert(url, values);
                break;
        }
        return affected;
    }

    // Tries insertOrThrow first, and any exception, including a unique conflict, falls back to an
    // update keyed by scene_id. scene_id is taken out of values for the update and put back
    // afterwards, so callers that reuse the same values, such as the list upserts in bulkInsert,
    // still have it. Returns true when the insert gave a positive row id or the update changed a
    // row. A missing scene_id makes the unboxing throw out of this method.
    static boolean insertOrUpdateScene(final SQLiteDatabase db, ContentValues value){
        boolean ret=false;
        if(value!=null){
            try {
                if (0 < db.insertOrThrow("new_scene", BaseColumns._ID, value)) {
                    ret= true;
                }
            } catch (Exception e2) {
                // the scene already exists: update it by scene_id instead
                boolean ok=false;
                long sceneId = value.getAsLong("scene_id");
                value.remove("scene_id");
                try {
                    final String select = "scene_id"+"=?";
                    int count = db.update("new_scene", value, select, new String[]{String.valueOf(sceneId)});
                    ok = count > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                value.put("scene_id", sceneId);
                ret= ok;
            }
        }
        return ret;
    }
}
