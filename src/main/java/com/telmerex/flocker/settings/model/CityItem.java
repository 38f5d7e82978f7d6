package com.telmerex.flocker.settings.model;

/**
 * A city row of the city chooser: its section is the row's title, its name the subtitle.
 */
public class CityItem extends DetailItem {
    private int id;
    private int parentId;
    private String sortKey;

    public void setSection(String section) {
        title = section;
    }

    public void setName(String name) {
        subtitle = name;
    }

    public String getName() {
        return subtitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
