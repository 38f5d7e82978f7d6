/*
 * Turns each battery broadcast into a percentage and stores it in level for the rest of the
 * package to read.
 */
package com.telmerex.flocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last battery level, in percent (-1 until the first broadcast).
 */
final class BatteryReceiver extends BroadcastReceiver {
    final FLockerApp app;
    int level = -1;

    BatteryReceiver(FLockerApp app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level 150 on scale 200 gives 75; a scale that is missing or not positive counts as 100.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (scale > 0 ? scale : 100);
    }
}
