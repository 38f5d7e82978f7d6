/*
 * Shows the scenes of one category code in a paged list. The list is backed by a CursorLoader on
 * the scenes-by-category content URI, with the category code appended as an id. newInstance packs
 * the loader id, row layout and category code into the arguments, and onCreate reads them back and
 * then calls onRetry. onRetry either restores the page count and current page from shared
 * preferences or starts a load through SceneContentHelper with the inherited callback and
 * currentPage. markLoading requests the next page the same way, and a tapped row opens
 * SceneDetailActivity.
 */
package com.telmerex.flocker.settings;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.brilezo.lock.scene.ConnectivityUtils;
import com.brilezo.lock.scene.SceneContentHelper;
import com.brilezo.lock.sync.SyncManager;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.ScenesByCategoryContract;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.telmerex.flocker.settings.widget.EmptyState;

public final class CategorySceneFragment extends BaseListFragment {

    private int categoryCode;
    private String categoryCodeText;

    public static CategorySceneFragment newInstance(int categoryCode) {
        CategorySceneFragment categorySceneFragment = new CategorySceneFragment();
        // Capacity 3 matches the three keys put below. onCreate reads these arguments without a
        // null check, so they must be set before the fragment is created.
        Bundle args = new Bundle(3);
        args.putInt("loaderId", 3);
        args.putInt("layoutResId", R.layout.fragment_local_scene_item);
        args.putInt("categoryCode", categoryCode);
        categorySceneFragment.setArguments(args);
        return categorySceneFragment;
    }

    @Override
    protected final Loader<Cursor> createLoader(int id) {
        // The category code becomes the last path segment of the URI, so each category queries its
        // own rows. Selection, arguments and sort order are all null, so the provider alone
        // decides filtering and order.
        return new CursorLoader(getActivity(), ContentUris.withAppendedId(
                ScenesByCategoryContract.contentUri, categoryCode), SceneSettings.PROJECTION,
                null, null, null);
    }

    @Override
    protected final void bindCursor(Cursor cursor) {
        // Column 1 of the SceneSettings.PROJECTION row holds the scene id passed on. The category
        // code travels as labelCode.
        Intent intent = new Intent(getActivity(), SceneDetailActivity.class)
                .putExtra("cursorType", 2)
                .putExtra("sceneId", cursor.getInt(1))
                .putExtra("labelCode", categoryCode);
        startActivity(intent);
    }

    @Override
    protected final boolean hasMoreData() {
        // Returns true whatever the values of currentPage and pageCount.
        return true;
    }

    @Override
    protected final void markLoading() {
        // The superclass runs first, then loading is set and the page held in currentPage is
        // requested for this category. The result arrives through callback.
        super.markLoading();
        loading = true;
        SceneContentHelper.loadCategory(getActivity(), callback, categoryCode, currentPage);
    }

    @Override
    protected final void onRetry() {
        // check if need loading again
        SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, which sends control to the reload branches below.
        long lastLoaded = prefs.getLong("key_pref_category_updated_"
                + categoryCodeText, 0);
        // Elapsed milliseconds are truncated to whole hours. For example, 12h59m gives 12 and
        // still counts as fresh, while 13 hours or more is stale.
        if (0 != lastLoaded
                && 12 >= (int) ((System
                        .currentTimeMillis() - lastLoaded) / 1000 / 60 / 60)) {
            // Both keys default to 1 when nothing is stored for this category.
            pageCount = prefs.getInt("key_pref_category_pages_num_"
                    + categoryCodeText, 1);
            currentPage = prefs.getInt("key_pref_category_pages_current_" + categoryCodeText, 1);
        } else if (!DialogUtils.showDialogIfNeeded(getActivity(),
                R.string.save_flow_category_reminder_need_refresh, true, false)) {
            // Reached when the stored state is stale and DialogUtils.showDialogIfNeeded returns
            // false. The load starts before both page keys are reset to 1. Keys built from
            // categoryCode give the same strings as those built from categoryCodeText, because int
            // concatenation and String.valueOf produce the same text.
            loading = true;
            SceneContentHelper.loadCategory(getActivity(), callback, categoryCode, currentPage);
            getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("key_pref_category_pages_num_" + categoryCode, 1)
                    .putInt("key_pref_category_pages_current_" + categoryCode, 1)
                    .commit();
        } else {
            // Reached when the dialog helper returns true. The empty state shows NO_DATA if the
            // device is connected, otherwise NETWORK_ERROR.
            showState(ConnectivityUtils.isConnected(getActivity()) ? EmptyState.NO_DATA : EmptyState.NETWORK_ERROR, true);
        }
    }

    @Override
    protected final void onRefreshDone() {
        try {
            // Re-reads the page count and current page stored under this category's keys, then
            // updates the footer only when more than one page exists. Any exception here is
            // swallowed and leaves the fields as they were.
            pageCount = getActivity()
                    .getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                    .getInt("key_pref_category_pages_num_" + categoryCodeText, 1);
            currentPage = getActivity()
                    .getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE)
                    .getInt("key_pref_category_pages_current_" + categoryCodeText, 1);
            if (pageCount > 1) {
                updateFooter();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadType takes the loaderId argument, which is 3 from newInstance. categoryCodeText must
        // be set before onRetry runs, because onRetry builds its preference keys from it.
        layoutResId = getArguments().getInt("layoutResId");
        categoryCode = getArguments().getInt("categoryCode");
        categoryCodeText = String.valueOf(categoryCode);
        loadType = getArguments().getInt("loaderId");
        onRetry();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers this fragment as a SyncManager listener each time it resumes.
        SyncManager.getInstance().registerListener(this);
    }
}
