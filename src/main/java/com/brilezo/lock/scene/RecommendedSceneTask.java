/*
 * Loads the recommended scene ids, stores them in the recommended-scenes provider and, for ids
 * SceneSettings marks as selected, fetches full scene details into the new-scene provider. The
 * task is the callback for both requests, so handleResult sees either a GetRecommendedSceneResult
 * or a later GetSceneListResult and branches on the type. The second reply also rewrites result.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.common.provider.RecommendedScenesContract;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.telmerex.locker.api.dtd.GetRecommendedSceneResult;
import com.telmerex.locker.api.dtd.GetSceneListResult;
import com.telmerex.locker.api.dtd.SceneData;

import java.util.Iterator;
import java.util.List;

final class RecommendedSceneTask extends BaseSceneTask {
    RecommendedSceneTask(Context ctx, TaskListener listener) {
        super(ctx, listener);
    }

    @Override
    protected final void fetchData() {
        SceneApi.fetchRecommended(this, GetRecommendedSceneResult.class);
    }

    @Override
    protected final void handleResult(Object result) {
        super.handleResult(result);
        if (result instanceof GetRecommendedSceneResult) {
            GetRecommendedSceneResult recommended = (GetRecommendedSceneResult) result;
            if (recommended == null) {
                this.result = ResultCode.ERROR_DATA;
                return;
            }
            List<Long> scenes = recommended.getScenes();
            if (scenes == null || scenes.size() == 0) {
                this.result = ResultCode.ERROR_NO_DATA;
                return;
            }
            ContentValues[] values = new ContentValues[scenes.size()];
            StringBuilder selectedIds = null;
            int index = 0;
            Iterator<Long> it = scenes.iterator();
            while (it.hasNext()) {
                Long sceneId = it.next();
                ContentValues v = new ContentValues();
                v.put("scene_id", sceneId);
                values[index] = v;
                index++;
                // Selected ids are joined with commas: with ids 101, 205 and 309 where 101 and 309
                // are selected, selectedIds becomes "101,309".
                if (SceneSettings.isSelected(FLockerApp.appContext, String.valueOf(sceneId))) {
                    if (selectedIds == null) {
                        selectedIds = new StringBuilder();
                        selectedIds.append(sceneId);
                    } else {
                        selectedIds.append(",");
                        selectedIds.append(sceneId);
                    }
                }
            }
            // The detail request is skipped when nothing is selected or the device is offline; it
            // is issued before the recommended ids are inserted below.
            if (selectedIds != null && ConnectivityUtils.isNetworkConnected(FLockerApp.appContext)) {
                SceneApi.fetchSceneList(this, GetSceneListResult.class, selectedIds.toString(), (long) Config.defaultPageSize);
            }
            // The ids and the update stamp are written even if the detail request was skipped.
            FLockerApp.appContext.getContentResolver().bulkInsert(RecommendedScenesContract.contentUri, values);
            FLockerApp.appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putLong("pref_key_recommends_updated", System.currentTimeMillis()).commit();
        } else if (result instanceof GetSceneListResult) {
            List<SceneData> sceneList = ((GetSceneListResult) result).getSceneList();
            ContentValues[] values = new ContentValues[sceneList.size()];
            int index = 0;
            Iterator<SceneData> it = sceneList.iterator();
            while (it.hasNext()) {
                SceneData scene = it.next();
                ContentValues v = new ContentValues();
                SceneContentHelper.fillSceneValues(scene, v);
                values[index] = v;
                index++;
            }
            if (FLockerApp.appContext.getContentResolver().bulkInsert(NewSceneContract.contentUri, values) > 0) {
                // Observers registered on the recommended-scenes URI, not the new-scene URI, are
                // notified once any detail row is inserted.
                FLockerApp.appContext.getContentResolver().notifyChange(RecommendedScenesContract.contentUri, null);
            }
        }
    }
}
