/*
 * On the positive button, asks the system to uninstall the com.telmerex.flocker.home package
 * through ACTION_DELETE. It is started for a result with request code 2, so the guide activity
 * hears back. The dialog is dismissed on every button.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class HomeGuideUninstallListener implements DialogInterface.OnClickListener {
    final HomeGuideScreenActivity activity;

    HomeGuideUninstallListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == id) {
            Uri packageUri = Uri.parse("package:com.telmerex.flocker.home");
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            activity.startActivityForResult(uninstallIntent, 2);
        }
    }
}
