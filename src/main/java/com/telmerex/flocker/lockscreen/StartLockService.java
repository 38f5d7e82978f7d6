/*
 * Handles an open request. When the caller names this package as receiver, it marks FLocker
 * enabled, clears the LockerController flag, disables LockscreenReceiver and starts CoreService;
 * on Config.isModel4 it also launches the lockscreen after a delay. It stops itself before
 * returning for every intent.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilezo.lock.prefs.LockerController;
import com.brilezo.lock.device.ComponentToggler;
import com.brilezo.lock.util.LogUtils;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.Config;

public class StartLockService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if ("com.brilezo.lock.open".equals(action)) {
                String pack = getPackageName();
                String receive = intent.getStringExtra("pack_receiver");
                // A request naming another package, or no package, does nothing but stop the
                // service.
                if (pack.equals(receive)) {
                    // The enabled flag is written twice: through this service's context and
                    // through the application context.
                    CachedPreferences.setFlockerEnabled(this, true);
                    LockerController controller = new LockerController(this);
                    CachedPreferences.setFlockerEnabled(FLockerApp.appContext, true);
                    LockerController.setLockerEnabled(false);

                    controller.close();

                    LogUtils.logMessage(this, "StartLockService kill other locker.");
                    // Disabling the receiver component stops boot and user-present broadcasts from
                    // reaching LockscreenReceiver.
                    ComponentToggler.disable(this, LockscreenReceiver.class.getName());
                    CoreService.startWithReason(getApplicationContext(), action);

                    // start in delay thread, 1.2s delay.
                    if (Config.isModel4) {
                        new Thread(new DelayedLaunchRunnable(StartLockService.this)).start();
                    }
                }
            }
        }

        // stopSelf runs for every start, including a null intent, so the service lives only for
        // this call.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

}
