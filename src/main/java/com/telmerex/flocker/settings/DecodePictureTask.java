/*
 * Decodes a picked image Uri into a screen-sized Bitmap off the main thread, then updates the
 * PictureScreenActivity that started it. doInBackground resolves the Uri to a file path and
 * decodes a sampled bitmap. onPostExecute dismisses the activity's progress dialog, then shows
 * either the preview with the confirm layout or, on failure, a toast and the pick layout. If the
 * task was cancelled, the activity is gone or its progress dialog is null, the decoded bitmap is
 * recycled instead of shown.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.settings.function.DialogUtils;

import java.lang.ref.WeakReference;

final class DecodePictureTask extends BackgroundTask {
    // Weak reference so the activity can still be garbage collected
    private final WeakReference<PictureScreenActivity> activityRef;

    public DecodePictureTask(PictureScreenActivity activity) {
        this.activityRef = new WeakReference<PictureScreenActivity>(activity);
    }

    @Override
    protected Bitmap doInBackground(final Object... params) {
        // Only the first Uri of the varargs is used by decodeBitmap.
        return decodeBitmap((Uri[]) params);
    }

    @Override
    protected void onPostExecute(final Object value) {
        Bitmap result = (Bitmap) value;
        if (!isCancelled() && activityRef.get() != null && activityRef.get().progressDialog != null) {
            activityRef.get().progressDialog.dismiss();
            activityRef.get().releaseProgressDialog();
            // A null or already recycled bitmap counts as a failed decode.
            if (result == null || result.isRecycled()) {
                DialogUtils.showToast(activityRef.get(), R.string.diy_image_failed);
                activityRef.get().previewView.setBitmap(null);
                activityRef.get().confirmLayout.setVisibility(View.GONE);
                activityRef.get().pickLayout.setVisibility(View.VISIBLE);
            } else {
                activityRef.get().previewView.setBitmap(result);
                activityRef.get().previewView.setVisibility(View.VISIBLE);
                activityRef.get().previewView.postInvalidate();
                activityRef.get().confirmLayout.setVisibility(View.VISIBLE);
                activityRef.get().pickLayout.setVisibility(View.GONE);
            }
            activityRef.get().updateViews();
        } else if (null != result) {
            result.recycle();
        }
    }

    private Bitmap decodeBitmap(final Uri... data) {
        Bitmap result = null;
        try {
            String pathFromUri = AppUtils.getPathFromUri(activityRef.get(), data[0]);
            activityRef.get().previewView.setSourcePath(pathFromUri);
            // An empty path means the Uri gave no file path, so the bitmap is decoded through the
            // Uri itself.
            if (!TextUtils.isEmpty(pathFromUri)) {
                result = BitmapImageLoader.decodeFileSampled(pathFromUri,
                        AppConfig.screenShortSide,
                        AppConfig.navAdjustedLongSide, null, false);
            } else {
                result = BitmapImageLoader.decodeUriSampled(activityRef.get(),
                        data[0], AppConfig.screenShortSide,
                        AppConfig.navAdjustedLongSide, null, false);
            }
        } catch (Exception e) {
        }
        // Any exception leaves result null, which onPostExecute treats as a failed decode.
        return result;
    }

}
