/*
 * Click handler on the empty view. When DialogUtils.checkAndPrompt returns false, it switches the
 * empty view to LOADING and calls the fragment's onRetry; when it returns true, nothing more
 * happens.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.EmptyState;

final class RetryClickListener implements View.OnClickListener {
    final BaseListFragment fragment;

    RetryClickListener(BaseListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        if (!DialogUtils.checkAndPrompt(fragment.getActivity(), R.string.network_load_prompt, true, true))
        {
            // Passing delayed=true lets showState retry after 2000 ms if the empty view is
            // missing.
            fragment.showState(EmptyState.LOADING, true);
            fragment.onRetry();
        }
    }
}
