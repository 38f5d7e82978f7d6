/*
 * Switches PopAppScreenActivity's empty view to the no-data state when run; it holds no other
 * state.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.widget.EmptyState;

final class PopAppNoDataRunnable implements Runnable {
    final PopAppScreenActivity activity;

    PopAppNoDataRunnable(PopAppScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showState(EmptyState.NO_DATA);
    }
}
