package com.brilezo.lock.weather;

import com.brilezo.lock.scene.SceneApi;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.module.weather.dtd.v2json.WeatherLiveResult;
import com.telmerex.module.weather.dtd.v2json.WeatherPredictionResult;

/**
 * Updates the widget weather of one city: asks the weather server for the live weather and for
 * the prediction, each through its callback, which writes the widget data, broadcasts it and
 * retries a failed request at most twice.
 */
public final class WeatherUpdater {
    final int cityCode;
    boolean liveLoading;
    boolean liveDone;
    boolean predictionDone;
    int liveRetries;
    int predictionRetries;

    WeatherUpdater(int cityCode) {
        this.cityCode = cityCode;
    }

    /** Starts the update of the city with this code on a background thread. */
    public static void update(final int cityCode) {
        BackgroundTask.executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                WeatherUpdater updater = new WeatherUpdater(cityCode);
                updater.retryLive();
                updater.retryPrediction();
            }
        });
    }

    /** Sends the live-weather request; its answer goes to LiveWeatherCallback. */
    void retryLive() {
        liveLoading = true;
        SceneApi.fetchWeatherLive(new LiveWeatherCallback(this), WeatherLiveResult.class, cityCode);
    }

    /** Sends the prediction request; its answer goes to PredictionCallback. */
    void retryPrediction() {
        SceneApi.fetchWeatherPrediction(new PredictionCallback(this), WeatherPredictionResult.class, cityCode);
    }

    /** Ends the loading state of the live request once an answer has come. */
    static void endLiveLoading(WeatherUpdater updater) {
        updater.liveLoading = false;
    }

    /**
     * The widget's weather type of a weather code (the national weather codes): 1 clear, 2 cloudy
     * or overcast, 3 rain, 4 snow, 5 fog or haze, 6 dust or sand, 0 unknown.
     */
    int mapWeatherType(int code) {
        if (code == 0) {
            return 1;
        } else if (code == 1 || code == 2) {
            return 2;
        } else if ((code >= 3 && code <= 12) || code == 19 || (code >= 21 && code <= 25)) {
            return 3;
        } else if ((code >= 13 && code <= 17) || (code >= 26 && code <= 28)) {
            return 4;
        } else if (code == 18 || code == 53) {
            return 5;
        } else if (code == 20 || (code >= 29 && code <= 31)) {
            return 6;
        }
        return 0;
    }

    /** Degrees Fahrenheit of degrees Celsius, rounded. */
    int convertTemperature(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }
}
