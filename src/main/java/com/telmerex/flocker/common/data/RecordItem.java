package com.telmerex.flocker.common.data;

import android.content.ContentValues;

/**
 * One user_data_service row: a cell location sample with its minute section.
 */
public final class RecordItem {
    public int cellId;
    public String latitude;
    public String longitude;
    public String speed;
    public long time;
    public int minuteSection;

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("cell_id", cellId);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("speed", speed);
        values.put("time", time);
        values.put("minute_section", minuteSection);
        return values;
    }
}
