package com.telmerex.flocker.lockscreen;

import android.content.Context;

/**
 * Runs after the lock screen closed: tells the service that the lock screen finished by itself.
 */
final class SelfFinishedRunnable implements Runnable {

    /** The application context that the caller hands in is not needed for that. */
    SelfFinishedRunnable(Context context) {
    }

    @Override
    public void run() {
        CoreService.setSelfFinished(true);
    }
}
