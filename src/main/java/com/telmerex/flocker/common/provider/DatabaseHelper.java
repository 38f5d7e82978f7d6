/*
 * Creates and migrates the app's SQLite schema at version 13. onCreate builds every table and
 * index in one pass and fills the city table from an XML resource. onUpgrade applies its version
 * steps in ascending order, each guarded by oldVersion, so a database at version 6 runs the steps
 * for 7, 8, 9, 10, 11 and 13 in that order. Helper methods create groups of tables for both paths,
 * while importCities and importSettings copy rows in from an XML resource and from the default
 * preference file.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.brilezo.lock.device.ErrorReporter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept from the constructor because onCreate and onUpgrade receive only the database, yet they
     * must read XML resources and shared preferences through this context.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares this version, 13, with the stored one to choose between
        // onCreate and onUpgrade, so raising it needs a matching guarded step in onUpgrade.
        super(context, "qigamelock.db", null, 13);
        this.context = context;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        ErrorReporter.trace();

        // Each table keys on an INTEGER PRIMARY KEY _id, which SQLite fills with a new rowid when
        // an insert leaves it null, as the copies in onUpgrade do.
        db.execSQL("CREATE TABLE if NOT EXISTS res (_id INTEGER PRIMARY KEY, scene_id INTEGER DEFAULT 0, img_version INTEGER DEFAULT 0, media_version INTEGER DEFAULT 0, anim_version INTEGER DEFAULT 0, script_version INTEGER DEFAULT 0, res_version INTEGER DEFAULT 0, update_res INTEGER DEFAULT 0, size INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX res_scene_id ON res (scene_id)");

        db.execSQL("CREATE TABLE if NOT EXISTS role (_id INTEGER PRIMARY KEY, role_id INTEGER DEFAULT 0, name TEXT, res_name TEXT, scene_list TEXT, can_use INTEGER DEFAULT 0, description TEXT, icon TEXT )");
        db.execSQL("CREATE INDEX role_role_id ON role (role_id)");
        db.execSQL("CREATE INDEX role_can_use ON role (can_use)");

        db.execSQL("CREATE TABLE if NOT EXISTS scenery_v2 (_id INTEGER PRIMARY KEY, sdurlkey TEXT, json TEXT, isselect INTEGER DEFAULT 1)");
        db.execSQL("CREATE INDEX scenery_sd_url ON scenery_v2 (sdurlkey)");

        db.execSQL("CREATE TABLE if NOT EXISTS ad (_id INTEGER PRIMARY KEY, ad_id INTEGER DEFAULT 0, ad_name TEXT, position INTEGER DEFAULT 1, image_neturl TEXT, image_sdurl TEXT, action INTEGER DEFAULT 0, action_params TEXT, create_time INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX ad_ad_id ON ad (ad_id)");
        db.execSQL("CREATE INDEX ad_postion ON ad (position)");

        // The app table has no default for app_position, so a row inserted without a position
        // holds NULL and is left out of the app_position>0 queries.
        db.execSQL("CREATE TABLE if NOT EXISTS app (_id INTEGER PRIMARY KEY, name TEXT, class_name TEXT, package_name TEXT, version TEXT, app_position INTEGER )");

        db.execSQL("CREATE TABLE if NOT EXISTS feedback (_id INTEGER PRIMARY KEY, msg_id INTEGER DEFAULT 0, feedback_content TEXT, reply_content TEXT, feedback_time INTEGER DEFAULT 0, reply_time INTEGER DEFAULT 0, reply_status INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX feedback_msg_id ON feedback (msg_id)");
        db.execSQL("CREATE INDEX feedback_reply_status ON feedback (reply_status)");

        db.execSQL("CREATE TABLE if NOT EXISTS element (_id INTEGER PRIMARY KEY, obj_type INTEGER DEFAULT 0, obj_id INTEGER DEFAULT 0, scene_id INTEGER DEFAULT 0, content TEXT )");
        db.execSQL("CREATE INDEX element_scene_id ON element (scene_id)");

        db.execSQL("CREATE TABLE if NOT EXISTS message (_id INTEGER PRIMARY KEY, msg_id INTEGER DEFAULT 0, title TEXT, content TEXT, action INTEGER DEFAULT 0, action_params TEXT, createtime INTEGER DEFAULT 0 )");
        db.execSQL("CREATE INDEX message_msg_id ON message (msg_id)");

        db.execSQL("CREATE TABLE if NOT EXISTS city (_id INTEGER PRIMARY KEY, name TEXT, code INTEGER, parent_code INTEGER, quan_pinyin_num TEXT, quan_pinyin TEXT, title_pinyin TEXT, province TEXT, level INTEGER, baidu_name TEXT )");

        db.execSQL("CREATE TABLE if NOT EXISTS saying (_id INTEGER PRIMARY KEY, word TEXT, type INTEGER, num INTEGER )");

        // The version 5, 9, 11 and 13 steps of onUpgrade call these same helpers, so any change to
        // a helper reaches both fresh and upgraded databases.
        createQrcodeTables(db);
        createSettingsTable(db);

        db.execSQL("CREATE TABLE if NOT EXISTS newpopapp (_id INTEGER PRIMARY KEY, app_id INTEGER, app_pos INTEGER, app_name TEXT, app_description TEXT, app_status INTEGER, app_time INTEGER, app_size TEXT, app_package TEXT, app_version_name TEXT, app_version_code INTEGER, app_update_info TEXT, app_remark TEXT, app_reason TEXT, app_detail TEXT, app_type INTEGER, app_in_use INTEGER, app_url TEXT, appicon_url TEXT, appscreen_url TEXT )");

        createLocationTables(db);

        db.execSQL("CREATE TABLE if NOT EXISTS statistic (_id INTEGER PRIMARY KEY, event_id TEXT, params TEXT, time INTEGER)");

        createSceneTables(db);
        createDiyTables(db);

        // import location
        XmlResourceParser xml = context.getResources().getXml(
                2131034120);
        // Walks the parser event by event, and every START_TAG named city becomes one row.
        // Attributes are taken by position 0 to 8, so their order in the resource must match the
        // column mapping below. The ContentValues is cleared per city so no value carries over,
        // and a parse or read error ends the import quietly, keeping the rows already inserted.
        try {
            final ContentValues values = new ContentValues();
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    if (xml.getName().equals("city")) {
                        values.clear();
                        values.put("province", xml.getAttributeValue(0));
                        values.put("name", xml.getAttributeValue(1));
                        values.put("code", xml.getAttributeValue(2));// code
                        values.put("parent_code", xml.getAttributeValue(3));
                        values.put("quan_pinyin", xml.getAttributeValue(4));
                        values.put("quan_pinyin_num", xml.getAttributeValue(5));
                        values.put("title_pinyin", xml.getAttributeValue(6));
                        values.put("level", xml.getAttributeValue(7));
                        values.put("baidu_name", xml.getAttributeValue(8));
                        // Unlike importCities, this inserts without looking for an existing code,
                        // so each city tag adds a new row.
                        db.insert("city", "_id", values);
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        final String msg = "Upgrading database from version " + oldVersion + " to " + newVersion
                + " ...";
        ErrorReporter.trace();

        // Before version 4 the whole current schema comes from onCreate. Old rows are then copied
        // in, the old tables dropped and the preferences imported as the version 5 step does. The
        // return skips every later step, since onCreate already created what they add.
        if (oldVersion < 4) {
            onCreate(db);
            // These copies name the old tables directly. The copies outside a try throw when their
            // source table is absent, and the exception leaves onUpgrade before the new version is
            // recorded; only the app and scenery copies are wrapped so the step goes on without
            // their rows.
            db.execSQL("INSERT INTO element SELECT NULL, objtype, objid, senceId, content FROM TabSetElementNew");
            try {
                // Only name, class and package are copied, so version and app_position start as
                // NULL for these rows.
                db.execSQL("INSERT INTO app (_id, name, class_name, package_name) SELECT NULL, apkname, classname, packetname FROM TabFastStartApk");
            } catch (Exception ignore) {
            }
            db.execSQL("INSERT INTO res SELECT NULL, sceneId, imgVersion, mediaVersion, animVersion, scriptVersion, resVersion, updateRes, totalSize FROM LOCK_TABLE_RES");
            db.execSQL("INSERT INTO role SELECT NULL, id, roleName, resName, sceneList, canUse, characterization, roleIcon FROM LOCK_TABLE_ROLE");
            db.execSQL("INSERT INTO saying SELECT NULL, word, type, num FROM goodword");
            // new_scene exists at this point because onCreate ran createSceneTables, and its
            // unique scene_id index rejects a source table holding the same scene twice.
            db.execSQL("INSERT INTO new_scene (_id, scene_id, scene_name_cn, scene_name_en, scene_icon_micro, scene_icon_normal_url, scene_version) SELECT NULL, sceneId, sceneName, sceneEnglishName, icon, iconDownLoadAddress, curSceneVersion FROM LOCK_TABLE_SCENE");
            try {
                db.execSQL("INSERT INTO scenery_v2 (_id, sdurlkey, json) SELECT NULL, sdurlkey, json FROM LOCK_TABLE_SCENERY");
            } catch (Exception ignore) {
            }

            // The drops come only after every copy, since each copy reads from a table dropped
            // here.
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
            // Preferences are imported last, into the settings table that onCreate created above.
            importSettings(db);
            return;
        }

        // upgrade to version 5
        if (oldVersion < 5) {
            // The settings table must exist before importSettings runs, which is why the table
            // helpers come first in this step.
            createQrcodeTables(db);
            createSettingsTable(db);

            importSettings(db);
        }

        if (oldVersion < 7) {
            db.execSQL("CREATE TABLE if NOT EXISTS newpopapp (_id INTEGER PRIMARY KEY, app_id INTEGER, app_pos INTEGER, app_name TEXT, app_description TEXT, app_status INTEGER, app_time INTEGER, app_size TEXT, app_package TEXT, app_version_name TEXT, app_version_code INTEGER, app_update_info TEXT, app_remark TEXT, app_reason TEXT, app_detail TEXT, app_type INTEGER, app_in_use INTEGER, app_url TEXT, appicon_url TEXT, appscreen_url TEXT )");
            // Databases before version 7 lack these two app columns, and ALTER TABLE gives every
            // existing row NULL in both.
            db.execSQL("ALTER TABLE app ADD COLUMN version TEXT ");
            db.execSQL("ALTER TABLE app ADD COLUMN app_position INTEGER ");
        }

        // import location
        if (oldVersion < 8) {
            // importCities updates by code and inserts only unknown codes, so a city already
            // present is changed in place rather than added twice.
            importCities(db);
        }

        if (oldVersion < 9) {
            createLocationTables(db);
        }

        if (oldVersion < 10) {
            db.execSQL("CREATE TABLE if NOT EXISTS statistic (_id INTEGER PRIMARY KEY, event_id TEXT, params TEXT, time INTEGER)");
        }

        if (oldVersion < 11) {
            createSceneTables(db);
        }

        if (oldVersion < 13) {
            // The old scenery rows are not copied, so on this path scenery_v2 starts empty.
            db.execSQL("DROP TABLE IF EXISTS scenery;");
            db.execSQL("CREATE TABLE if NOT EXISTS scenery_v2 (_id INTEGER PRIMARY KEY, sdurlkey TEXT, json TEXT, isselect INTEGER DEFAULT 1)");
            createDiyTables(db);
        }
    }

    private static void createQrcodeTables(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS qrcode_history (_id INTEGER PRIMARY KEY, text TEXT, format TEXT, display TEXT, timestamp INTEGER, details TEXT )");
        // The unique index on text rejects a second row with the same text.
        db.execSQL("CREATE UNIQUE INDEX qrcode_history_text ON qrcode_history (text)");
    }

    private static void createSettingsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS settings (_id INTEGER PRIMARY KEY, name TEXT, value TEXT )");
        // Because name is unique, a preference whose name already has a row is not inserted by
        // importSettings, and the stored value stays.
        db.execSQL("CREATE UNIQUE INDEX settings_name ON settings (name)");
    }

    private static void createLocationTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS location (_id INTEGER PRIMARY KEY, cell_id INTEGER, latitude TEXT, longitude TEXT, speed TEXT, time INTEGER, loc_times INTEGER )");

        db.execSQL("CREATE TABLE if NOT EXISTS user_data_service (_id INTEGER PRIMARY KEY, cell_id INTEGER, latitude TEXT, longitude TEXT, speed TEXT, time INTEGER, minute_section INTEGER )");
    }

    private static void createSceneTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if NOT EXISTS new_scene (_id INTEGER PRIMARY KEY, scene_id INTEGER DEFAULT 0, scene_name_cn TEXT, scene_name_en TEXT, scene_icon_micro TEXT, scene_icon_normal_url TEXT, scene_icon_hd_url TEXT, scene_type INTEGER, scene_fun_type INTEGER, scene_update_time INTEGER, scene_intro TEXT, scene_channel INTEGER, scene_res_ver INTEGER, scene_size INTEGER, scene_author_name TEXT, scene_author_id INTEGER, scene_down_count INTEGER, scene_update_count INTEGER, scene_fairy INTEGER, scene_key_value TEXT, scene_version INTEGER, scene_label INTEGER, scene_category INTEGER, scene_get_time INTEGER, scene_state INTEGER  DEFAULT 1, scene_progress_state INTEGER  DEFAULT 0, scene_other TEXT, scene_small_icon_name TEXT, scene_big_icon_name TEXT, scene_in_use INTEGER DEFAULT 0, scene_diy_built_in INTEGER DEFAULT 0, scene_kernel_code INTEGER DEFAULT 0)");
        // scene_id is unique in new_scene and in recommended_scenes, while scenes_by_page and
        // scenes_by_category allow repeats; category allows each code only once.
        db.execSQL("CREATE UNIQUE INDEX new_scene_scene_id ON new_scene (scene_id)");

        db.execSQL("CREATE TABLE recommended_scenes (_id INTEGER PRIMARY KEY, scene_id INTEGER )");
        db.execSQL("CREATE UNIQUE INDEX recommended_scene_id ON recommended_scenes (scene_id)");

        db.execSQL("CREATE TABLE scenes_by_page (_id INTEGER PRIMARY KEY, scene_id INTEGER )");

        db.execSQL("CREATE TABLE scenes_by_category (_id INTEGER PRIMARY KEY, code INTEGER, scene_id INTEGER )");
        db.execSQL("CREATE INDEX scenes_by_category_code ON scenes_by_category (code)");

        db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, code INTEGER, name TEXT, thumb TEXT, _order INTEGER DEFAULT 0 )");
        db.execSQL("CREATE UNIQUE INDEX category_code ON category (code)");
    }

    private static void createDiyTables(SQLiteDatabase db) {
        // diy resource config
        db.execSQL("CREATE TABLE if NOT EXISTS diyresconfig (_id INTEGER PRIMARY KEY, resid TEXT, resiconstate INTEGER, resstate INTEGER DEFAULT 0, restype INTEGER, updatetime INTEGER, createtime INTEGER, content TEXT )");

        // diy media config
        db.execSQL("CREATE TABLE if NOT EXISTS diymediaset (_id INTEGER PRIMARY KEY, filename TEXT, path TEXT, createtime INTEGER)");
    }

    /**
     * Upserts cities from a second XML resource. Each city tag is first applied as an update
     * matched by code, and it is inserted only when that update changes no row. For a code already
     * in the table the update returns 1 and nothing is inserted; for a new code it returns 0 and
     * one row is added. Attribute positions map to columns as in onCreate, and a parse error ends
     * the loop quietly.
     */
    private void importCities(SQLiteDatabase db) {
        XmlResourceParser xml = context.getResources().getXml(2131034121);
        try {
            final ContentValues values = new ContentValues();
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    if (xml.getName().equals("city")) {
                        values.clear();
                        values.put("province", xml.getAttributeValue(0));
                        values.put("name", xml.getAttributeValue(1));
                        String code = xml.getAttributeValue(2);
                        values.put("code", code);
                        values.put("parent_code", xml.getAttributeValue(3));
                        values.put("quan_pinyin", xml.getAttributeValue(4));
                        values.put("quan_pinyin_num", xml.getAttributeValue(5));
                        values.put("title_pinyin", xml.getAttributeValue(6));
                        values.put("level", xml.getAttributeValue(7));
                        values.put("baidu_name", xml.getAttributeValue(8));
                        if (db.update("city", values, "code=?", new String[] { code }) == 0) {
                            db.insert("city", "_id", values);
                        }
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Opens the preference file named after the package with the _preferences suffix, the name of
     * the framework's default shared preferences. Each entry is copied into settings as one name
     * and value row.
     */
    private void importSettings(SQLiteDatabase db) {
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE
        );
        final Map<String, ?> maps = prefs.getAll();
        if (maps != null && maps.size() > 0) {
            ContentValues values = new ContentValues();
            for (String name : maps.keySet()) {
                values.put("name", name);
                Object value = maps.get(name);
                // Boolean, Integer, Long and Float values keep their type in ContentValues, and
                // any other value goes through a cast to String, so a null value is stored as
                // NULL.
                if (value instanceof Boolean) {
                    values.put("value", (Boolean) value);
                } else if (value instanceof Integer) {
                    values.put("value", (Integer) value);
                } else if (value instanceof Long) {
                    values.put("value", (Long) value);
                } else if (value instanceof Float) {
                    values.put("value", (Float) value);
                } else {
                    values.put("value", (String) value);
                }
                // A failed insert, such as a duplicate name against the unique index, skips only
                // that entry, and the loop goes on.
                try {
                    db.insert("settings", BaseColumns._ID, values);
                } catch (Exception ignore) {
                }
                // Clearing after each row stops one entry's name or value from leaking into the
                // next.
                values.clear();
            }
        }
    }
}
