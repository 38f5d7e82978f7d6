/*
 * Runs on its own thread, waits about 1.2 seconds, then launches LockscreenActivity with the
 * service's application context.
 */
package com.telmerex.flocker.lockscreen;

final class DelayedLaunchRunnable implements Runnable {

    private final StartLockService service;

    DelayedLaunchRunnable(StartLockService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            long startTime = System.currentTimeMillis();
            // The loop spins on Thread.yield against 1200 ms of wall-clock time instead of
            // sleeping, so it keeps the thread busy until the time passes.
            while (System.currentTimeMillis() - startTime < 1200) {
                Thread.yield();
            }
            LockscreenActivity.launch(service.getApplicationContext());
        } catch (Exception e) {
        }
    }

}
