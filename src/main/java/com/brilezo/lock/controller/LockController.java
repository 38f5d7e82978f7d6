package com.brilezo.lock.controller;

import com.gl.view.GlRenderer;

/**
 * The scene engine that the lock service keeps in AppConfig.settings.
 */
public class LockController {
    private int sceneId;
    private boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** Stops the engine and lets go of its scene. */
    public void close() {
        running = false;
        sceneId = 0;
    }

    /** Switches the engine to the given scene. */
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Called on the GL thread when the surface is (re)created: the textures of the old GL context
     * are gone, so the renderer reloads its resources on the next frame.
     */
    public void onSurfaceCreated() {
        GlRenderer.requestReload();
    }
}
