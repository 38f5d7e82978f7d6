/*
 * Holds the position, motion, scale and fade state of one raindrop that a RainEmitter creates,
 * moves and recycles.
 */
package com.brilezo.lock.weather.particle;

final class RainDrop {
    float ax;
    float ay;
    float alpha;
    float angle;
    float index;
    boolean inactive;
    final RainEmitter owner;
    float scale;
    float vx;
    float vy;
    float x;
    float y;
    float maxAlpha;
    RainDrop(RainEmitter owner) {
        this.owner = owner;
        this.inactive = true;
    }
}
