/*
 * Caches the child views of one app row so getView can refill them without lookups.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppItemHolder {
	TextView title;
	TextView subtitle;
	TextView detail;
	ImageView icon;
	ImageView actionIcon;
}
