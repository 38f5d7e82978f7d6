/*
 * On the positive button of a confirm dialog, opens the one-key lock plugin's uninstall screen by
 * its explicit component; any button then closes the dialog and the screen.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 用户确认后打开一键锁屏插件的卸载界面.
 */
final class OneKeyUninstallClickListener implements DialogInterface.OnClickListener {

    final OneKeyCheckActivity activity;

    OneKeyUninstallClickListener(OneKeyCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, with any
            // activities already in that task removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setComponent(new ComponentName("com.brilezo.dockonelock",
                    "com.brilezo.dockonelock.UnInstallActivity"));
            activity.startActivity(intent);
        }
        dialog.dismiss();
        activity.finish();
    }
}
