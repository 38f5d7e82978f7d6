/*
 * Loads an unread system-message count in the background and shows it on the grid activity's count
 * badge. The background step runs the DIY scene check, then asks SysMessageManager for the unread
 * count, and any exception yields 0. The activity is held through a WeakReference, and the result
 * is dropped if the task was cancelled or the activity is gone.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.data.SysMessageManager;

import java.lang.ref.WeakReference;

final class SceneCountTask extends BackgroundTask {

    private final WeakReference<ScenesGridActivity> activityRef;

    public SceneCountTask(ScenesGridActivity activity) {
        activityRef = new WeakReference<ScenesGridActivity>(activity);
    }

    private static Integer loadSceneCount() {
        Integer count = 0;
        try {
            ScapeDiyController.checkScapeDiy(FLockerApp.appContext);
            new SysMessageManager();
            count = SysMessageManager.getUnreadCount(FLockerApp.appContext);
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadSceneCount();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer count = (Integer) result;
        if (!isCancelled() && activityRef.get() != null) {
            activityRef.get().countView.setText(count.toString());
            // The text is always set, but a count of 0 hides the badge with GONE and any positive
            // count shows it.
            activityRef.get().countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
