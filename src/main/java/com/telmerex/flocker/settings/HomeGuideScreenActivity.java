/*
 * Opens the guide dialog at once and finishes when that dialog or the uninstall confirmation is
 * cancelled, or when a screen started from it returns.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.flocker.R;

/**
 * Home key guide: a dialog opens the home-key screen (request 1), or, after a confirmation,
 * uninstalls the helper home app (request 2). The guide closes when either returns.
 */
public class HomeGuideScreenActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this).setTitle(R.string.home_guide_title).setMessage(R.string.home_guide_message)
                .setPositiveButton(R.string.home_guide_settings, new HomeGuideSettingsListener(this))
                .setNegativeButton(R.string.home_guide_uninstall, new UninstallConfirmListener())
                .setOnCancelListener(this).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request and result code ends the guide, whichever screen was opened.
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Shared by both dialogs, so backing out of either one closes the guide.
        finish();
    }

    /** Asks before the helper is uninstalled. */
    private final class UninstallConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HomeGuideScreenActivity activity = HomeGuideScreenActivity.this;
            // The second dialog's OK hands the uninstall to HomeGuideUninstallListener; cancelling
            // it with back also ends the guide through onCancel.
            new AlertDialog.Builder(activity).setMessage(R.string.home_guide_uninstall_confirm)
                    .setPositiveButton(R.string.home_guide_uninstall, new HomeGuideUninstallListener(activity))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnCancelListener(activity).show();
        }
    }
}
