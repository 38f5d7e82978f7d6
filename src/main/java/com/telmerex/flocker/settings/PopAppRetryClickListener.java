/*
 * Retries loading the app list. Unless the empty view already shows LOADING, it switches to
 * LOADING and calls loadApps, so taps during a load start no second request.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.settings.widget.EmptyState;

final class PopAppRetryClickListener implements View.OnClickListener {
    final PopAppScreenActivity activity;

    PopAppRetryClickListener(PopAppScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.emptyView.getState() != EmptyState.LOADING) {
            activity.showState(EmptyState.LOADING);
            activity.loadApps();
        }
    }
}
