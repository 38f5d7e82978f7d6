/*
 * Saves a chosen picture as a custom scene. It writes the source bitmap as a full-quality JPEG and
 * a scaled copy of the target as a thumbnail into the external diy directory, then registers both
 * paths with ScapeDiyController for scene id 1. Next it stamps that scene's get time in the
 * provider, broadcasts the replace and add actions, calls onSaved and finishes the activity. Any
 * exception is printed and skips the remaining steps, so the activity stays open.
 */
package com.telmerex.flocker.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.util.FileUtils;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.provider.NewSceneContract;

import java.io.File;
import java.io.FileOutputStream;

final class SavePictureRunnable implements Runnable {
    final PictureScreenActivity activity;
    final Bitmap source;
    final Bitmap target;

    SavePictureRunnable(PictureScreenActivity activity, Bitmap source, Bitmap target) {
        this.activity = activity;
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            File baseDirectory = AppUtils.getExternalDir("/DockLock_Full/diy/");
            FileUtils.ensureDirectory(baseDirectory);
            // Both files share one timestamp, so the thumbnail name is the wallpaper name with an
            // s_ prefix, for example 1000.jg and s_1000.jg.
            long timestamp = System.currentTimeMillis();
            // lockWallpaper
            File lockWallpaperFile = new File(
                    baseDirectory,
                    (timestamp + ".jg"));
            // thumbnail
            File thumbnailFile = new File(baseDirectory,
                    ("s_" + timestamp + ".jg"));

            FileOutputStream wallpaperStream = new FileOutputStream(
                    lockWallpaperFile);
            source
                    .compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            wallpaperStream);
            wallpaperStream.flush();
            wallpaperStream.close();
            FileOutputStream thumbnailStream = new FileOutputStream(thumbnailFile);
            Resources r = activity.getResources();
            // The thumbnail width is a third of the screen width left after three margins and six
            // borders. For example, 1080 px minus margins of 30, 15 and 15 and borders of 4 each
            // gives (1080 - 60 - 24) / 3 = 332, and the height is (int) (1.625 * 332) = 539.
            int width = (int) (r.getDisplayMetrics().widthPixels - r
                    .getDimension(R.dimen.marginH)
                    - r.getDimension(R.dimen.marginL)
                    - r
                    .getDimension(R.dimen.marginR) - r
                    .getDimension(R.dimen.borderH) * 6.0f) / 3;
            AppUtils.scaleBitmap(target, width,
                    (int) (1.625f * width)).compress(Bitmap.CompressFormat.JPEG, 100,
                    thumbnailStream);
            thumbnailStream.flush();
            thumbnailStream.close();
            int scenesId = 1;
            ScapeDiyController
                    .useLocalImg(activity, scenesId,
                            lockWallpaperFile.getPath(),
                            thumbnailFile.getPath(),
                            true);

            // 激活自定义的这个类型
            ContentValues newScene = new ContentValues();
            newScene.put("scene_get_time", System.currentTimeMillis());
            activity.getApplicationContext().getContentResolver()
                    .update(NewSceneContract.CONTENT_URI, newScene, "scene_id=?",
                            new String[]{String.valueOf(scenesId)});

            Intent i = new Intent("com.brilezo.lock.scence.diy.replace");
            activity.sendBroadcast(i);
            // 发送广播
            i = new Intent("com.brilezo.lock.scence.diy.add");
            activity.sendBroadcast(i);
            activity.onSaved();
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
