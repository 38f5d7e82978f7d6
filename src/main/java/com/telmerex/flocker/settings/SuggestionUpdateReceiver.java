/*
 * Relays a broadcast to the feedback screen that created it, whose refreshLogin does the sync. The
 * intent is not inspected, so the filter used at registration decides which broadcasts arrive.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The stored feedback changed ("com.telmerex.flocker.update.suggest.ui"): the open feedback
 * screen syncs again.
 */
final class SuggestionUpdateReceiver extends BroadcastReceiver {
    private final SuggestionSettingActivity activity;

    SuggestionUpdateReceiver(SuggestionSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshLogin();
    }
}
