/*
 * Empty abstract base that ParticleEmitter extends; it declares no members.
 */
package com.brilezo.lock.weather.particle;

public abstract class Effect {
}
