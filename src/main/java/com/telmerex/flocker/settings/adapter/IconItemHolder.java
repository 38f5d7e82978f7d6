/*
 * Caches the title, time and icon views of one message row, plus the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class IconItemHolder {
    final IconItemAdapter adapter;

    IconItemHolder(IconItemAdapter adapter) {
        this.adapter = adapter;
    }

    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
