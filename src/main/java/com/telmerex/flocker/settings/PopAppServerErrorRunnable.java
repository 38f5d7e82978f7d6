/*
 * Shows a server error in PopAppScreenActivity's empty view when the network is available and a
 * network error otherwise, so a failure with no connection reads as a network problem.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.scene.ConnectivityUtils;
import com.telmerex.flocker.settings.widget.EmptyState;

final class PopAppServerErrorRunnable implements Runnable {
    final PopAppScreenActivity activity;

    PopAppServerErrorRunnable(PopAppScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showState(
                ConnectivityUtils
                        .isNetworkAvailable(activity) ? EmptyState.SERVER_ERROR
                        : EmptyState.NETWORK_ERROR);
    }
}
