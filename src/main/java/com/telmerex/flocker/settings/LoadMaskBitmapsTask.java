/*
 * Decodes the source photo, frame and mask bitmaps off the UI thread and hands them to
 * DiyMaskActivity, or restores the empty screen on failure. doInBackground fills an array in the
 * order the caller passes URIs, and onPostExecute reads index 0 as the source, 1 as the frame and
 * 2 as the mask. The activity is held through a weak reference, so the task does not keep it
 * alive. On success the bitmaps go into activity fields, feed maskView, and the progress dialog is
 * dismissed.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.gl.util.BitmapDecoder;
import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.settings.function.DialogUtils;

import java.lang.ref.WeakReference;

final class LoadMaskBitmapsTask extends BackgroundTask<Uri, Void, Bitmap[]> {

    private final WeakReference<DiyMaskActivity> activityRef;

    public LoadMaskBitmapsTask(DiyMaskActivity activity) {
        activityRef = new WeakReference<DiyMaskActivity>(activity);
    }

    @Override
    protected final Bitmap[] doInBackground(Uri... uri) {
        Bitmap[] result = null;
        int num = 0;
        // A null or empty argument list returns null, which onPostExecute treats as a failure.
        if (uri == null || (num = uri.length) == 0) {
        } else {
            result = new Bitmap[num];
            DiyMaskActivity activity = activityRef.get();
            // Index 0 is decoded scaled to screen size, and its file path is recorded; a collected
            // activity leaves it null. Later indices are decoded directly from their paths.
            if (uri[0] != null && activity != null) {
                result[0] = BitmapImageLoader.decodeUri(activity, uri[0],
                        AppConfig.screenShortSide, AppConfig.navAdjustedLongSide, null);
                // imagePath is written here on the worker thread and later passed to
                // maskView.setSources on the UI thread.
                activity.imagePath = AppUtils.getPathFromUri(activity, uri[0]);
            }
            // Every URI after the first must be non-null, since getPath is called on it directly.
            // These files are decoded without the screen-size scaling used for index 0.
            for (int i = 1; i < num; i++) {
                result[i] = BitmapDecoder.decodeFile(uri[i].getPath());
            }
        }
        return result;

    }

    @Override
    protected final void onPostExecute(Bitmap[] result) {
        boolean isFailed = false;
        // A cancelled task, a collected activity or a missing progress dialog counts as failure.
        // All decoded bitmaps are then recycled so none are kept.
        if (!this.isCancelled() && activityRef != null && activityRef.get() != null && activityRef.get().progressDialog != null) {
            if (result != null && result[0] != null) {
                isFailed = false;
            } else {
                isFailed = true;
            }
        } else {
            isFailed = true;
            if (result != null) {
                for (Bitmap bmp : result) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }
        if (!isFailed) {
            activityRef.get().sourceBitmap = result[0];
            // A recycled source bitmap is treated like a missing one and takes the failure branch
            // below, although sourceBitmap has already been assigned.
            if (activityRef.get().sourceBitmap == null || activityRef.get().sourceBitmap.isRecycled()) {
                isFailed = true;
            } else {
                // Reading indices 1 and 2 needs at least three URIs passed in: photo, frame and
                // mask.
                activityRef.get().frameBitmap = result[1];
                activityRef.get().maskBitmap = result[2];
                // A missing frame or mask finishes the activity with a template-missing toast and
                // returns, so the generic failure toast and the empty-state reset below never run.
                if (activityRef.get().frameBitmap == null || activityRef.get().maskBitmap == null) {
                    DialogUtils.showToast(FLockerApp.appContext, R.string.diy_face_template_missing);
                    activityRef.get().finish();
                    return;
                }
                activityRef.get().maskView.setSources(activityRef.get().maskBitmap, activityRef.get().frameBitmap,
                        activityRef.get().maskOption, activityRef.get().imagePath);
                activityRef.get().maskView.setImageBitmap(activityRef.get().sourceBitmap);
                activityRef.get().maskView.postInvalidate();
                activityRef.get().emptyLayout.setVisibility(View.GONE);
                activityRef.get().emptyHint.setVisibility(View.GONE);
                activityRef.get().doneButton.setVisibility(View.VISIBLE);
                activityRef.get().editLayout.setVisibility(View.VISIBLE);
                activityRef.get().progressDialog.dismiss();
            }
        }
        // The failure toast uses the application context, so it shows even when the activity is
        // gone. The screen reset and dialog cleanup run only while the activity is still
        // reachable.
        if (isFailed) {
            DialogUtils.showToast(FLockerApp.appContext, R.string.diy_image_failed);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().maskView.setImageBitmap(null);
                activityRef.get().emptyLayout.setVisibility(View.VISIBLE);
                activityRef.get().emptyHint.setVisibility(View.VISIBLE);
                activityRef.get().doneButton.setVisibility(View.GONE);
                activityRef.get().editLayout.setVisibility(View.GONE);
                if (activityRef.get().progressDialog != null) {
                    activityRef.get().progressDialog.dismiss();
                    DiyMaskActivity.clearProgressDialog(activityRef.get());
                }
            }
        }
    }
}
