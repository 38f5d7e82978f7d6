package com.telmerex.flocker.common.data;

import android.content.ContentValues;

/**
 * One cached cell location (the location table), keyed by cell_id.
 */
public final class CellItem {
    private int cellId;
    private String latitude;
    private String longitude;
    private String speed;
    private long locTimes;
    private long time;

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public long getLocTimes() {
        return locTimes;
    }

    public void setLocTimes(long locTimes) {
        this.locTimes = locTimes;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("cell_id", cellId);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("speed", speed);
        values.put("time", time);
        values.put("loc_times", locTimes);
        return values;
    }
}
