package com.telmerex.flocker.settings.model;

/**
 * One row of a DetailItemAdapter list: an optional section title, a subtitle and an optional
 * detail text.
 */
public class DetailItem {
    protected String title;
    protected String subtitle;
    protected String detail;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }
}
