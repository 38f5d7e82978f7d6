package com.telmerex.flocker.lockscreen;

import com.telmerex.flocker.FLockerApp;

final class FinishLockRunnable implements Runnable {

    private final LockscreenActivity activity;

    FinishLockRunnable(LockscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Finishes the activity before releasing its resources. SelfFinishedRunnable then gets
            // the application context, because the activity is already gone.
            activity.finish();
            activity.releaseResources();

            new Thread(new SelfFinishedRunnable(FLockerApp.appContext)).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
