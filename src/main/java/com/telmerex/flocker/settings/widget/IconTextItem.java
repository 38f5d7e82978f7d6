package com.telmerex.flocker.settings.widget;

import android.graphics.drawable.Drawable;

/**
 * A list row's text with an optional icon.
 */
public final class IconTextItem {
    public CharSequence text;
    public Drawable icon;

    public IconTextItem(CharSequence text, Drawable icon) {
        this.text = text;
        this.icon = icon;
    }
}
