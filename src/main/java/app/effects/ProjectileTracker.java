package app.effects;

import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.battle.Actor;
import app.data.IntList;
import app.data.PointList;
import app.data.ViewState;
import app.util.RandomSource;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import game.GameData;
import game.PlatformChecks;

/**
 * Manages the player's projectile tracking system.
 *
 * Maintains a trail buffer of recent projectile positions, checks them
 * against a target, spawns hit effects on collision, and
 * selects a new target when needed.
 */
class ProjectileTracker {

    // Number of buffered past positions
    private static final int SAMPLE_COUNT = 10;

    // Shared utilities (initialized once on first instance)
    private static PlatformUtility gameConfig;
    private static BitmapFontRenderer renderer;
    private static RandomSource mathUtil;

    // Offsets for 5-point hit check (up, down, left, right, centre)
    private static final int[][] DIRECTIONS = {
            {0, -10},   // slightly up
            {0, 10},    // slightly down
            {-10, 0},   // slightly left
            {10, 0},    // slightly right
            {0, 0}      // straight
    };

    // Active enemy target being tracked
    private Actor target;

    // Number of points pushed since the last reset
    private int shotCount;

    // Trail position ring-buffer: [x, y, active, dx, dy, sequence, then 10 past (x, y) pairs]
    // active: 0=inactive, 10=active
    private final int[][] trail;

    // Hit effects: [state, -, -, x, y, -, frame counter]
    // state: 0=idle, 3=active effect
    private final int[][] projectiles;

    // Hit-check ranges as percentage of tracker range
    private int accuracy;

    // Rotation angle and counter state
    private int angle;
    private int head;
    private int sequence;

    // Reusable buffers
    private final PointList segmentsA = new PointList();
    private final PointList segmentsB = new PointList();
    private final PointList segmentsC = new PointList();
    private final IntList candidates;

    // Reference to the owning tracker (provides findTarget)
    private Fighter11SubWeapon owner;

    // Range parameters
    private int range;
    private int bufferSize;

    // Historical positions used for smoothing
    private final int[][] positionHistory;

    /**
     * range must be at least 200, or range / 2 / 100 is 0 and the size calculation divides by
     * zero. Example: page index 0 and range 2000 give 552 / 10 * 2 + 3 = 113 rows. Each row has 26
     * columns: 6 fields plus 10 (x, y) pairs.
     */
    public ProjectileTracker(int range, int power, Fighter11SubWeapon owner) {
        this.positionHistory = new int[SAMPLE_COUNT][2];
        this.owner = owner;

        // Initialize shared utilities on first instance
        if (gameConfig == null) {
            gameConfig = PlatformUtility.getInstance();
        }
        if (renderer == null) {
            renderer = BitmapFontRenderer.getInstance();
        }
        if (mathUtil == null) {
            mathUtil = RandomSource.getInstance();
        }

        this.range = range;
        // Used as the modulus for sequence in pushPoint, so it must not be 0.
        this.bufferSize = power;

        // Trail buffer size depends on the renderer's page index and the range
        int bufSize = (renderer.getPageIndex() + 480) * 115 / 100
                / (range / 2 / 100) * 2 + 3;
        this.trail = new int[bufSize][26];
        // 30 effect slots. A hit when every slot is busy spawns no effect.
        this.projectiles = new int[30][7];
        // Holds six ints per accepted side-line segment.
        this.candidates = new IntList(240);
    }

