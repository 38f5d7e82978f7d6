package com.telmerex.module.weather.dtd.v2json;

import com.telmerex.module.weather.dtd.json.BaseResult;

/**
 * The weather server's answer to a prediction query.
 */
public class WeatherPredictionResult extends BaseResult {
    private WeatherPrediction weatherPrediction;

    public WeatherPrediction getWeatherPrediction() {
        return weatherPrediction;
    }
}
