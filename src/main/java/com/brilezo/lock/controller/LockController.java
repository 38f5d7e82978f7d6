package com.brilezo.lock.controller;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.diyscence1.DiyScene;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.event.UnlockEvent;
import com.brilezo.lock.scene.Scene;
import com.gl.view.GlRenderer;
import com.gl.view.SceneRenderer;
import com.telmerex.flocker.settings.scene.SceneSettings;

/**
 * The scene engine that the lock service keeps in AppConfig.lockController: it keeps the current scene
 * loaded between lock screens and hands it to the lock screen's renderer.
 */
public class LockController {
    private int sceneId;
    /** A Scene, or for scene 1 the DIY scene. */
    private SceneRenderer scene;
    private GlRenderer renderer;
    private EventListener<? super UnlockEvent> listener;

    /** Takes the user's current scene. */
    public void start() {
        setSceneId(SceneSettings.getCurrentSceneId(AppConfig.appContext));
    }

    /** Another scene replaces the loaded one, which is let go. */
    public void setSceneId(int id) {
        if (id != sceneId) {
            close();
            sceneId = id;
        }
        AppConfig.dockTop = id;
    }

    /** The lock screen's renderer, and who hears of the unlock. */
    public void attach(GlRenderer renderer, EventListener<? super UnlockEvent> listener) {
        this.renderer = renderer;
        this.listener = listener;
    }

    /** Hands the scene to the renderer, which loads it (once) and starts it. */
    public void initialize() {
        if (scene == null) {
            scene = sceneId == 1 ? new DiyScene() : new Scene(sceneId);
        }
        if (scene instanceof Scene) {
            ((Scene) scene).setListener(listener);
        } else {
            ((DiyScene) scene).setListener(listener);
        }
        renderer.setScene(scene);
    }

    /** The scene's sensors stop until it starts again. */
    public void stop() {
        if (scene instanceof Scene) {
            ((Scene) scene).pause();
        }
    }

    /** After an unlock: the scene stops and the closed lock screen's renderer is let go. */
    public void reset() {
        stop();
        renderer = null;
        listener = null;
    }

    /** Lets the scene and its textures go. */
    public void close() {
        if (scene != null) {
            scene.dispose();
            scene = null;
        }
    }

    /**
     * Called on the GL thread when the surface is (re)created: the textures of the old GL context
     * are gone, so the renderer reloads its resources on the next frame.
     */
    public void onSurfaceCreated() {
        GlRenderer.requestReload();
    }
}
