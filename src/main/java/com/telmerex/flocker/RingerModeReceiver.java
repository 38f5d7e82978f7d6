/*
 * Copies the ringer mode carried by each broadcast into the shared static FLockerApp.ringerMode.
 */
package com.telmerex.flocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Keeps FLockerApp.ringerMode current while the process runs.
 */
final class RingerModeReceiver extends BroadcastReceiver {
    final FLockerApp app;

    RingerModeReceiver(FLockerApp app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra leaves the stored mode unchanged, because the current value
        // is the default.
        FLockerApp.ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, FLockerApp.ringerMode);
    }
}
