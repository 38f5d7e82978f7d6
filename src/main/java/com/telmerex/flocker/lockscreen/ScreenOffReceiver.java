package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * On screen off the device counts as locked and a new lock sequence starts. The lock screen is
 * scheduled unless it is already on: through the service handler, or during a call through the
 * alarm that lets the lock screen check the phone first.
 */
final class ScreenOffReceiver extends LockReceiverBase {

    ScreenOffReceiver(CoreService service) {
        super(service);
    }

    @Override
    public IntentFilter createIntentFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CoreService.setLocked(true);
        CoreService.seq++;
        if (CoreService.isLockscreenOn()) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null || audio.getMode() == AudioManager.MODE_NORMAL) {
            service.scheduleLockscreen();
        } else {
            service.scheduleLockscreenPhoneCheck();
        }
    }
}
