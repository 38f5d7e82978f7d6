/*
 * Caches the child views of one scene grid cell for reuse.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
	TextView title;
	TextView subtitle;
	ImageView thumbnail;
	ImageView badge;
}
