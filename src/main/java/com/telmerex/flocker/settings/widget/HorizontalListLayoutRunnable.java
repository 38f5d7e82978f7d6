/*
 * Runnable whose only work is asking the list view for a new layout pass.
 */
package com.telmerex.flocker.settings.widget;

final class HorizontalListLayoutRunnable implements Runnable {
	final NewHorizontalListView listView;

	HorizontalListLayoutRunnable(NewHorizontalListView listView) {
		this.listView = listView;
	}

	public final void run() {
		listView.requestLayout();
	}
}
