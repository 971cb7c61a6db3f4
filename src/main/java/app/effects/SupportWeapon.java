/*
 * Runs a fixed pool of homing support units kept as int rows, from spawning through flight to
 * death, and draws their trails, sprites and explosions. fire and fireSpecial decide on the
 * board's fire count which slots to fill, and spawnUnit writes the starting row and stamps the
 * spawn times. update then moves each row through state 11 (aiming, which calls findTarget), state
 * 10 (steering, moving and recording the trail) and state 3 (playing a death animation until the
 * slot is freed). checkHit applies an attacker's health as damage to flying units, and draw
 * renders one batch per kind. All of these share units, pathX, pathY, attackSlots and the spawn
 * timestamps, and init must run before any non-preview spawn because spawnUnit reads the hit-point
 * tables that init creates.
 */
package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.core.Clock;
import app.data.PointList;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import game.Battle;
import game.GameData;
import game.ParticleEmitter;
import game.PlatformChecks;
import game.UnitCard;

/**
 * Holds a fixed pool of 84 unit slots, one per entry of basicSlotAngles, stored as int rows rather
 * than objects. Unit columns as used here: 0,1 position; 2 state (0 free, 11 spawned, 10 flying, 3
 * dying); 3 turn rate; 4 speed; 5 target id; 6 kind; 7 heading in degrees; 8 frame (-1 none); 9,10
 * aim offset; 11 trail frame; 12,13 spawn point; 14,15 unrotated position; 16 x-compression angle;
 * 17 tick counter; 18 tier flag; 19,20 stun counter and hit count; 21,22 explosion position; 23
 * hard flag; 24 per-kind value; 25 hit points.
 */
public class SupportWeapon extends TargetSelector {
    /**
     * This table repeats a 7-entry pattern. Each slot's offset tilts its spawn position and, for
     * most kinds, rotates its flight path.
     */
    private static final int[] angleOffsets = {0, 15, -15, 25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15, -15, 25,
            -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15, -15,
            25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5, 0, 15,
            -15, 25, -25, 5, -5, 0, 15, -15, 25, -25, 5, -5};
    /**
     * Each level table has one row per wave count minus 1. The entries are slot indices inside a
     * group of 7 (or 14), and spawning retries the same index in later groups until one is free.
     */
    private static final int[][] burstLevels = {{0},
            {1, 2},
            {0, 3, 4},
            {3, 4, 5, 6},
            {3, 4, 5, 6},
            {3, 4, 5, 6}};
    /**
     * Used by fire for kind 38. The row is the wave count minus 1 and the entries are slot indices
     * inside a group of 7, so wave count 6 spawns five units, at indices 2 to 6.
     */
    private static final int[][] basicLevels = {{0},
            {0},
            {1, 2},
            {0, 3, 4},
            {3, 4, 5, 6},
            {2, 3, 4, 5, 6}};
    /**
     * Used by fire for kind 8. Wave counts 1 to 3 each spawn a single unit at index 0, and only
     * count 4 and above spawn more. Count 6 spawns four units.
     */
    private static final int[][] lightLevels = {{0}, {0}, {0}, {1, 2}, {0, 3, 4}, {3, 4, 5, 6}};
    /**
     * Used for kind 24 with groups of 14, so indices may reach 13. Wave counts 1 and 2 spawn one
     * unit, and count 6 spawns twelve units at indices 2 to 13.
     */
    private static final int[][] bossLevels = {{0},
            {0},
            {6, 7, 8, 9},
            {5, 6, 7, 8, 9, 10},
            {4, 5, 6, 7, 8, 9, 10, 11},
            {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}};
    /**
     * This table has 84 entries in a 7-entry pattern, giving 12 groups of 7 or 6 groups of 14; its
     * length sets the slot count.
     */
    private static final int[] basicSlotAngles = {90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100, 90,
            80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80,
            100, 80, 100, 90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100,
            90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100, 90, 80, 100, 80, 100, 80, 100};
    /**
     * Entry angles for kind 24 outside hard mode, indexed by slot. The pattern repeats every 14
     * entries and runs from 205 to 335.
     */
    private static final int[] altBossAngles = {205, 335, 215, 225, 235, 245, 255, 265, 275, 285, 295, 305, 315, 325,
            205, 335, 215, 225, 235, 245, 255, 265, 275, 285, 295, 305, 315, 325, 205, 335, 215, 225, 235, 245, 255,
            265, 275, 285, 295, 305, 315, 325, 205, 335, 215, 225, 235, 245, 255, 265, 275, 285, 295, 305, 315, 325,
            205, 335, 215, 225, 235, 245, 255, 265, 275, 285, 295, 305, 315, 325, 205, 335, 215, 225, 235, 245, 255,
            265, 275, 285, 295, 305, 315, 325};
    /**
     * These are the five hit sample points of a unit, given as up, down, left, right and centre.
     * checkHit multiplies them by 100, which gives offsets of ±500 around the unit.
     */
    private static final int[][] neighborOffsets = {{0, -5},
            {0, 5},
            {-5, 0},
            {5, 0},
            {0, 0}};
    /**
     * This table has a 14-entry pattern. The four zeros fall on indices 10 to 13 of each group.
     */
    private static final int[] fastEntryAngles = {205, 335, 215, 225, 235, 245, 295, 305, 315, 325, 0, 0, 0, 0, 205,
            335, 215, 225, 235, 245, 295, 305, 315, 325, 0, 0, 0, 0, 205, 335, 215, 225, 235, 245, 295, 305, 315, 325,
            0, 0, 0, 0, 205, 335, 215, 225, 235, 245, 295, 305, 315, 325, 0, 0, 0, 0, 205, 335, 215, 225, 235, 245, 295,
            305, 315, 325, 0, 0, 0, 0, 205, 335, 215, 225, 235, 245, 295, 305, 315, 325, 0, 0, 0, 0};
    /**
     * Used for kind 23 with groups of 14. The rows only use indices 2 to 9, so a unit spawned by
     * fire never lands on the zero entries at 10 to 13 of fastEntryAngles.
     */
    private static final int[][] fastLevels = {{0},
            {0},
            {4, 5, 6, 7},
            {4, 5, 6, 7},
            {3, 4, 5, 6, 7, 8},
            {2, 3, 4, 5, 6, 7, 8, 9}};
    /**
     * This holds the spawn time of the last kind-8 unit. draw runs the kind-8 sprite and particle
     * batch only while this is within 150 ticks.
     */
    private int lastBurstTime;
    /**
     * This holds the spawn time of the last kind-0 unit and gates the kind-0 trail batch in draw.
     */
    private int lastBasicTime;
    /**
     * This holds the spawn time of the last kind-38 unit and gates the kind-38 trail batch.
     */
    private int lastSpecialTime;
    /**
     * This holds the spawn time of the last kind-24 unit and gates the kind-24 trail batch.
     */
    private int lastBossTime;
    /**
     * This holds the spawn time of the last kind-23 unit. It gates the kind-23 trails and also the
     * sprite and shadow batch for every flying unit.
     */
    private int lastFastTime;
    /**
     * This is the slot where fireSpecial starts its wrap-around search for a free slot.
     */
    private int spawnCursor;
    /**
     * The Hard/Easy pairs are hit-point tables indexed by tier, and init fills them. spawnUnit
     * reads the Hard table when board.isOverdrive() is true and the Easy table otherwise.
     */
    private int[] burstHardValues;
    private int[] burstEasyValues;
    private int[] basicHardValues;
    private int[] basicEasyValues;
    private int[] specialHardValues;
    private int[] specialEasyValues;
    private int[] bossHardValues;
    private int[] bossEasyValues;
    private int[] fastHardValues;
    private int[] fastEasyValues;
    /**
     * These two buffers are allocated once and refilled for every trail. outlineBuffer receives
     * the trail points, and both buffers are passed to drawTransformedQuads.
     */
    private final PointList shapeBuffer = new PointList();
    private final PointList outlineBuffer = new PointList();
    /**
     * A start value of -150 makes Clock.now() - lastSpawnTime < 150 false from tick 0 onward.
     * checkHit therefore does nothing until the first spawn.
     */
    private int lastSpawnTime = -150;
    /**
     * One row per slot. The columns are described on the class, and column 2 decides which pass of
     * update and draw handles the row.
     */
    public int[][] units;
    /**
     * This is each slot's trail history. Index 0 holds the newest point, and update shifts the
     * older points back one place each tick.
     */
    private final int[][] pathX;
    private final int[][] pathY;
    /**
     * This is each slot's lock on a target. findTarget writes it, update decays and releases it,
     * and fire and resetPattern clear the lock column.
     */
    public int[][] attackSlots;
    /**
     * The primary emitter is fed by flying kind-8 units in update and drawn in the kind-8 batch.
     */
    private final ParticleEmitter primaryEffect;
    private final ParticleEmitter secondaryEffect;

