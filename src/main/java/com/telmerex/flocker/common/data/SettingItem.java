package com.telmerex.flocker.common.data;

/**
 * One entry of the settings list: the name and value that choose where it navigates.
 */
public final class SettingItem {
    private String name;
    private String value;

    public SettingItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
