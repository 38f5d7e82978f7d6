/*
 * The positive button opens VersionDownloadActivity with action extra 4 and dismisses the dialog.
 * The negative button only dismisses, and other buttons leave the dialog showing. Exceptions are
 * printed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;

    UpdateConfirmListener(SceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent versionIntent = new Intent(fragment.getActivity(), VersionDownloadActivity.class);
                versionIntent.putExtra("action", 4);
                fragment.startActivity(versionIntent);
                dialog.dismiss();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
