/*
 * Creates the shared AppConfig.mainExecutor as a TaskPool(2, 128) if none exists yet. It then runs
 * the DIY scene check with the application context and prints any exception the check throws.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.event.TaskPool;

final class ScapeDiyInitRunnable implements Runnable {

    final ScenesGridActivity activity;

    ScapeDiyInitRunnable(ScenesGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (AppConfig.mainExecutor == null) {
            AppConfig.mainExecutor = new TaskPool(2, 128);
        }
        try {
            ScapeDiyController.checkScapeDiy(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
