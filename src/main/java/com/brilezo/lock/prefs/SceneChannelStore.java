package com.brilezo.lock.prefs;

import android.content.Context;

/**
 * The download channel of each scene, by scene code.
 */
public final class SceneChannelStore {
    KeyValueStore store;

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
}
