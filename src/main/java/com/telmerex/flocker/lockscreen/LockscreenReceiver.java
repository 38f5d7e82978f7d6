/*
 * Reacts to user-present, boot and media-mounted broadcasts. On user present it starts
 * CoreService, or forwards a SELF_USER_PRESENT broadcast when the service is running. On boot it
 * prepares AppConfig, starts InnerFileSyncTask and CoreService, and sends a system-boot broadcast
 * once per process. On either path, when FLocker is disabled or LockerController reports its flag
 * set, it re-enables this receiver component and stops.
 */
package com.telmerex.flocker.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.prefs.LockerController;
import com.brilezo.lock.device.ComponentToggler;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.Config;

public class LockscreenReceiver extends BroadcastReceiver {
    static boolean bootBroadcastSent = false;

    public LockscreenReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (intent.getAction().equals(android.content.Intent.ACTION_USER_PRESENT)) {
                // keyguardVisible is set on boot below and cleared by InnerFileSyncTask, so
                // user-present events between those two steps are ignored.
                if (AppConfig.keyguardVisible) {
                    return;
                }
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
                        && !CachedPreferences.isFlockerEnabled()) {
                    return;
                }

                if (CoreService.isStopped()) {
                    LockerController controller = new LockerController(context);
                    // The controller is closed in both branches before leaving. When the flag is
                    // set, only this receiver is re-enabled; otherwise CoreService starts with the
                    // action as its reason.
                    if (LockerController.isLockerEnabled()) {
                        controller.close();
                        ComponentToggler.enable(context, LockscreenReceiver.class.getName());
                        return;
                    } else {
                        controller.close();
                        CoreService.startWithReason(context, action);
                    }
                } else {
                    context.sendBroadcast(new Intent("android.intent.action.SELF_USER_PRESENT"));
                }
                return;
            }

            // Because && binds tighter than ||, the vendor boot action is accepted on every model,
            // while the standard boot action is skipped when Config.isModel2 is set.
            if (!Config.isModel2 && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
                    || (action.equals("uitechno.android.intent.action.BOOT_COMPLETED"))) {
                if (!CachedPreferences.isFlockerEnabled()) {
                    ComponentToggler.enable(context, LockscreenReceiver.class.getName());
                    return;
                }

                LockerController controller = new LockerController(context);
                if (LockerController.isLockerEnabled()) {
                    controller.close();
                    ComponentToggler.enable(context, LockscreenReceiver.class.getName());
                    return;
                }

                controller.close();
                // Both fields are set before the sync thread starts, because InnerFileSyncTask
                // reads AppConfig.appContext and later clears keyguardVisible.
                AppConfig.appContext = context;
                AppConfig.keyguardVisible = true;

                new Thread(new InnerFileSyncTask(context)).start();

                CoreService.startWithReason(context, "start after BOOT_COMPLETED...");

                // The static flag lasts for the process, so receiving both boot actions sends
                // SYSTEM_BOOT only once.
                if (!bootBroadcastSent) {
                    bootBroadcastSent = true;
                    context.sendBroadcast(new Intent("com.telmerex.flocker.home.SYSTEM_BOOT"));
                }
            } else {
                if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    // This branch handles every action that is neither user present nor an
                    // accepted boot action; only media mounted changes anything.
                    AppConfig.inLockMode = true;
                }
            }

        } catch (Exception e) {
            // Any exception, including one from a null action, ends the broadcast quietly.
            e.printStackTrace();
            return;
        }

    }
}
