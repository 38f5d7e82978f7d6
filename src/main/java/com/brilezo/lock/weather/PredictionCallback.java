/*
 * Receives the result of a weather prediction request for a WeatherUpdater. On success it stores
 * the prediction as JSON for the widget and broadcasts that it changed; on error or failure it
 * retries. Each entry point calls endLiveLoading without checking liveLoading, and errors and
 * failures share predictionRetries, a counter separate from the live one.
 */
package com.brilezo.lock.weather;

import android.content.Intent;

import com.google.gson.Gson;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.prefs.WidgetDataWriter;
import com.brilezo.lock.scene.ApiCallback;
import com.telmerex.module.weather.dtd.v2json.WeatherPrediction;
import com.telmerex.module.weather.dtd.v2json.WeatherPredictionResult;

/**
 * Handles the server response for weather prediction queries.
 */
final class PredictionCallback implements ApiCallback {
    final WeatherUpdater updater;

    PredictionCallback(WeatherUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onError(Exception e) {
        ErrorReporter.report(e);
        WeatherUpdater.endLiveLoading(this.updater);
        // Incremented before the check, so two retries are attempted and the third error or
        // failure stops; onFailure applies the same limit to the same counter.
        if (++this.updater.predictionRetries <= 2) {
            this.updater.retryPrediction();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        WeatherUpdater.endLiveLoading(this.updater);
        if (result instanceof WeatherPredictionResult) {
            WeatherPredictionResult data = (WeatherPredictionResult) result;
            if (data != null) {
                WeatherPrediction prediction = data.getWeatherPrediction();
                // Gson serializes the whole prediction object; no try block surrounds this, so an
                // exception reaches the caller and predictionDone stays false.
                String serialized = new Gson().toJson(prediction);
                WidgetDataWriter writer = new WidgetDataWriter(AppConfig.appContext);
                writer.setPredictionJson(serialized);
                writer.save();
                Intent intent = new Intent();
                intent.setAction("com.brilezo.lock.object.prewether");
                AppConfig.appContext.sendBroadcast(intent);
                this.updater.predictionDone = true;
            }
        }
    }

    @Override
    public final void onFailure(Object result) {
        WeatherUpdater.endLiveLoading(this.updater);
        this.updater.predictionRetries++;
        if (this.updater.predictionRetries <= 2) {
            this.updater.retryPrediction();
        }
    }
}
