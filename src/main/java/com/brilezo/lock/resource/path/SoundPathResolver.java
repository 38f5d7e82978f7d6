package com.brilezo.lock.resource.path;

import android.os.Environment;

import com.telmerex.flocker.common.Config;

import java.io.File;

/**
 * Turns a sound effect's file name into the path SoundEffectPlayer loads: a file in a downloaded
 * scene's folder on external storage, or an asset path.
 */
public final class SoundPathResolver {

    /**
     * The file name in folder dir of the scene whose id is key, for example
     * /sdcard/DockLock_Full/Scene179/SOUND/tap.ogg.
     */
    public static String resolveKeyed(long key, String dir, String name)
            throws ResourceNotFoundException, SdcardException {
        String path = Config.sceneDir + key + "/" + dir + "/" + name;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new SdcardException(path);
        }
        if (!new File(path).isFile()) {
            throw new ResourceNotFoundException(path);
        }
        return path;
    }

    /**
     * A built-in scene's sounds are assets, named by their path in the APK.
     */
    public static String resolve(String name) {
        return name;
    }
}
