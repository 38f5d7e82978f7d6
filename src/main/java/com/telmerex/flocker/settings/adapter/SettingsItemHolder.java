/*
 * Caches the four text views of one settings row, plus the adapter that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.TextView;

final class SettingsItemHolder {
    final SettingsItemAdapter adapter;
    
    SettingsItemHolder(SettingsItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    TextView valueView;
}
