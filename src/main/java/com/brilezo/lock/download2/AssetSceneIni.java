package com.brilezo.lock.download2;

import android.content.Context;

/**
 * A scene's key=value ini read from the app's assets, such as SceneData/scene179.ini.
 */
public final class AssetSceneIni extends PropertiesFile {

    private AssetSceneIni(String assetPath, Context context) {
        super(assetPath, context);
    }

    /**
     * A missing or unreadable asset gives an empty config, whose every key reads as "".
     */
    public static AssetSceneIni load(String assetPath, Context context) {
        return new AssetSceneIni(assetPath, context);
    }

    public String get(String key) {
        return getString(key);
    }
}
