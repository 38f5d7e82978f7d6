/*
 * Loads scene category labels and stores them through the category provider, one row per label
 * with name, code, thumbnail and sort order.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.provider.CategoryContract;
import com.telmerex.locker.api.dtd.LabelData;
import com.telmerex.locker.api.dtd.LabelResult;

import java.util.Iterator;
import java.util.List;

final class LabelListTask extends BaseSceneTask {
    LabelListTask(Context ctx, TaskListener listener) {
        super(ctx, listener);
    }

    @Override
    protected final void fetchData() {
        SceneApi.fetchLabels(this, LabelResult.class);
    }

    @Override
    protected final void handleResult(Object result) {
        super.handleResult(result);
        if (result instanceof LabelResult) {
            LabelResult data = (LabelResult) result;
            if (data == null) {
                this.result = ResultCode.ERROR_DATA;
                return;
            }
            List<LabelData> labelDataList = data.getLabelDataList();
            // A missing or empty list ends with ERROR_NO_DATA and leaves the provider and
            // preferences untouched.
            if (labelDataList == null || labelDataList.size() == 0) {
                this.result = ResultCode.ERROR_NO_DATA;
                return;
            }
            // Rows are built in list order into an array sized to the list, so bulkInsert gets
            // every label in one call.
            ContentValues[] values = new ContentValues[labelDataList.size()];
            int index = 0;
            Iterator<LabelData> it = labelDataList.iterator();
            while (it.hasNext()) {
                LabelData label = it.next();
                ContentValues v = new ContentValues();
                v.put("name", label.getLabelName());
                v.put("code", label.getLabelCode());
                v.put("thumb", label.getLabelImage());
                v.put("_order", label.getLabelSort());
                values[index] = v;
                index++;
            }
            // Observers are notified and the update time stamped only when at least one row was
            // inserted; result keeps the value the base class set either way.
            if (FLockerApp.appContext.getContentResolver().bulkInsert(CategoryContract.contentUri, values) > 0) {
                FLockerApp.appContext.getContentResolver().notifyChange(CategoryContract.contentUri, null);
                FLockerApp.appContext.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putLong("key_pref_categories_updated", System.currentTimeMillis()).commit();
            }
        }
    }
}
