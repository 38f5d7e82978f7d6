/*
 * Caches the four text views of one detail row, plus the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.TextView;

final class DetailItemHolder {
    final DetailItemAdapter adapter;
    
    DetailItemHolder(DetailItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    TextView valueView;
}
