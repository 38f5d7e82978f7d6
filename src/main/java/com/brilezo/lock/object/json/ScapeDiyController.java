package com.brilezo.lock.object.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilezo.lock.bean.SaveScapeElementBean;

import java.io.File;

/**
 * The image and icon that each DIY scene (by scene id) currently uses.
 */
public final class ScapeDiyController {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("scape_diy", Context.MODE_PRIVATE);
    }

    /** The DIY scene's files, or null when none is saved. */
    public static SaveScapeElementBean getCurPath(Context context, int sceneId) {
        SharedPreferences p = prefs(context);
        String image = p.getString("image_" + sceneId, null);
        if (image == null) {
            return null;
        }
        return new SaveScapeElementBean(image, p.getString("icon_" + sceneId, null));
    }

    /** Forgets each saved DIY scene whose image is no longer on storage. */
    public static void checkScapeDiy(Context context) {
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor editor = p.edit();
        for (String key : p.getAll().keySet()) {
            if (key.startsWith("image_") && !new File(p.getString(key, "")).exists()) {
                editor.remove(key).remove("icon_" + key.substring("image_".length()));
            }
        }
        editor.commit();
    }
}
