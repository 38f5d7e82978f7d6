package com.telmerex.module.weather.dtd.v2json;

import java.util.List;

/**
 * The coming days' weather of one city; the widget keeps it whole as JSON.
 */
public class WeatherPrediction {
    private String city;
    private List<Day> days;

    /** One day: its date (yyyy-MM-dd), weather code and text, low and high in degrees Celsius. */
    public static class Day {
        private String date;
        private String weatherCode;
        private String weather;
        private String tempLow;
        private String tempHigh;
    }
}
