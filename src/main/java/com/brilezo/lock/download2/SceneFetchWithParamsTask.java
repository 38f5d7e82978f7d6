/*
 * Runnable that sends the same scene update request as SceneFetchTask, but with a caller-supplied
 * start time, end time, offset, limit and flags. It then parses the JSON reply with Gson and
 * passes it to the owning SceneDownloader.
 */
package com.brilezo.lock.download2;

import android.database.Cursor;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;

final class SceneFetchWithParamsTask implements Runnable {
    final SceneDownloader owner;
    /**
     * Passed to requestUpdateScene in the order start, end, offset, limit, flags.
     */
    final long startTime;
    final long endTime;
    final long offset;
    final long limit;
    final long flags;

    SceneFetchWithParamsTask(SceneDownloader downloader, long start, long end, long offset, long limit, long flags) {
        owner = downloader;
        startTime = start;
        endTime = end;
        this.offset = offset;
        this.limit = limit;
        this.flags = flags;
    }

    @Override
    public final void run() {
        try {
            int defaultScene = 0;
            Cursor cursor = SceneSettings.queryScene(FLockerApp.appContext, this.owner.sceneId);
            if (cursor != null) {
                try {
                    // A row whose column 8 is 2 makes the request carry the app's default scene
                    // id. Any other row, a missing row or a read error sends 0.
                    if (cursor.moveToFirst() && cursor.getInt(8) == 2) {
                        defaultScene = AppUtils.getDefaultSceneId(FLockerApp.appContext);
                    }
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            }
            // Cancellation is checked once, before the request, so a cancel during the request
            // does not stop delivery.
            if (!this.owner.cancelled) {
                String result = SceneApi.requestUpdateScene(owner.sceneId, startTime, endTime, offset, limit, flags, defaultScene);
                UpdateSceneResResult updateResult = new Gson().fromJson(result, UpdateSceneResResult.class);
                owner.onUpdateResult(updateResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
