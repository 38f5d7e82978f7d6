/*
 * Animates snowflakes across the emitter's rectangle. spawnFlakes creates count flakes, draw
 * renders and advances the active ones each frame, and reset revives those that have faded out
 * below the area. Instead of a tilt, each flake gets a horizontal swayX added every frame and
 * rerolled when its driftTimer runs out, with the emitter's angle bounding the random sway.
 * release empties and nulls the list, after which draw and reset cannot be called.
 */
package com.brilezo.lock.weather.particle;

import com.gl.draw.GLSurfaceConfig;
import com.gl.ninepatch.BitmapSprite;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class SnowEmitter extends ParticleEmitter {
    private ArrayList<SnowFlake> flakes;

    public SnowEmitter(BitmapSprite renderer) {
        super(renderer);
        this.flakes = new ArrayList<SnowFlake>();
    }

    public final void spawnFlakes() {
        for (int i = 0; i < this.count; i++) {
            SnowFlake flake = new SnowFlake(this);
            flake.index = ((float) i) * 1.0f;
            flake.x = this.originX + ((((float) this.width) * flake.index) / ((float) this.count));
            flake.y = this.originY + ((float) AppUtils.randomBelow(this.height - 20));
            // Scale starts at 0.55 plus randomBelow(71) hundredths, and maxAlpha at 0.1 plus
            // randomBelow(85) hundredths.
            flake.scale = 0.55f + (((float) AppUtils.randomBelow(71)) / 100.0f);
            flake.maxAlpha = 0.1f + (((float) AppUtils.randomBelow(85)) / 100.0f);
            flake.scale *= AppConfig.scaleX;
            // speedX is the starting fall speed and speedY the acceleration, both scaled by
            // maxAlpha, so fainter flakes fall slower.
            flake.vy = this.speedX * flake.maxAlpha;
            flake.ay = this.speedY * flake.maxAlpha;
            // The first timer comes from randomInt(8)+5, and later ones from randomInt(5)+5.
            flake.driftTimer = AppUtils.randomInt(8) + 5;
            // The bound is angle times ten plus one, truncated: angle 2 gives randomInt(21), and
            // that result times scale over ten is the first sway step.
            flake.swayX = (((float) AppUtils.randomInt((int) ((this.angle * 10.0f) + 1.0f))) * flake.scale) / 10.0f;
            flake.inactive = false;
            flake.alpha = 0.0f;
            this.flakes.add(flake);
        }
    }

    @Override
    public final void draw(GL10 gl, GLSurfaceConfig surface) {
        for (int i = 0; i < this.flakes.size(); i++) {
            SnowFlake flake = this.flakes.get(i);
            if (!flake.inactive && !flake.inactive) {
                // Flakes are always drawn with zero rotation.
                surface.drawSprite(gl, flake.owner.renderer, flake.x, flake.y, 0, flake.scale, 0.0f, flake.alpha);
                flake.y += flake.vy;
                flake.vy += flake.ay;
                flake.driftTimer--;
                if (flake.driftTimer <= 0) {
                    flake.driftTimer = AppUtils.randomInt(5) + 5;
                    // Rerolls use a smaller bound and no division by ten: angle 2 gives
                    // randomInt(5) times scale, so the sway can jump once the first timer expires.
                    flake.swayX = ((float) AppUtils.randomInt((int) (1.0f + (flake.owner.angle * 2.0f)))) * flake.scale;
                }
                if (flake.y < flake.owner.originY + ((float) flake.owner.height) && flake.alpha < flake.maxAlpha) {
                    flake.alpha += flake.maxAlpha / 5.0f;
                }
                if (flake.x > flake.owner.originX + ((float) flake.owner.width)) {
                    flake.x -= (float) flake.owner.width;
                } else if (flake.x < flake.owner.originX) {
                    flake.x += (float) flake.owner.width;
                }
                // Sway is added after the wrap check, so a flake can be drawn up to one swayX past
                // the edge before the next frame wraps it.
                flake.x += flake.swayX;
                if (flake.y > flake.owner.originY + ((float) flake.owner.height)) {
                    // Below the bottom edge alpha falls 30% per frame, and once it reaches 0.01 or
                    // less the flake is marked inactive for reset to revive.
                    flake.alpha *= 0.7f;
                    if (flake.alpha <= 0.01f) {
                        flake.inactive = true;
                    }
                }
            }
        }
    }

    @Override
    public final void reset() {
        for (int i = 0; i < this.flakes.size(); i++) {
            SnowFlake flake = this.flakes.get(i);
            if (flake.inactive) {
                flake.x = flake.owner.originX + ((flake.index * flake.owner.width) / ((float) this.count));
                // Revived flakes restart within a randomInt(20) band under originY and get fresh
                // size, opacity, speed, timer and sway.
                flake.y = flake.owner.originY + ((float) AppUtils.randomInt(20));
                flake.scale = 0.55f + (((float) AppUtils.randomBelow(71)) / 100.0f);
                flake.maxAlpha = 0.1f + (((float) AppUtils.randomBelow(85)) / 100.0f);
                flake.scale *= AppConfig.scaleX;
                flake.vy = flake.owner.speedX * flake.maxAlpha;
                flake.ay = flake.owner.speedY * flake.maxAlpha;
                flake.driftTimer = AppUtils.randomInt(8) + 5;
                flake.swayX = (((float) AppUtils.randomInt((int) ((flake.owner.angle * 10.0f) + 1.0f))) * flake.scale) / 10.0f;
                flake.inactive = false;
                flake.alpha = 0.0f;
            }
        }
    }

    @Override
    public final void release() {
        super.release();
        this.flakes.clear();
        // After this the list is null, so draw or reset would throw.
        this.flakes = null;
    }
}
