package com.telmerex.flocker.settings.function;

import android.app.Activity;

/**
 * Opens what a system message points at; its action types are the banners' (BannerActions).
 */
public final class ActionUtils {
    public static void handleAction(Activity activity, int type, String action) {
        BannerActions.open(activity, type, action);
    }
}
