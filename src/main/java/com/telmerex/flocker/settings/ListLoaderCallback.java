/*
 * Task listener that reports results back to a BaseListFragment. Both outcomes clear the loading
 * flag. Success updates paging or finishes a refresh depending on loadType, and errors map a
 * ResultCode onto an empty-view state.
 */
package com.telmerex.flocker.settings;

import android.content.Context;

import com.brilezo.lock.scene.ResultCode;
import com.brilezo.lock.scene.TaskListener;
import com.telmerex.flocker.settings.widget.EmptyState;

final class ListLoaderCallback implements TaskListener {
    final BaseListFragment fragment;

    ListLoaderCallback(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaded()
    {
        fragment.loading = false;
        if (fragment.loadType == 1)
        {
            try
            {
                // For loadType 1, the page count and current page come from shared preferences,
                // each defaulting to 1, and the footer is refreshed only when there is more than
                // one page. Any exception, such as from a detached fragment, is swallowed.
                fragment.pageCount = fragment.getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).getInt("key_pref_all_pages_num", 1);
                fragment.currentPage = fragment.getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).getInt("key_pref_all_pages_current", 1);
                if (fragment.pageCount > 1)
                {
                    fragment.updateFooter();
                }
            }
            catch (Exception exception) { }
        }
        else if (fragment.loadType == 3)
        {
            fragment.onRefreshDone();
        }
    }

    @Override
    public final void onError(Enum code)
    {
        fragment.loading = false;
        try
        {
            if (code == ResultCode.ERROR_NET_NOT_CON)
            {
                fragment.showState(EmptyState.NETWORK_ERROR, false);
            }
            else if (code == ResultCode.ERROR_NO_DATA)
            {
                fragment.showState(EmptyState.NO_DATA, false);
            }
            else
            {
                fragment.showState(EmptyState.SERVER_ERROR, false);
            }
            // After showing the error state, the list scrolls to three rows above the last visible
            // one; exceptions here are ignored.
            fragment.listView.smoothScrollToPosition(fragment.listView.getLastVisiblePosition() - 3);
        }
        catch (Exception exception) { }
    }
}
