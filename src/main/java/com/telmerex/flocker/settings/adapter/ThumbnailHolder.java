/*
 * Caches one gallery cell's image, label and scroll views for reuse.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

final class ThumbnailHolder {
	ImageView image;
	TextView label;
    ScrollView scroll;
}
