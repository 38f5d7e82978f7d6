/*
 * Caches the container, name, preview and check-mark views of one theme cell, plus the adapter
 * that created it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ThemeItemHolder {
    final ThemeItemAdapter adapter;

    ThemeItemHolder(ThemeItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    RelativeLayout container;
    TextView nameView;
    ImageView previewView;
    ImageView checkView;
}
