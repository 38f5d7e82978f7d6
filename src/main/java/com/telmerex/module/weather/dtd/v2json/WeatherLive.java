package com.telmerex.module.weather.dtd.v2json;

/**
 * The current weather of one city. Temperature in degrees Celsius as decimal text, update time in
 * milliseconds as text, the air-quality tip as "<level>_<advice>".
 */
public class WeatherLive {
    private String weatherCode;
    private String city;
    private String weather;
    private String temp;
    private String lastUpdateTime;
    private String aqlTip;
    private String pm;
    private String windDirection;
    private String windSpeed;
    private String humidity;

    public String getWeatherCode() {
        return weatherCode;
    }

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemp() {
        return temp;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getAqlTip() {
        return aqlTip;
    }

    public String getPm() {
        return pm;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getHumidity() {
        return humidity;
    }
}
