/*
 * Receives the result of a live weather request on behalf of a WeatherUpdater, then either writes
 * the reading into widget storage or schedules a retry. Each path first clears the updater's live
 * loading state. Errors and failures share the updater's liveRetries counter. Success writes city,
 * condition, temperatures and details through one WidgetDataWriter, broadcasts the mapped weather
 * type and sets liveDone.
 */
package com.brilezo.lock.weather;

import android.content.Intent;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.device.WeatherCodes;
import com.brilezo.lock.prefs.StatisticRms;
import com.brilezo.lock.prefs.WidgetDataWriter;
import com.brilezo.lock.scene.ApiCallback;
import com.telmerex.flocker.R;
import com.telmerex.module.weather.dtd.json.BaseResult;
import com.telmerex.module.weather.dtd.v2json.WeatherLive;
import com.telmerex.module.weather.dtd.v2json.WeatherLiveResult;

/**
 * Handles the server response for live weather queries.
 */
final class LiveWeatherCallback implements ApiCallback {
    /**
     * Owner whose liveLoading flag this callback reads and whose liveRetries and liveDone fields
     * it updates.
     */
    final WeatherUpdater updater;

    LiveWeatherCallback(WeatherUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onError(Exception e) {
        ErrorReporter.report(e);
        if (this.updater.liveLoading) {
            WeatherUpdater.endLiveLoading(this.updater);
        }
        // The counter is incremented before the check, so the first and second errors or failures
        // each retry and the third does not; onFailure uses the same counter and limit, and
        // nothing here resets it.
        if (++this.updater.liveRetries <= 2) {
            this.updater.retryLive();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        WeatherLiveResult payload = null;
        try {
            if (this.updater.liveLoading) {
                WeatherUpdater.endLiveLoading(this.updater);
            }
            // payload is set only when result is both a BaseResult and a WeatherLiveResult;
            // anything else, or a null appContext, writes nothing and leaves liveDone unchanged.
            if (result instanceof BaseResult) {
                if (result instanceof WeatherLiveResult) {
                    payload = (WeatherLiveResult) result;
                }
                if (payload != null && AppConfig.appContext != null) {
                    WeatherLive live = payload.getWeatherLive();
                    int weatherCode = WeatherCodes.toCode(live.getWeatherCode());
                    int weatherType = this.updater.mapWeatherType(weatherCode);
                    WidgetDataWriter writer = new WidgetDataWriter(AppConfig.appContext);
                    String cityName = live.getCity();
                    writer.setCity(cityName);
                    writer.setWeather(live.getWeather());
                    // The cast truncates toward zero, so "23.7" gives 23 and "-3.5" gives -3; an
                    // unparsable string throws and lands in the catch below.
                    int tempC = (int) Float.parseFloat(live.getTemp());
                    int tempF = this.updater.convertTemperature(tempC);
                    writer.setTemperature(tempC);
                    writer.setTemperatureAlt(tempF);
                    // Each label joins the number with a unit string from resources; the label
                    // setters get a trailing space while the text setters get the bare value.
                    String tempCelsius = tempC + AppUtils.getString(AppConfig.appContext, R.string.temp_celsius);
                    String tempFahrenheit = tempF + AppUtils.getString(AppConfig.appContext, R.string.temp_fahrenheit);
                    writer.setTempLabel(tempCelsius + " ");
                    writer.setTempAltLabel(tempFahrenheit + " ");
                    writer.setTempText("" + tempCelsius);
                    writer.setTempAltText("" + tempFahrenheit);
                    writer.setLastUpdate(Long.parseLong(live.getLastUpdateTime()));
                    String conditionLine = " " + live.getWeather();
                    String locationLine = cityName + " ";
                    // With city "X", 23 degrees and condition "Y", the title reads "X 23<celsius
                    // unit> Y"; the subtitle puts the Fahrenheit value in the same slot.
                    writer.setTitleLine(locationLine + tempCelsius + conditionLine);
                    writer.setSubtitleLine(locationLine + tempFahrenheit + conditionLine);
                    writer.setWeatherType(weatherType);
                    writer.setUpdatedAt(System.currentTimeMillis());
                    writer.commit();
                    // Only the text after the first underscore is kept, so "a_b_c" becomes "b_c";
                    // a null or underscore-free tip passes through unchanged.
                    String advisory = live.getAqlTip();
                    if (advisory != null && advisory.indexOf("_") >= 0) {
                        advisory = advisory.substring(advisory.indexOf("_") + 1);
                    }
                    // These details are set after commit(), and save() follows them.
                    writer.setDetails(live.getWeather(), live.getPm(), live.getWindDirection(), live.getWindSpeed(), live.getHumidity(), advisory);
                    writer.save();
                    Intent intent = new Intent();
                    intent.setAction("com.brilezo.lock.object.livewether");
                    intent.putExtra("WetherType", weatherType);
                    AppConfig.appContext.sendBroadcast(intent);
                    // A counter in StatisticRms is raised by one per successful live update, and
                    // the handle is released right after.
                    StatisticRms stats = new StatisticRms(AppConfig.appContext);
                    int retryCount = stats.getRetryCount() + 1;
                    stats.setRetryCount(retryCount);
                    stats.release();
                    // Set only when every step above completes; an exception skips it and, unlike
                    // onError, schedules no retry.
                    this.updater.liveDone = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a parse error from parseFloat or parseLong, is reported and
            // swallowed here.
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Object result) {
        if (this.updater.liveLoading) {
            WeatherUpdater.endLiveLoading(this.updater);
        }
        this.updater.liveRetries++;
        if (this.updater.liveRetries <= 2) {
            this.updater.retryLive();
        }
    }
}
