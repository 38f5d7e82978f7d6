package com.telmerex.flocker.settings;

import android.graphics.Bitmap;

import com.brilezo.lock.object.face.FaceStore;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.settings.function.DialogUtils;

import java.lang.ref.WeakReference;

/**
 * Saves one face bitmap in the background, then closes the progress dialog. It finishes the
 * activity on success or shows a toast on failure.
 */
final class BitmapSaveTask extends BackgroundTask {
    /**
     * Held weakly so the running task does not keep the activity reachable.
     */
    private final WeakReference<DiyFaceDialogActivity> activityRef;

    public BitmapSaveTask(DiyFaceDialogActivity activity) {
        activityRef = new WeakReference<DiyFaceDialogActivity>(activity);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        Bitmap bitmaps[] = (Bitmap[])params;
        Object result;
        DiyFaceDialogActivity activity = activityRef.get();
        // Only the first bitmap is saved. A null array, a null first entry or an activity already
        // collected yields false.
        if (bitmaps != null && bitmaps[0] != null && activity != null)
        {
            FaceStore.saveFace(bitmaps[0], activity.bundle);
            result = Boolean.valueOf(true);
        } else
        {
            result = Boolean.valueOf(false);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean saved = (Boolean)result;
        // UI work is skipped when the task is cancelled, the activity was collected or the dialog
        // was already cleared, so the dialog is dismissed at most once.
        if (!isCancelled() && activityRef != null && activityRef.get() != null && activityRef.get().dialog != null)
        {
            if (activityRef.get().dialog != null)
            {
            	activityRef.get().dialog.dismiss();
            	activityRef.get().dialog = null;
            }
            // On failure the activity stays open after the toast.
            if (!saved.booleanValue()) {
                DialogUtils.showToast(activityRef.get(), R.string.diy_image_failed);
            } else {
                activityRef.get().finish();
            }
        }
    }
}
