/*
 * Closes the dialog on any button. The stored fragment is never read.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;

    DismissDialogListener(SceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
