/*
 * Finishes the given activity on the exit broadcast, but only when the intent's pack extra equals
 * this app's own package name. Exit broadcasts naming other packages are ignored.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.device.ErrorReporter;

final class ExitActivityReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    ExitActivityReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getAction() is dereferenced directly, so an intent without an action throws here.
        if (intent.getAction().equals("com.brilezo.lock.exit_activity") &&
                context.getApplicationInfo().packageName.equals(intent.getStringExtra("pack"))) {
            String message = "AAAAAA BaseActivity exit self onreceive broadcast..... " + getClass().getName();
            ErrorReporter.logEvent();
            activity.finish();
        }
    }
}
