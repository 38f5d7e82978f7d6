/*
 * Loads the removable apps for RemoveAppSettingActivity on a background thread while a loading
 * dialog is shown, then fills the activity's app list and tip text. onPreExecute shows the dialog
 * and links its cancel event to this task. doInBackground asks the activity's loadApps for the
 * apps of the static loadType. onPostExecute dismisses the dialog, refills the apps list and
 * refreshes the adapter. onCancelled closes the dialog and finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.res.Resources;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

final class RemoveAppLoadTask extends BackgroundTask {
    /**
     * A weak reference, so a pending task does not keep the activity alive; each callback reads it
     * again.
     */
    private final WeakReference<RemoveAppSettingActivity> activityRef;
    /**
     * Set in onPreExecute and cleared in onCancelled. It stays null if showing the dialog threw,
     * and then onCancelled neither resets the state nor finishes the activity.
     */
    private LoadingDialog progressDialog;

    public RemoveAppLoadTask(RemoveAppSettingActivity act) {
        activityRef = new WeakReference<RemoveAppSettingActivity>(act);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return activityRef.get().loadApps(RemoveAppSettingActivity.loadType);
    }

    @Override
    protected final void onPreExecute() {
        try {
            Resources res = activityRef.get().getResources();

            progressDialog = DialogUtils.showProgressDialog(
                    activityRef.get(),
                    res.getString(R.string.removable_app_title),
                    res.getString(R.string.loading), true);
            // Cancelling the dialog calls cancel() on this task through the listener.
            progressDialog.setOnCancelListener(new RemoveAppLoadCancelListener(this));
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object result) {

        List<RemovableAppInfo> appList = (List<RemovableAppInfo>) result;
        if (activityRef != null && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The existing list object is cleared and refilled rather than replaced, so the activity
        // keeps the same list instance.
        if (activityRef.get().apps != null) {
            activityRef.get().apps.clear();
            activityRef.get().apps.addAll(appList);
            String tip;
            // An empty result selects the no-data tip; any other size selects the have-data tip.
            if (appList.size() > 0) {
                tip = activityRef.get().getString(
                        R.string.removable_app_tip_havedata);
            } else {
                tip = activityRef.get().getString(
                        R.string.removable_app_tip_nodata);
            }
            activityRef.get().tipView.setText(tip);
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
            if ((activityRef != null) && (activityRef.get() != null)) {
                RemoveAppSettingActivity.resetState(activityRef.get());
                activityRef.get().finish();
            }
        }
    }
}
