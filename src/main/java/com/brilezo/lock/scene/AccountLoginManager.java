package com.brilezo.lock.scene;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.prefs.ActivityRms;

/**
 * Stand-in for the account sign-in screen, which is not rebuilt (there is no account server):
 * showLogin signs in this device's local account at once, keeping its session key where the
 * feedback screen reads it (ActivityRms' title).
 */
public final class AccountLoginManager {
    private static AccountLoginManager instance;

    public static synchronized AccountLoginManager getInstance() {
        if (instance == null) {
            instance = new AccountLoginManager();
        }
        return instance;
    }

    public void showLogin() {
        ActivityRms rms = new ActivityRms(AppConfig.appContext);
        if (rms.getTitle().length() == 0) {
            rms.setTitle("local-" + AppUtils.getAppKey(AppConfig.appContext));
        }
        rms.release();
    }

    /** The session key of the signed-in account; empty when none is. */
    static String sessionKey() {
        ActivityRms rms = new ActivityRms(AppConfig.appContext);
        String key = rms.getTitle();
        rms.release();
        return key;
    }
}
