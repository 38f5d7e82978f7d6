/*
 * Shows one scene tab, chosen by the page type in its arguments: 0 queries recommended scenes, 1
 * all scenes page by page with a banner header, and 2 categories through a grid row adapter.
 * createLoader and createAdapter pick the provider Uri and adapter for that type, and bindCursor
 * opens the detail or category screen for a tapped row. onRetry asks the server for fresh data
 * only when the stored last-fetch time is missing or at least 13 whole hours old. The banner
 * switcher exists only on type 1 and starts or stops with scrolling, pause and resume.
 */
package com.telmerex.flocker.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;

import com.brilezo.lock.scene.ConnectivityUtils;
import com.brilezo.lock.scene.SceneContentHelper;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.model.BannerItem;
import com.telmerex.flocker.common.provider.CategoryContract;
import com.telmerex.flocker.common.provider.RecommendedScenesContract;
import com.telmerex.flocker.common.provider.ScenesByPageContract;
import com.telmerex.flocker.settings.adapter.CategoryAdapter;
import com.telmerex.flocker.settings.adapter.GridRowAdapter;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.EmptyState;
import com.telmerex.flocker.settings.widget.MyImageSwitcher;

import java.util.List;

public final class SceneListFragment extends BaseListFragment {
    /**
     * Created only for type 1 and null for other types, so every use checks for null.
     */
    MyImageSwitcher imageSwitcher;
    /**
     * Banners loaded by LoadSwitcherImagesTask, in the same order as the switcher images; null
     * until that task runs.
     */
    List<BannerItem> items;

    public static SceneListFragment newInstance(final int pageType) {
        SceneListFragment fragment = new SceneListFragment();
        // loaderId and type both get the page type, so each tab's loader id equals its type.
        Bundle args = new Bundle(3);
        args.putInt("loaderId", pageType);
        args.putInt("layoutResId", R.layout.fragment_local_scene_item);
        args.putInt("type", pageType);

        fragment.setArguments(args);
        return fragment;
    }

    protected boolean autoPlay = true;

