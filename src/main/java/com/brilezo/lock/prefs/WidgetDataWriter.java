/*
 * Collects widget values in a single editor opened once by the constructor; each setter only puts
 * a key into it, and nothing reaches the file until commit() or save(), which both commit that
 * same editor synchronously. Calls may come in any order, and a later put of the same key replaces
 * the earlier one before the write.
 */
package com.brilezo.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the weather that the lock-screen widgets show into the shared preferences file
 * "widget_data". Values set are kept when commit() or save() writes them.
 */
public final class WidgetDataWriter {
    public static final String FILE = "widget_data";

    /**
     * Lives as long as the writer: after a commit the editor is empty again, and later puts wait
     * for the next commit.
     */
    private final SharedPreferences.Editor editor;

    /**
     * MODE_MULTI_PROCESS is deprecated on the platform, hence the suppression; with it, another
     * process that opens the file rereads it when it has changed on disk.
     */
    @SuppressWarnings("deprecation")
    public WidgetDataWriter(Context context) {
        editor = context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS).edit();
    }

    public void setCity(String city) {
        editor.putString("city", city);
    }

    public void setWeather(String weather) {
        editor.putString("weather", weather);
    }

    public void setTemperature(int celsius) {
        editor.putInt("temperature", celsius);
    }

    /**
     * Kept under its own key as given; nothing here converts one temperature into the other.
     */
    public void setTemperatureAlt(int fahrenheit) {
        editor.putInt("temperature_alt", fahrenheit);
    }

    public void setTempLabel(String label) {
        editor.putString("temp_label", label);
    }

    public void setTempAltLabel(String label) {
        editor.putString("temp_alt_label", label);
    }

    public void setTempText(String text) {
        editor.putString("temp_text", text);
    }

    public void setTempAltText(String text) {
        editor.putString("temp_alt_text", text);
    }

    public void setLastUpdate(long time) {
        editor.putLong("last_update", time);
    }

    public void setTitleLine(String line) {
        editor.putString("title_line", line);
    }

    public void setSubtitleLine(String line) {
        editor.putString("subtitle_line", line);
    }

    public void setWeatherType(int type) {
        editor.putInt("weather_type", type);
    }

    /**
     * A separate key from last_update; each holds the exact long it is given.
     */
    public void setUpdatedAt(long time) {
        editor.putLong("updated_at", time);
    }

    public void setDetails(String weather, String pm, String windDirection, String windSpeed,
            String humidity, String advisory) {
        // A null argument removes that key once committed, as the platform editor treats a null
        // string.
        editor.putString("detail_weather", weather);
        editor.putString("detail_pm", pm);
        editor.putString("detail_wind_direction", windDirection);
        editor.putString("detail_wind_speed", windSpeed);
        editor.putString("detail_humidity", humidity);
        editor.putString("detail_advisory", advisory);
    }

    public void setPredictionJson(String json) {
        editor.putString("prediction", json);
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Same as commit(): it blocks the calling thread on the disk write, and the success result is
     * dropped.
     */
    public void save() {
        editor.commit();
    }
}
