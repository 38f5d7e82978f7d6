package com.brilezo.lock.ini;

import android.content.Context;

import com.brilezo.lock.download2.PropertiesFile;

/**
 * A scene folder's res.ini (key resVersion: the version of the scene's files), in
 * PropertiesFile's format.
 */
public final class ResIni extends PropertiesFile {
    private ResIni(String path) {
        super(path);
    }

    private ResIni(String assetPath, Context context) {
        super(assetPath, context);
    }

    public static ResIni loadFromFile(String path) {
        return new ResIni(path);
    }

    public static ResIni loadFromAssets(String assetPath, Context context) {
        return new ResIni(assetPath, context);
    }
}
