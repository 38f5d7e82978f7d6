/*
 * Loads one page of the full scene list, writes it to the scenes-by-page provider, and records
 * overall paging progress in shared preferences. It works like CategorySceneTask but puts no
 * category id on the rows or the preference keys.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.ScenesByPageContract;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.Iterator;
import java.util.List;

final class SceneListPageTask extends BaseSceneTask {
    /**
     * The context given by the caller, used only for the preference write; the base class keeps
     * the application context separately.
     */
    final Context context;
    final int page;
    final long pageSize;

    SceneListPageTask(Context ctx, TaskListener listener, int page, Context appContext) {
        super(ctx, listener);
        this.page = page;
        // Fixed at 15; inserting exactly 15 rows counts as a full page below.
        this.pageSize = 15;
        this.context = appContext;
    }

    @Override
    protected final void fetchData() {
        SceneApi.fetchSceneListV2(this, GetSceneListResultV2.class, Config.channelCode, Config.defaultPageSize, this.page, pageSize);
    }

    @Override
    protected final void handleResult(Object result) {
        super.handleResult(result);
        if (result instanceof GetSceneListResultV2) {
            GetSceneListResultV2 data = (GetSceneListResultV2) result;
            if (data == null) {
                this.result = ResultCode.ERROR_DATA;
                return;
            }
            List<SceneV2Data> sceneList = data.getSceneList();
            if (sceneList == null || sceneList.size() == 0) {
                this.result = ResultCode.ERROR_NO_DATA;
                return;
            }
            ContentValues[] values = new ContentValues[sceneList.size()];
            boolean isFirstPage = 1 == this.page;
            int index = 0;
            Iterator<SceneV2Data> it = sceneList.iterator();
            while (it.hasNext()) {
                SceneV2Data scene = it.next();
                ContentValues v = new ContentValues();
                SceneContentHelper.fillSceneV2Values(scene, v);
                // Only the first row of page 1 is flagged isFirstPage; other rows are stored
                // unflagged.
                if (index != 0 || !isFirstPage) {
                    values[index] = v;
                    index++;
                } else {
                    v.put("isFirstPage", Boolean.valueOf(true));
                    values[index] = v;
                    index++;
                }
            }
            int inserted = FLockerApp.appContext.getContentResolver().bulkInsert(ScenesByPageContract.contentUri, values);
            // Progress is saved when the page was full or is the last one: page 1 of 4 with 15
            // rows stores pages_num 4 and current 2, while a short non-final page saves nothing.
            if (inserted > 0 && (inserted == 15 || data.getTotalPage() == this.page)) {
                this.context.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putLong("pref_key_all_updated", System.currentTimeMillis()).putInt("key_pref_all_pages_num", (int) data.getTotalPage()).putInt("key_pref_all_pages_current", this.page + 1).commit();
            }
        }
    }
}
