/*
 * Turns the result of a photo pick or capture into an image URI off the UI thread, then starts
 * LoadMaskBitmapsTask with that URI plus the activity's frame and mask paths. With no intent, the
 * file at photoPath is inserted into MediaStore and its URI is used. With an intent, its bitmap
 * extra is written as a JPEG under Config.rootDir. The activity is held through a weak reference.
 */
package com.telmerex.flocker.settings;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

final class SaveImageTask extends BackgroundTask<Intent, Void, Uri> {

    private final WeakReference<DiyMaskActivity> activityRef;

    public SaveImageTask(DiyMaskActivity activity) {
        activityRef = new WeakReference<DiyMaskActivity>(activity);
    }

    private Uri getImageUri(Intent... data) {
        Uri uri = null;
        if (data == null || data.length == 0 || data[0] == null) {
            ContentResolver cr = activityRef.get().getContentResolver();
            try {
                File photo = new File(activityRef.get().photoPath);
                try {
                    // insertImage returns the new entry's URI string. If it fails, Uri.parse
                    // throws, the outer catch swallows it, and uri stays null; LoadMaskBitmapsTask
                    // then treats the null first bitmap as a failure.
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(
                            cr, photo.getAbsolutePath(), null, null));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        } else {
            Bitmap bm = (Bitmap) data[0].getExtras().get("data");
            // The file is named after the current time in milliseconds, inside a myImage folder
            // that is created when it is missing.
            File photo = new File(Config.rootDir + "/myImage/"
                    + System.currentTimeMillis() + ".jpg");
            if (!photo.getParentFile().exists()) {
                photo.getParentFile().mkdirs();
            }
            if (!photo.exists()) {
                try {
                    photo.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(photo.getPath());
                // 100 is the highest JPEG quality. The finally block flushes and closes the stream
                // even if compress throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
            // The intent's own data, or the file just written when it has none (a camera thumbnail).
            uri = data[0].getData() != null ? data[0].getData() : Uri.fromFile(photo);
        }

        return uri;
    }

    @Override
    protected final Uri doInBackground(Intent... data) {
        return getImageUri(data);
    }

    @Override
    protected final void onPostExecute(Uri data) {
        // A collected activity has no screen to load the bitmaps into.
        if (activityRef.get() == null) {
            return;
        }
        // The frame and mask paths become indices 1 and 2 of the load task's input, after the
        // image URI at 0, which is the order LoadMaskBitmapsTask reads them in.
        Uri frame = Uri.parse(activityRef.get().framePath);
        Uri mask = Uri.parse(activityRef.get().maskPath);
        LoadMaskBitmapsTask task = new LoadMaskBitmapsTask(activityRef.get());
        task.execute(new Uri[] {
                data, frame, mask
        });
    }
}
