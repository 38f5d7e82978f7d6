package com.telmerex.flocker.settings.model;

import android.graphics.drawable.Drawable;

/**
 * One cell of the theme grid: its name, preview and whether it is the chosen one.
 */
public final class ThemeItem {
    private final String name;
    private final Drawable preview;
    private boolean checked;

    public ThemeItem(String name, Drawable preview) {
        this.name = name;
        this.preview = preview;
    }

    public String getName() {
        return name;
    }

    public Drawable getPreview() {
        return preview;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
