/*
 * Deferred call to BaseListFragment.showState, posted by showState itself when the empty view is
 * missing. It passes delayed=false, so it never schedules another retry.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.widget.EmptyState;

final class DelayedStateRunnable implements Runnable {
    final BaseListFragment fragment;
    final EmptyState state;

    DelayedStateRunnable(BaseListFragment fragment, EmptyState state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public final void run()
    {
        fragment.showState(state, false);
    }
}
