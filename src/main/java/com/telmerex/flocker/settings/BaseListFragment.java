/*
 * Abstract list fragment that inflates a layout named in its arguments and wires a ListView to an
 * empty-state view, a footer and a cursor adapter. Subclasses supply the cursor loader through
 * createLoader and handle row clicks in bindCursor. The lifecycle order matters: onCreate reads
 * the loader id and layout id, and onCreateView finds the views. onActivityCreated then builds the
 * adapter once, adds the footer before setting the adapter, and starts the loader. Helper classes
 * in this package share its fields: a scroll listener records the visible range, a task callback
 * updates paging and empty states, and a retry listener re-shows loading.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilezo.lock.download2.ProgressListener;
import com.brilezo.lock.progress.ProgressManager;
import com.brilezo.lock.scene.ConnectivityUtils;
import com.brilezo.lock.scene.SceneContentHelper;
import com.brilezo.lock.scene.TaskListener;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.ImageLoader;
import com.telmerex.flocker.settings.adapter.CursorItemAdapter;
import com.telmerex.flocker.settings.adapter.GridRowAdapter;
import com.telmerex.flocker.settings.adapter.ImageCursorAdapter;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.telmerex.flocker.settings.widget.EmptyState;
import com.telmerex.flocker.settings.widget.EmptyView;
import com.telmerex.flocker.settings.widget.FooterView;

public abstract class BaseListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ProgressListener {

	protected int layoutResId;
	protected int loaderId;

	protected ListView listView;
	protected EmptyView emptyView;
	protected FooterView footerView;
	protected CursorAdapter adapter;
	/**
	 * Set by markLoading and cleared by ListLoaderCallback. While it is true, an empty cursor
	 * shows LOADING and the scroll listener starts no further load.
	 */
	protected boolean loading;
	protected ImageLoader imageLoader;

	/**
	 * When true, the adapter is built in local-only mode, and an offline NO_DATA state is not
	 * turned into NETWORK_ERROR.
	 */
	protected boolean localOnly;

	/**
	 * Written by ListScrollListener.onScroll and read by collectVisibleIds.
	 */
	int firstVisible = 0;
	int visibleCount = 0;

	protected int loadType;
	/**
	 * Both start at 1. ListLoaderCallback refreshes them from shared preferences when loadType is
	 * 1, and updateFooter hides the footer once currentPage exceeds pageCount.
	 */
	protected int currentPage = 1;
	protected int pageCount = 1;

	protected abstract Loader<Cursor> createLoader(int id);

	protected abstract void bindCursor(Cursor cursor);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created; a missing key reads as 0.
		loaderId = getArguments().getInt("loaderId");
		layoutResId = getArguments().getInt("layoutResId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning null leaves listView and emptyView unset.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(layoutResId, container, false);

		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = (EmptyView) view.findViewById(R.id.empty_view);
		emptyView.setOnClickListener(new RetryClickListener(this));

		// ListView shows emptyView whenever the adapter has no rows, and showState only changes
		// its state while it is on screen.
		listView.setEmptyView(emptyView);
		listView.setOnScrollListener(new ListScrollListener(this));

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listView != null) {
			listView.setAdapter(null);
		}
		// swapCursor, unlike changeCursor, does not close the old cursor, which the loader owns;
		// the null swap only drops the adapter's reference.
		if (adapter != null) {
			adapter.swapCursor(null);
			if (adapter instanceof GridRowAdapter) {
				((GridRowAdapter) adapter).release();
			}
			adapter = null;
		}
	}

	protected CursorAdapter createAdapter() {
		// The default adapter wraps a CursorItemAdapter in a GridRowAdapter, with 3 as its second
		// argument. Row clicks reach bindCursor through CursorCallbackAdapter.
		GridRowAdapter gridAdapter = new GridRowAdapter(getActivity(), 3,
				new CursorItemAdapter(getActivity(), localOnly));
		gridAdapter.setOnRowClickListener(new CursorCallbackAdapter(this));
		return gridAdapter;

	}

	protected void onRetry() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imageLoader != null) {
			imageLoader.setPaused(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (imageLoader != null) {
			imageLoader.setPaused(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart and onResume both unpause the image loader, and onPause pauses it again.
		if (imageLoader != null) {
			imageLoader.setPaused(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter, image loader and footer are built only on the first call; later calls only
		// re-attach the loader.
		if (adapter == null) {
			adapter = createAdapter();

			if (adapter instanceof ImageCursorAdapter) {
				imageLoader = ((ImageCursorAdapter) adapter)
						.getImageLoader();
			} else if (adapter instanceof GridRowAdapter) {
				imageLoader = ((GridRowAdapter) adapter).getImageLoader();
			}

			footerView = new FooterView(getActivity(), null);
			footerView.hide();
			// The footer is added before setAdapter, because older platform versions of ListView
			// reject addFooterView once an adapter is set.
			listView.addFooterView(footerView);
			listView.setAdapter(adapter);
		}
		// initLoader reuses an existing loader with this id and redelivers its last cursor, so
		// onLoadFinished may run right away.
		getLoaderManager().initLoader(loaderId, null, this);
	}

	protected boolean hasMoreData() {
		return false;
	}

	protected void markLoading() {
		loading = true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// createLoader must return a CursorLoader or null, or this cast fails. The 2000 ms
		// throttle limits how often content changes trigger a reload.
		CursorLoader loader = (CursorLoader) createLoader(id);
		if (loader != null) {
			loader.setUpdateThrottle(2000);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is swapped in before the empty check. An empty result shows LOADING while a
		// load is still marked in progress, and NO_DATA otherwise; a null cursor changes nothing
		// else.
		adapter.swapCursor(data);
		if (data != null) {
			if (data.getCount() == 0) {
				showState(loading ? EmptyState.LOADING : EmptyState.NO_DATA,
						false);
			} else {
				updateFooter();
			}
		}
	}

	protected void onRefreshDone() {
	}

	/**
	 * Created together with the fragment; its callbacks clear loading, update paging and set the
	 * empty state.
	 */
	protected TaskListener callback = new ListLoaderCallback(this);

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	protected final void registerObserver() {
		ProgressManager.getInstance().addListener(this);
	}

	@Override
	public final void onProgress(int current, int total) {
	}

	protected final void collectVisibleIds() {
		// Before the first layout the last visible position is INVALID_POSITION, so the first 8 rows
		// are assumed to be on screen.
		if (listView != null && adapter.getCursor() != null) {
			if (listView.getLastVisiblePosition() == ListView.INVALID_POSITION) {
				firstVisible = 0;
				visibleCount = 8;
			}
			Cursor cursor = null;
			StringBuilder sb = null;
			// Example: firstVisible 10 and visibleCount 5 scan rows 10 to 24, skipping any at or
			// past totalCount.
			int totalCount = adapter.getCursor().getCount();
			// rows from the first visible one, three screens deep
			for (int i = firstVisible, max = firstVisible + visibleCount * 3; i < max; i++) {
				if (i < totalCount) {
					cursor = (Cursor) adapter.getItem(i);
					if (SceneSettings.needsDownload(cursor)) {
						// sb is created lazily, so the column-1 values are joined as "12,15" with
						// no leading comma, and no request is made when no row needs a download.
						if (sb == null) {
							sb = new StringBuilder();
							sb.append(cursor.getInt(1));
						} else {
							sb.append(",");
							sb.append(cursor.getInt(1));
						}
					}
				}
			}
			if (sb != null) {
				SceneContentHelper.loadSceneByCode(getActivity(), sb.toString(), null);
			}
		}
	}

	protected final void updateFooter() {
		// The footer shows only while pages remain and hasMoreData agrees; with the default
		// hasMoreData of false it stays hidden. The isShowing checks avoid repeated show and hide
		// calls.
		if (currentPage > pageCount || !hasMoreData()) {
			if (footerView.isShowing()) {
				footerView.hide();
			}
		} else {
			if (!footerView.isShowing()) {
				footerView.show();
			}
		}
	}

	protected void onScrollStateChange(int scrollState) {
	}

	protected final void showState(EmptyState state, boolean delayed) {
		// When the view does not exist yet, a delayed request is retried once after 2000 ms by
		// DelayedStateRunnable, which passes false and so cannot reschedule. A request without the
		// delay flag is dropped in that case.
		if (emptyView == null && delayed) {
			new Handler().postDelayed(new DelayedStateRunnable(this, state),
					2000);
			return;
		}
		if (emptyView != null && emptyView.isShown()) {
			// Without a network connection, a NO_DATA state on a list that is not local-only is
			// shown as NETWORK_ERROR.
			if (!ConnectivityUtils.isNetworkConnected(getActivity())
					&& EmptyState.NO_DATA == state && !localOnly) {
				emptyView.setState(EmptyState.NETWORK_ERROR);
			} else {
				emptyView.setState(state);
			}
		}
	}
}
