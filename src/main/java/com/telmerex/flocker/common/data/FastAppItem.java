package com.telmerex.flocker.common.data;

import android.content.ContentValues;

/**
 * One desk-sprite launcher app (the app table), matched by package and class name.
 */
public final class FastAppItem {
    private String packageName;
    private String name;
    private String className;
    private String version;
    private int appPosition;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppPosition(int appPosition) {
        this.appPosition = appPosition;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("name", name);
        values.put("class_name", className);
        values.put("version", version);
        values.put("app_position", appPosition);
        return values;
    }
}
