package com.brilezo.lock.data;

import com.telmerex.flocker.common.Config;

import java.io.File;

/**
 * The scene description files (SceneData/scene&lt;id&gt;.ini) and the scene folders they describe.
 */
public final class SceneFiles {
    public static String getFileName(long sceneId) {
        return "scene" + sceneId + ".ini";
    }

    /** Drops the description of each scene whose folder (Scene&lt;id&gt;) is gone. */
    public static void sync() {
        File[] files = new File(Config.sceneDataDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.matches("scene\\d+\\.ini")
                    && !new File(Config.sceneDir + name.substring(5, name.length() - 4)).isDirectory()) {
                file.delete();
            }
        }
    }
}
