/*
 * Resets PictureScreenActivity when its progress dialog is cancelled: the preview is cleared, and
 * the pick layout is shown again in place of the confirm layout.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.view.View;

final class PictureCancelListener implements DialogInterface.OnCancelListener {
    final PictureScreenActivity activity;

    PictureCancelListener(PictureScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.previewView.setBitmap(null);
        activity.confirmLayout.setVisibility(View.GONE);
        activity.pickLayout.setVisibility(View.VISIBLE);
        // updateViews runs only when a picture task exists, right after that task is cancelled.
        if (activity.pictureTask != null) {
            activity.pictureTask.cancel();
            activity.updateViews();
        }
    }
}
