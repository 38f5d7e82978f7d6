/*
 * Scroll listener that records the visible range on the fragment and tells the image loader
 * whether the list is moving. It marks a load when the list settles on its last row while the
 * footer shows and more data is available.
 */
package com.telmerex.flocker.settings;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {

	final BaseListFragment listFragment;

	ListScrollListener(BaseListFragment listFragment) {
		super();
		this.listFragment = listFragment;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listFragment.firstVisible = firstVisibleItem;
		listFragment.visibleCount = visibleItemCount;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listFragment.imageLoader != null) {
			// Any state other than SCROLL_STATE_IDLE marks the image loader as scrolling.
			listFragment.imageLoader.setScrolling((scrollState != SCROLL_STATE_IDLE));
		}
		// Example: with 20 rows plus the footer, getCount is 21, so the last visible position must
		// be 20, the footer itself.
		if (!listFragment.loading && scrollState == SCROLL_STATE_IDLE
				&& listFragment.footerView.isShowing()) {
			if (listFragment.hasMoreData()
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				listFragment.markLoading();
			}
		}
		// Subclasses receive every state change afterwards through onScrollStateChange.
		listFragment.onScrollStateChange(scrollState);

	}

}
