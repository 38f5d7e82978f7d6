/*
 * Holds position, fall speed, sway and fade state for one snowflake that a SnowEmitter creates,
 * moves and recycles.
 */
package com.brilezo.lock.weather.particle;

final class SnowFlake {
    float ay;
    float alpha;
    int driftTimer;
    float index;
    boolean inactive;
    final SnowEmitter owner;
    float scale;
    float swayX;
    float vy;
    float x;
    float y;
    float maxAlpha;
    SnowFlake(SnowEmitter owner) {
        this.owner = owner;
        this.inactive = true;
    }
}
