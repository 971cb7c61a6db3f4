/*
 * Fires a two-part aim burst, then resolves hits, advances and draws it for 150 clock units
 * afterward. fire picks one or two spawn points and calls showAimEffect. showAimEffect stamps
 * threshold, derives a size scale from gauge or guard, and spawns glyph 11 particles from
 * ghostPanel and glyph 8 particles from gaugePanel. checkHit walks the shared static particle pool
 * and box-tests each live particle of the two panels against the target bounds. It then samples up
 * to nine points through GameData.hitTest and consumes the particle on the first hit. init must
 * run before any fire, because showAimEffect reads powerTableAlt.
 */
package app.effects;

import app.core.Clock;
import app.asset.Canvas2;
import app.battle.Actor;
import app.render.BitmapFontRenderer;
import game.Battle;
import game.GameData;
import game.Particle;
import game.ParticleEmitter;
import game.PlatformChecks;
import game.UnitCard;
import app.util.RandomSource;

public class Fighter3Weapon extends TargetSelector {
    /**
     * Filled by init with one row per phase, 0 to 6. Nothing in this class reads it after it is
     * registered with RandomSource.
     */
    public int[][] chargeLimits;
    /**
     * Phase-indexed power values that showAimEffect reads: column 0 normally, column 1 while
     * shielded. It stays null until init runs.
     */
    private int[][] powerTableAlt;

    // Sample points of a 3x3 grid, centre first, then edges, then corners
    private static final int[] cellOrder = {4, 1, 3, 5, 7, 0, 2, 6, 8};
    /**
     * Spawns the glyph 11 particles. They take part in hit tests but always deal 0 damage.
     */
    private final ParticleEmitter ghostPanel;
    /**
     * Spawns the glyph 8 particles, the only ones whose damage can be non-zero.
     */
    private final ParticleEmitter gaugePanel;

    public Fighter3Weapon(Battle battle) {
        super(battle);
        // The trailing sixteen values equal the default colours that showAimEffect re-applies.
        ghostPanel = new ParticleEmitter(100, 1, 12, 12, 231, 121, 32, 112, 255, 150, 58, 110, 255, 132, 3, 12, 255, 14, 1, 0);
        gaugePanel = new ParticleEmitter(100, 1, 12, 12, 255, 128, 0, 0, 255, 125, 78, 255, 223, 134, 48, 255, 255, 128, 0, 0);
    }

    private void showAimEffect(int x, int y, boolean boss) {
        // Starts the 150-long window that checkHit, draw and update test.
        threshold = Clock.now();
        int scale;
        // Needs init to have run and a phase from 0 to 6; phases 0 to 2 give 0. Column 1 is
        // used while shielded.
        int tableValue = board.isShielded() ? powerTableAlt[board.getPowerLevel()][1] : powerTableAlt[board.getPowerLevel()][0];

        if (boss) {
            int resist = board.getGuard();
            // With boss set, guard replaces gauge in the lower-branch formula; guard 23 gives 23 *
            // 100 / 46 = 50.
            scale = resist * 100 / 46;
        } else if (board.getGauge() >= 46) {
            // Gauge 46 maps to 100 and gauge 100 to 150, joining the lower branch at 46 without a
            // jump; gauge 73 gives 125.
            scale = 100 + (board.getGauge() - 46) * 50 / 54;
        } else {
            // Below 46 the gauge maps linearly to 0..97; gauge 23 gives 50.
            scale = board.getGauge() * 100 / 46;
        }
        ghostPanel.setSpeedCurve(885, 50);
        // Both panels get the same scale and the same spawn point. The start angle is nextInt() %
        // 360, which keeps the sign of the drawn value.
        ghostPanel.spawnParticles(11, 2, x, y, 1500, 0, 0, 0, 0, 90, 36, 25, 0, 0, 24, 26, 266, 274, 0, 0, scale, RandomSource.get().nextInt() % 360);

        if (boss) {
            // Boss shots take their size factor from unit card 6's cost instead of from the phase
            // table.
            gaugePanel.setSizeFactor(UnitCard.costOf(6) * 100 / 14273);
        } else {
            // Outside boss mode the phase table sets the size factor, so phases 0 to 2 pass 0.
            gaugePanel.setSizeFactor(tableValue);
        }

        gaugePanel.setSizeCurve(48, 40);
        gaugePanel.setSpeedCurve(885, 50);
        gaugePanel.spawnParticles(8, 2, x, y, 1500, 525, 0, 0, 0, 24, 240, 30, 0, 0, 29, 31, 266, 274, 0, 0, scale, RandomSource.get().nextInt() % 360);

        // The alternate colours apply only when flags[3] is at least 4 and stageMode is 3.
        if (GameData.flags[3] < 4 || GameData.stageMode != 3) {
            ghostPanel.configure(231, 121, 32, 112, 255, 150, 58, 110, 255, 132, 3, 12, 255, 14, 1, 0);
            gaugePanel.configure(255, 128, 0, 0, 255, 125, 78, 255, 223, 134, 48, 255, 255, 128, 0, 0);
        } else {
            ghostPanel.configure(0, 120, 255, 112, 255, 150, 58, 110, 255, 132, 3, 12, 255, 14, 1, 0);
            gaugePanel.configure(185, 70, 120, 0, 255, 125, 78, 255, 223, 134, 48, 255, 255, 128, 0, 0);
        }
    }

