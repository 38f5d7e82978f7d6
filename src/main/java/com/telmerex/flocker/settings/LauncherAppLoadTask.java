/*
 * Loads the selectable apps for the launcher-app screen in the background behind a progress
 * dialog, then rebuilds the screen's paged grid. The result replaces the activity's apps list,
 * which is split into pages of 16 shown as 4-column grids, and a page is shown. The activity is
 * held through a weak reference and checked again in each callback. A dialog cancel goes through
 * LauncherAppLoadCancelListener, which calls cancel() on this task.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;
import android.widget.GridView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.settings.adapter.PagedListAdapter;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 在后台加载桌面以外的应用程序列表，并填充应用选择界面.
 */
final class LauncherAppLoadTask extends BackgroundTask {

    /**
     * Weak so the background load does not pin a finished screen; get() can return null in any
     * callback.
     */
    private final WeakReference<LauncherAppSettingActivity> activityRef;

    /**
     * Null until onPreExecute and again after onCancelled, which acts only while it is set.
     */
    private LoadingDialog progressDialog;

    public LauncherAppLoadTask(LauncherAppSettingActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        LauncherAppSettingActivity activity = activityRef.get();
        // A collected activity has nothing to load for.
        return activity == null ? null : activity.loadApps();
    }

    @Override
    protected final void onPreExecute() {
        try {
            Resources res = activityRef.get().getResources();
            progressDialog = DialogUtils.showProgressDialog(activityRef.get(),
                    res.getString(R.string.app_loading), res.getString(R.string.loading_prompt),
                    true);
            progressDialog.setOnCancelListener(new LauncherAppLoadCancelListener(this));
        } catch (Exception e) {
            // nothing to do
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onPostExecute(Object result) {
        List appList = (List) result;
        if (activityRef != null) {
            LauncherAppSettingActivity activity = activityRef.get();
            if (activity != null && activity.apps != null) {
                activity.apps.clear();
                activity.apps.addAll(appList);
                // 每页显示16个应用
                activity.pageCount = (activity.apps.size() / 16) + (activity.apps.size() % 16 == 0 ? 0 : 1);
                for (int i = 0; i < activity.pageCount; i++) {
                    GridView gridView = new GridView(activity);
                    // Each page's adapter gets the full list and the 0-based page number i, not a
                    // sublist.
                    gridView.setAdapter(new PagedListAdapter(activity, activity.apps, i));
                    gridView.setNumColumns(4);
                    gridView.setOnItemClickListener(activity);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    activity.pageContainer.addView(gridView);
                }
                activity.updatePageIndicator();
                // Pages are shown after every grid is added; showPage is passed 1, while the
                // adapters above are numbered from 0.
                activity.showPage(1);
            }
            // Dismissed only after the grids are built, so the dialog stays up during the rebuild.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            if (activityRef != null && activityRef.get() != null) {
                LauncherAppSettingActivity activity = activityRef.get();
                activity.onLoadingCancelled();
                activity.finish();
            }
        }
    }
}
