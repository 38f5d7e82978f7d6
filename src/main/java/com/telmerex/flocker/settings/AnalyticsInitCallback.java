/*
 * Runs one-time startup bookkeeping when its event fires. It marks a pending update and stamps the
 * last activity time in the shared config, then initialises the analytics library with the
 * application context. OAuth defaults are applied only on a first run, and any exception is
 * printed and swallowed.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.auth.OAuthManager;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.prefs.StatisticRms;

/**
 * 统计服务初始化回调函数.
 */
final class AnalyticsInitCallback implements EventListener {

    final MainActivity activity;

    AnalyticsInitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(Event event) {
        try {
            AppConfig.pendingUpdate = true;
            AppConfig.lastActivityTime = System.currentTimeMillis();

            com.flurry.android.s.b();
            com.flurry.android.s.a(activity.getApplicationContext(), "YOUR_FLURRY_API_KEY");

            StatisticRms statistics = new StatisticRms(AppConfig.appContext);
            if (statistics.isFirstRun()) {
                OAuthManager.applyDefaults();
            }
            statistics.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
