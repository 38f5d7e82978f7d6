package com.telmerex.flocker.settings;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {

	final BaseListFragment listFragment;

	ListScrollListener(BaseListFragment baselistfragment) {
		super();
		listFragment = baselistfragment;
	}

	@Override
	public final void onScroll(AbsListView abslistview, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listFragment.firstVisible = firstVisibleItem;
		listFragment.visibleCount = visibleItemCount;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listFragment.statusController != null) {
			// Scroll state 0 is SCROLL_STATE_IDLE. Any other state marks the image loader as
			// scrolling.
			listFragment.statusController.setScrolling((scrollState != 0));
		}
		// The next load is marked only when scrolling is idle, no load is running, the footer is
		// visible and the last row is reached.
		if (!listFragment.loading && scrollState == 0
				&& listFragment.footerView.isShowing()) {
			if (listFragment.hasMoreData()
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				listFragment.markLoading();
			}
		}
		listFragment.onScrollStateChange(scrollState);

	}

}
