/*
 * Caches the icon and label views of one activity row, with a reference to the adapter that built
 * it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ActivityItemHolder {
	ImageView icon;
	TextView label;
	
	final ActivityListAdapter adapter;
	ActivityItemHolder(ActivityListAdapter tabAdapter) {
		super();
		this.adapter = tabAdapter;
	}
}
