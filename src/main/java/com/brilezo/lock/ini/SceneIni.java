package com.brilezo.lock.ini;

import android.content.Context;

import com.brilezo.lock.download2.PropertiesFile;

import java.io.File;

/**
 * A scene's description file (SceneData/scene&lt;id&gt;.ini): its meta keys (sceneId, sceneState,
 * sceneLocked, sceneReady, packageName, startLockTime...) in PropertiesFile's format.
 */
public final class SceneIni extends PropertiesFile {
    private SceneIni(String path) {
        super(path);
    }

    private SceneIni(String assetPath, Context context) {
        super(assetPath, context);
    }

    /** The file at this path; empty (not loaded) when it does not exist. */
    public static SceneIni loadFromFile(String path) {
        return new SceneIni(path);
    }

    public static SceneIni loadFromAssets(String assetPath, Context context) {
        return new SceneIni(assetPath, context);
    }

    /** The file at this path read, or null when there is none. */
    public static SceneIni readFile(String path) {
        return new File(path).exists() ? new SceneIni(path) : null;
    }
}
