package com.brilezo.lock.controller;

import com.gl.view.GlRenderer;

/**
 * The scene engine that the lock service keeps in AppConfig.settings.
 */
public class LockController {

    /**
     * Called on the GL thread when the surface is (re)created: the textures of the old GL context
     * are gone, so the renderer reloads its resources on the next frame.
     */
    public void onSurfaceCreated() {
        GlRenderer.requestReload();
    }
}
