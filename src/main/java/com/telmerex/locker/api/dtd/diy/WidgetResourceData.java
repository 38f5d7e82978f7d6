package com.telmerex.locker.api.dtd.diy;

import java.io.Serializable;

/**
 * One downloadable part of a DIY widget: its URL, size and version.
 */
public class WidgetResourceData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String widgetRes;
    private long resSize;
    private int resVersion;

    public String getWidgetRes() {
        return widgetRes;
    }

    public long getResSize() {
        return resSize;
    }

    public int getResVersion() {
        return resVersion;
    }
}