    /**
     * All per-slot arrays share the slot count: 26 unit columns, a 12-point trail, and 4
     * attack-slot columns.
     */
    public SupportWeapon(Battle parent) {
        // The base class holds board and threshold, which spawnUnit, update and draw use.
        super(parent);
        // The slot count comes from the length of basicSlotAngles, which is 84. Every per-slot
        // array below uses it.
        units = new int[basicSlotAngles.length][26];
        pathX = new int[basicSlotAngles.length][12];
        pathY = new int[basicSlotAngles.length][12];
        attackSlots = new int[basicSlotAngles.length][4];
        for (int k = 0; k < attackSlots.length; k++) {
            // Every slot starts with no lock, because column 1 is the countdown and 0 means
            // released.
            attackSlots[k][1] = 0;
        }
        primaryEffect = new ParticleEmitter(0, 1, 0, 0, 255, 255, 255, 0, 255, 160, 68, 33, 192, 80, 34, 66, 0, 0, 0, 100);
        secondaryEffect = new ParticleEmitter(1, 1, 10, 10, 255, 255, 255, 0, 255, 193, 112, 33, 255, 94, 55, 66, 255, 0, 0, 100);
        // The secondary emitter recycles its particles. It is drawn and fed only when
        // PlatformChecks.isUnlocked().
        secondaryEffect.setRecycle(true);
    }

