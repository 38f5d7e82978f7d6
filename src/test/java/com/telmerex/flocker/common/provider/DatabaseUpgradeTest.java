/*
 * Builds old database files by hand with raw SQL at a set user version, then opens them through
 * the current helpers so the upgrade runs, and checks the migrated schema and data. Each test
 * first puts a value in the default shared-preferences file, because the upgrade is expected to
 * copy preferences into the settings table. Inserts into columns or tables that exist only after
 * the upgrade throw if the migration did not create them. This makes them act as schema checks.
 */
package com.telmerex.flocker.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void upgradeFromVersion4MigratesPreferencesAndMergesCities() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The default preferences file is named after the package plus _preferences. A boolean
        // true is expected to show up in settings as the text 1.
        ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("prefs_lock_enabled", true).commit();
        // Opens qigamelock.db directly, bypassing any helper, so the file has version 4 and only
        // the tables created here.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("qigamelock.db"), null);
        old.execSQL("CREATE TABLE app (_id INTEGER PRIMARY KEY, name TEXT, class_name TEXT, package_name TEXT)");
        old.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, name TEXT, code INTEGER, parent_code INTEGER, "
                + "quan_pinyin_num TEXT, quan_pinyin TEXT, title_pinyin TEXT, province TEXT, level INTEGER, baidu_name TEXT)");
        // A city row with a placeholder name. After the upgrade, the bundled list supplies the
        // name and province for the same code, and the row is merged with that entry, not
        // duplicated.
        old.execSQL("INSERT INTO city (name, code) VALUES ('Peking', 101010100)");
        old.setVersion(4);
        old.close();

        // Opening the helper runs the upgrade from version 4.
        SQLiteDatabase db = new DandelionDatabaseHelper(ctx).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT value FROM settings WHERE name='prefs_lock_enabled'", null);
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
        c.close();
        c = db.rawQuery("SELECT name, province FROM city WHERE code=101010100", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("北京", c.getString(0));
        assertEquals("北京", c.getString(1));
        c.close();
        c = db.rawQuery("SELECT COUNT(*) FROM city", null);
        c.moveToFirst();
        // Six rows in total, with code 101010100 counted only once.
        assertEquals(6, c.getInt(0));
        c.close();
        // app_position and the diyresconfig table are absent from the version 4 schema above, so
        // these inserts fail if the upgrade did not add them.
        db.execSQL("INSERT INTO app (name, app_position) VALUES ('x', 1)");
        db.execSQL("INSERT INTO diyresconfig (resid) VALUES ('r')");
        db.close();
    }

    @Test
    public void upgradeFromVersion3CopiesOldRowsAndPreferences() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString("prefs_code", "1234").commit();
        // Runs the same version 3 migration twice, first through DandelionDatabaseHelper and then
        // through DatabaseHelper. The file is deleted each time so that both helpers start from
        // the same old schema.
        for (int i = 0; i < 2; i++) {
            ctx.deleteDatabase("qigamelock.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("qigamelock.db"), null);
            // The old tables are declared without column types, which SQLite allows.
            old.execSQL("CREATE TABLE TabSetElementNew (objtype, objid, senceId, content)");
            old.execSQL("CREATE TABLE TabFastStartApk (apkname, classname, packetname)");
            old.execSQL("CREATE TABLE LOCK_TABLE_RES (sceneId, imgVersion, mediaVersion, animVersion, scriptVersion, resVersion, updateRes, totalSize)");
            old.execSQL("CREATE TABLE LOCK_TABLE_ROLE (id, roleName, resName, sceneList, canUse, characterization, roleIcon)");
            old.execSQL("CREATE TABLE goodword (word, type, num)");
            old.execSQL("CREATE TABLE LOCK_TABLE_SCENE (sceneId, sceneName, sceneEnglishName, icon, iconDownLoadAddress, scenePath, "
                    + "curSceneVersion, newSceneVersion, updateScene, newScene, resLoading, resError, resState, canUsed, lastSceneVersion)");
            old.execSQL("CREATE TABLE LOCK_TABLE_SCENERY (sdurlkey, json)");
            old.execSQL("INSERT INTO TabFastStartApk VALUES ('Clock', 'a.Clock', 'a')");
            old.execSQL("INSERT INTO LOCK_TABLE_SCENE (sceneId, sceneName) VALUES (5, 'Rain')");
            old.execSQL("INSERT INTO LOCK_TABLE_SCENERY VALUES ('k', '{}')");
            old.setVersion(3);
            old.close();

            SQLiteDatabase db = (i == 0 ? new DandelionDatabaseHelper(ctx) : new DatabaseHelper(ctx)).getWritableDatabase();
            // Old rows move to new tables and columns: TabFastStartApk's packetname becomes
            // app.package_name, LOCK_TABLE_SCENE becomes new_scene, and LOCK_TABLE_SCENERY becomes
            // scenery_v2.
            assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM app WHERE package_name='a'", null));
            assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM new_scene WHERE scene_id=5 AND scene_name_cn='Rain'", null));
            assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM scenery_v2 WHERE sdurlkey='k'", null));
            // The string preference is copied into settings unchanged.
            assertEquals("1234", DatabaseUtils.stringForQuery(db, "SELECT value FROM settings WHERE name='prefs_code'", null));
            db.close();
        }
    }
}
