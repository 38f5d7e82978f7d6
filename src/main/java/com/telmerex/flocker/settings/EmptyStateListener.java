/*
 * Task callback for a scene fragment. On success it reloads the list through restartLoader, but
 * only when an adapter exists. On error, if there is no adapter or it has no rows, it shows the
 * load-failed image and makes it clickable with the fragment as listener.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.brilezo.lock.scene.ResultCode;
import com.brilezo.lock.scene.TaskListener;

import com.telmerex.flocker.R;

final class EmptyStateListener implements TaskListener {

    final SceneFragment fragment;

    EmptyStateListener(SceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaded() {
        if (fragment.adapter != null) {
            fragment.restartLoader(fragment.loaderId, fragment.layoutResId);
        }
    }

    @Override
    public final void onError(Enum<ResultCode> state) {
        // When rows are already shown, the error is ignored and the existing content stays.
        if (fragment.adapter == null || fragment.adapter.getCount() == 0) {
            fragment.emptyImage.setImageResource(R.drawable.load_failed);
            fragment.emptyImage.setVisibility(View.VISIBLE);
            fragment.emptyImage.setOnClickListener(fragment);
        }
    }
}