    /**
     * Returns the screen x of the trail at targetY, minY when targetY is within 3 of maxY,
     * or Integer.MIN_VALUE when no trail segment spans targetY.
     */
    private int interpolateY(int targetY, int minY, int maxY) {
        if (RandomSource.abs(targetY - maxY) < 3) {
            return minY;
        }

        // Iterate trail in reverse order to find segments spanning targetY
        int bufLen = trail.length;
        // Walks back from the newest point over bufLen - 1 entries. Both ends of a pair must be
        // active.
        for (int i = head - 1; i > head - bufLen; i--) {
            int idx = (i + bufLen) % bufLen;
            int prevIdx = (idx - 1 + bufLen) % bufLen;

            if (trail[idx][2] != 0 && trail[prevIdx][2] != 0) {
                int x1 = (int) Clock.toScreenX(trail[idx][0]);
                int y1 = (int) Clock.toScreenY(trail[idx][1]);
                int x0 = (int) Clock.toScreenX(trail[prevIdx][0]);
                int y0 = (int) Clock.toScreenY(trail[prevIdx][1]);

                // Only matches pairs whose y grows from the older point to the newer one.
                if (targetY <= y1 && targetY >= y0) {
                    // A vertical segment returns directly, because it has no finite inverse slope.
                    if (x1 == x0) {
                        return x0;
                    }
                    // x = x0 + (targetY - y0) / slope. Example: from (0, 0) to (10, 20) the slope
                    // is 2, so targetY 10 gives x 5.
                    float slope = (float) (y1 - y0) / (x1 - x0);
                    return (int) ((targetY - y0) / slope + x0);
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks the trail against the target: each trail point inside the bounds
     * is tested in a 5-point cross, and a hit spawns an effect.
     *
     * @param target   the enemy to check hits against
     * @param minY     top bound of hit area
     * @param maxY     bottom bound of hit area
     * @param minX     left bound of hit area
     * @param maxX     right bound of hit area
     * @param power    hit-check spacing percentage
     * @return true if the target was hit and has no health left
     */
    public boolean tryFire(Actor target, int minY, int maxY, int minX,
                             int maxX, int power) {

        // Monitor trail for intersections with hit area
        int bufLen = trail.length;
        // Stops at the first inactive point, so only the unbroken run behind the newest point is
        // tested.
        for (int i = head - 1; i > head - bufLen; i--) {
            int idx = (i + bufLen) % bufLen;
            if (trail[idx][2] == 0) break;

            int px = trail[idx][0];
            int py = trail[idx][1];

            if (Clock.toScreenY(py) < 0) continue;
            // The offsets are scaled by 100 into trail units. A point is skipped when even its
            // furthest cross arm lies outside the bounds.
            if (py + DIRECTIONS[0][1] * 100 > maxY) continue;
            if (px + DIRECTIONS[2][0] * 100 > maxX) continue;
            if (px + DIRECTIONS[3][0] * 100 < minX) continue;
            if (py + DIRECTIONS[1][1] * 100 < minY) continue;

            // 5-point cross hit test
            boolean hitDetected = false;
            for (int j = 0; j < DIRECTIONS.length; j++) {
                int testX = px + DIRECTIONS[j][0] * 100;
                int testY = py + DIRECTIONS[j][1] * 100;

                // The radius is accuracy * power / 100. For example, accuracy 20 and power 50 give
                // 10.
                if (!GameData.checkHitAt(testX, testY, target, accuracy * power / 100, 202)) {
                    continue;
                }

                // Hit confirmed; each further hit lowers the accuracy
                hitDetected = true;

                // Successive hits step accuracy through 100, 20, 15, 10, 5 and 0. It returns to
                // 100 only in pushPoint, and game over sets it to 0 at once.
                if (GameData.getInstance().isFighterDead()) {
                    accuracy = 0;
                } else if (accuracy == 100) {
                    accuracy = 20;
                } else if (accuracy == 20) {
                    accuracy = 15;
                } else if (accuracy == 15) {
                    accuracy = 10;
                } else if (accuracy == 10) {
                    accuracy = 5;
                } else if (accuracy == 5) {
                    accuracy = 0;
                }

                // A killing hit returns before an effect is spawned.
                if (target.health <= 0) {
                    return true;
                }

                // Spawn hit effect projectile
                for (int slot = 0; slot < projectiles.length; slot++) {
                    if (projectiles[slot][0] == 0) {
                        projectiles[slot][0] = 3; // active effect
                        projectiles[slot][3] = px;
                        // The effect keeps the point's x but takes the y of the arm that hit.
                        projectiles[slot][4] = py +
                                DIRECTIONS[j][1] * 100;
                        projectiles[slot][6] = 0;
                        break;
                    }
                }
                // At most one hit per point, and the check below ends the call after the first
                // hit.
                break;
            }

            if (hitDetected) break;
        }

        // Also reached when a hit leaves the target with health.
        return false;
    }

    /**
     * Render the tracker:
     *   Step 1: Draw the trail's side lines (when unlocked and spriteSize is above 3)
     *   Step 2: Draw the trail
     *   Step 3: Draw hit effect glyphs
     */
    public void draw(Canvas2[] canvases, int playerX, int playerY,
                         int spriteSize, int originX, int originY,
                         ViewState trailState, ViewState impactState) {

        // Step 1: Side lines
        if (PlatformChecks.isUnlocked() && spriteSize > 3) {

            // How far back in the position history to look
            int walkback = 5 + spriteSize * 10 / 200;

            // Newest trail point screen position
            int newestX = (int) Clock.toScreenX(
                    trail[(head - 1 + trail.length) % trail.length][0]);
            int newestY = (int) Clock.toScreenY(
                    trail[(head - 1 + trail.length) % trail.length][1]);

            candidates.clear();
            // Caps walkback at 9 so ghostA stays at most 8, within positionHistory and the trail's
            // past columns.
            if (walkback >= positionHistory.length) {
                walkback = positionHistory.length - 1;
            }
            for (int i = head - walkback; i > head - trail.length; i--) {
                int idx = (i + trail.length) % trail.length;
                int prevIdx = (idx - 1 + trail.length) % trail.length;

                int ghostA = walkback - 1;
                int bufA = ghostA * 2 + 6;
                int bufB = ghostA * 2 + 7;

                // The past sample is shifted by how far the player moved since
                // positionHistory[ghostA] was recorded.
                int curX = (int) Clock.toScreenX(
                        trail[idx][bufA]
                        + (playerX - positionHistory[ghostA][0]));
                int curY = (int) Clock.toScreenY(
                        trail[idx][bufB]
                        + (playerY - positionHistory[ghostA][1]));
                int prevX = (int) Clock.toScreenX(
                        trail[prevIdx][bufA]
                        + (playerX - positionHistory[ghostA][0]));
                int prevY = (int) Clock.toScreenY(
                        trail[prevIdx][bufB]
                        + (playerY - positionHistory[ghostA][1]));

                // Keeps only on-screen pairs whose y grows from the older point to the newer one.
                if (curY < 0 || curY <= prevY) continue;

                int ghostPos1 = interpolateY(prevY, newestX, newestY);
                int ghostPos2 = interpolateY(curY, newestX, newestY);

                // Rejects a pair when both ends already lie on the trail, when it sits below the
                // newest point, when no trail segment spans it, or when it lies more than 160
                // apart from the trail.
                if ((prevX == ghostPos1 && curX == ghostPos2)
                        || curY > newestY
                        || prevY > newestY
                        || ghostPos1 == Integer.MIN_VALUE
                        || ghostPos2 == Integer.MIN_VALUE
                        || Math.abs(prevX - ghostPos1) > 160
                        || Math.abs(curX - ghostPos2) > 160) {
                    continue;
                }

                // The order here must match the reads in the fill loop below.
                candidates.add(prevX);
                candidates.add(ghostPos1);
                candidates.add(prevY);
                candidates.add(curX);
                candidates.add(ghostPos2);
                candidates.add(curY);
            }

            // Six ints become four points per segment. For example, 3 segments (18 ints) give 12
            // points.
            segmentsC.resize(candidates.size() * 4 / 6);
            int slot = segmentsC.size() - 1;
            // Draws only when at least one full segment exists.
            if (segmentsC.size() - 4 >= 0) {
                for (int i = 0; i < candidates.size(); i += 6) {
                    int sx = candidates.get(i);
                    int ghostX1 = candidates.get(i + 1);
                    int sy = candidates.get(i + 2);
                    int ex = candidates.get(i + 3);
                    int ghostX2 = candidates.get(i + 4);
                    int ey = candidates.get(i + 5);

                    // Fills from the end backwards, four points per segment. Each side point is
                    // paired with the trail x at the same y.
                    segmentsC.points[slot - 3][0] = sx;
                    segmentsC.points[slot - 3][1] = sy;
                    segmentsC.points[slot - 2][0] = ghostX1;
                    segmentsC.points[slot - 2][1] = sy;
                    segmentsC.points[slot - 1][0] = ex;
                    segmentsC.points[slot - 1][1] = ey;
                    segmentsC.points[slot][0] = ghostX2;
                    segmentsC.points[slot][1] = ey;

                    // Stops before slot - 3 would go below 0.
                    if (slot - 7 < 0) break;
                    slot -= 4;
                }

                renderer.drawTransformedPolygon(canvases,
                        GameData.viewSet.layers[1],
                        segmentsC,
                        0xB1, 0xBF, 0xFF, 255,
                        1, 1);
            }
        }

        // Step 2: Solid trail behind newest point
        int activeCount = 0;
        // Counting pass. Its conditions must match the fill pass below, or segmentsB is sized
        // wrongly.
        for (int i = head - 2; i > head - trail.length; i--) {
            int idx = (i + trail.length) % trail.length;
            int prevIdx = (idx - 1 + trail.length) % trail.length;
            if (trail[idx][2] == 0 || trail[prevIdx][2] == 0) continue;

            // A pair is kept when either end lies at or below -(range / 100) on screen.
            if (Clock.toScreenY(trail[idx][1]) >= -(range / 100)
                    || Clock.toScreenY(trail[prevIdx][1]) >= -(range / 100)) {
                activeCount++;
            }
        }

        segmentsB.resize(activeCount + 1);
        // Filled from the end towards 0. Index 0 takes the older end of the last kept pair.
        int segIdx = activeCount;
        int alpha = 0;
        for (int i = head - 2; i > head - trail.length; i--) {
            int idx = (i + trail.length) % trail.length;
            int prevIdx = (idx - 1 + trail.length) % trail.length;
            if (trail[idx][2] == 0 || trail[prevIdx][2] == 0) continue;

            if (Clock.toScreenY(trail[idx][1]) >= -(range / 100)
                    || Clock.toScreenY(trail[prevIdx][1]) >= -(range / 100)) {

                segmentsB.points[segIdx][0] =
                        (int) Clock.toScreenX(trail[idx][0]);
                segmentsB.points[segIdx][1] =
                        (int) Clock.toScreenY(trail[idx][1]);
                segIdx--;

                if (segIdx == 0) {
                    segmentsB.points[segIdx][0] =
                            (int) Clock.toScreenX(trail[prevIdx][0]);
                    segmentsB.points[segIdx][1] =
                            (int) Clock.toScreenY(trail[prevIdx][1]);
                    // The sequence value of the oldest kept point is passed to the renderer as
                    // alpha.
                    alpha = trail[idx][5];
                }
            }
        }

        renderer.drawBatch(canvases,
                trailState.layers[1],
                spriteSize * 50 / 100,
                segmentsB,
                segmentsA,
                bufferSize * 3,
                alpha,
                0xB1, 0xBF, 0xFF, 255,
                1, 1);

        // Step 3: Draw active projectile effect glyphs
        for (int i = 0; i < projectiles.length; i++) {
            // An effect is drawn while its frame counter is below impactState.getOriginX().
            if (projectiles[i][0] == 3
                    && projectiles[i][6] < impactState.getOriginX()) {
                renderer.drawGlyphScaled(canvases,
                        impactState,
                        Clock.toScreenX(projectiles[i][3]),
                        Clock.toScreenY(projectiles[i][4]),
                        projectiles[i][6],
                        0xB1, 0xBF, 0xFF, 255,
                        1, 1, 0, spriteSize * 70 / 100);
            }
        }
    }

    /**
     * Reset the tracker to an empty state; does nothing unless Clock.enabled is set.
     *
     * @param x starting x position
     * @param y starting y position
     */
    public void reset(int x, int y) {
        // Does nothing unless Clock.enabled is set.
        if (!Clock.enabled) return;

        angle = 0;
        head = 0;
        sequence = 0;

        // Clear all projectile effects
        for (int i = 0; i < projectiles.length; i++) {
            projectiles[i][0] = 0;
        }

        // Clear and seed trail buffer
        for (int i = 0; i < trail.length; i++) {
            trail[i][2] = 0;
            for (int j = 0; j < 10; j++) {
                trail[i][j * 2 + 6] = x;
                // Every past slot of every row starts at the same x and the same y value.
                trail[i][j * 2 + 7] = Clock.cameraY - 50000;
            }
        }

        // Seed position history
        for (int i = 0; i < 10; i++) {
            positionHistory[i][0] = x;
            positionHistory[i][1] = y;
        }

        // Back to 0, so the next pushPoint refills the whole trail.
        shotCount = 0;
    }

    /**
     * Adds a new trail point at (x, y); the first call after a reset also fills the trail.
     */
    public void pushPoint(int x, int y, Actor[] enemies) {
        // Each push restores full accuracy for the next hit.
        accuracy = 100;

        trail[head][0] = x;
        trail[head][1] = y;
        trail[head][2] = 10;
        // The step vector comes from angle. Angle 0 gives (0, range) and angle 90 gives (range,
        // 0).
        trail[head][3] = (int) (range * Math.sin(angle * Math.PI / 180));
        trail[head][4] = (int) (range * Math.cos(angle * Math.PI / 180));
        trail[head][5] = sequence;

        sequence = (sequence + 1) % bufferSize;
        head = (head + 1) % trail.length;

        // Only the first push after a reset refills the trail, with trail.length * 2 update and
        // push pairs. The nested calls see shotCount above 1, so they recurse only one level.
        if (++shotCount == 1) {
            for (int i = 0; i < trail.length * 2; i++) {
                update(x, y, x, y, 0, true, enemies);
                pushPoint(x, y, enemies);
            }
        }
    }

    /**
     * Per-frame trail update:
     *   1. Shift buffered positions forward
     *   2. Move the newest trail point with the player
     *   3. Extend the trail and expire off-screen points
     *   4. Advance projectile effect counters
     *   5. Re-acquire target if needed and turn towards it
     */
    public void update(int targetPlayerX, int targetPlayerY,
                      int ghostX, int ghostY,
                      int playerX, boolean isTravelling, Actor[] enemies) {

        // Step 1: Shift position buffer forward (oldest dropped, newest at [0])
        for (int i = 8; i >= 0; i--) {
            // Runs from index 8 down to 0 so each slot is copied before it is overwritten. Running
            // upwards would spread slot 0 over every slot.
            for (int j = 0; j < trail.length; j++) {
                trail[j][(i + 1) * 2 + 6] = trail[j][i * 2 + 6];
                trail[j][(i + 1) * 2 + 7] = trail[j][i * 2 + 7];
            }
            positionHistory[i + 1][0] = positionHistory[i][0];
            positionHistory[i + 1][1] = positionHistory[i][1];
        }
        positionHistory[0][0] = ghostX;
        positionHistory[0][1] = ghostY;

        // Step 2: Sync trail to current player position + offset
        for (int i = 0; i < trail.length; i++) {
            // Past slot 0 records each point before it moves this frame.
            trail[i][6] = trail[i][0];
            trail[i][7] = trail[i][1];
        }

        int elapsed = (head - 1 + trail.length) % trail.length;
        if (trail[elapsed][2] != 0) {
            trail[elapsed][0] = targetPlayerX;
            if (isTravelling) {
                trail[elapsed][1] += targetPlayerY - ghostY;
            } else {
                // When not travelling, the scroll delta is also taken off.
                trail[elapsed][1] += targetPlayerY - ghostY - GameData.scrollDeltaY;
            }
        }

        // Step 3: Extend existing points and expire off-screen ones
        for (int i = head - 2; i > head - trail.length; i--) {
            int idx = (i + trail.length) % trail.length;
            // Stops at the first inactive point or at one whose newer neighbour is inactive.
            if (trail[idx][2] == 0) break;

            int nextIdx = (idx + 1) % trail.length;
            if (trail[nextIdx][2] == 0) break;

            trail[idx][2] = 10;
            // Each point is placed from its newer neighbour. Example: neighbour at (5000, 8000)
            // with dx 0 and dy 2000 gives (5000, 6000).
            trail[idx][0] = trail[nextIdx][0] + trail[idx][3];
            trail[idx][1] = trail[nextIdx][1] - trail[idx][4];

            // Range 2000 gives an upper limit of -260. Points beyond these screen limits are
            // deactivated.
            if (Clock.toScreenY(trail[idx][1]) < -(range / 100) * 13
                    || Clock.toScreenX(trail[idx][0]) < -320
                    || Clock.toScreenX(trail[idx][0]) > 640
                    || Clock.toScreenY(trail[idx][1]) > 720) {
                trail[idx][2] = 0;
            }
        }

        // Step 4: Advance projectile effects
        if (GameData.frameSet != null) {
            for (int i = 0; i < projectiles.length; i++) {
                if (projectiles[i][0] == 3) {
                    projectiles[i][6]++;
                    // An effect lasts (length + 8) * 2 frames. For example, length 4 gives 24. The
                    // equality test relies on the counter rising by exactly 1.
                    if (projectiles[i][6] == (GameData.frameSet.getOriginX() + 8) * 2) {
                        projectiles[i][0] = 0;
                    }
                }
            }
        }

        // Step 5: Keep or release current enemy target
        boolean targetFound = false;
        // The target is kept only if it still sits in one of the first 200 slots and its phase is
        // not 3.
        for (int i = 0; i < 200; i++) {
            if (enemies[i] != null
                    && enemies[i] == target
                    && enemies[i].phase != 3) {
                targetFound = true;
                break;
            }
        }
        if (!targetFound) {
            target = null;
        }

        // Reselects only below zero health, not at exactly zero.
        if (target == null || target.health < 0) {
            target = owner.findTarget(enemies, 0);
        }

        if (target != null) {
            int targetDeg = (int) mathUtil.distance(
                    targetPlayerX, targetPlayerY,
                    target.posX, target.posY);

            // Only values from 201 to 339 are kept. Otherwise the target is dropped and angle
            // stays unchanged.
            if (targetDeg >= 340 || targetDeg <= 200) {
                target = null;
                return;
            }

            // Turns towards targetDeg - 270, with 2 passed as the step. For example, 300 gives an
            // aim of 30.
            angle = (int) mathUtil.approach(
                    angle,
                    targetDeg - 270,
                    2
            );
        }
    }
}
