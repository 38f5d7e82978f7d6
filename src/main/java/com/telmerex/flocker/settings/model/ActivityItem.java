package com.telmerex.flocker.settings.model;

import android.graphics.drawable.Drawable;

/**
 * An app's activity as the app lists show it: label and icon, with the package and class that
 * name it.
 */
public class ActivityItem {
    private CharSequence label;
    private Drawable icon;
    private String packageName;
    private String className;

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    /** May be null: the lists then show a default icon. */
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
