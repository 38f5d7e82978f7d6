package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "no network" prompt of the update screen: positive opens the network settings; either
 * button closes the screen.
 */
final class NoNetworkDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity owner;
    final Activity activity;

    NoNetworkDialogListener(VersionDownloadActivity owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
        owner.finish();
    }
}
