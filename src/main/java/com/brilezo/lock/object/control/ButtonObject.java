package com.brilezo.lock.object.control;

import com.brilezo.lock.config.AppConfig;
import com.gl.draw.GLSurfaceConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * An action object that shows it is held down by fading while pressed.
 */
public class ButtonObject extends ActionObject {

    public ButtonObject(String name, int layer) {
        super(name, layer);
    }

    @Override
    public void draw(GL10 gl, GLSurfaceConfig config) {
        config.drawSprite(gl, image, x, y, 0, AppConfig.scaleX * scale, 0.0f, pressed ? 0.6f : 1.0f);
    }
}
