/*
 * Makes sure the new_scene row for built-in scene 179 is present and current, on a
 * background-priority thread. The constructor opens the writable database from the provider's
 * helper; start() then runs the check. run reads the current scene id, queries the stored row for
 * scene 179 and, when a reload is needed, loads the bundled SceneData/scene179.ini, turns it into
 * ContentValues with populateSceneValues and passes them to the provider's insertOrUpdateScene.
 * currentSceneId is set in run before populateSceneValues reads it.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.brilezo.lock.download2.AssetSceneIni;
import com.telmerex.flocker.settings.scene.SceneSettings;

public final class DandelionSceneSyncThread extends Thread {
    /**
     * Supplies both the database helper and the context for settings and the bundled config.
     */
    final LockscreenProviderdandelion provider;
    /**
     * Stays null when opening the database fails; run then returns without doing anything.
     */
    private SQLiteDatabase database = null;
    private int currentSceneId;

    public DandelionSceneSyncThread(LockscreenProviderdandelion provider) {
        this.provider = provider;
        try {
            database = provider.dbHelper.getWritableDatabase();
        } catch (SQLiteException exp) {
            Log.w("FLocker.Database", "SyncScenesThread failed", exp);
        }
    }

    /**
     * Returns false when the config is null, when sceneId is missing or not a number (for example
     * "abc"), or when filling the values throws; true means every column below was put. Numeric
     * fields go in as the strings read from the config, and SQLite's affinity stores numeric text
     * in INTEGER columns as integers.
     */
    private boolean populateSceneValues(AssetSceneIni sceneConfig2, ContentValues values) {
        if (sceneConfig2 != null) {
            int id;
            try {
                id = Integer.parseInt(sceneConfig2.get("sceneId"));
            } catch (final Exception exp) {
                return false;
            }
            try {
                values.put("scene_id", id);
                values.put("scene_name_cn", sceneConfig2.get("sceneZName"));
                values.put("scene_name_en", sceneConfig2.get("sceneEName"));
                values.put("scene_author_id", sceneConfig2.get("authorId"));
                values.put("scene_author_name", sceneConfig2.get("authorName"));
                values.put("scene_small_icon_name", sceneConfig2.get("microiconName"));
                values.put("scene_big_icon_name", sceneConfig2.get("iconName"));
                values.put("scene_fun_type", sceneConfig2.get("funcType"));
                values.put("scene_down_count", sceneConfig2.get("newCount"));
                values.put("scene_update_count", sceneConfig2.get("updateCount"));
                values.put("scene_kernel_code", sceneConfig2.get("acceptKernel"));
                values.put("scene_res_ver", sceneConfig2.get("severResVersion"));
                values.put("scene_size", sceneConfig2.get("sceneTotalSize"));
                values.put("scene_update_time", sceneConfig2.get("updateTime"));
                values.put("scene_type", sceneConfig2.get("sceneType"));
                values.put("scene_intro", sceneConfig2.get("intro"));
                values.put("scene_channel", sceneConfig2.get("channel"));
                values.put("scene_fairy", sceneConfig2.get("hasFairy"));
                // Marks the row in use only when it is the scene now selected; for example, a
                // current scene id of 179 gives 1 here.
                values.put("scene_in_use", currentSceneId == id ? 1 : 0);
                values.put("scene_state", sceneConfig2.get("sceneState"));
                values.put("scene_progress_state", sceneConfig2.get("processState"));
                // 1 only for scene id 1, so the scene 179 row written by run gets 0.
                values.put("scene_diy_built_in", 1 == id ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
    @Override public final void run() {
        if (database == null) {
            return;
        }

        // Lowers this thread's priority so the check does not compete with foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        long begin = System.currentTimeMillis();
        try {
            // Must be set before populateSceneValues, which compares each scene id against it.
            currentSceneId = SceneSettings.getCurrentSceneId(provider.getContext());

            // Reload built-in scene 179 from its bundled config unless its row
            // can be read and has a big icon other than stage1.jpg
            boolean reloadNeeded = false;
            ContentValues values = new ContentValues();
            Cursor c = null;
            try {
                c = database.query("new_scene", 
                                   SceneSettings.PROJECTION, 
                                   "scene_id=?", 
                                   new String[] { String.valueOf(179) }, 
                                   null, null, null, null);
                // With no row for scene 179, moveToFirst returns false and the following getString
                // throws, which the catch turns into a reload. A null icon name throws on equals
                // and also leads to a reload.
                c.moveToFirst();
                if (c.getString(c.getColumnIndex("scene_big_icon_name"))
                    .equals("stage1.jpg")) {
                    reloadNeeded = true;
                }
            } catch (Exception e) {
                reloadNeeded = true;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (reloadNeeded) {
                final String sceneId = String.valueOf(179);
                AssetSceneIni sceneConfig2 = AssetSceneIni.load("SceneData/" 
                                                              + String.format("scene%1$s.ini", sceneId), 
                                                              provider.getContext());
                // Writes only when the config parsed; on false the stored row is left as it was.
                if (populateSceneValues(sceneConfig2, values)) {
                    LockscreenProviderdandelion.insertOrUpdateScene(database, values);
                }

                // release scene config
                sceneConfig2.release();
            }
        } catch (Exception e) {
            // Any failure in the check, the config load or the write is logged here and ends the
            // run.
            Log.w("FLocker.Database", "SyncScenesThread failed: " + e);
        } finally {
            // Logs the elapsed time after success or failure, but not when run returned early for
            // lack of a database.
            Log.i("FLocker.Database", "SyncScenesThread took " 
                  + (System.currentTimeMillis() - begin) + " ms.");
        }
    }
}
