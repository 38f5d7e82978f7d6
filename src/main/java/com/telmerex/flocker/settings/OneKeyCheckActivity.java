/*
 * Shows one dialog whose message and button listener depend on whether the one-key lock package is
 * installed. No content view is set, so the dialog is all the user sees.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;

/**
 * One-key lock: while the plugin is installed, a dialog offers its uninstall; otherwise one
 * offers to install the plugin bundled in the assets.
 */
public class OneKeyCheckActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean installed = AppUtils.isAppInstalled(this, "com.brilezo.dockonelock");
        // One listener serves both buttons and tells them apart by the which argument it receives.
        DialogInterface.OnClickListener listener = installed ? new OneKeyUninstallClickListener(this)
                : new OneKeyDownloadClickListener(this);
        new AlertDialog.Builder(this).setTitle(R.string.one_key_title)
                .setMessage(installed ? R.string.one_key_uninstall_message : R.string.one_key_install_message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(this).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, as with Back, finishes the activity so that the screen without
        // content does not remain.
        finish();
    }
}
