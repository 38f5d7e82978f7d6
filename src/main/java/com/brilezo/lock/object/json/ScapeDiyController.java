package com.brilezo.lock.object.json;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilezo.lock.bean.SaveScapeElementBean;
import com.telmerex.flocker.common.AppUtils;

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

    /** Makes the image and its list icon the DIY scene's files; commit writes them at once. */
    public static void useLocalImg(Context context, int sceneId, String image, String icon, boolean commit) {
        final SharedPreferences.Editor editor = prefs(context).edit()
                .putString("image_" + sceneId, image).putString("icon_" + sceneId, icon);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Deletes a picture saved in the DIY folder and its thumbnail ("s_" + name); a DIY scene that
     * showed it forgets it.
     */
    public static void deleteScapeDiy(Context context, int sceneId, String name) {
        final File dir = AppUtils.getExternalDir("/DockLock_Full/diy/");
        new File(dir, name).delete();
        new File(dir, "s_" + name).delete();
        checkScapeDiy(context);
    }
}
