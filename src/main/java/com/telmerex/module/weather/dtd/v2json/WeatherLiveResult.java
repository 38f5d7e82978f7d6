package com.telmerex.module.weather.dtd.v2json;

import com.telmerex.module.weather.dtd.json.BaseResult;

/**
 * The weather server's answer to a live-weather query.
 */
public class WeatherLiveResult extends BaseResult {
    private WeatherLive weatherLive;

    public WeatherLive getWeatherLive() {
        return weatherLive;
    }
}
