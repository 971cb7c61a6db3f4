package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import app.util.RandomSource;
import game.Battle;
import game.GameData;
import game.ParticleEmitter;
import game.PlatformChecks;

public class Fighter11Weapon extends TargetSelector {

    public int[][] chargeLimits;
    private int[][] radiusTable;
    /**
     * Probe points of a 3x3 grid over each particle: centre (4) first, then edge midpoints, then
     * corners. slot % 3 - 1 gives the column and slot / 3 - 1 the row, each -1..1.
     */
    private final static int[] slotOrder = {4, 1, 3, 5, 7, 0, 2, 6, 8};
    /**
     * These are static and reassigned by every constructor, so all instances share the most
     * recently built pair.
     */
    static ParticleEmitter flashEmitter, ringEmitter;
    private ParticleEmitter coreEmitter = new ParticleEmitter(0, 1, 12, 12, 0xEB, 0xFE, 0xFF, 0x00, 0xEB, 0xF3, 0xFF, 0x17, 0x8D, 0xAA, 0xD0, 0x50, 0xC7, 0xD5, 0xEF, 0x64);
    private ParticleEmitter sparkEmitter = new ParticleEmitter(0, 1, 12, 12, 0xEB, 0xFE, 0xFF, 0x00, 0xEB, 0xF3, 0xFF, 0x17, 0x8D, 0xAA, 0xD0, 0x50, 0xC7, 0xD5, 0xEF, 0x64);
    private ParticleEmitter smokeEmitter = new ParticleEmitter(0, 1, 12, 12, 0xEB, 0xFE, 0xFF, 0x00, 0xEB, 0xF3, 0xFF, 0x17, 0x8D, 0xAA, 0xD0, 0x50, 0xC7, 0xD5, 0xEF, 0x64);

    public Fighter11Weapon(Battle bd) {
        super(bd);
        flashEmitter = new ParticleEmitter(0x64, 2, 20, 20, 0xEB, 0xFE, 0xFF, 0x00, 0xEB, 0xF3, 0xFF, 0x17, 0x8D, 0xAA, 0xD0, 0x50, 0xC7, 0xD5, 0xEF, 0x64);
        ringEmitter = new ParticleEmitter(0x64, 2, 20, 20, 0xEB, 0xFE, 0xFF, 0x00, 0xEB, 0xF3, 0xFF, 0x17, 0x8D, 0xAA, 0xD0, 0x50, 0xC7, 0xD5, 0xEF, 0x64);
    }

    private void aimEmitters() {
        threshold = Clock.now();
        int radius = board.isOverdrive() ? radiusTable[board.getPowerLevel()][1] : radiusTable[board.getPowerLevel()][0];
        // Strength is linear up to 100 at gauge 46, then rises to 150 at gauge 100. Gauge 23 gives
        // 50.
        int strength = board.getGauge() >= 46
                ? 100 + (board.getGauge() - 46) * 50 / 54
                : board.getGauge() * 100 / 46;

        coreEmitter.setMode(1);
        coreEmitter.setAltCurve(true);
        coreEmitter.spawnParticles(0x0D, 2, board.getPosX(), board.getPosY() - 900, 3000, 3000, 430, 50, 0, 40, 80, 50, 50, 115, 24, 26, 266, 274, 0, 0, strength,
                (RandomSource.getInstance().nextInt() % 360));

        smokeEmitter.setMode(1);
        smokeEmitter.setAltCurve(true);
        smokeEmitter.spawnParticles(0x0B, 2, board.getPosX(), board.getPosY() - 900, 3000, 3000, 430, 50, 0, 100, 200, 30, 28, 155, 26, 30, 266, 274, 0, 0, strength,
                (RandomSource.getInstance().nextInt() % 360));

        // spark
        sparkEmitter.setMode(1);
        // Only the spark emitter takes the phase-dependent radius as its size factor.
        sparkEmitter.setSizeFactor(radius);
        sparkEmitter.setAltCurve(true);
        sparkEmitter.spawnParticles(0x0E, 2,
                board.getPosX(),
                board.getPosY() - 900 - (RandomSource.getInstance().nextInt() % 30 * 100),
                3000, 3000, 430, 50, 0, 15, 45, 25, 255, 255, 26, 31, 265, 275, 0, 0, strength,
                (RandomSource.getInstance().nextInt() % 360));
    }

