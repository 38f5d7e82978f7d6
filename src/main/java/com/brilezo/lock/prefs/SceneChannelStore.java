package com.brilezo.lock.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The download channel of each scene, by scene code.
 */
public final class SceneChannelStore {
    KeyValueStore store;
    private final Map<Integer, Integer> changed = new HashMap<Integer, Integer>();

    public SceneChannelStore(Context context) {
        store = new KeyValueStore(context, "qi@game_scene_channel");
    }

    public void save(int sceneCode, int channel) {
        store.putInt(sceneCode, channel);
    }

    public void release() {
        if (store != null) {
            store.close();
        }
        store = null;
    }

    /** The scene's channel, 0 (the default one) when none is stored. */
    public int getChannel(int sceneCode) {
        return store.getInt(sceneCode, 0);
    }

    /** Changes the scene's channel; save(sceneCode) stores the change. */
    public void setChannel(int sceneCode, int channel) {
        changed.put(sceneCode, channel);
    }

    public void save(int sceneCode) {
        Integer channel = changed.remove(sceneCode);
        if (channel != null) {
            save(sceneCode, channel);
        }
    }
}