    @Override
    protected Loader<Cursor> createLoader(final int type) {
        CursorLoader loader = null;
        // Any other type leaves the loader null; the category query passes a null projection, so
        // all columns come back.
        switch (type) {
            case 0:
                loader = new CursorLoader(getActivity(), RecommendedScenesContract.CONTENT_URI, SceneSettings.PROJECTION, null, null, null);
                break;
            case 1:
                loader = new CursorLoader(getActivity(), ScenesByPageContract.CONTENT_URI, SceneSettings.PROJECTION, null, null, null);
                break;
            case 2:
                loader = new CursorLoader(getActivity(), CategoryContract.CONTENT_URI, null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    protected void bindCursor(final Cursor cursor) {
        // Column 1 holds the scene id for scene tabs and the label code for categories, whose
        // label name is in column 2; both rely on the column order the loaders return.
        if (loadType != 2) {
            final Intent i = new Intent(getActivity(), SceneDetailActivity.class);
            i.putExtra("cursorType", loadType);
            i.putExtra("sceneId", cursor.getInt(1));
            startActivity(i);
        } else {
            final Intent i = new Intent(getActivity(), ScenesPerCategoryActivity.class
            );
            i.putExtra("labelCode", cursor.getInt(1));
            i.putExtra("labelName", cursor.getString(2));
            getActivity().startActivity(i);
        }
    }

    @Override
    protected void onScrollStateChange(int scrollState) {
        if (imageSwitcher != null) {
            // At rest the switcher runs only while it is on screen, and any scrolling stops it.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (imageSwitcher.isShown()) {
                    imageSwitcher.startSwitching();
                } else {
                    imageSwitcher.stopSwitching();
                }
                if (loadType == 1 || loadType == 10) {
                    collectVisibleIds();
                }
            } else {
                imageSwitcher.stopSwitching();
            }
        }
    }

	@Override
    protected CursorAdapter createAdapter() {
    	CursorAdapter adapter = null;
        // Types other than 2 use the base class adapter; categories get a GridRowAdapter around a
        // CategoryAdapter, whose row clicks reach bindCursor through CursorForwardingListener.
        if (2 != loadType) {
            adapter = super.createAdapter();
        } else {
            adapter =  new GridRowAdapter(getActivity(), 2,
                    new CategoryAdapter(getActivity())
            );
            GridRowAdapter gridRowAdapter = (GridRowAdapter) adapter;
            gridRowAdapter.setOnRowClickListener(new CursorForwardingListener(this));
        }
        return adapter;
    }

    @Override
    protected boolean hasMoreData() {
        // Only type 1 pages through more data; the other tabs load as one list.
        return 1 == loadType;
    }

    @Override
    protected void markLoading() {
        super.markLoading();
        // This always requests the all-scenes list for currentPage, whatever loadType is.
        loading = true;
        SceneContentHelper.loadSceneListV2(getActivity(), currentPage, callback);
    }

    @Override
    protected void onRetry() {
        final long now = System.currentTimeMillis();
        final SharedPreferences prefs = getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE);
        // Each case reads its own last-fetch time in milliseconds, and a missing value of 0 forces
        // a fetch. Elapsed time is cut to whole hours before the comparison, so 12 h 59 min gives
        // 12 and no fetch, while 13 h gives 13 and a fetch.
        long lastFetch = 0L;
        switch (loadType) {
            case 1:
                lastFetch = prefs.getLong("pref_key_all_updated", 0L);
                if (0L == lastFetch || 12 < (int) (((now - lastFetch) / 1000 / 60) / 60)) {
                    // When isLoadBlocked returns true, no request is made. The empty
                    // view shows LOADING if the network is up, otherwise NETWORK_ERROR.
                    if (!DialogUtils.isLoadBlocked(getActivity(), R.string.network_load_prompt, true, false)) {
                        loading = true;
                        SceneContentHelper.loadSceneListV2(getActivity(), currentPage, callback);
                        // After a fresh fetch, the stored page count and current page are both
                        // reset to 1.
                        getActivity().getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit().putInt("key_pref_all_pages_num", 1).putInt("key_pref_all_pages_current", 1).commit();
                    } else {
                        showState(ConnectivityUtils.isNetworkAvailable(getActivity()) ? EmptyState.LOADING : EmptyState.NETWORK_ERROR, true);
                    }
                } else {
                    // With recent data no request is made, and paging resumes from the stored
                    // current page and page count, each defaulting to 1.
                    currentPage = prefs.getInt("key_pref_all_pages_current", 1);
                    pageCount = prefs.getInt("key_pref_all_pages_num", 1);
                }
                break;
            case 0:
                lastFetch = prefs.getLong("pref_key_recommends_updated", 0L);
                // The recommended and category tabs follow the same rule but do nothing when the
                // data is recent; only the all-scenes case touches page state.
                if (0L == lastFetch || 12 < (int) (((now - lastFetch) / 1000 / 60) / 60)) {
                    if (!DialogUtils.isLoadBlocked(getActivity(), R.string.network_load_prompt, true, false)) {
                        loading = true;
                        SceneContentHelper.loadRecommended(getActivity(), callback);
                    } else {
                        showState(ConnectivityUtils.isNetworkAvailable(getActivity()) ? EmptyState.LOADING : EmptyState.NETWORK_ERROR, true);
                    }
                }
                break;
            case 2:
                lastFetch = prefs.getLong("key_pref_categories_updated", 0L);
                if (0L == lastFetch || 12 < (int) (((now - lastFetch) / 1000 / 60) / 60)) {
                    if (!DialogUtils.isLoadBlocked(getActivity(), R.string.network_load_prompt, true, false)) {
                        loading = true;
                        SceneContentHelper.loadLabels(getActivity(), callback);
                    } else {
                        showState(ConnectivityUtils.isNetworkAvailable(getActivity()) ? EmptyState.LOADING : EmptyState.NETWORK_ERROR, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadType is set here, before onCreateView, which tests it for the banner header.
        loadType = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The banner header is added only for type 1 and only when the base view created a list.
        // The switcher starts hidden, and LoadSwitcherImagesTask shows it once banner images
        // exist.
        if (1 == loadType && listView != null) {
            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.banner_header, null);
            imageSwitcher = (MyImageSwitcher) header.findViewById(R.id.banner_switcher);
            imageSwitcher.setVisibility(View.GONE);
            imageSwitcher.setOnClickListener(new ImageSwitcherClickListener(this));
            imageSwitcher.setSwitchListener(new ImageSwitcherListener(this));
            imageSwitcher.setAnimations(R.anim.banner_in, R.anim.banner_out);
            listView.addHeaderView(header);
            new LoadSwitcherImagesTask(this).execute(new Void[0]);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageSwitcher != null) {
            imageSwitcher.stopSwitching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint keeps switching off for a tab that is resumed but is not the one
        // shown in the pager.
        if (getUserVisibleHint() && imageSwitcher != null) {
            imageSwitcher.startSwitching();
        }
    }
}
