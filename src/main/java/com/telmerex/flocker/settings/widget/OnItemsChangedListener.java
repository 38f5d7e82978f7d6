package com.telmerex.flocker.settings.widget;

/**
 * Marker for a screen whose list items can change; it declares no methods.
 */
public interface OnItemsChangedListener {
}
