package com.brilezo.lock.weather.particle;

import com.gl.draw.GLSurfaceConfig;
import com.gl.ninepatch.BitmapSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * A configurable particle emitter that renders a stream of particles
 * (e.g. rain drops, snow flakes) across a rectangular area.
 */
public class ParticleEmitter extends Effect {
    float angle;
    int count;
    int height;
    float originX;
    float originY;
    BitmapSprite renderer;
    float speedX;
    float speedY;
    int width;

    /**
     * A null sprite leaves renderer null. retain here is balanced by release in release().
     */
    public ParticleEmitter(BitmapSprite sprite) {
        if (sprite != null) {
            sprite.retain();
            renderer = sprite;
        }
    }

    /**
     * Sets the velocity and angle for particle movement.
     */
    public final void setMotion(float vx, float vy, float angleDeg) {
        // Subclasses use vx as initial vertical speed and vy as vertical acceleration. angle is a
        // tilt for rain and a sway strength for snow.
        speedX = vx;
        speedY = vy;
        angle = angleDeg;
    }

    /**
     * Defines the emission bounds and particle count.
     */
    public final void setBounds(float top, int areaWidth, int areaHeight, int particleCount) {
        // The area always starts at the left edge. Only the top is configurable.
        originX = 0.0f;
        originY = top;
        width = areaWidth;
        height = areaHeight;
        count = particleCount;
    }

    /**
     * No-op defaults. Subclasses draw and recycle their own particles.
     */
    public void draw(GL10 gl, GLSurfaceConfig surface) {
    }

    public void reset() {
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }
}
