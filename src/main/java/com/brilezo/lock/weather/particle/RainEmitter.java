/*
 * Animates raindrops across the emitter's rectangle. spawnDrops builds the drop list from the
 * count, bounds and motion set on the emitter; draw renders and advances every active drop per
 * frame; reset revives drops that have faded out below the area. A drop fades in near the top,
 * falls with constant acceleration along a tilt, wraps horizontally and fades out under the bottom
 * edge. release empties and nulls the list, so draw and reset cannot be called afterwards.
 */
package com.brilezo.lock.weather.particle;

import com.gl.draw.GLSurfaceConfig;
import com.gl.ninepatch.BitmapSprite;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particle effect that emits falling raindrops.
 */
public final class RainEmitter extends ParticleEmitter {
    private ArrayList<RainDrop> drops;

    public RainEmitter(BitmapSprite sprite) {
        super(sprite);
        this.drops = new ArrayList<RainDrop>();
    }

    /**
     * Call after setBounds and setMotion; each call appends count new drops, so calling it twice
     * doubles them.
     */
    public final void spawnDrops() {
        for (int i = 0; i < count; i++) {
            RainDrop drop = new RainDrop(this);
            drop.index = (float) i * 1.0f;
            // Drops sit in evenly spaced columns: count 4 and width 400 place them at originX plus
            // 0, 100, 200 and 300.
            drop.x = originX + ((drop.index * width) / (float) count);
            drop.y = originY + ((float) AppUtils.randomBelow(height - 20));
            drop.scale = 0.5f + ((float) AppUtils.randomBelow(51)) / 100.0f;
            drop.maxAlpha = 0.01f + ((float) AppUtils.randomBelow(50)) / 100.0f;
            drop.scale *= AppConfig.scaleX;
            // speedX sets the starting fall speed and speedY the per-frame acceleration, both
            // scaled by maxAlpha so fainter drops fall slower.
            drop.vy = speedX * drop.maxAlpha;
            drop.ay = speedY * drop.maxAlpha;
            drop.angle = angle;
            float dx = 0.0f;
            drop.ax = 0.0f;
            drop.vx = 0.0f;
            if (drop.angle != dx) {
                double radians = (Math.PI * ((double) drop.angle)) / 180.0d;
                // Scaling by tan(angle) keeps the drop on a straight slanted path: at 45 degrees
                // vx equals vy and ax equals ay.
                drop.ax = (float) (((double) drop.ay) * Math.tan(radians));
                drop.vx = (float) (((double) drop.vy) * Math.tan(radians));
            }
            drop.inactive = false;
            drop.alpha = 0.0f;
            drops.add(drop);
        }
    }

    @Override
    public final void draw(GL10 gl, GLSurfaceConfig surface) {
        // Each drop is drawn first and advanced afterwards, so every frame shows the position
        // computed on the previous frame.
        for (int i = 0; i < drops.size(); i++) {
            RainDrop drop = drops.get(i);
            if (!drop.inactive) {
                if (!drop.inactive) {
                    surface.drawSprite(gl, drop.owner.renderer, drop.x, drop.y, 0, drop.scale, drop.angle, drop.alpha);
                    drop.y += drop.vy;
                    drop.vy += drop.ay;
                    drop.x += drop.vx;
                    drop.vx += drop.ax;
                    if (drop.y < drop.owner.originY + ((float) drop.owner.height) && drop.alpha < drop.maxAlpha) {
                        // Alpha climbs by a fifth of maxAlpha per frame, reaching it after about
                        // five frames.
                        drop.alpha += drop.maxAlpha / 5.0f;
                    }
                    if (drop.x > drop.owner.originX + ((float) drop.owner.width)) {
                        drop.x -= (float) drop.owner.width;
                    } else if (drop.x < drop.owner.originX) {
                        drop.x += (float) drop.owner.width;
                    }
                    if (drop.y > drop.owner.originY + ((float) drop.owner.height)) {
                        // Below the bottom edge alpha shrinks by 30% a frame; with maxAlpha 0.3 it
                        // reaches 0.01 or less after ten frames, and the drop goes inactive.
                        drop.alpha *= 0.7f;
                        if (drop.alpha <= 0.01f) {
                            drop.inactive = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void reset() {
        for (int i = 0; i < drops.size(); i++) {
            RainDrop drop = drops.get(i);
            if (drop.inactive) {
                drop.x = drop.owner.originX + ((drop.index * drop.owner.width) / (float) count);
                // Revived drops restart within a randomInt(20) band under originY, not anywhere in
                // the area as at spawn.
                drop.y = drop.owner.originY + ((float) AppUtils.randomInt(20));
                drop.scale = 0.5f + ((float) AppUtils.randomBelow(51)) / 100.0f;
                drop.maxAlpha = 0.01f + ((float) AppUtils.randomBelow(50)) / 100.0f;
                drop.scale *= AppConfig.scaleX;
                drop.vy = drop.owner.speedX * drop.maxAlpha;
                drop.ay = drop.owner.speedY * drop.maxAlpha;
                drop.angle = drop.owner.angle;
                float dx = 0.0f;
                drop.ax = 0.0f;
                drop.vx = 0.0f;
                if (drop.angle != dx) {
                    double radians = (Math.PI * ((double) drop.angle)) / 180.0d;
                    drop.ax = (float) (((double) drop.ay) * Math.tan(radians));
                    drop.vx = (float) (((double) drop.vy) * Math.tan(radians));
                    // The start is shifted by ten frames of horizontal speed; any wrap back into
                    // the area waits for the next draw.
                    drop.x += drop.vx * 10.0f;
                }
                drop.inactive = false;
                drop.alpha = 0.0f;
            }
        }
    }

    @Override
    public final void release() {
        super.release();
        // After this the list is null, so draw or reset would throw.
        drops.clear();
        drops = null;
    }
}
