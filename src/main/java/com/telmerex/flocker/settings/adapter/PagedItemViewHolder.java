/*
 * Caches one paged row's icon, label and check views, with the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class PagedItemViewHolder {
	ImageView icon;
	TextView label;
    ImageView check;
    
    final PagedListAdapter adapter;
    
	PagedItemViewHolder(PagedListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