    public void checkHit(Actor attacker, int minY, int maxY, int minX, int maxX, Actor[] enemies) {
        // threshold is shared with draw and update, so a new fire reopens all three windows at
        // once.
        int elapsed = Clock.now() - threshold;

        // Hits are resolved only within 150 of the last showAimEffect.
        if (elapsed <= 150) {
            // Scans all 2500 slots of the static pool that both panels share. A slot counts as
            // this weapon's only when one of the panels reports it alive.
            for (int k = 0; k < 2500; k++) {
                // Skips slots alive in neither emitter or whose value is not positive.
                if ((!gaugePanel.isAlive(k) || gaugePanel.getParticleValue(k) <= 0) && (!ghostPanel.isAlive(k) || ghostPanel.getParticleValue(k) <= 0)) {
                    continue;
                }

                Particle p = ParticleEmitter.particles[k];
                // Progress is a percent of life, so life must be non-zero.
                int progress = p.age * 100 / p.lifetime;
                int currentScale;

                // A slot alive in both emitters uses the gauge size curve.
                if (gaugePanel.isAlive(k)) {
                    currentScale = (ParticleEmitter.particles[k].sizeJitter + gaugePanel.lerpCurve(
                            gaugePanel.sizeStart, gaugePanel.sizeMid, gaugePanel.sizeEnd, gaugePanel.sizeBreak, progress
                    )) * ParticleEmitter.particles[k].scale / 100;
                } else {
                    currentScale = (ParticleEmitter.particles[k].sizeJitter + ghostPanel.lerpCurve(
                            ghostPanel.sizeStart, ghostPanel.sizeMid, ghostPanel.sizeEnd, ghostPanel.sizeBreak, progress
                    )) * ParticleEmitter.particles[k].scale / 100;
                }

                // Hit box size in pixels by particle kind
                int hwPixels = 0;
                int hhPixels = 0;
                // Any glyph other than 11 or 8 keeps a zero box, so its overlap test reduces to
                // whether its centre point lies within the bounds.
                switch (ParticleEmitter.particles[k].glyph) {
                    case 11:
                        hwPixels = 30;
                        hhPixels = 30;
                        break;
                    case 8:
                        hwPixels = 29;
                        hhPixels = 33;
                        break;
                    default:
                        break;
                }

                // The box grows with the particle's current size; kind 11 at scale 150 gives 45
                // px, and the half width 45 / 2 truncates to 22 px.
                int hw = hwPixels * currentScale / 100;
                int hh = hhPixels * currentScale / 100;

                // Positions are in hundredths of a pixel, so half-box pixels are scaled by 100;
                // this is a box overlap test against the target bounds.
                if (ParticleEmitter.particles[k].y - hh / 2 * 100 <= maxY && ParticleEmitter.particles[k].x - hw / 2 * 100 <= maxX
                        && ParticleEmitter.particles[k].x + hw / 2 * 100 >= minX && ParticleEmitter.particles[k].y + hh / 2 * 100 >= minY) {
                    int dmg;

                    if (gaugePanel.isAlive(k)) {
                        // Damage falls from about 1.59 times power at spawn to 1 times at end of
                        // life. Power 50, life 1000, age 250 gives 50 * (100 + 44) / 100 = 72.
                        dmg = ParticleEmitter.particles[k].baseSize * (100 + (ParticleEmitter.particles[k].lifetime - ParticleEmitter.particles[k].age) * 59 / ParticleEmitter.particles[k].lifetime) / 100;
                    } else if (ghostPanel.isAlive(k)) {
                        dmg = 0;
                    } else {
                        dmg = 0;
                    }

                    // Samples go centre first, then edges, then corners. The first point that hits
                    // consumes the particle and ends sampling, even when dmg is 0.
                    for (int n = 0; n < 9; n++) {
                        int v = cellOrder[n];
                        int sampleX = ParticleEmitter.particles[k].x + (v % 3 - 1) * hw / 2 * 100;
                        int sampleY = ParticleEmitter.particles[k].y + (v / 3 - 1) * hh / 2 * 100;

                        // hitTest receives the attacker and the damage; a true result is what
                        // consumes the particle below.
                        if (GameData.hitTest(sampleX, sampleY, attacker, dmg, 1)) {
                            ParticleEmitter.particles[k].alive = false;

                            if (dmg > 0) {
                                // The explosion size follows the particle's scale but is capped at
                                // 122, so a scale 150 particle explodes at 122.
                                int explosionScale = ParticleEmitter.particles[k].scale;
                                if (explosionScale > 122) {
                                    explosionScale = 122;
                                }

                                // Rings and beams exist only when connected; draw draws the same
                                // emitters under the same check.
                                if (PlatformChecks.isConnected()) {
                                    GameData.sparkEmitter.setSpeedCurve(225, 25);
                                    GameData.sparkEmitter.setSizeCurve(75, 5);
                                    // The spark count is nextInt() % 3 + 6, which gives 6 to 8 for
                                    // a non-negative draw. The burst is offset from the sample
                                    // point by half the box height in units.
                                    GameData.sparkEmitter.spawnParticles(RandomSource.get().nextInt() % 3 + 6, 1, sampleX, sampleY + hh / 2 * 100, 500, 150, 50, 0,
                                            2, 0, 150, 13, 0, 0, 24, 48,
                                            260, 280, 2, 0, explosionScale, RandomSource.get().nextInt() % 360);

                                    GameData.ringEmitter.setSpeedCurve(225, 25);
                                    GameData.ringEmitter.spawnParticles(RandomSource.get().nextInt() % 3 + 6, 1, sampleX, sampleY + hh / 2 * 100, 500, 150, 50, 0,
                                            3, 59, 197, 11,
                                            0, 0, 45, 59, 260, 280, 3, 0, explosionScale, RandomSource.get().nextInt() % 360);

                                    GameData.beamEmitter.setSpeedCurve(864, 45);
                                    // The beam starts above the hit by 20 percent of the explosion
                                    // scale in pixels; scale 122 lifts it 24 px, that is 2400
                                    // units.
                                    GameData.beamEmitter.spawnParticles(12, 1, sampleX, (sampleY - explosionScale * 20 / 100 * 100) + hh / 2 * 100, 432, 81, 0, 137,
                                            3, 39, 48, 40,
                                            187, 0, 24, 45, 260, 280, -6, 0, 100, RandomSource.get().nextInt() % 360);
                                } else {
                                    // Without a connection only the spark burst is spawned, which
                                    // matches draw's use of renderGroup on the spark emitter
                                    // alone.
                                    GameData.sparkEmitter.setSpeedCurve(225, 25);
                                    GameData.sparkEmitter.setSizeCurve(75, 5);
                                    GameData.sparkEmitter.spawnParticles(RandomSource.get().nextInt() % 3 + 6, 1, sampleX, sampleY + hh / 2 * 100, 500, 150, 50, 0,
                                            2, 0, 150, 13, 0, 0, 24, 48,
                                            260, 280, 2, 0, explosionScale, RandomSource.get().nextInt() % 360);
                                }
                            }

                            // Once the attacker's health is at or below zero, the remaining
                            // particles are left untested.
                            if (attacker.health <= 0) {
                                // This return ends the whole scan, not just this particle's
                                // sampling.
                                return;
                            }
                            // Leaves the nine-point loop after the first hit, so each particle
                            // hits at most once.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds both tables and registers each with RandomSource. Every call creates new arrays.
     */
    @Override
    public void init() {
        // Rows are indexed by board phase, 0 to 6.
        chargeLimits = new int[][]{{0, 0}, {0, 0}, {0, 0}, {40, 90}, {50, 100}, {60, 120}, {70, 140}};
        RandomSource.setTable(chargeLimits);
        powerTableAlt = new int[][]{{0, 0}, {0, 0}, {0, 0}, {75, 121}, {77, 140}, {81, 154}, {87, 164}};
        RandomSource.setTable(powerTableAlt);
    }

    /**
     * Renders only inside the 150-unit window; showBoss and showHud are not read.
     */
    public void draw(BitmapFontRenderer renderer, Canvas2[] canvases, boolean showBoss, boolean showHud) {
        int elapsed = Clock.now() - threshold;

        if (elapsed <= 150) {
            renderer.beginBatch();
            // The ghost and gauge panels are drawn together in a single batch.
            ghostPanel.renderWithOne(canvases, GameData.viewState, gaugePanel, 0);
            renderer.endBatch();

            if (PlatformChecks.isConnected()) {
                // When connected, a batch wraps the spark, ring and beam draw only while the
                // platform is not ready.
                if (!PlatformChecks.isReady()) {
                    renderer.beginBatch();
                }
                GameData.sparkEmitter.renderWithTwo(canvases, GameData.viewState, GameData.ringEmitter, GameData.beamEmitter, 0);
                if (!PlatformChecks.isReady()) {
                    renderer.endBatch();
                }
            } else {
                renderer.beginBatch();
                GameData.sparkEmitter.renderGroup(canvases, GameData.viewState, 0);
                renderer.endBatch();
            }
        }
    }

    /**
     * Does nothing; the window simply lapses 150 units after the last fire.
     */
    public void reset() {
    }

    /**
     * Fires in normal, non-boss mode.
     */
    public void fire(int speedArg, Actor[] enemies) {
        fire(speedArg, enemies, false);
    }

    @Override
    public void fire(int decayArg, Actor[] enemies, boolean bossMode) {
        // Raises GameData.trajectoryActive; nothing in this class lowers it.
        GameData.trajectoryActive = true;

        if (bossMode) {
            // Boss mode fires from sprites 38 and 39; the second call restarts the window.
            showAimEffect(board.getPods().getX(38), board.getPods().getY(38), true);
            showAimEffect(board.getPods().getX(39), board.getPods().getY(39), true);
        } else {
            // The single normal shot starts 900 units above the board position, which is 9 px at a
            // hundredth of a pixel per unit.
            showAimEffect(board.getPosX(), board.getPosY() - 900, false);
        }
    }

    /**
     * cameraX, cameraY and enemies are not read. The spark, ring and beam emitters are not
     * advanced here.
     */
    public void update(float cameraX, float cameraY, Actor[] enemies) {
        int elapsed = Clock.now() - threshold;

        if (elapsed > 150) {
            return;
        }

        // Advances ghostPanel, with gaugePanel passed in, only while the window is open.
        ghostPanel.updateWithOne(gaugePanel);
    }
}
