/*
 * Runnable that asks the scene API for an update of the owner's scene and passes the result,
 * parsed by Gson, back to the SceneDownloader. Before the request it reads the scene's settings
 * row: when column 8 holds 2, the app's default scene id is sent, otherwise 0. All time and paging
 * arguments are 0, and the flags are Config.defaultFlags.
 */
package com.brilezo.lock.download2;

import android.database.Cursor;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;

final class SceneFetchTask implements Runnable {
    final SceneDownloader owner;
    SceneFetchTask(SceneDownloader downloader) {
        owner = downloader;
    }
    @Override
    public final void run() {
        try {
            String result = null;
            int defaultScene = 0;
            Cursor cursor = SceneSettings.queryScene(FLockerApp.appContext, owner.sceneId);
            if (cursor != null) {
                try {
                    // A read error leaves defaultScene at 0, and the cursor is closed in every
                    // case.
                    if (cursor.moveToFirst() && cursor.getInt(8) == 2) {
                        defaultScene = AppUtils.getDefaultSceneId(FLockerApp.appContext);
                    }
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            }
            if (!this.owner.cancelled) {
                result = SceneApi.requestUpdateScene(owner.sceneId, 0L, 0L, 0L, 0L, Config.defaultFlags, defaultScene);
            }
            // Cancellation is checked again after the request, so a result that arrives after a
            // cancel is not delivered.
            if (!this.owner.cancelled) {
                UpdateSceneResResult updateResult = new Gson().fromJson(result, UpdateSceneResResult.class);
                this.owner.onUpdateResult(updateResult);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
