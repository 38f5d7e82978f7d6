/*
 * Switches PopAppScreenActivity's empty view to the network error state when run; it keeps a
 * strong reference to the activity until then.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.widget.EmptyState;

final class PopAppNetworkErrorRunnable implements Runnable {
    final PopAppScreenActivity activity;

    PopAppNetworkErrorRunnable(PopAppScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showState(EmptyState.NETWORK_ERROR);
    }
}
