/*
 * Loads the app list for the app-manager screen off the UI thread while a progress dialog is
 * shown, then copies the result into the screen's apps list and refreshes its adapter. The
 * activity is held only weakly, so each callback reads it again. The dialog's cancel listener is
 * given this task, and onCancelled dismisses the dialog, tells the screen and finishes it.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 在后台加载应用程序列表，并填充应用管理界面.
 */
final class AppManagerLoadTask extends BackgroundTask {

    /**
     * Weak so a running load does not keep a closed screen alive; get() can return null in any
     * callback.
     */
    private final WeakReference<AppManagerScreenActivity> activityRef;

    /**
     * Set in onPreExecute and nulled in onCancelled, which acts only while it is set, so a second
     * cancel does nothing.
     */
    private LoadingDialog progressDialog;

    public AppManagerLoadTask(AppManagerScreenActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        AppManagerScreenActivity activity = activityRef.get();
        // A collected activity has nothing to load for.
        return activity == null ? null : activity.loadApps();
    }

    @Override
    protected final void onPreExecute() {
        try {
            Resources res = activityRef.get().getResources();
            progressDialog = DialogUtils.showProgressDialog(activityRef.get(),
                    res.getString(R.string.app_manager_loading), res.getString(R.string.loading_prompt),
                    true);
            progressDialog.setOnCancelListener(new AppManagerLoadCancelListener(this));
        } catch (Exception e) {
            // nothing to do
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object result) {
        List appList = (List) result;
        if (activityRef != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The list is refilled in place with clear then addAll, so anything already holding this
        // list object sees the new contents when notifyDataSetChanged runs.
        if (activityRef.get() != null && activityRef.get().apps != null) {
            activityRef.get().apps.clear();
            activityRef.get().apps.addAll(appList);
            if (activityRef.get().adapter != null) {
                activityRef.get().adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().onLoadingCancelled();
                activityRef.get().finish();
            }
        }
    }
}
