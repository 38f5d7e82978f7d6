/*
 * Loads one page of scenes for a category, writes them to the scenes-by-category provider, and
 * records that category's paging progress in shared preferences. Each row carries the category id
 * in its code column.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.ScenesByCategoryContract;
import com.telmerex.locker.api.dtd.GetSceneListResultV2;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.Iterator;
import java.util.List;

final class CategorySceneTask extends BaseSceneTask {
    final long categoryId;
    final int page;
    final int pageSize;

    CategorySceneTask(Context context, TaskListener listener, long categoryId, int page) {
        super(context, listener);
        this.categoryId = categoryId;
        this.page = page;
        // Fixed at 15; a page that inserts exactly 15 rows counts as full in handleResult.
        this.pageSize = 15;
    }

    @Override
    protected final void fetchData() {
        SceneApi.fetchSceneListV2(this, GetSceneListResultV2.class, Config.channelCode, categoryId, Config.defaultPageSize, this.page, pageSize);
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
                v.put("code", String.valueOf(this.categoryId));
                SceneContentHelper.fillSceneV2Values(scene, v);
                // Only the first row of page 1 gets isFirstPage; both branches store the row and
                // advance index.
                if (index != 0 || !isFirstPage) {
                    values[index] = v;
                    index++;
                } else {
                    v.put("isFirstPage", Boolean.valueOf(true));
                    values[index] = v;
                    index++;
                }
            }
            int inserted = FLockerApp.appContext.getContentResolver().bulkInsert(ScenesByCategoryContract.contentUri, values);
            // Progress is saved when the page was full or was the last one. Example: page 2 of 3
            // with 15 rows stores pages_num 3 and current 3; page 3 of 3 with 7 rows stores
            // current 4. A short page that is not the last saves nothing.
            if (inserted > 0 && (inserted == 15 || data.getTotalPage() == this.page)) {
                // Keys are suffixed with the category id, so each category keeps its own
                // timestamp, page count and next page.
                FLockerApp.appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putLong("key_pref_category_updated_" + this.categoryId, System.currentTimeMillis()).putInt("key_pref_category_pages_num_" + this.categoryId, (int) data.getTotalPage()).putInt("key_pref_category_pages_current_" + this.categoryId, this.page + 1).commit();
            }
        }
    }
}
