package com.telmerex.flocker.settings.scene;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brilezo.lock.download2.PropertiesFile;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.NewSceneContract;

import java.util.ArrayList;

/**
 * The scene list's columns and the user's current scene.
 */
public final class SceneSettings {
    /**
     * Every new_scene column in table order: scene lists read scene_id at 1, the title at 2, the
     * micro icon URL at 4, the small icon name at 27 and scene_in_use at 29.
     */
    public static final String[] PROJECTION = {
        "_id", "scene_id", "scene_name_cn", "scene_name_en", "scene_icon_micro",
        "scene_icon_normal_url", "scene_icon_hd_url", "scene_type", "scene_fun_type",
        "scene_update_time", "scene_intro", "scene_channel", "scene_res_ver", "scene_size",
        "scene_author_name", "scene_author_id", "scene_down_count", "scene_update_count",
        "scene_fairy", "scene_key_value", "scene_version", "scene_label", "scene_category",
        "scene_get_time", "scene_state", "scene_progress_state", "scene_other",
        "scene_small_icon_name", "scene_big_icon_name", "scene_in_use", "scene_diy_built_in",
        "scene_kernel_code",
    };

    static final String PREFS = "default_shared_prefs";
    static final String KEY_CURRENT_SCENE = "key_pref_current_scene_id";
    /** The built-in scene that the app installs and shows until the user picks another. */
    static final int DEFAULT_SCENE_ID = 179;

    public static int getCurrentSceneId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_CURRENT_SCENE, DEFAULT_SCENE_ID);
    }

    /** Makes the scene the one the lock screen shows, and the one in use in the scene table. */
    public static void applySceneSelection(Context context, int sceneId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_CURRENT_SCENE, sceneId).commit();
        ContentValues values = new ContentValues();
        values.put("scene_in_use", 0);
        context.getContentResolver().update(NewSceneContract.contentUri, values, "scene_in_use=1", null);
        values.put("scene_in_use", 1);
        context.getContentResolver().update(NewSceneContract.contentUri, values, "scene_id=?",
                new String[] {String.valueOf(sceneId)});
    }

    /** The scene's new_scene row (PROJECTION's columns), or an empty cursor. */
    public static Cursor queryScene(Context context, long sceneId) {
        return context.getContentResolver().query(NewSceneContract.contentUri, PROJECTION,
                "scene_id=?", new String[] {String.valueOf(sceneId)}, null);
    }

    /**
     * The new_scene row of a scene description file (sceneN.ini). False, with nothing to insert,
     * when its sceneId is missing or no number.
     */
    public static boolean fillValues(PropertiesFile ini, ContentValues values) {
        int id;
        try {
            id = Integer.parseInt(ini.getString("sceneId"));
        } catch (NumberFormatException e) {
            return false;
        }
        values.put("scene_id", id);
        String[][] columns = {
            {"scene_name_cn", "sceneZName"}, {"scene_name_en", "sceneEName"},
            {"scene_author_id", "authorId"}, {"scene_author_name", "authorName"},
            {"scene_small_icon_name", "microiconName"}, {"scene_big_icon_name", "iconName"},
            {"scene_fun_type", "funcType"}, {"scene_down_count", "newCount"},
            {"scene_update_count", "updateCount"}, {"scene_kernel_code", "acceptKernel"},
            {"scene_res_ver", "severResVersion"}, {"scene_size", "sceneTotalSize"},
            {"scene_update_time", "updateTime"}, {"scene_type", "sceneType"}, {"scene_intro", "intro"},
            {"scene_channel", "channel"}, {"scene_fairy", "hasFairy"}, {"scene_state", "sceneState"},
            {"scene_progress_state", "processState"},
        };
        for (String[] column : columns) {
            values.put(column[0], ini.getString(column[1]));
        }
        values.put("scene_diy_built_in", id == 1 ? 1 : 0);
        return true;
    }

    /** Whether the scene's details have not been fetched yet (the lists know only its summary). */
    public static boolean needsDownload(Cursor cursor) {
        return cursor.isNull(cursor.getColumnIndex("scene_intro"));
    }

    /** Whether the scene, by id, has no fetched details in the scene table yet. */
    public static boolean isSelected(Context context, String sceneId) {
        Cursor cursor = context.getContentResolver().query(NewSceneContract.contentUri, new String[] {"scene_id"},
                "scene_id=? AND scene_intro IS NOT NULL", new String[] {sceneId}, null);
        if (cursor == null) {
            return true;
        }
        try {
            return cursor.getCount() == 0;
        } finally {
            cursor.close();
        }
    }

    /** Whether the scene is the one the lock screen uses. */
    public static boolean isActive(Context context, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("scene_id")) == getCurrentSceneId(context);
    }

    /** "In use" or "Downloaded" for a scene on the device, null for one only in the store. */
    public static String getStatusText(Cursor cursor, boolean showCover, boolean detail) {
        if (isActive(FLockerApp.appContext, cursor)) {
            return FLockerApp.appContext.getString(R.string.scene_status_in_use);
        }
        return cursor.getInt(cursor.getColumnIndex("scene_state")) != 1
                ? FLockerApp.appContext.getString(R.string.scene_status_downloaded) : null;
    }

    public static int getStatusColor(Context context, Cursor cursor) {
        return isActive(context, cursor) ? 0xCC2EA043 : 0xCC1E6FD0;
    }

    /** The ids of the scenes on the device, the rows the local scene list shows; null without a provider. */
    public static ArrayList<Integer> getSceneIds(Context context) {
        Cursor cursor = context.getContentResolver().query(NewSceneContract.contentUri, new String[] {"scene_id"},
                "scene_state<>? OR (scene_state=? AND scene_progress_state<>? AND scene_progress_state<>?) ",
                new String[] {"1", "1", "1", "0"}, null);
        if (cursor == null) {
            return null;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }
}