    @Override
    public void fire(int angle, Actor[] enemies) {
        GameData.bombActive = true;
        aimEmitters();
    }

    @Override
    public void update(float angle, float dist, Actor[] enemies) {
        // This runs without the 150-unit window, so flash and ring particles spawned on hits keep
        // animating after it closes.
        flashEmitter.updateWithOne(ringEmitter);
        coreEmitter.updateWithTwo(sparkEmitter, smokeEmitter);
        Clock.now();
    }

    @Override
    public void checkHit(Actor target, int effectX, int effectY, int effectZ, int effectW, Actor[] enemies) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        // Scans the shared particle slots. A slot is processed only if one of the three emitters
        // reports it alive with a positive value.
        for (int i = 0; i < 2500; ++i) {
            if ((sparkEmitter.isAlive(i) && sparkEmitter.getParticleValue(i) > 0)
                    || (coreEmitter.isAlive(i) && coreEmitter.getParticleValue(i) > 0)
                    || (smokeEmitter.isAlive(i) && smokeEmitter.getParticleValue(i) > 0)) {
            } else {
                continue;
            }

            // Life fraction in percent: age 30 with lifetime 120 gives 25.
            int percent = 100 * ParticleEmitter.particles[i].age / ParticleEmitter.particles[i].lifetime;
            int scale;
            // Precedence is spark, then smoke, then core. The curve size plus base is scaled by
            // the particle's scale percent.
            if (sparkEmitter.isAlive(i)) {
                scale = ParticleEmitter.particles[i].sizeJitter
                        + sparkEmitter.lerpCurve(sparkEmitter.sizeStart, sparkEmitter.sizeMid, sparkEmitter.sizeEnd, sparkEmitter.sizeBreak, percent);
                scale *= ParticleEmitter.particles[i].scale;
                scale /= 100;
            } else if (smokeEmitter.isAlive(i)) {
                scale = ParticleEmitter.particles[i].sizeJitter
                        + smokeEmitter.lerpCurve(smokeEmitter.sizeStart, smokeEmitter.sizeMid, smokeEmitter.sizeEnd, smokeEmitter.sizeBreak, percent);
                scale *= ParticleEmitter.particles[i].scale;
                scale /= 100;
            } else {
                scale = ParticleEmitter.particles[i].sizeJitter
                        + coreEmitter.lerpCurve(coreEmitter.sizeStart, coreEmitter.sizeMid, coreEmitter.sizeEnd, coreEmitter.sizeBreak, percent);
                scale *= ParticleEmitter.particles[i].scale;
                scale /= 100;
            }

            int mul;
            // Kinds match the spawn calls: core 0x0D, smoke 0x0B, spark 0x0E. Any other kind gets
            // a zero-size box.
            switch (ParticleEmitter.particles[i].glyph) {
                case 0x0D:
                    mul = 10;
                    break;
                case 0x0B:
                    mul = 20;
                    break;
                case 0x0E:
                    mul = 30;
                    break;
                default:
                    mul = 0;
                    break;
            }

            // Half sizes are multiplied by 100 to match the position scale. mul 30 with scale 80
            // gives w = 24, so the half-extent is 1200.
            int w = mul * scale / 100;
            int h = mul * scale / 100;

            // effectX..effectY bound the vertical range and effectZ..effectW the horizontal range.
            // A box wholly outside them is skipped.
            if (ParticleEmitter.particles[i].y - (h / 2 * 100) > effectY) {
                continue;
            }
            if (ParticleEmitter.particles[i].x - (w / 2 * 100) > effectW || ParticleEmitter.particles[i].x + (w / 2 * 100) < effectZ) {
                continue;
            }
            if (ParticleEmitter.particles[i].y + (h / 2 * 100) < effectX) {
                continue;
            }

            int power;
            if (sparkEmitter.isAlive(i)) {
                // Spark power grows with remaining life: at age 0 it is multiplied by 159/100, and
                // near the end by about 1. Core and smoke probe with 0 power.
                power = ParticleEmitter.particles[i].baseSize
                        * ((ParticleEmitter.particles[i].lifetime
                        - ParticleEmitter.particles[i].age) * 59 / ParticleEmitter.particles[i].lifetime + 100) / 100;
            } else if (coreEmitter.isAlive(i)) {
                power = 0;
            } else if (smokeEmitter.isAlive(i)) {
                power = 0;
            } else {
                power = 0;
            }

            for (int k = 0; k < slotOrder.length; ++k) {
                int slot = slotOrder[k];
                int px = ParticleEmitter.particles[i].x + (((slot % 3) - 1) * w / 2 * 100),
                        py = ParticleEmitter.particles[i].y + (((slot / 3) - 1) * h / 2 * 100);

                // A probe hit removes the particle. The break limits it to one hit per update; if
                // the target's health reaches 0, the whole scan ends.
                if (GameData.checkBulletHit(px, py, target, power, 201)) {
                    ParticleEmitter.particles[i].alive = false;

                    if (power > 0) {

                        int scl = ParticleEmitter.particles[i].scale;
                        // Caps the flash size input at 0x7A.
                        if (scl > 0x7A) {
                            scl = 0x7A;
                        }
                        // The ring is spawned only when connected, matching draw, which renders
                        // the ring only in that case.
                        if (PlatformChecks.isConnected()) {
                            flashEmitter.setSpeedCurve(225, 25);
                            flashEmitter.setSizeCurve(75, 5);
                            flashEmitter.spawnParticles(6 + RandomSource.getInstance().nextInt() % 3, 1, px,
                                    py + (h / 2 * 100),
                                    500, 150, 50, 0, 2, 0, 150, 0x0D, 0x00, 0x00, 24, 48, 260, 280, 2, 0, scl, (RandomSource.getInstance().nextInt() % 360));

                            ringEmitter.setSpeedCurve(864, 45);
                            ringEmitter.spawnParticles(0x0C, 1, px,
                                    py + (h / 2 * 100) - (20 * scl / 100 * 100),
                                    432, 81, 0, 137, 3, 39, 48, 40, 127, 0x00, 24
                                    , 45, 260, 280, -6, 0, 100, (RandomSource.getInstance().nextInt() % 360));
                        } else {
                            flashEmitter.setSpeedCurve(225, 25);
                            flashEmitter.setSizeCurve(75, 5);
                            flashEmitter.spawnParticles(6 + RandomSource.getInstance().nextInt() % 3, 1, px,
                                    py + (h / 2 * 100),
                                    500, 150, 50, 0, 2, 0, 150, 0x0D, 0x00, 0x00, 24, 48, 260, 280, 2, 0, scl, (RandomSource.getInstance().nextInt() % 360));
                        }

                    }

                    if (target.health <= 0) {
                        return;
                    }
                    break;
                }
            }
        }
    }

    public void draw(BitmapFontRenderer g, Canvas2[] canvas, boolean front, boolean back) {
        // When connected, the batch is opened only if not ready.
        if (PlatformChecks.isConnected()) {
            if (!PlatformChecks.isReady()) {
                g.beginBatch();
            }

            flashEmitter.renderWithOne(canvas, GameData.particleSheet, ringEmitter, 0);
            if (!PlatformChecks.isReady()) {
                g.endBatch();
            }
        } else {
            g.beginBatch();
            flashEmitter.renderGroup(canvas, GameData.particleSheet, 0);
            g.endBatch();
        }

        // Flash and ring are drawn regardless. Core, spark and smoke are drawn only within the
        // 150-unit window.
        if (Clock.now() - threshold > 150) {
            return;
        }
        g.beginBatch();
        coreEmitter.renderWithTwo(canvas, GameData.particleSheet, sparkEmitter, smokeEmitter, 0);
        g.endBatch();
    }

    public void init() {
        RandomSource.register(chargeLimits = new int[][]{
            { 0, 0}, { 0, 0}, { 0, 0},
            {40, 90}, {50, 100}, {60, 120}, {70, 140}
        });
        // Rows are indexed by phase, with column 1 for enhanced. Rows 0 to 2 are zero.
        RandomSource.register(radiusTable = new int[][]{
            { 0, 0}, { 0, 0}, { 0, 0},
            { 86, 143}, { 89, 165}, { 94, 183}, {102, 196}
        });
    }

    public void reset() {
    }
}
