package com.brilezo.lock.object.control;

import com.brilezo.lock.config.AppConfig;
import com.gl.draw.GLSurfaceConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * A button that a tap turns on or off (it starts on, and shows half faded when off), then runs
 * its action.
 */
public class ToggleObject extends ButtonObject {
    protected boolean on = true;

    public ToggleObject(String name, int layer) {
        super(name, layer);
    }

    @Override
    protected void onTap() {
        on = !on;
        super.onTap();
    }

    @Override
    public void draw(GL10 gl, GLSurfaceConfig config) {
        config.drawSprite(gl, image, x, y, 0, AppConfig.scaleX * scale, 0.0f, pressed ? 0.6f : on ? 1.0f : 0.5f);
    }
}
