/*
 * Holds one particle as public mutable fields with no behaviour of its own, so the code that owns
 * the pool sets and reads every field directly.
 */
package game;

/**
 * One slot of the shared particle pool (ParticleEmitter.particles). owner is the emitting
 * emitter's id; positions are world units x100.
 */
public class Particle {
    public boolean alive;
    public int owner, group, layer, lifetime, age, frameOffset, glyph;
    public int x, y, angle, baseSize, scale, baseSpeed, spin, spinStep, sizeJitter, vy, speed;
}
