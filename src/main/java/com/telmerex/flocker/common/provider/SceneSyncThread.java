/*
 * Checks the new_scene row for built-in scene 179 on a background-priority thread and rewrites it
 * from the bundled config when needed, working through LockscreenProvider. Construction opens the
 * provider helper's writable database; start() then runs the check. run records the current scene
 * id, reads the stored scene 179 row and, if that row is missing, unreadable or has the icon
 * stage1.jpg, loads SceneData/scene179.ini, maps it to ContentValues in populateSceneValues and
 * hands it to LockscreenProvider.insertOrUpdateScene. currentSceneId has to be set in run before
 * populateSceneValues uses it.
 */
package com.telmerex.flocker.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.brilezo.lock.download2.AssetSceneIni;
import com.telmerex.flocker.settings.scene.SceneSettings;

public final class SceneSyncThread extends Thread {
    /**
     * Used for its database helper and its context.
     */
    final LockscreenProvider provider;
    /**
     * Left null if getWritableDatabase throws; run checks this first and does nothing.
     */
    private SQLiteDatabase database = null;
    private int currentSceneId;

    public SceneSyncThread(LockscreenProvider provider) {
        this.provider = provider;
        try {
            database = provider.dbHelper.getWritableDatabase();
        } catch (SQLiteException exp) {
            Log.w("FLocker.Database", "SyncScenesThread failed", exp);
        }
    }

    /**
     * Gives false for a null config, a sceneId that Integer.parseInt rejects (missing or
     * non-numeric), or an exception while filling; on true all listed columns are set. Config
     * values are strings, and SQLite's affinity keeps numeric text put into INTEGER columns as
     * integers.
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
                // 1 only when this scene id equals the current scene id read in run; with current
                // scene 179 the reloaded row is marked in use.
                values.put("scene_in_use", currentSceneId == id ? 1 : 0);
                values.put("scene_state", sceneConfig2.get("sceneState"));
                values.put("scene_progress_state", sceneConfig2.get("processState"));
                // Set only for scene id 1; the scene 179 row gets 0.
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

        // Runs at background priority so the work stays below foreground threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        long begin = System.currentTimeMillis();
        try {
            // Read before populateSceneValues, which needs it for scene_in_use.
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
                // If no scene 179 row exists, moveToFirst returns false and getString then throws;
                // the catch treats that as a reload. A null icon name fails on equals the same
                // way.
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
                // A false result skips the write and leaves any stored row untouched.
                if (populateSceneValues(sceneConfig2, values)) {
                    LockscreenProvider.insertOrUpdateScene(database, values);
                }

                // release scene config
                sceneConfig2.release();
            }
        } catch (Exception e) {
            // Catches failures from the settings read, the config load or the write; the run just
            // ends after logging.
            Log.w("FLocker.Database", "SyncScenesThread failed: " + e);
        } finally {
            // Reports elapsed time whether the check succeeded or failed; the early return for a
            // null database skips this.
            Log.i("FLocker.Database", "SyncScenesThread took " 
                  + (System.currentTimeMillis() - begin) + " ms.");
        }
    }
}
