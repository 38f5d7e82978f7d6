package com.brilezo.lock.control;

import com.brilezo.lock.core.SceneHost;
import com.brilezo.lock.diyscence1.BaseScene;
import com.gl.draw.GLSurfaceConfig;
import com.gl.view.SceneRenderer;
import com.gl.view.TouchTracker;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A scene made of panels (BaseScenes) of which one shows at a time: it hands the shown panel the
 * renderer's frames and touches and switches panels by id. load() adds the panels.
 */
public abstract class SceneController implements SceneHost, SceneRenderer {
    private final HashMap<Byte, BaseScene> panels = new HashMap<Byte, BaseScene>();
    private BaseScene current;
    private byte currentId;

    protected final void addPanel(byte id, BaseScene panel) {
        panels.put(id, panel);
    }

    /** The panel shown until the first switch. */
    protected final void setFirst(byte id) {
        currentId = id;
        current = panels.get(id);
    }

    public final byte getCurrentId() {
        return currentId;
    }

    /** The shown panel pauses and the other one resumes and shows; an unknown id does nothing. */
    @Override
    public synchronized void switchTo(byte id) {
        BaseScene next = panels.get(id);
        if (next == null) {
            return;
        }
        if (current != null) {
            current.onPause();
        }
        current = next;
        currentId = id;
        next.resume();
        next.onShow();
    }

    @Override
    public synchronized void start() {
        if (current != null) {
            current.resume();
            current.onShow();
        }
    }

    @Override
    public synchronized void onTouch(TouchTracker touch) {
        if (current != null) {
            current.onTouchEvent(touch);
        }
    }

    @Override
    public synchronized void draw(GL10 gl, GLSurfaceConfig config) {
        if (current != null) {
            current.draw(gl, config);
        }
    }

    @Override
    public synchronized void update() {
        if (current != null) {
            current.update();
        }
    }

    @Override
    public synchronized void dispose() {
        for (BaseScene panel : panels.values()) {
            panel.release();
        }
        panels.clear();
        current = null;
    }
}
