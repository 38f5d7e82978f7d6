/*
 * Runs when the DIY mask progress dialog is cancelled. It dismisses and clears the dialog, empties
 * the mask view and puts the screen back in its empty state, with the hint shown and the done
 * button hidden.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.view.View;

final class DiyMaskCancelListener implements DialogInterface.OnCancelListener {
    final DiyMaskActivity activity;

    DiyMaskCancelListener(DiyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.progressDialog.dismiss();
        DiyMaskActivity.clearProgressDialog(activity);
        activity.maskView.setImageBitmap(null);
        activity.emptyLayout.setVisibility(View.VISIBLE);
        activity.emptyHint.setVisibility(View.VISIBLE);
        activity.doneButton.setVisibility(View.GONE);
    }
}
