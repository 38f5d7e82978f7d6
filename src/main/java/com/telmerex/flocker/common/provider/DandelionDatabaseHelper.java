/*
 * Creates and migrates the app's SQLite database of lock-screen data: scenes, resources, roles,
 * ads, apps, feedback, messages, cities, sayings, settings, QR history, locations, statistics and
 * DIY media. onCreate builds every table and index through inline statements and the static create
 * helpers, then fills the city table from a bundled XML resource. onUpgrade calls the same helpers
 * from cumulative version blocks, so both paths share those table definitions. Files below version
 * 4 take a separate path: the whole onCreate schema, a copy of rows out of the old tables, and the
 * shared-preferences import. The stored context is used only to read XML resources and the default
 * preferences file.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import com.brilezo.lock.device.ErrorReporter;
import com.telmerex.flocker.R;

final class DandelionDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; when it is above the version stored in the file, onUpgrade runs
     * with the stored value as oldVersion. A schema change needs this raised, a new "oldVersion <
     * N" block in onUpgrade, and the same change in onCreate so new installs match upgraded ones.
     */
    private static final int DATABASE_VERSION = 13;
    /**
     * Kept because onCreate, importCities and migrateSharedPreferences run later, when the
     * database is first opened, and need it for resources and preferences.
     */
    private Context context;

    /**
     * Opens nothing here; the file qigamelock.db is created or upgraded on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DandelionDatabaseHelper(Context context) {
        super(context, "qigamelock.db", null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Builds the full current schema, then seeds the city table. onUpgrade also calls it for files
     * below version 4 before it copies rows, so the target tables exist before any INSERT ...
     * SELECT runs.
     */
    @Override public final void onCreate(SQLiteDatabase db) {
        ErrorReporter.report();
        db.execSQL("CREATE TABLE if NOT EXISTS res (_id INTEGER PRIMARY KEY, "
                   + "scene_id INTEGER DEFAULT 0, " 
                   + "img_version INTEGER DEFAULT 0, " 
                   + "media_version INTEGER DEFAULT 0, "
                   + "anim_version INTEGER DEFAULT 0, " 
                   + "script_version INTEGER DEFAULT 0, " 
                   + "res_version INTEGER DEFAULT 0, " 
                   + "update_res INTEGER DEFAULT 0, " 
                   + "size INTEGER DEFAULT 0 )");
        // Non-unique index: several res rows may share one scene_id.
        db.execSQL("CREATE INDEX res_scene_id ON res (scene_id)");

        db.execSQL("CREATE TABLE if NOT EXISTS role (_id INTEGER PRIMARY KEY, "
                   + "role_id INTEGER DEFAULT 0, " 
                   + "name TEXT, " 
                   + "res_name TEXT, "
                   + "scene_list TEXT, " 
                   + "can_use INTEGER DEFAULT 0, " 
                   + "description TEXT, " 
                   + "icon TEXT )");
        db.execSQL("CREATE INDEX role_role_id ON role (role_id)");
        db.execSQL("CREATE INDEX role_can_use ON role (can_use)");

        // Rows inserted without isselect, such as those copied from the old scenery table in
        // onUpgrade, get 1.
        db.execSQL("CREATE TABLE if NOT EXISTS scenery_v2 (_id INTEGER PRIMARY KEY,"
                   + " sdurlkey TEXT, "
                   + "json TEXT," 
                   + " isselect INTEGER DEFAULT 1)");
        db.execSQL("CREATE INDEX scenery_sd_url ON scenery_v2 (sdurlkey)");

        db.execSQL("CREATE TABLE if NOT EXISTS ad (_id INTEGER PRIMARY KEY, "
                   + "ad_id INTEGER DEFAULT 0, " 
                   + "ad_name TEXT, " 
                   + "position INTEGER DEFAULT 1, " 
                   + "image_neturl TEXT, " 
                   + "image_sdurl TEXT, " 
                   + "action INTEGER DEFAULT 0, "
                   + "action_params TEXT, " 
                   + "create_time INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX ad_ad_id ON ad (ad_id)");
        db.execSQL("CREATE INDEX ad_postion ON ad (position)");

        db.execSQL("CREATE TABLE if NOT EXISTS app (_id INTEGER PRIMARY KEY, "
                   + "name TEXT, " 
                   + "class_name TEXT, " 
                   + "package_name TEXT, "
                   + "version TEXT, " 
                   + "app_position INTEGER )");

        db.execSQL("CREATE TABLE if NOT EXISTS feedback (_id INTEGER PRIMARY KEY, "
                   + "msg_id INTEGER DEFAULT 0, " 
                   + "feedback_content TEXT, " 
                   + "reply_content TEXT, " 
                   + "feedback_time INTEGER DEFAULT 0, " 
                   + "reply_time INTEGER DEFAULT 0, " 
                   + "reply_status INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX feedback_msg_id ON feedback (msg_id)");
        db.execSQL("CREATE INDEX feedback_reply_status ON feedback (reply_status)");

        db.execSQL("CREATE TABLE if NOT EXISTS element (_id INTEGER PRIMARY KEY, "
                   + "obj_type INTEGER DEFAULT 0, " 
                   + "obj_id INTEGER DEFAULT 0, " 
                   + "scene_id INTEGER DEFAULT 0, " 
                   + "content TEXT )");
        db.execSQL("CREATE INDEX element_scene_id ON element (scene_id)");

        db.execSQL("CREATE TABLE if NOT EXISTS message (_id INTEGER PRIMARY KEY, "
                   + "msg_id INTEGER DEFAULT 0, "
                   + "title TEXT, " 
                   + "content TEXT, " 
                   + "action INTEGER DEFAULT 0, " 
                   + "action_params TEXT, "
                   + "createtime INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX message_msg_id ON message (msg_id)");

        db.execSQL("CREATE TABLE if NOT EXISTS city (_id INTEGER PRIMARY KEY, "
                   + "name TEXT, "
                   + "code INTEGER, " 
                   + "parent_code INTEGER, "
                   + "quan_pinyin_num TEXT, " 
                   + "quan_pinyin TEXT, " 
                   + "title_pinyin TEXT, "
                   + "province TEXT, " 
                   + "level INTEGER, "
                   + "baidu_name TEXT )");

        db.execSQL("CREATE TABLE if NOT EXISTS saying (_id INTEGER PRIMARY KEY, "
                   + "word TEXT, "
                   + "type INTEGER, "
                   + "num INTEGER )");

        createQrcodeHistoryTable(db);
        createSettingsTable(db);
        // The same definition appears in onUpgrade's version 7 block; the two must stay identical
        // or upgraded and fresh databases will differ.
        db.execSQL("CREATE TABLE if NOT EXISTS newpopapp (_id INTEGER PRIMARY KEY, "
                   + "app_id INTEGER, "
                   + "app_pos INTEGER, " 
                   + "app_name TEXT, " 
                   + "app_description TEXT, "
                   + "app_status INTEGER, " 
                   + "app_time INTEGER, " 
                   + "app_size TEXT, "
                   + "app_package TEXT, " 
                   + "app_version_name TEXT, " 
                   + "app_version_code INTEGER, "
                   + "app_update_info TEXT, "
                   + "app_remark TEXT, "
                   + "app_reason TEXT, "
                   + "app_detail TEXT, "
                   + "app_type INTEGER, "
                   + "app_in_use INTEGER, "
                   + "app_url TEXT, "
                   + "appicon_url TEXT, " 
                   + "appscreen_url TEXT )");

        createLocationTables(db);
        // Repeated in the version 10 upgrade block; keep both copies in step.
        db.execSQL("CREATE TABLE if NOT EXISTS statistic (_id INTEGER PRIMARY KEY, "
                   + "event_id TEXT, "
                   + "params TEXT, "
                   + "time INTEGER)");
        createSceneTables(db);
        createDiyTables(db);
        
        // Fill the city table from the bundled XML resource
        final XmlResourceParser parser = context.getResources().getXml(R.xml.lock_provider_cities_data);
        // Walks the parser event by event; each START_TAG named city becomes one row, with
        // attributes read by position 0 to 8, so the XML must list province, name, code,
        // parent_code, quan_pinyin, quan_pinyin_num, title_pinyin, level and baidu_name in that
        // order. An XmlPullParserException or IOException ends the loop quietly and keeps the rows
        // already inserted.
        try {
            final ContentValues cv = new ContentValues();
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG
                    && parser.getName().equals("city")) {
                    // One ContentValues is reused for every row and cleared before each fill.
                    cv.clear();
                    cv.put("province", parser.getAttributeValue(0));
                    cv.put("name", parser.getAttributeValue(1));
                    // Attribute values are strings; code, parent_code and level are INTEGER
                    // columns, so SQLite's type affinity stores numeric text there as integers.
                    cv.put("code", parser.getAttributeValue(2));
                    cv.put("parent_code", parser.getAttributeValue(3));
                    cv.put("quan_pinyin", parser.getAttributeValue(4));
                    cv.put("quan_pinyin_num", parser.getAttributeValue(5));
                    cv.put("title_pinyin", parser.getAttributeValue(6));
                    cv.put("level", parser.getAttributeValue(7));
                    cv.put("baidu_name", parser.getAttributeValue(8));
                    // Plain insert with no check on code, since the table has just been created;
                    // importCities instead updates by code first.
                    db.insert("city", BaseColumns._ID, cv);
                }
                // Advances on every event, not only city tags; without it getEventType would keep
                // returning the same event and the loop would never end.
                parser.next();
            }
        } catch (XmlPullParserException exp) {
        } catch (IOException exp) {
        }
    }

    /**
     * Refreshes the city table from the cities_data resource during upgrades from below version 8,
     * using the same positional attribute layout as onCreate. Each row is matched by code: a city
     * whose code is already stored has its other fields overwritten, and a new code adds a row. A
     * parse or read error ends the import quietly, keeping what was written.
     */
    private void importCities(SQLiteDatabase db) {
        final XmlResourceParser parser = context.getResources().getXml(R.xml.cities_data);
        try {
            final ContentValues cv = new ContentValues();
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG
                    && parser.getName().equals("city")) {
                    cv.clear();
                    cv.put("province", parser.getAttributeValue(0));
                    cv.put("name", parser.getAttributeValue(1));
                    final String code = parser.getAttributeValue(2);
                    cv.put("code", code);
                    cv.put("parent_code", parser.getAttributeValue(3));
                    cv.put("quan_pinyin", parser.getAttributeValue(4));
                    cv.put("quan_pinyin_num", parser.getAttributeValue(5));
                    cv.put("title_pinyin", parser.getAttributeValue(6));
                    cv.put("level", parser.getAttributeValue(7));
                    cv.put("baidu_name", parser.getAttributeValue(8));
                    // update returns how many rows changed; 0 means no row has this code, so the
                    // city is inserted. If several rows share a code, all of them are updated and
                    // nothing is inserted.
                    if (db.update("city", cv, "code=?", new String[] {
                            code
                        }) == 0) {
                        db.insert("city", BaseColumns._ID, cv);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException exp) {
        } catch (IOException exp) {
        }
    }

    /**
     * Creates the DIY resource-config and media-set tables; called from onCreate and from the
     * version 13 upgrade block.
     */
    private static void createDiyTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS diyresconfig (_id INTEGER PRIMARY KEY,"
                   + " resid TEXT, " 
                   + "resiconstate INTEGER, "
                   + "resstate INTEGER DEFAULT 0, "
                   + "restype INTEGER, " 
                   + "updatetime INTEGER, " 
                   + "createtime INTEGER, " 
                   + "content TEXT" 
                   + " )");
        
        db.execSQL("CREATE TABLE if NOT EXISTS diymediaset (_id INTEGER PRIMARY KEY,"
                   + " filename TEXT, " 
                   + "path TEXT, " 
                   + "createtime INTEGER)");
    }
                   
    /**
     * Creates new_scene plus the recommendation, page, category-membership and category tables;
     * called from onCreate and from the version 11 upgrade block. New scene rows default
     * scene_state to 1 and scene_progress_state, scene_in_use, scene_diy_built_in and
     * scene_kernel_code to 0.
     */
    private static void createSceneTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS new_scene (_id INTEGER PRIMARY KEY, "
                   + "scene_id INTEGER DEFAULT 0, "
                   + "scene_name_cn TEXT, " 
                   + "scene_name_en TEXT, " 
                   + "scene_icon_micro TEXT, "
                   + "scene_icon_normal_url TEXT, " 
                   + "scene_icon_hd_url TEXT, " 
                   + "scene_type INTEGER, "
                   + "scene_fun_type INTEGER, "
                   + "scene_update_time INTEGER, "
                   + "scene_intro TEXT, "
                   + "scene_channel INTEGER, "
                   + "scene_res_ver INTEGER, "
                   + "scene_size INTEGER, "
                   + "scene_author_name TEXT, "
                   + "scene_author_id INTEGER, "
                   + "scene_down_count INTEGER, "
                   + "scene_update_count INTEGER, "
                   + "scene_fairy INTEGER, "
                   + "scene_key_value TEXT, "
                   + "scene_version INTEGER, "
                   + "scene_label INTEGER, "
                   + "scene_category INTEGER, "
                   + "scene_get_time INTEGER, "
                   + "scene_state INTEGER "
                   + " DEFAULT " 
                   + "1, "
                   + "scene_progress_state INTEGER "
                   + " DEFAULT " 
                   + "0, "
                   + "scene_other TEXT, "
                   + "scene_small_icon_name TEXT, "
                   + "scene_big_icon_name TEXT, "
                   + "scene_in_use INTEGER "
                   + "DEFAULT 0, "
                   + "scene_diy_built_in INTEGER "
                   + "DEFAULT 0, "
                   + "scene_kernel_code INTEGER "
                   + "DEFAULT 0" 
                   + ")");
        // Unique: a second insert with the same scene_id is rejected, so there is at most one row
        // per scene id.
        db.execSQL("CREATE UNIQUE INDEX new_scene_scene_id ON new_scene (scene_id)");

        db.execSQL("CREATE TABLE recommended_scenes (_id INTEGER PRIMARY KEY, "
                   + "scene_id INTEGER )");
        // At most one recommended_scenes row per scene id.
        db.execSQL("CREATE UNIQUE INDEX recommended_scene_id ON recommended_scenes (scene_id)");

        db.execSQL("CREATE TABLE scenes_by_page (_id INTEGER PRIMARY KEY, "
                   + "scene_id INTEGER " + ")");

        db.execSQL("CREATE TABLE scenes_by_category (_id INTEGER PRIMARY KEY, " 
                   + "code INTEGER, "
                   + "scene_id INTEGER " + ")");
        // Non-unique: a category code can list many scenes.
        db.execSQL("CREATE INDEX scenes_by_category_code ON scenes_by_category (code)");

        db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, "
                   + "code INTEGER, "
                   + "name TEXT, "
                   + "thumb TEXT, "
                   + "_order INTEGER DEFAULT 0 " + ")");
        // One category row per code.
        db.execSQL("CREATE UNIQUE INDEX category_code ON category (code)");
    }

    /**
     * Creates two tables with the same layout except the last column, loc_times in location and
     * minute_section in user_data_service; called from onCreate and the version 9 upgrade block.
     */
    private static void createLocationTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS location (_id INTEGER PRIMARY KEY, "
                   + "cell_id INTEGER, " 
                   + "latitude TEXT, "
                   + "longitude TEXT, "
                   + "speed TEXT, "
                   + "time INTEGER, "
                   + "loc_times INTEGER " 
                   + ")");
        db.execSQL("CREATE TABLE if NOT EXISTS user_data_service (_id INTEGER PRIMARY KEY, "
                   + "cell_id INTEGER, " 
                   + "latitude TEXT, "
                   + "longitude TEXT, "
                   + "speed TEXT, "
                   + "time INTEGER, "
                   + "minute_section INTEGER " 
                   + ")");
    }

    private static void createQrcodeHistoryTable(SQLiteDatabase db) {
        // QR code scan history
        db.execSQL("CREATE TABLE if NOT EXISTS qrcode_history (_id INTEGER PRIMARY KEY, " 
                   + "text TEXT, "
                   + "format TEXT, " 
                   + "display TEXT, "
                   + "timestamp INTEGER, " 
                   + "details TEXT " 
                   + ")");
        // Unique: a given scanned text is stored at most once.
        db.execSQL("CREATE UNIQUE INDEX qrcode_history_text ON qrcode_history (text)");
    }

    private static void createSettingsTable(SQLiteDatabase db) {
        // Generic settings table for key/value pairs
        db.execSQL("CREATE TABLE if NOT EXISTS settings (_id INTEGER PRIMARY KEY, " 
                   + "name TEXT, "
                   + "value TEXT " 
                   + ")");
        // One row per setting name; this is why an insert in migrateSharedPreferences is rejected
        // for a name already present.
        db.execSQL("CREATE UNIQUE INDEX settings_name ON settings (name)");
    }

    /**
     * Copies each entry of the default preferences file, named from the package name plus
     * "_preferences", into settings as a name/value row. Boolean, Integer, Long and Float values
     * keep their type in ContentValues; any other value goes in as a String. The preferences file
     * is only read, not cleared. Both callers create the settings table before calling it.
     */
    private void migrateSharedPreferences(SQLiteDatabase db) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                                                                           + "_preferences",
                                                                           Context.MODE_PRIVATE);
        Map<String, ?> pres = preferences.getAll();
        // A null or empty map inserts nothing.
        if ((pres != null) && (pres.size() > 0)) {
            ContentValues cv = new ContentValues();
            for (String key : pres.keySet()) {
                cv.put("name", key);
                Object obj = pres.get(key);
                if (obj instanceof Boolean) {
                    // A Boolean is bound to SQLite as 1 or 0.
                    cv.put("value", (Boolean)obj);
                } else if (obj instanceof Integer) {
                    cv.put("value", (Integer)obj);
                } else if (obj instanceof Long) {
                    cv.put("value", (Long)obj);
                } else if (obj instanceof Float) {
                    cv.put("value", (Float)obj);
                } else {
                    cv.put("value", (String)obj);
                }
                // A failed insert for one key is skipped and the loop moves on to the next key.
                try {
                    db.insert("settings", BaseColumns._ID, cv);
                } catch (Exception ignore) {
                }
                // Cleared so the next key starts from an empty set of values.
                cv.clear();
            }
        }
    }

    /**
     * The blocks in the else branch are separate ifs, not else-ifs, so every block above the
     * stored version runs in order. Examples: oldVersion 6 runs the 7, 8, 9, 10, 11 and 13 blocks;
     * oldVersion 12 runs only the 13 block; oldVersion 2 takes the first branch alone.
     */
    @Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String upgradeMsg = "Upgrading database from version " 
            + oldVersion + " to " + newVersion + " ...";
        ErrorReporter.report();

        // Files below version 4 get the full current schema from onCreate and the preferences
        // import of the version 5 block, and skip every later block, whose changes onCreate
        // already includes.
        if (oldVersion < 4) {
            // Migrate data from the old tables
            onCreate(db);
            
            // Copies by position: the SELECT order must match element's columns (_id, obj_type,
            // obj_id, scene_id, content); NULL for _id lets SQLite assign a new row id.
            db.execSQL("INSERT INTO element SELECT "
                     + "NULL, objtype, objid, senceId, content"
                     + " FROM TabSetElementNew");
            // Fills only four columns, leaving version and app_position null. Any failure here is
            // ignored and the upgrade continues.
            try {
                db.execSQL("INSERT INTO app (_id, name, class_name, package_name) SELECT "
                         + "NULL, apkname, classname, packetname"
                         + " FROM TabFastStartApk");
            } catch (Exception e) {
            }
            // Nine columns copied by position into res, with totalSize landing in size.
            db.execSQL("INSERT INTO res SELECT "
                     + "NULL, sceneId, imgVersion, mediaVersion, animVersion, scriptVersion, "
                     + "resVersion, updateRes, totalSize"
                     + " FROM LOCK_TABLE_RES");
            // Positional copy into role: id becomes role_id and characterization becomes
            // description.
            db.execSQL("INSERT INTO role SELECT "
                     + "NULL, id, roleName, resName, sceneList, canUse, characterization, roleIcon"
                     + " FROM LOCK_TABLE_ROLE");
            db.execSQL("INSERT INTO saying SELECT "
                     + "NULL, word, type, num"
                     + " FROM goodword");
            // Only seven columns are named; the rest of each new_scene row takes its defaults,
            // such as scene_state 1.
            db.execSQL("INSERT INTO new_scene (_id, scene_id, scene_name_cn, scene_name_en, "
                     + "scene_icon_micro, scene_icon_normal_url, scene_version) SELECT "
                     + "NULL, sceneId, sceneName, sceneEnglishName, icon, iconDownLoadAddress, "
                     + "curSceneVersion"
                     + " FROM LOCK_TABLE_SCENE");
            // Guarded like the app copy, so a failure is ignored; isselect takes its default of 1.
            try {
                db.execSQL("INSERT INTO scenery_v2 (_id, sdurlkey, json) SELECT "
                         + "NULL, sdurlkey, json"
                         + " FROM LOCK_TABLE_SCENERY");
            } catch (Exception e) {
            }
            // Drops come after all copies, which still read these tables. TabAD, debugcity2,
            // TabFeedBack and TabSystemMsg are dropped without any rows being copied.
            db.execSQL("DROP TABLE IF EXISTS TabAD;");
            db.execSQL("DROP TABLE IF EXISTS debugcity2;");
            db.execSQL("DROP TABLE IF EXISTS TabSetElementNew;");
            db.execSQL("DROP TABLE IF EXISTS TabFastStartApk;");
            db.execSQL("DROP TABLE IF EXISTS TabFeedBack;");
            db.execSQL("DROP TABLE IF EXISTS TabSystemMsg;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_RES;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_ROLE;");
            db.execSQL("DROP TABLE IF EXISTS goodword;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_SCENE;");
            db.execSQL("DROP TABLE IF EXISTS LOCK_TABLE_SCENERY;");
            // Runs last; onCreate has already created settings.
            migrateSharedPreferences(db);
        } else {
            // Version 4 files gain the QR history and settings tables, then get the preferences
            // import, which needs settings to exist first.
            if (oldVersion < 5) {
                createQrcodeHistoryTable(db);
                createSettingsTable(db);
                migrateSharedPreferences(db);
            }
            // Adds newpopapp and the two app columns that onCreate's app table already has.
            if (oldVersion < 7) {
                db.execSQL("CREATE TABLE if NOT EXISTS newpopapp (_id INTEGER PRIMARY KEY, "
                          + "app_id INTEGER, "
                          + "app_pos INTEGER, " 
                          + "app_name TEXT, " 
                          + "app_description TEXT, "
                          + "app_status INTEGER, " 
                          + "app_time INTEGER, " 
                          + "app_size TEXT, "
                          + "app_package TEXT, " 
                          + "app_version_name TEXT, " 
                          + "app_version_code INTEGER, "
                          + "app_update_info TEXT, "
                          + "app_remark TEXT, "
                          + "app_reason TEXT, "
                          + "app_detail TEXT, "
                          + "app_type INTEGER, "
                          + "app_in_use INTEGER, "
                          + "app_url TEXT, "
                          + "appicon_url TEXT, " 
                          + "appscreen_url TEXT )");
                db.execSQL("ALTER TABLE app ADD COLUMN version TEXT ");
                db.execSQL("ALTER TABLE app ADD COLUMN app_position INTEGER ");
            }
            if (oldVersion < 8) {
                // Merges cities into the existing table by code instead of re-inserting them all.
                importCities(db);
            }
            if (oldVersion < 9) {
                createLocationTables(db);
            }
            if (oldVersion < 10) {
                db.execSQL("CREATE TABLE if NOT EXISTS statistic (_id INTEGER PRIMARY KEY, "
                           + "event_id TEXT, "
                           + "params TEXT, "
                           + "time INTEGER)");
            }
            if (oldVersion < 11) {
                createSceneTables(db);
            }
            // Also runs for versions 11 and 12. The old scenery table is dropped without its rows
            // being copied, so scenery_v2 starts empty; the DIY tables are added.
            if (oldVersion < 13) {
                db.execSQL("DROP TABLE IF EXISTS scenery;");
                db.execSQL("CREATE TABLE if NOT EXISTS scenery_v2 (_id INTEGER PRIMARY KEY,"
                           + " sdurlkey TEXT, "
                           + "json TEXT," 
                           + " isselect INTEGER DEFAULT 1)");
                createDiyTables(db);
            }
        }
    }
}
