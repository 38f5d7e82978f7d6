/*
 * Caches the icon, title and optional arrow views of one expandable-list row.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ExpandableItemHolder {
    public ImageView iconView;
    public TextView titleView;
    public ImageView arrowView;
}
