package com.telmerex.flocker.settings.widget;

import android.database.DataSetObserver;

final class HorizontalListDataObserver extends DataSetObserver {
	final NewHorizontalListView listView;

	HorizontalListDataObserver(NewHorizontalListView listView) {
		this.listView = listView;
	}

	/**
	 * markDataChanged runs under the list view's lock, the same lock onScroll holds while changing
	 * scrollOffset.
	 */
	public final void onChanged() {
        synchronized (listView) {
            NewHorizontalListView.markDataChanged(listView);
        }
		listView.invalidate();
		listView.requestLayout();
	}

	/**
	 * Invalidation resets the list instead of updating it.
	 */
	public final void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}
}
