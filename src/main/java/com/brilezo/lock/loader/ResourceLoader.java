package com.brilezo.lock.loader;

import com.telmerex.flocker.common.Config;

import java.io.File;

/**
 * Where scene resources are loaded from: the scene folders and their description files.
 */
public final class ResourceLoader {
    /** Makes the resource folders, so that scenes can be copied and downloaded into them. */
    public static void init() {
        new File(Config.sceneDataDir).mkdirs();
        new File(Config.sceneDir).getParentFile().mkdirs();
    }
}
