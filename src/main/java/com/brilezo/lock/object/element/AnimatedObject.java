package com.brilezo.lock.object.element;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.scene.LoadError;
import com.gl.draw.GLSurfaceConfig;
import com.gl.flash.FlashSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * A scene object (type 9603) that plays the animated sprite its file names, one frame a scene
 * frame. Under tilt it hangs along gravity.
 */
public class AnimatedObject extends LockObject {
    private FlashSprite sprite;

    public AnimatedObject(String name, int layer) {
        super(name, layer);
    }

    @Override
    public void load(GL10 gl) {
        sprite = new FlashSprite(AppConfig.appContext, getResourcePath(), getBinName());
        if (sprite.isLoaded()) {
            width = sprite.getWidth();
            height = sprite.getHeight();
        } else {
            getLoadListener().onLoadFailed(LoadError.filenotfound, this);
        }
    }

    @Override
    public void draw(GL10 gl, GLSurfaceConfig config) {
        sprite.drawAt(gl, config, x, y);
    }

    @Override
    public void update() {
        sprite.advanceFrame();
    }

    /** Turns the sprite so that it points down along gravity (tilt in m/s², as the sensor gives). */
    public final void applyTilt(float tiltX, float tiltY) {
        sprite.setRotation((float) Math.toDegrees(Math.atan2(tiltX, tiltY)));
    }

    @Override
    public void dispose() {
        if (sprite != null) {
            sprite.destroy();
            sprite = null;
        }
    }
}
