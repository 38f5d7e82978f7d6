/*
 * On an unlock event, marks a pending update in AppConfig and stamps the last activity time. It
 * then makes two analytics library calls and starts OAuth authorization when StatisticRms reports
 * a first run.
 */
package com.telmerex.flocker.lockscreen;

import com.brilezo.lock.auth.OAuthManager;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.event.UnlockEvent;
import com.brilezo.lock.prefs.StatisticRms;

final class UnlockAnalyticsCallback implements EventListener<UnlockEvent> {

    private final LockscreenActivity activity;

    UnlockAnalyticsCallback(LockscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(UnlockEvent event) {
        try {
            AppConfig.pendingUpdate = true;
            // The timestamp is wall-clock milliseconds.
            AppConfig.lastActivityTime = System.currentTimeMillis();

            com.flurry.android.s.b();
            com.flurry.android.s.a(activity, "YOUR_FLURRY_API_KEY");

            StatisticRms rms = new StatisticRms(AppConfig.appContext);
            if (rms.isFirstRun()) {
                // Authorization starts only on the first run; later unlocks skip it.
                OAuthManager.startAuth();
            }
            rms.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
