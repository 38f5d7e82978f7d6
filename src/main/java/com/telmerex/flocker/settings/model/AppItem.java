package com.telmerex.flocker.settings.model;

/**
 * An app in the paged pickers (side apps, notification apps), checked when selected.
 */
public class AppItem extends ActivityItem {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
