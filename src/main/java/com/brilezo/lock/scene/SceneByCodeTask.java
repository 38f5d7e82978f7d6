/*
 * Loads the scenes named by a code string and inserts each, mapped by fillSceneValues, into the
 * new-scene provider.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.locker.api.dtd.GetSceneListResult;
import com.telmerex.locker.api.dtd.SceneData;

import java.util.Iterator;
import java.util.List;

final class SceneByCodeTask extends BaseSceneTask {
    /**
     * Passed unchanged to fetchSceneList; RecommendedSceneTask builds the same argument as
     * comma-joined ids.
     */
    final String sceneCodes;

    SceneByCodeTask(Context context, TaskListener listener, String sceneCodes) {
        super(context, listener);
        this.sceneCodes = sceneCodes;
    }

    @Override
    protected final void fetchData() {
        SceneApi.fetchSceneList(this, GetSceneListResult.class, sceneCodes, (long) Config.defaultPageSize);
    }

    @Override
    protected final void handleResult(Object result) {
        super.handleResult(result);
        // Runs after the base check, which sets ERROR_NO_DATA for an empty list; an empty list
        // here just builds an empty array.
        if((result instanceof GetSceneListResult)) {
            List<SceneData> sceneList = ((GetSceneListResult)result).getSceneList();
            ContentValues[] values = new ContentValues[sceneList.size()];
            int index = 0;
            Iterator<SceneData> it = sceneList.iterator();
            while(it.hasNext()) {
                SceneData scene = it.next();
                ContentValues v = new ContentValues();
                SceneContentHelper.fillSceneValues(scene, v);
                values[index] = v;
                index++;
            }

            // The insert count is not checked and no observer is notified here; result keeps what
            // the base class set.
            FLockerApp.appContext.getContentResolver().bulkInsert(NewSceneContract.contentUri, values);
        }
    }
}
