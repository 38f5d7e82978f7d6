/*
 * Fetches the banner list for the fragment's header switcher in the background, stores it in
 * SceneListFragment.items and maps each banner to a file Uri under Config.rootDir. On the main
 * thread the switcher gets these Uris and becomes visible. This happens only if the task was not
 * cancelled, the fragment still exists and at least one Uri was built.
 */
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

final class LoadSwitcherImagesTask extends BackgroundTask {
    // Weak reference so the fragment can still be garbage collected
    private final WeakReference<SceneListFragment> fragmentRef;

    public LoadSwitcherImagesTask(SceneListFragment fragment) {
        this.fragmentRef = new WeakReference<SceneListFragment>(fragment);
    }

    @Override
    protected List<Uri> doInBackground(Object... params) {
        return loadImageUris();
    }

    @Override
    protected void onPostExecute(Object value) {
        @SuppressWarnings("unchecked") final List<Uri> uris = (List<Uri>) value;
        if (!isCancelled() && fragmentRef.get() != null && uris != null && uris.size() > 0) {
            fragmentRef.get().imageSwitcher.setImageUris(uris);
            fragmentRef.get().imageSwitcher.setVisibility(View.VISIBLE);
        }
    }

    private List<Uri> loadImageUris() {
        try {
            // items is set here so click handlers can match the switcher index to a banner; the
            // Uris below are built in the same order.
            fragmentRef.get().items = BannerManager.getInstance().getBanners(1);
            if (fragmentRef.get().items != null) {
                final int size = fragmentRef.get().items.size();
                if (size > 0) {
                    final List<Uri> uris = new ArrayList<Uri>(size);
                    for (BannerItem item : fragmentRef.get().items) {
                        uris.add(Uri.parse("file://" + Config.rootDir + item.getImageName()));
                    }
                    return uris;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers an empty or missing list and any exception, and leaves the switcher hidden.
        return null;
    }

}
