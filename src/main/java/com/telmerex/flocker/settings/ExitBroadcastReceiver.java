/*
 * Closes the main screen when an exit broadcast meant for this app arrives. The action must match,
 * and the "pack" extra must equal this app's package name, so exit requests sent for other
 * packages are ignored. On a match it logs, stops the fast-app service, copies the "exitsoon"
 * extra onto the activity and finishes it.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.service.FastAppService;

/**
 * 接收退出广播并关闭界面.
 */
final class ExitBroadcastReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ExitBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String message = "AAAAAA MainActivity action:" + intent.getAction();
        ErrorReporter.logAction();

        if (intent.getAction().equals("com.brilezo.lock.exit_activity")
                && context.getApplicationInfo().packageName.equals(intent
                        .getStringExtra("pack"))) {
            ErrorReporter.logExit();
            context.stopService(new Intent(context, FastAppService.class));
            activity.exitSoon = intent.getBooleanExtra("exitsoon", false);
            activity.finish();
        }
    }
}
