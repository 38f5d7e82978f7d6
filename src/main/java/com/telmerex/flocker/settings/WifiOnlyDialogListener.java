package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "Wi-Fi only" prompt of the update screen: positive opens the Wi-Fi settings; either button
 * closes the screen.
 */
final class WifiOnlyDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity owner;
    final Activity activity;

    WifiOnlyDialogListener(VersionDownloadActivity owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
        owner.finish();
    }
}
