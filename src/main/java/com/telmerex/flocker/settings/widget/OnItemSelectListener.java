package com.telmerex.flocker.settings.widget;

/**
 * Told the position of the item the user picked.
 */
public interface OnItemSelectListener {
    void onItemSelected(int position);
}
