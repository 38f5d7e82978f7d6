package com.telmerex.flocker.settings;

import android.net.Uri;
import android.view.View;

import com.brilezo.lock.net.BannerManager;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.model.BannerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the file URIs of the recommended-apps banners (type 3) off the UI thread, then shows
 * them in the activity's banner switcher.
 */
final class PreviewLoadTask extends BackgroundTask {
    /**
     * A weak reference lets a pending task avoid keeping a destroyed activity alive.
     */
    private final WeakReference<PopAppScreenActivity> activityRef;

    public PreviewLoadTask(PopAppScreenActivity act) {
        activityRef = new WeakReference<PopAppScreenActivity>(act);
    }

    /**
     * Returns null when there are no items or anything throws. It also stores the items on the
     * activity.
     */
    private List<Uri> loadPreviewUris() {
        try {
            activityRef.get().selectedApps = BannerManager.getInstance().getBanners(3);
            if (activityRef.get().selectedApps != null) {
                final int previewCount = activityRef.get().selectedApps.size();
                if (previewCount > 0) {
                    List<Uri> previewUris = new ArrayList<Uri>(previewCount);
                    for (BannerItem item : activityRef.get().selectedApps) {
                        previewUris.add(Uri.parse("file://" + Config.rootDir
                                + item.getImageName()));
                    }
                    return previewUris;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadPreviewUris();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object result) {
        List<Uri> previewUris = (List<Uri>) result;
        // If the task was cancelled, the activity is gone or there are no URIs, the switcher is
        // left as it was.
        if (!isCancelled() && activityRef.get() != null
                && previewUris != null && previewUris.size() > 0) {
            activityRef.get().imageSwitcher.setImageUris(previewUris);
            activityRef.get().imageSwitcher.setVisibility(View.VISIBLE);
        }
    }

}
