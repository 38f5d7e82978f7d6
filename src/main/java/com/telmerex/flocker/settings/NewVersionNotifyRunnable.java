/*
 * Announces this app's version to other apps by broadcasting a new-version intent carrying its
 * package name, its settings class name, the fixed version code 7 and the version name "1.7". It
 * then shows a long toast. Receivers in stopped packages are left out. Only a missing resource is
 * caught, and in that case the toast is not shown.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.telmerex.flocker.R;

/**
 * 广播新版本通知，并提示用户.
 */
final class NewVersionNotifyRunnable implements Runnable {

    final MainActivity activity;

    NewVersionNotifyRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent("com.brilezo.lock.onelock.newversion.notify");
            intent.putExtra("pkname", this.activity.getApplicationContext()
                    .getPackageName());
            intent.putExtra("clname",
                    "com.telmerex.flocker.settings.SettingsActivity");
            intent.putExtra("vercode", 7);
            intent.putExtra("vername", "1.7");

            intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
            this.activity.getApplicationContext().sendBroadcast(intent);
            Toast.makeText(this.activity.getApplicationContext(), R.string.new_version_notify,
                    Toast.LENGTH_LONG).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
