/*
 * Caches the title and icon views of one generic list row.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class GenericItemHolder {
    public TextView titleView;
    public ImageView iconView;
}
