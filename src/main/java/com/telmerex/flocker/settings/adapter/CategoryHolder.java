/*
 * Holds the icon view of one category cell, kept as that cell's view tag.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;

final class CategoryHolder {
	ImageView iconView;
}