    @Override
    public Actor findTarget(Actor[] actors, int slot) {
        // In debug mode every unit is aimed at GameData.dummyTarget. No scan runs and no lock is
        // taken.
        if (Clock.enabled) {
            return GameData.dummyTarget;
        }
        // Only kind-0 units may lock a target. While a lock is active, the locked actor or part is
        // returned as soon as the scan reaches it, ahead of any random pick.
        boolean canLock = units[slot][6] == 0;
        // candidates are encoded as actorIndex * 100 + (partIndex + 1), 0 meaning the actor itself
        recentMoves.clear();
        // actors must hold at least 200 entries. partCount must stay under 100 so that a part code
        // cannot reach the next actor's range.
        for (int i = 0; i < 200; i++) {
            if (actors[i] != null) {
                if (actors[i].health > 0) {
                    // The screen y is measured in screen units, while the actor's height is halved
                    // for the comparison.
                    float screenY = Clock.screenY(actors[i].posY);
                    // This skips actors whose screen y is not above minus half their height, and
                    // actors with no hit mask. Type 1234567 counts only while on screen; parts of
                    // that type never count.
                    if (screenY > -actors[i].height / 2 && actors[i].getRoutes() != null) {
                        Actor actor = actors[i];
                        if (actor.phase == 1 && (actor.layer != 1234567
                                || GameData.isOnScreen(actor.posX, actor.posY, actor.range, actor.height))) {
                            // For example, actor 7 itself is encoded as 700.
                            recentMoves.add(i * 100);
                            if (canLock && attackSlots[slot][1] != 0 && attackSlots[slot][0] == actor.serial) {
                                return actor;
                            }
                        }
                    }
                }
                // Parts are scanned even when their parent is dead or failed the checks above.
                // Only each part's own health and checks decide.
                if (actors[i].minions != null) {
                    for (int j = 0; j < actors[i].childCount; j++) {
                        Actor part = actors[i].minions[j];
                        if (part != null && part.health > 0) {
                            float screenY = Clock.screenY(part.posY);
                            if (screenY > -part.height / 2 && part.getRoutes() != null
                                    && part.phase == 1 && part.layer != 1234567) {
                                // For example, part index 2 of actor 7 is encoded as 703.
                                recentMoves.add(i * 100 + (j + 1));
                                if (canLock && attackSlots[slot][1] != 0 && attackSlots[slot][0] == part.serial) {
                                    return part;
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no candidate at all, the unit gets no target and keeps its current heading.
        if (recentMoves.size() == 0) {
            return null;
        }
        // This picks a candidate by the remainder of a random number. With 5 candidates and a draw
        // of 13, the pick is entry 3.
        int pick = RandomSource.instance().nextInt() % recentMoves.size();
        int code = recentMoves.get(pick);
        // Decoding 703 gives actor 7 and part index 3, which means minions[2].
        int partIndex = code % 100;
        if (partIndex == 0) {
            // A new lock is taken only when the slot holds none. It stores the picked id,
            // countdown 100, 1800 in column 2, and the release-on-hit flag.
            if (canLock && attackSlots[slot][1] == 0) {
                attackSlots[slot][0] = actors[code / 100].serial;
                attackSlots[slot][1] = 100;
                attackSlots[slot][2] = 1800;
                attackSlots[slot][3] = 1;
            }
            // Even when no lock is taken, the random pick is still returned as the target.
            return actors[code / 100];
        }
        if (canLock && attackSlots[slot][1] == 0) {
            attackSlots[slot][0] = actors[code / 100].minions[partIndex - 1].serial;
            attackSlots[slot][1] = 100;
            attackSlots[slot][2] = 1800;
            attackSlots[slot][3] = 1;
        }
        return actors[code / 100].minions[partIndex - 1];
    }

    /**
     * This applies one attacker to flying units (state 10). It does nothing unless a unit was
     * spawned within the last 150 ticks.
     */
    public void checkHit(Actor attacker, int areaMinY, int areaMaxY, int areaMinX, int areaMaxX, Actor[] targets) {
        // This uses the window set by spawnUnit through threshold. When no unit has spawned for
        // more than 150 ticks, no hits are applied.
        if (Clock.now() - this.threshold <= 150) {
            if (Clock.now() - this.lastSpawnTime < 150) {
                for (int k = 0; k < units.length; k++) {
                    int[] unit = units[k];
                    // Only flying units can be hit. Units in the aiming state 11 and dying units
                    // in state 3 are passed over.
                    if (unit[2] == 10) {
                        int ux = unit[0];
                        int uy = unit[1];
                        // The box test uses the outermost sample offsets (±500) as a quick reject
                        // before the five per-point hit tests. Kind 24 is skipped while its stun
                        // counter is above 0.
                        if ((unit[6] != 24 || unit[19] <= 0)
                                && uy + neighborOffsets[0][1] * 100 <= areaMaxY
                                && ux + neighborOffsets[2][0] * 100 <= areaMaxX
                                && ux + neighborOffsets[3][0] * 100 >= areaMinX
                                && uy + neighborOffsets[1][1] * 100 >= areaMinY) {
                            // Each unit takes at most one hit per call, because the loop breaks at
                            // the first sample point that hits.
                            for (int off = 0; off < neighborOffsets.length; off++) {
                                // The damage equals the attacker's current health. One hit can
                                // therefore remove as many hit points as the attacker has health.
                                int damage = attacker.health;
                                int sx = ux + neighborOffsets[off][0] * 100;
                                int sy = uy + neighborOffsets[off][1] * 100;

                                int[] target = units[k];
                                // The hit test receives the sample point, the attacker, the unit's
                                // hit points from column 25 and its per-kind value from column 24.
                                if (GameData.hitsTarget(sx, sy, attacker, target[25], target[24])) {
                                    target = units[k];
                                    // Kind 24 never loses hit points from damage. Its first hit
                                    // halves column 25, its second only stuns, and its third
                                    // zeroes column 25. Every hit starts a 15-tick stun, records
                                    // the explosion position, and restarts the explosion at frame
                                    // 0.
                                    if (target[6] == 24) {
                                        if (target[20] == 0) {
                                            target[25] /= 2;
                                        } else if (target[20] == 2) {
                                            target[25] = 0;
                                        }
                                        target[19] = 15;
                                        target[20]++;
                                        target[21] = target[0];
                                        target[22] = target[1];
                                        target[8] = 0;
                                    } else if ((target[25] -= damage) <= 0 || target[6] == 23) {
                                        // State 3 makes update play the death animation and free
                                        // the slot when the animation ends. Frame 0 starts the
                                        // death sprite from its beginning.
                                        target[2] = 3;
                                        if (target[6] == 38) {
                                            // Kind 38 starts its death animation at a random frame
                                            // within the first half of special3's frames. For
                                            // example, 20 frames gives a remainder below 10.
                                            target[8] = RandomSource.instance().nextInt() % (GameData.special3.getOriginX() / 2);
                                        } else {
                                            target[8] = 0;
                                        }
                                    }
                                    // Once the attacker has no health left, no further units are
                                    // checked.
                                    if (attacker.health <= 0) {
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void init() {
        // These tables are indexed by tier, so tier must be 0 to 6. Tiers 0 to 2 give zero hit
        // points. Each array is registered right after it is created.
        basicHardValues = new int[]{0, 0, 0, 1134, 1404, 1755, 2103};
        RandomSource.register(basicHardValues);
        basicEasyValues = new int[]{0, 0, 0, 1420, 1468, 1547, 1982};
        RandomSource.register(basicEasyValues);
        burstHardValues = new int[]{0, 0, 0, 1349, 1687, 2106, 2524};
        RandomSource.register(burstHardValues);
        burstEasyValues = new int[]{0, 0, 0, 4177, 3199, 2593, 2463};
        RandomSource.register(burstEasyValues);
        fastHardValues = new int[]{0, 0, 0, 1271, 1265, 1183, 945};
        RandomSource.register(fastHardValues);
        fastEasyValues = new int[]{0, 0, 0, 1418, 2046, 1647, 1555};
        RandomSource.register(fastEasyValues);
        bossHardValues = new int[]{0, 0, 0, 4066, 3956, 3511, 2525};
        RandomSource.register(bossHardValues);
        bossEasyValues = new int[]{0, 0, 0, 2722, 2490, 2224, 1654};
        RandomSource.register(bossEasyValues);
        specialHardValues = new int[]{0, 0, 0, 2321, 2879, 3594, 4307};
        RandomSource.register(specialHardValues);
        specialEasyValues = new int[]{0, 0, 0, 4204, 3689, 3168, 3020};
        RandomSource.register(specialEasyValues);
    }

    /**
     * A pass with renderLayer true draws only the kind-23 shadows; a pass with it false draws
     * everything else. Each kind's batch runs only if that kind spawned within the last 150 ticks.
     */
    public void draw(BitmapFontRenderer fr, Canvas2[] canvases, boolean renderLayer, boolean pelletHand) {
        // Nothing is drawn unless some unit spawned within the last 150 ticks.
        if (Clock.now() - this.threshold <= 150) {
            if (Clock.now() - this.lastBasicTime < 150 && !renderLayer) {
                fr.beginBatch();

                for (int k = 0; k < units.length; k++) {
                    // Any nonzero state draws a trail, so trails also show while a unit is aiming
                    // and while it is dying.
                    if (units[k][2] != 0 && units[k][6] == 0) {
                        // The 13 trail points are the current position followed by the 12 history
                        // points. Alpha is 60 only for tier 6, otherwise 50.
                        outlineBuffer.resize(13);
                        outlineBuffer.points[0][0] = (int) Clock.screenX(units[k][0]);
                        outlineBuffer.points[0][1] = (int) Clock.screenY(units[k][1]);

                        for (int pi = 0; pi < pathX[pi].length; pi++) {
                            outlineBuffer.points[pi + 1][0] = (int) Clock.screenX(pathX[k][pi]);
                            outlineBuffer.points[pi + 1][1] = (int) Clock.screenY(pathY[k][pi]);
                        }

                        // The alpha is chosen from column 18, which is 0 only for tier 6.
                        fr.drawTransformedQuads(canvases,
                                GameData.trailSheet.layers[0],
                                units[k][18] == 0 ? 60 : 50,
                                outlineBuffer,
                                shapeBuffer, 1, 1);
                    }
                }
                fr.endBatch();
            }

            if (Clock.now() - this.lastSpecialTime < 150 && !renderLayer) {
                fr.beginBatch();

                for (int k = 0; k < units.length; k++) {
                    // Kind 38 takes its trail layer from column 11. update sets that column at
                    // spawn and cycles it on stage 12. The alpha is fixed at 100.
                    if (units[k][2] != 0 && units[k][6] == 38) {
                        outlineBuffer.resize(13);

                        outlineBuffer.points[0][0] = (int) Clock.screenX(units[k][0]);
                        outlineBuffer.points[0][1] = (int) Clock.screenY(units[k][1]);

                        for (int pi = 0; pi < pathX[pi].length; pi++) {
                            outlineBuffer.points[pi + 1][0] = (int) Clock.screenX(pathX[k][pi]);
                            outlineBuffer.points[pi + 1][1] = (int) Clock.screenY(pathY[k][pi]);
                        }

                        fr.drawTransformedQuads(canvases,
                                GameData.specialTrailSheet.layers[units[k][11]],
                                100,
                                outlineBuffer,
                                shapeBuffer, 1, 1);
                    }
                }

                fr.endBatch();
            }

            if (Clock.now() - this.lastBossTime < 150 && !renderLayer) {
                fr.beginBatch();

                for (int k = 0; k < units.length; k++) {
                    // Kind 24 draws its trail from layer 74 of effectSheet, with the same
                    // tier-based alpha as kind 0.
                    if (units[k][2] != 0 && units[k][6] == 24) {
                        outlineBuffer.resize(13);
                        outlineBuffer.points[0][0] = (int) Clock.screenX(units[k][0]);
                        outlineBuffer.points[0][1] = (int) Clock.screenY(units[k][1]);

                        for (int pi = 0; pi < pathX[pi].length; pi++) {
                            outlineBuffer.points[pi + 1][0] = (int) Clock.screenX(pathX[k][pi]);
                            outlineBuffer.points[pi + 1][1] = (int) Clock.screenY(pathY[k][pi]);
                        }

                        fr.drawTransformedQuads(canvases,
                                GameData.effectSheet.layers[74],
                                units[k][18] == 0 ? 60 : 50,
                                outlineBuffer,
                                shapeBuffer, 1, 1);
                    }
                }

                fr.endBatch();
            }

            // Unlike the other batches, this block runs on both passes. The renderLayer pass skips
            // the trails and draws only shadows in the loop below.
            if (Clock.now() - this.lastFastTime < 150) {
                if (!renderLayer) {
                    fr.beginBatch();

                    for (int k = 0; k < units.length; k++) {
                        if (units[k][2] != 0 && units[k][6] == 23) {
                            // Kind 23 uses a shorter trail of 8 points: the current position plus
                            // the first 7 history points.
                            outlineBuffer.resize(8);
                            outlineBuffer.points[0][0] = (int) Clock.screenX(units[k][0]);
                            outlineBuffer.points[0][1] = (int) Clock.screenY(units[k][1]);

                            for (int pi = 0; pi < pathX[pi].length - 5; pi++) {
                                outlineBuffer.points[pi + 1][0] = (int) Clock.screenX(pathX[k][pi]);
                                outlineBuffer.points[pi + 1][1] = (int) Clock.screenY(pathY[k][pi]);
                            }

                            fr.drawTransformedQuads(canvases,
                                    UnitSprites.sheet.layers[6],
                                    units[k][18] == 0 ? 60 : 50,
                                    outlineBuffer,
                                    shapeBuffer, 1, 1);
                        }
                    }

                    fr.endBatch();
                }
                // Inside the kind-23 window, every flying unit of any kind gets this sprite, and
                // on the renderLayer pass it also gets a shadow.
                fr.beginBatch();

                float scale = GameData.zoom;
                float scaleRatio = scale / 100.0F;
                // The shadow distance grows as the scale shrinks and is capped below scale 37.5.
                // At scale 100 it is 1.67, shifting the shadow by (-33, +33). At scale 50 it is
                // about 2.36, and from 37.5 down it stays at about 2.72.
                float shadowOffset = (float) Math.sqrt(scale < 37.5 ? 2.6666666666666665 : 1.0F / scaleRatio) * 1.6666666F;

                for (int k = 0; k < units.length; k++) {
                    if (units[k][2] == 10) {
                        int angle;
                        // On the first tick the stored heading is used. After that, the angle runs
                        // from the newest trail point to the current position.
                        if (units[k][17] == 0) {
                            // update resets column 17 to 0 when a unit starts flying, so the first
                            // drawn frame has no movement to measure and the heading is used
                            // instead.
                            angle = units[k][7];
                        } else {
                            int spawnX = pathX[k][0];
                            int spawnY = pathY[k][0];
                            // The angle is measured from the newest trail point, which is the
                            // position before the last move, to the current position. This gives
                            // the actual direction of travel.
                            angle = (int) (RandomSource.instance().angleTo(spawnX, spawnY, units[k][0], units[k][1]));
                        }

                        // 770 / 771: source-alpha blending
                        if (renderLayer) {
                            // The shadow sits down and to the left by 20 times shadowOffset. At
                            // zoom 100 that is about 33 each way, and the shadow alpha is 120 with
                            // size 60.
                            float x = Clock.screenX(units[k][0]) + -20.0F * shadowOffset;
                            float y = Clock.screenY(units[k][1]) + 20.0F * shadowOffset;
                            // The rotation argument is zero at a heading of 270.
                            fr.drawGlyphScaled(canvases, UnitSprites.sheet, x, y, 5, 0, 0, 0, (int) (120.0F * scaleRatio), 770, 771, (angle - 270) * 10, 60.0F * scaleRatio);
                        } else {
                            float x = Clock.screenX(units[k][0]);
                            float y = Clock.screenY(units[k][1]);
                            // The rotation argument is the heading difference times 10. A heading
                            // of 300 gives 300, and a heading of 90 gives -1800.
                            fr.drawGlyphScaled(canvases, UnitSprites.sheet, x, y, 5, 255, 255, 255, 255, 770, 771, (angle - 270) * 10, 100.0F);
                        }
                    }
                }

                fr.endBatch();
            }

            if (Clock.now() - this.lastBurstTime < 150 && !renderLayer) {
                fr.beginBatch();

                for (int k = 0; k < units.length; k++) {
                    // Kind-8 units are drawn with frame 0 in every nonzero state. On top of this,
                    // dying kind-8 units get their death sprite in the last batch.
                    if (units[k][2] != 0 && units[k][6] == 8) {
                        fr.drawGlyphScaled(canvases,
                                GameData.burstSprite,
                                Clock.screenX(units[k][0]),
                                Clock.screenY(units[k][1]),
                                0,
                                255,
                                255,
                                255,
                                255,
                                1,
                                1,
                                0,
                                100);
                    }
                }

                fr.endBatch();

                fr.beginBatch();

                // The particles are drawn in the kind-8 window because only flying kind-8 units
                // emit them in update.
                primaryEffect.render(canvases,
                        GameData.particleSheet);

                if (PlatformChecks.isUnlocked()) {
                    secondaryEffect.render(canvases,
                            GameData.particleSheet);
                }

                fr.endBatch();
            }

            // This is the explosion and death pass. No branch here handles a dying kind-24 unit,
            // because checkHit never puts kind 24 into state 3.
            if (!renderLayer) {
                fr.beginBatch();

                for (int k = 0; k < units.length; k++) {
                    if (units[k][2] != 0) {
                        if (units[k][6] == 24) {
                            // The kind-24 explosion is drawn at the recorded hit position, not at
                            // the unit, while its frame is not -1.
                            if (units[k][8] != -1) {
                                fr.drawGlyphScaled(canvases,
                                        GameData.explosionSheet,
                                        Clock.screenX(units[k][21]),
                                        Clock.screenY(units[k][22]),
                                        units[k][8],
                                        255,
                                        255,
                                        255,
                                        255,
                                        1,
                                        1,
                                        0,
                                        70);
                            }
                        }

                        // State 3 plays each kind's death sprite. Column 18 picks sprite scale 100
                        // for tier 6 and 65 otherwise.
                        if (units[k][2] == 3) {
                            if (units[k][6] == 0) {
                                fr.drawGlyphScaled(canvases,
                                        GameData.enemySprites[0],
                                        Clock.screenX(units[k][0]),
                                        Clock.screenY(units[k][1]),
                                        units[k][8],
                                        255,
                                        255,
                                        255,
                                        255,
                                        1,
                                        1,
                                        0,
                                        (float) (units[k][18] == 0 ? 100 : 65));
                            } else if (units[k][6] == 38) {
                                fr.drawGlyphScaled(canvases,
                                        GameData.special3,
                                        Clock.screenX(units[k][0]),
                                        Clock.screenY(units[k][1]),
                                        units[k][8],
                                        255,
                                        255,
                                        255,
                                        255,
                                        1,
                                        1,
                                        0,
                                        70);
                            } else if (units[k][6] == 23) {
                                // Kind 23 dies with the explosion sheet, tinted by the colour
                                // values 45, 145 and 255.
                                fr.drawGlyphScaled(canvases,
                                        GameData.explosionSheet,
                                        Clock.screenX(units[k][0]),
                                        Clock.screenY(units[k][1]),
                                        units[k][8],
                                        45,
                                        145,
                                        255,
                                        255,
                                        1,
                                        1,
                                        0,
                                        100);
                            } else if (units[k][6] == 8) {
                                // Kind 8 dies with shotSprites[1]. Its scale follows the tier like
                                // kind 0.
                                fr.drawGlyphScaled(canvases,
                                        GameData.shotSprites[1],
                                        Clock.screenX(units[k][0]),
                                        Clock.screenY(units[k][1]),
                                        units[k][8],
                                        255,
                                        255,
                                        255,
                                        255,
                                        1,
                                        1,
                                        0,
                                        (float) (units[k][18] == 0 ? 100 : 65));
                            }
                        }
                    }
                }

                fr.endBatch();
            }
        }
    }

    /**
     * This releases every lock but keeps the stored ids.
     */
    public void resetPattern() {
        for (int k = 0; k < attackSlots.length; k++) {
            attackSlots[k][1] = 0;
        }
    }

    public void reset() {
        // Only the state is cleared. The other columns, the trails and the locks stay until
        // spawnUnit rewrites that slot. threshold and lastSpawnTime are not touched.
        for (int k = 0; k < units.length; k++) {
            units[k][2] = 0;
        }
        // Spawn times of -1000 keep every per-kind draw pass off until that kind spawns again.
        lastBurstTime = -1000;
        lastBasicTime = -1000;
        lastSpecialTime = -1000;
        lastBossTime = -1000;
        lastFastTime = -1000;
    }

    /**
     * This claims a slot and sets up a unit of the given kind. It returns false and changes
     * nothing when the slot is occupied. tier must be 0 to 6.
     */
    public boolean spawnUnit(int slot, int kind, int tier, int aimAngle, boolean preview) {
        int k = slot;
        // A unit in any state, including one that is still dying, blocks its slot until update
        // sets column 2 back to 0.
        if (units[k][2] != 0) {
            return false;
        }

        // The default entry angle comes from the slot, which gives 90, 80 or 100 in a 7-step
        // pattern. Several kinds overwrite it below.
        int entryAngle = basicSlotAngles[k];
        units[k][6] = kind;
        // Column 24 is cleared first because only kinds 8, 38 and 23 set it. Kinds 0 and 24
        // therefore pass 0 to the hit test.
        units[k][24] = 0;

        if (kind == 8) {
            lastBurstTime = Clock.now();
            // Kind 8 moves 1500 per tick, turns up to 16 degrees and has no x compression.
            units[k][4] = 1500;
            units[k][16] = 0;
            units[k][3] = 16;
            units[k][24] = 1;
            // The played sound depends on whether hard mode is on.
            GameData.soundEffects.play(board.isOverdrive() ? 80 : 50);

            if (preview) {
                // Preview units take hit points from a card cost. For example, a cost of 264 gives
                // 264 × 100 / 132 = 200.
                units[k][25] = UnitCard.costOf(9) * 100 / 132;
            } else {
                if (board.isOverdrive()) {
                    units[k][25] = burstHardValues[tier];
                } else {
                    units[k][25] = burstEasyValues[tier];
                }
            }
        } else if (kind == 0) {
            lastBasicTime = Clock.now();
            // Kind 0 is the fastest kind at 3600 per tick. Its compression angle of 75 starts by
            // hiding most of its sideways travel.
            units[k][4] = 3600;
            units[k][16] = 75;
            units[k][3] = 16;

            if (preview) {
                // For example, a cost of 266 gives 266 × 100 / 133 = 200 hit points.
                units[k][25] = UnitCard.costOf(4) * 100 / 133;
            } else if (board.isOverdrive()) {
                units[k][25] = basicHardValues[tier];
            } else {
                units[k][25] = basicEasyValues[tier];
            }
        } else if (kind == 38) {
            // Kind 38 takes a random entry angle from the remainder of a random number mod 360, in
            // place of the slot's angle.
            entryAngle = RandomSource.instance().nextInt() % 360;
            lastSpecialTime = Clock.now();
            units[k][4] = 3600;
            units[k][16] = 50;
            units[k][3] = 16;
            // This picks a random trail layer within the layer count of the special trail sheet.
            units[k][11] = RandomSource.instance().nextInt() % (GameData.specialTrailSheet.getOriginX());
            units[k][24] = 103;

            if (preview) {
                units[k][25] = UnitCard.costOf(4) * 100 / 133;
            } else if (board.isOverdrive()) {
                units[k][25] = specialHardValues[tier];
            } else {
                units[k][25] = specialEasyValues[tier];
            }
        } else if (kind == 24) {
            // Kinds 38, 24 in hard mode and 23 in hard mode ignore the slot's entry angle. Kind 23
            // then uses aimAngle.
            entryAngle = board.isOverdrive() ? RandomSource.instance().nextInt() % 360 : altBossAngles[k];
            lastBossTime = Clock.now();
            // Kind 24 moves 2500 per tick and turns at most 7 degrees, so it steers most slowly
            // apart from kind 23.
            units[k][4] = 2500;
            units[k][16] = 0;
            units[k][3] = 7;

            if (preview) {
                units[k][25] = UnitCard.costOf(23) * 100 / 180;
            } else {
                if (board.isOverdrive()) {
                    units[k][25] = bossHardValues[tier];
                } else {
                    units[k][25] = bossEasyValues[tier];
                }
            }
            // The stun and hit counters start at 0, so the three-hit sequence in checkHit begins
            // again for each new unit.
            units[k][19] = 0;
            units[k][20] = 0;
        } else if (kind == 23) {
            entryAngle = board.isOverdrive() ? aimAngle : fastEntryAngles[k];
            lastFastTime = Clock.now();
            // Kind 23 is the slowest kind, moving 1400 per tick with a turn rate of 5.
            units[k][4] = 1400;
            units[k][16] = 0;
            units[k][3] = 5;
            units[k][24] = 10;

            if (preview) {
                // For example, a cost of 480 gives 480 × 100 / 240 = 200 hit points.
                units[k][25] = UnitCard.costOf(17) * 100 / 240;
            } else {
                if (board.isOverdrive()) {
                    units[k][25] = fastHardValues[tier];
                } else {
                    units[k][25] = fastEasyValues[tier];
                }
            }
        }
        // Setting threshold turns on update, damage and draw for the next 150 ticks.
        this.threshold = Clock.now();

        if (preview) {
            int queueRow;
            if (kind == 0) {
                // Each preview kind starts from its own base row. Kind 38 and any other kind share
                // row 34 with kind 0.
                queueRow = 34;
            } else if (kind == 8) {
                queueRow = 44;
            } else if (kind == 23) {
                queueRow = 60;
            } else if (kind == 24) {
                queueRow = 72;
            } else {
                queueRow = 34;
            }
            // Preview slots alternate between two neighbouring path rows by slot parity.
            int row = queueRow + k % 2;
            // In preview mode the spawn origin is a pod position on the board. Otherwise it is the
            // board's own position.
            double queueBotX = board.getPods().getX(row);
            double entryRadians = entryAngle * Math.PI / 180.0;
            // The start point sits 1500 out along the entry angle, scaled by the slot offset, from
            // the origin with 700 added to y. Entry 80 with offset 15 gives about x + 251 and y +
            // 700 + 382. An offset of 0 puts the unit exactly at (x, y + 700).
            units[k][0] = (int) (queueBotX + Math.cos(entryRadians) * 1500.0 * Math.cos(RandomSource.normalizeAngle(angleOffsets[k]) * Math.PI / 180.0));
            units[k][1] = (int) (board.getPods().getY(row) + 700
                    + Math.sin(entryRadians) * 1500.0 * Math.sin(RandomSource.normalizeAngle(angleOffsets[k]) * Math.PI / 180.0));
        } else {
            double queueBotX = board.getPosX();
            double entryRadians = entryAngle * Math.PI / 180.0;
            units[k][0] = (int) (queueBotX + Math.cos(entryRadians) * 1500.0 * Math.cos(RandomSource.normalizeAngle(angleOffsets[k]) * Math.PI / 180.0));
            units[k][1] = (int) (board.getPosY() + 700
                    + Math.sin(entryRadians) * 1500.0 * Math.sin(RandomSource.normalizeAngle(angleOffsets[k]) * Math.PI / 180.0));
        }
        // State 11 is the aiming phase. Targets are picked during it, and it changes to flying at
        // tick 7.
        units[k][2] = 11;
        // checkHit looks at this stamp, and units only become hittable once a spawn has happened
        // in the last 150 ticks.
        this.lastSpawnTime = Clock.now();
        // The spawn point (columns 12 and 13) and the unrotated position (columns 14 and 15) both
        // start at the spawn position. update measures compression and rotation from the spawn
        // point.
        units[k][12] = units[k][0];
        units[k][13] = units[k][1];
        units[k][14] = units[k][12];

        units[k][15] = units[k][13];
        // A target of -1 means none yet. update picks a target while the unit is in state 11.
        units[k][5] = -1;
        // The starting heading is the entry angle. For example, kind 0 in slot 1 starts at 80.
        units[k][7] = entryAngle;
        units[k][17] = 0;
        // Frame -1 hides the kind-24 explosion until the first hit sets the frame to 0.
        units[k][8] = -1;

        // Column 23 records whether hard mode was on when the unit spawned.
        units[k][23] = board.isOverdrive() ? 1 : 0;
        // Column 18 is 0 only for tier 6. It selects the brighter trail and the larger death
        // sprite.
        units[k][18] = tier == 6 ? 0 : 1;

        // The trail is filled with the start point so it begins collapsed instead of streaking
        // from old positions.
        for (int i = 0; i < pathX[k].length; i++) {
            pathX[k][i] = units[k][0];
            pathY[k][i] = units[k][1];
        }

        return true;
    }

    public void fireNormal(int momentum, Actor[] actors) {
        // This runs the timed non-preview spawns of fire.
        fire(momentum, actors, false);
    }

    /**
     * In preview mode only the current stage's demo spawns run. Otherwise each kind with a nonzero
     * wave count spawns on its own frame period.
     */
    public void fire(int momentum, Actor[] actors, boolean preview) {
        if (preview) {
            // Each stage index has its own demo. Slot index 4 shows two kind-0 units at tier 5
            // every 45 fire counts.
            if (board.getSlotIndex() == 4) {
                if (board.getFireCount() % 45 == 0) {
                    GameData.enemyPool.reset();

                    for (int k = 0; k < 2; k++) {
                        // There are 84 / 8 = 10 groups of 8. For slot offsets 0 and 1, the highest
                        // group is tried first and the first free slot wins.
                        for (int bossIndex = basicSlotAngles.length / 8 - 1; bossIndex > -1; bossIndex--) {
                            // The first tries are slots 72 and 73, then 64 and 65, and so on down
                            // to slots 0 and 1.
                            if (spawnUnit(k + bossIndex * 8, 0, 5, 0, true)) {
                                break;
                            }
                        }
                    }
                }
            }

            // Slot index 9 shows the same pair of demo units for kind 8.
            if (board.getSlotIndex() == 9) {
                if (board.getFireCount() % 45 == 0) {
                    GameData.soundEffects.reset();

                    for (int k = 0; k < 2; k++) {
                        for (int bossIndex = basicSlotAngles.length / 8 - 1; bossIndex > -1; bossIndex--) {
                            if (spawnUnit(k + bossIndex * 8, 8, 5, 0, true)) {
                                break;
                            }
                        }
                    }
                }
            }

            // Slot index 17 shows kind 23 using row 2 of fastLevels, with slot indices 4 to 7 in
            // groups of 14. Index 4 is tried at slots 4, 18, 32, 46, 60 and 74.
            if (board.getSlotIndex() == 17) {
                if (board.getFireCount() % 50 == 0) {
                    for (int k = 0; k < attackSlots.length; k++) {
                        attackSlots[k][1] = 0;
                    }

                    GameData.bulletPool.reset();

                    for (int idx = 0; idx < fastLevels[2].length; idx++) {
                        for (int extra = 0; extra < fastEntryAngles.length / 14; extra++) {
                            if (spawnUnit(fastLevels[2][idx] + extra * 14, 23, board.getWeaponCount(23), 0, true)) {
                                break;
                            }
                        }
                    }
                }
            }

            // Slot index 23 shows kind 24 every 100 fire counts, using indices 6 to 9 of
            // bossLevels.
            if (board.getSlotIndex() == 23) {
                if (board.getFireCount() % 100 == 0) {
                    for (int k = 0; k < attackSlots.length; k++) {
                        attackSlots[k][1] = 0;
                    }

                    GameData.enemyPool.reset();

                    for (int idx = 0; idx < bossLevels[2].length; idx++) {
                        for (int extra = 0; extra < altBossAngles.length / 14; extra++) {
                            if (spawnUnit(bossLevels[2][idx] + extra * 14, 24, board.getWeaponCount(24), 0, true)) {
                                break;
                            }
                        }
                    }
                }
            }
            // A preview call never falls through to the timed spawns below.
            return;
        }

        // The cursor used by fireSpecial restarts at slot 0 on every call.
        spawnCursor = 0;
        // Kind 0 reads its slot indices from burstLevels. For example, wave count 3 uses row {0,
        // 3, 4}, which tries slots 0, 7, 14 and so on, then 3, 10 and so on, then 4, 11 and so on.
        if (board.getWeaponCount(0) > 0) {
            if (board.getFireCount() % 45 == 0) {
                // Every wave first releases all locks, so findTarget can lock new targets for the
                // new units.
                for (int k = 0; k < attackSlots.length; k++) {
                    attackSlots[k][1] = 0;
                }

                GameData.enemyPool.reset();

                // The wave count must be 1 to 6 to index the level rows. The same wave count is
                // passed on as the tier.
                for (int idx = 0; idx < burstLevels[board.getWeaponCount(0) - 1].length; idx++) {
                    // This gives 84 / 7 = 12 groups. An index whose twelve slots are all busy is
                    // skipped without spawning.
                    for (int extra = 0; extra < basicSlotAngles.length / 7; extra++) {
                        if (spawnUnit(burstLevels[board.getWeaponCount(0) - 1][idx] + extra * 7, 0, board.getWeaponCount(0), 0, false)) {
                            break;
                        }
                    }
                }
            }
        }

        // Kind 38 uses basicLevels with the same 45-count period and groups of 7.
        if (board.getWeaponCount(38) > 0) {
            if (board.getFireCount() % 45 == 0) {
                for (int k = 0; k < attackSlots.length; k++) {
                    attackSlots[k][1] = 0;
                }

                GameData.specialPool.reset();

                for (int idx = 0; idx < basicLevels[board.getWeaponCount(38) - 1].length; idx++) {
                    for (int extra = 0; extra < basicSlotAngles.length / 7; extra++) {
                        if (spawnUnit(basicLevels[board.getWeaponCount(38) - 1][idx] + extra * 7, 38, board.getWeaponCount(38), 0, false)) {
                            break;
                        }
                    }
                }
            }
        }

        // Kind 24 fires every 100 counts in groups of 14, which gives 6 tries per index.
        if (board.getWeaponCount(24) > 0) {
            if (board.getFireCount() % 100 == 0) {
                for (int k = 0; k < attackSlots.length; k++) {
                    attackSlots[k][1] = 0;
                }

                GameData.enemyPool.reset();

                for (int idx = 0; idx < bossLevels[board.getWeaponCount(24) - 1].length; idx++) {
                    for (int extra = 0; extra < altBossAngles.length / 14; extra++) {
                        if (spawnUnit(bossLevels[board.getWeaponCount(24) - 1][idx] + extra * 14, 24, board.getWeaponCount(24), 0, false)) {
                            break;
                        }
                    }
                }
            }
        }

        // Kind 23 fires every 50 counts using fastLevels.
        if (board.getWeaponCount(23) > 0) {
            if (board.getFireCount() % 50 == 0) {
                for (int k = 0; k < attackSlots.length; k++) {
                    attackSlots[k][1] = 0;
                }

                GameData.bulletPool.reset();

                for (int idx = 0; idx < fastLevels[board.getWeaponCount(23) - 1].length; idx++) {
                    for (int extra = 0; extra < fastEntryAngles.length / 14; extra++) {
                        if (spawnUnit(fastLevels[board.getWeaponCount(23) - 1][idx] + extra * 14, 23, board.getWeaponCount(23), 0, false)) {
                            break;
                        }
                    }
                }
            }
        }

        // Kind 8 fires every 45 counts using lightLevels. Unlike the other kinds, its wave resets
        // no sound pool.
        if (board.getWeaponCount(8) > 0) {
            if (board.getFireCount() % 45 == 0) {
                for (int k = 0; k < attackSlots.length; k++) {
                    attackSlots[k][1] = 0;
                }

                for (int idx = 0; idx < lightLevels[board.getWeaponCount(8) - 1].length; idx++) {
                    for (int extra = 0; extra < basicSlotAngles.length / 7; extra++) {
                        if (spawnUnit(lightLevels[board.getWeaponCount(8) - 1][idx] + extra * 7, 8, board.getWeaponCount(8), 0, false)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * This spawns at most one unit, or two for kind 23, whenever the kind's period divides the
     * fire count. Any other kind does nothing. The weapon count is used as the tier, so it must be
     * 0 to 6.
     */
    public void fireSpecial(int kind, int momentum, Actor[] actors) {
        boolean fire = false;
        int level = 0;

        if (kind == 0) {
            level = board.getWeaponCount(kind);
            // Kinds 0, 38 and 8 fire every 3 counts, whatever the momentum.
            fire = board.getFireCount() % 3 == 0;
            if (fire) {
                GameData.enemyPool.play(60);
            }
        } else if (kind == 38) {
            level = board.getWeaponCount(kind);
            fire = board.getFireCount() % 3 == 0;
            if (fire) {
                GameData.specialPool.play(60);
            }
        } else if (kind == 24) {
            level = board.getWeaponCount(kind);
            // momentum must stay below 8 here, or the period reaches zero or below. Momentum 3,
            // for example, fires every 9 frames.
            fire = board.getFireCount() % (15 - momentum * 2) == 0;
            if (fire) {
                GameData.enemyPool.reset();
            }
        } else if (kind == 23) {
            level = board.getWeaponCount(kind);
            // momentum must stay below 8 here. For example, momentum 2 fires every 6 frames.
            fire = board.getFireCount() % (8 - momentum) == 0;
            if (fire) {
                GameData.bulletPool.play(70);
            }
        } else if (kind == 8) {
            level = board.getWeaponCount(kind);
            fire = board.getFireCount() % 3 == 0;
        }

        if (fire) {
            int offset;
            // Kind 23 fires two units per trigger: one aimed at 285 plus a remainder of up to 59,
            // and one at 195 plus the same range. Both searches start at the cursor, and the
            // cursor is not advanced.
            if (kind == 23) {
                // The first unit aims between 285 and 344 and takes the first free slot from the
                // cursor. Aim angles only take effect in hard mode, because otherwise spawnUnit
                // uses fastEntryAngles.
                for (offset = 0; offset < basicSlotAngles.length; offset++) {
                    int burstAngle = RandomSource.instance().nextInt() % 60 + 285;
                    if (spawnUnit((spawnCursor + offset) % basicSlotAngles.length, 23, level, burstAngle, false)) {
                        break;
                    }
                }

                // The second search takes the next free slot, because the slot just filled is now
                // occupied. With the cursor at 0 and slots 0 and 1 free, the units fill slots 0
                // and 1.
                for (offset = 0; offset < basicSlotAngles.length; offset++) {
                    int burstAngle = RandomSource.instance().nextInt() % 60 + 195;
                    if (spawnUnit((spawnCursor + offset) % basicSlotAngles.length, 23, level, burstAngle, false)) {
                        return;
                    }
                }
            } else {
                // The search wraps from the cursor through all slots. The cursor is left on the
                // slot just filled, which the next search skips because it is occupied.
                for (offset = 0; offset < basicSlotAngles.length; offset++) {
                    // For example, with the cursor at 5, slots 5 and 6 busy and slot 7 free,
                    // offset 2 succeeds and the cursor moves to 7.
                    if (spawnUnit((spawnCursor + offset) % basicSlotAngles.length, kind, level, 0, false)) {
                        spawnCursor = (spawnCursor + offset) % basicSlotAngles.length;
                        return;
                    }
                }
            }
        }
    }

    public void update(float localOffsetX, float localOffsetY, Actor[] actors) {
        // As in draw and checkHit, nothing advances once 150 ticks have passed since the last
        // spawn, so units are left frozen in their current state.
        if (Clock.now() - this.threshold <= 150) {
            this.primaryEffect.updateWithOne(this.secondaryEffect);

            int k;
            boolean foundAlive;
            int j;
            for (k = 0; k < attackSlots.length; k++) {
                // Attack-slot columns are: 0 the locked id, 1 the lock countdown, 3 the
                // release-on-hit flag. The countdown drops by 9 per tick while above 10, so from
                // 100 it settles at 10 after ten ticks and stays nonzero. Only a missing or
                // state-3 target, a hit, or a reset clears it. Column 2 grows by 180 on each
                // decaying tick.
                if (attackSlots[k][1] != 0) {
                    if (attackSlots[k][1] > 10) {
                        attackSlots[k][1] -= 9;
                        // Starting at 1800, column 2 reaches 3600 after the ten decaying ticks.
                        attackSlots[k][2] += 180;
                    }

                    // A lock survives only if its id is found on a live actor or part within the
                    // first 200 actor slots.
                    foundAlive = false;

                    // The search stops at the first actor or part whose id matches, even when that
                    // match is in state 3.
                    for (int i = 0; i < 200; i++) {
                        if (actors[i] != null) {
                            if (attackSlots[k][0] == actors[i].serial) {
                                if (actors[i].phase != 3) {
                                    foundAlive = true;
                                }
                                break;
                            }
                            if (actors[i].minions != null) {
                                for (j = 0; j < actors[i].childCount; j++) {
                                    if (actors[i].minions[j] != null && attackSlots[k][0] == actors[i].minions[j].serial) {
                                        if (actors[i].minions[j].phase != 3) {
                                            foundAlive = true;
                                        }
                                        break;
                                    }
                                }

                                // After a part match that is in state 3, the inner break leaves
                                // only the part loop, and the scan moves on to later actors.
                                if (foundAlive) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!foundAlive) {
                        attackSlots[k][1] = 0;
                    }
                }
            }

            for (k = 0; k < units.length; k++) {
                // State 11 counts ticks in column 17 and picks a target once. At tick 7 it clears
                // the counter and switches to flying.
                if (units[k][2] == 11) {
                    Actor target = null;
                    units[k][17] += 1;

                    // Each unit selects its target on tick k % 4 + 1, which spreads the scans of
                    // neighbouring slots over four ticks. That tick is at most 4, so selection
                    // always happens before the switch to state 10 at tick 7.
                    if (units[k][17] == k % 4 + 1) {
                        target = findTarget(actors, k);

                        if (target != null) {
                            // The target is remembered by serial. In flight it is looked up again
                            // each tick with findActor, so a removed target simply drops to null.
                            units[k][5] = target.serial;

                            // The aim point is a random offset inside the target, in steps of 100.
                            // It is retried up to 300 times until it lands on a clear spot of the
                            // hit mask; after 300 misses the last offset is kept. A target
                            // narrower than 3 or shorter than 2 makes the remainder divide by
                            // zero. Kind 24 aims at the target's origin except in debug mode.
                            if (units[k][6] != 24) {
                                for (int trial = 0; trial < 300; ++trial) {
                                    // The remainder is below range / 3 before scaling. For
                                    // example, a range of 300 gives an offset under 100 in
                                    // magnitude, so under 10000 after the × 100.
                                    units[k][9] = 100 * (RandomSource.instance().nextRaw()
                                            % (target.range / 3));
                                    units[k][10] = 100 * (RandomSource.instance().nextRaw()
                                            % (target.height / 2));

                                    if (GameData.isClearSpot(units[k][9], units[k][10], 0, 0, target.getRoutes())) {
                                        break;
                                    }
                                }
                            } else {
                                if (Clock.enabled) {
                                    units[k][9] = 100 * (RandomSource.instance().nextRaw() % 50);
                                    units[k][10] = 100 * (RandomSource.instance().nextRaw() % 50);
                                } else {
                                    units[k][9] = 0;
                                    units[k][10] = 0;
                                }
                            }
                        }
                    } else if (units[k][17] == 7) {
                        // Resetting the counter lets the flying phase count its own ticks, which
                        // draw and the play-area check rely on.
                        units[k][17] = 0;
                        units[k][2] = 10;
                    }
                } else if (units[k][2] == 10) {
                    // A target of -1 or a serial no longer present gives null, and the unit flies
                    // straight on its heading.
                    Actor target = GameData.findActor(actors, units[k][5]);

                    // In debug mode the target is dropped after 15 ticks (90 for kind 24), so the
                    // unit then flies straight.
                    if (Clock.enabled) {
                        if (units[k][6] == 24) {
                            if (units[k][17] > 90) {
                                target = null;
                            }
                        } else if (units[k][17] > 15) {
                            target = null;
                        }
                    }

                    if (target != null) {
                        // A target without a hit mask cannot be aimed at, so the target is
                        // forgotten for good by setting column 5 to -1.
                        if (target.getRoutes() == null) {
                            units[k][5] = -1;
                            target = null;
                        }
                    }

                    int va = units[k][7];

                    // A stunned kind-24 unit counts its stun down and does not steer, but it still
                    // moves.
                    if (units[k][6] == 24 && units[k][19] > 0) {
                        units[k][19]--;
                    } else {
                        // ri is the turn rate and sl is half of it, rounded down. Kind 24 has rate
                        // 7 and half 3, and kind 23 has rate 5 and half 2.
                        int ri = units[k][3];
                        int sl = ri / 2;

                        if (target != null && ri != 0) {
                            // The aim point is the target's position plus the random offset chosen
                            // while aiming.
                            int ta = (int) (RandomSource.instance().angleTo(units[k][0], units[k][1], target.posX + units[k][9], target.posY + units[k][10]));
                            // dt is how far the heading is ahead of the target angle, wrapped to
                            // 0..359. If dt is within the turn rate, the unit snaps to the target
                            // when dt is at most half the rate, and otherwise turns by half the
                            // rate. If dt is larger, it turns by the full rate in the shorter
                            // direction. Example with heading 100 and rate 16: target 95 gives dt
                            // 5 and snaps to 95; target 90 gives dt 10 and heading 92; target 40
                            // gives dt 60 and heading 84.
                            int dt = (units[k][7] + 360 - ta) % 360;

                            if (dt < units[k][3]) {
                                if (dt < sl + 1) {
                                    units[k][7] = ta;
                                } else {
                                    units[k][7] = (360 + units[k][7] - sl) % 360;
                                }
                            } else if (dt < 180) {
                                units[k][7] = (360 + units[k][7] - units[k][3]) % 360;
                            } else if (dt > 360 - units[k][3]) {
                                if (dt > 359 - sl) {
                                    units[k][7] = ta;
                                } else {
                                    units[k][7] = (units[k][7] + sl) % 360;
                                }
                            } else {
                                units[k][7] = (units[k][7] + units[k][3]) % 360;
                            }
                        }
                    }

                    // This is the heading change for this tick, measured from the value before
                    // steering. After tick 12 it scales each step by cos(4 × change), so a 10
                    // degree turn moves at cos 40 ≈ 0.77 of full speed.
                    int deltaDirection = RandomSource.normalizeAngle(va - units[k][7]);

                    // The history shifts back one point and each older y is reduced by scrollStep,
                    // so the trail scrolls with the world.
                    for (j = pathX[k].length - 1; j > 0; --j) {
                        pathX[k][j] = pathX[k][j - 1];
                        pathY[k][j] = pathY[k][j - 1] - GameData.scrollStep;
                    }
                    units[k][17] += 1;
                    // The newest trail point is the position before this tick's move, so draw's
                    // angle from it to the unit follows the last step.
                    pathX[k][0] = units[k][0];
                    pathY[k][0] = units[k][1];

                    // On stage 12 every unit cycles its trail layer each tick. Only kind 38 draws
                    // with that layer.
                    if (GameData.stageNumber == 12) {
                        units[k][11] = (units[k][11] + 1) % GameData.specialTrailSheet.getOriginX();
                    }

                    if (units[k][17] > 12) {
                        // After tick 12, column 16 drops by one per tick while cos(heading) × 100
                        // × cos(column 16) is below 70. It never goes under 0.
                        if (Math.cos(units[k][7] * Math.PI / 180) * 100 * Math.cos(units[k][16] * Math.PI / 180) < 70) {
                            if (units[k][16] > 0) {
                                units[k][16] -= 1;
                            }
                        }

                        // The unrotated position moves by speed along the heading. Kind 0 at
                        // heading 80 moves about 625 in x and 3545 in y per tick before the turn
                        // scaling.
                        units[k][14] = (int) (units[k][14] + units[k][4] * Math.cos(units[k][7] * Math.PI / 180) * Math.cos(deltaDirection * 4 * Math.PI / 180));
                        units[k][15] = (int) (units[k][15] + units[k][4] * Math.sin(units[k][7] * Math.PI / 180) * Math.cos(deltaDirection * 4 * Math.PI / 180));
                    } else {
                        units[k][14] = (int) (units[k][14] + units[k][4] * Math.cos(units[k][7] * Math.PI / 180));
                        units[k][15] = (int) (units[k][15] + units[k][4] * Math.sin(units[k][7] * Math.PI / 180));
                    }

                    // The x distance from the spawn point is shrunk by cos(column 16). With the
                    // kind-0 start value of 75, only about 26% of the x travel shows. This widens
                    // as the step below lowers column 16 toward 0.
                    units[k][0] = (int) ((units[k][14] - units[k][12]) * Math.cos(units[k][16] * Math.PI / 180) + units[k][12]);
                    // The y axis is not compressed, so the compressed y is the unrotated y.
                    units[k][1] = units[k][15];

                    // rotate the flight path around the spawn point by the slot's offset angle
                    if (units[k][6] != 24 && units[k][6] != 23) {
                        // The new y is computed before x on purpose. Both formulas need the
                        // unrotated x, so swapping these two lines would rotate with an x that has
                        // already been rotated. Kinds 24 and 23 skip this rotation and keep their
                        // straight heading.
                        units[k][1] = (int) ((units[k][0] - units[k][12]) * -Math.sin(angleOffsets[k] * Math.PI / 180) + (units[k][15] - units[k][13]) * Math.cos(angleOffsets[k] * Math.PI / 180) + units[k][13]);
                        // For example, with offset 15, dx 1000 and dy 0, the rotated point is
                        // about 966 in x and -259 in y from the spawn point.
                        units[k][0] = (int) ((units[k][0] - units[k][12]) * Math.cos(angleOffsets[k] * Math.PI / 180) + units[k][12] + (units[k][15] - units[k][13]) * Math.sin(angleOffsets[k] * Math.PI / 180));
                    }

                    // The kind-24 explosion advances one frame per tick and returns to -1 after
                    // the last frame.
                    if (units[k][6] == 24) {
                        if (units[k][8] != -1) {
                            units[k][8] += 1;

                            if (units[k][8] >= GameData.explosionSheet.getOriginX()) {
                                units[k][8] = -1;
                            }
                        }
                    }

                    // j is reused here as the number of ticks before the play-area check begins.
                    j = units[k][6] == 24 ? 100 : 30;

                    // The play-area check starts only after 30 ticks (100 for kind 24), and it
                    // tests the oldest trail point, so a slot is freed only once the whole trail
                    // has left. The slot is freed unless that point has x from -5000 to 45000 and
                    // y from Clock.cameraY - 5000 to Clock.cameraY + (screenHeight + 480) * 100 +
                    // 5000. Here j holds the trail x and x holds the trail y.
                    if (units[k][17] > j) {
                        // Both tests measure the oldest trail point in the same coordinates as the
                        // unit, which are world units of 100 per pixel.
                        j = pathX[k][pathX[k].length - 1];
                        int x = pathY[k][pathY[k].length - 1];

                        if (x + 100 * 50 >= Clock.cameraY) {
                            x -= 100 * 50;

                            if (x <= Clock.cameraY + (BitmapFontRenderer.getInstance().getPageIndex() + 480) * 100) {
                                if (j - 100 * 50 <= 100 * 400) {
                                    j += 100 * 50;

                                    if (j < 0) {
                                        units[k][2] = 0;
                                    }
                                } else {
                                    units[k][2] = 0;
                                }
                            } else {
                                units[k][2] = 0;
                            }
                        } else {
                            units[k][2] = 0;
                        }
                    }

                    // Kind 8 emits particles at right angles to the direction toward its newest
                    // trail point.
                    if (units[k][6] == 8) {
                        // ta points back along the path, from the unit to its previous position.
                        // Adding 90 gives a perpendicular direction, so ta 270 gives 0.
                        int ta = (int) (RandomSource.instance().angleTo(units[k][0], units[k][1], pathX[k][0], pathY[k][0]));
                        int dt = (ta + 90) % 360;

                        primaryEffect.spawnParticles(2, 2, units[k][0], units[k][1], 50, 0, 50, 25, 0, 100, 36, 18, 255, 0, 7, 10, 0, 360, 0, 0, 100, dt);

                        if (PlatformChecks.isUnlocked()) {
                            // The secondary particles spread ten degrees either side of the
                            // backward direction. For example, ta 90 gives 80 to 100.
                            secondaryEffect.emitRandom(1, 3, units[k][0], units[k][1], 300, 0, 100, 100, 100, 100, 5, 10, 255, 0, 20, 30, (ta + 350) % 360, (ta + 10) % 360, 0, 0, 80, 0);
                        }
                    }
                } else if (units[k][2] == 3) {
                    // The attack slot is shared by index k modulo its length. A lock flagged for
                    // release on hit is cleared once its unit is dying.
                    if (attackSlots[k % attackSlots.length][1] != 0) {
                        if (attackSlots[k % attackSlots.length][3] == 1) {
                            attackSlots[k % attackSlots.length][1] = 0;
                        }
                    }

                    // A dying unit keeps shifting its trail, so the trail collapses onto the
                    // drifting wreck over 12 ticks.
                    for (j = pathX[k].length - 1; j > 0; --j) {
                        pathX[k][j] = pathX[k][j - 1];
                        pathY[k][j] = pathY[k][j - 1] - GameData.scrollStep;
                    }

                    pathX[k][0] = units[k][0];
                    pathY[k][0] = units[k][1];

                    // A dying unit stops moving on its own and only drifts with the scroll.
                    units[k][1] -= GameData.scrollStep;

                    if (units[k][6] == 38) {
                        // Kind 38 advances its death frame every tick and is freed after the last
                        // frame of special3.
                        units[k][8] += 1;
                        if (units[k][6] == 38) {
                            if (units[k][8] >= GameData.special3.getOriginX()) {
                                units[k][2] = 0;
                            }
                        }
                    } else {
                        // Dying kinds other than 38 advance a frame only on even clock ticks. The
                        // slot is freed after the sheet's last frame.
                        if (Clock.now() % 2 == 0) {
                            units[k][8] += 1;
                        }

                        // The sheet whose frame count frees the slot is the same one draw uses for
                        // kinds 0 and 8.
                        if (units[k][6] == 0) {
                            if (units[k][8] >= GameData.enemySprites[0].getOriginX()) {
                                units[k][2] = 0;
                            }
                        } else if (units[k][6] == 8) {
                            if (units[k][8] >= GameData.shotSprites[1].getOriginX()) {
                                units[k][2] = 0;
                            }
                        } else if (units[k][6] == 23) {
                            // Kind 23 is freed by the frame count of shotSprites[1], while draw
                            // shows its death with the explosion sheet.
                            if (units[k][8] >= GameData.shotSprites[1].getOriginX()) {
                                units[k][2] = 0;
                            }
                        }
                    }
                }
            }
        }
    }
}
