package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.brilezo.lock.scene.ObserverManager;

/**
 * The mobile-data prompt of the update screen: positive goes on with the check over mobile data,
 * negative closes the screen.
 */
final class MobileNetworkDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity owner;
    final Activity activity;

    MobileNetworkDialogListener(VersionDownloadActivity owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ObserverManager.getInstance().register(owner);
        } else {
            activity.finish();
        }
    }
}
