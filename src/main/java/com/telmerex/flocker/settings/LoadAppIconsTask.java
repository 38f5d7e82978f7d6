/*
 * Marks each AppItem in PopAppScreenActivity.apps as installed or not on a background thread.
 * Afterwards it asks the activity's adapter to redraw, unless the task was cancelled, the activity
 * is gone or no adapter exists yet.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.data.AppItem;

import java.lang.ref.WeakReference;

/**
 * Refreshes the state of each listed app in the background.
 */
final class LoadAppIconsTask extends BackgroundTask {
    // Weak reference so the activity can still be garbage collected
    private final WeakReference<PopAppScreenActivity>
            activityRef;

    public LoadAppIconsTask(
            PopAppScreenActivity activity) {
        activityRef = new WeakReference<PopAppScreenActivity>(activity);
    }

    @Override
    protected Void doInBackground(Object... params) {
        return loadIcons();
    }

    @Override
    protected void onPostExecute(Object value) {
        if (!isCancelled() && activityRef.get() != null && activityRef.get().adapter != null) {
            activityRef.get().adapter.notifyDataSetChanged();
        }
    }

    private Void loadIcons() {
        try {
            for (AppItem i : activityRef.get().apps) {
                i.setInstalled(AppUtils.isAppInstalled(activityRef.get().getBaseContext(),
                        i.getPackageName()));
            }
        } catch (Exception e) {
            // Any exception, such as a collected activity, stops the loop; items already checked
            // keep their new state.
            e.printStackTrace();
        }
        return null;
    }
}
