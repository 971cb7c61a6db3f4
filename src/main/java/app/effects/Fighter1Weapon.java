/*
 * Models a weapon trail tied to the inherited board. fire spawns a node at the board and opens a
 * 150-unit window. update steers angle and calls advance to drag the chain behind the board,
 * checkHit tests the chain against a target box, and draw renders it per GameData.fighterType. All
 * of these share the nodes ring, head, hitY, hitScale, flipTrail and crashed, so order within a
 * frame matters: update clears hitY and, through advance, flipTrail before checkHit may set them,
 * and draw reads what both left. init must run before checkHit, since the radius tables stay null
 * until then.
 */
package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.data.IntList;
import app.data.PointList;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import app.util.RandomSource;
import game.Battle;
import game.GameData;
import game.ParticleEmitter;
import game.PlatformChecks;

/**
 * Keeps a ring buffer of trail nodes behind the board, moves them on each update, tests them
 * against targets and draws them per game mode. head is the slot the next node goes into; walking
 * back from it, the live trail runs until the first free node.
 */
public class Fighter1Weapon extends TargetSelector {
    /**
     * Probe offsets around a node: up, down, left, right, then centre; they are multiplied by 100
     * when added to node coordinates.
     */
    private static final int[][] HIT_OFFSETS = new int[][]{{0, -10}, {0, 10}, {-10, 0}, {10, 0}, {0, 0}};
    /**
     * Per-phase rows of two values, filled by init with the same rows as chargeLimitsAlt and
     * chargeLimitsDefault; rows 0..2 are zero.
     */
    public int[][] chargeLimits;
    public int[][] chargeLimitsAlt;
    public int[][] chargeLimitsDefault;
    /**
     * Set by checkHit when a key-6 hit lands and cleared at the start of every advance; while it
     * is set, further key-6 hit checks are skipped.
     */
    private boolean flipTrail;
    /**
     * True only when the latest advance freed a node that rose above -390 in world y; read by
     * isActive and by the crash polygon in draw, and cleared by reset.
     */
    private boolean crashed;
    /**
     * Passed straight to GameData.canHit; fire sets 2 for mode 2 and 101 for mode 1, and leaves
     * the previous value for mode 9.
     */
    private int hitType;
    /**
     * Node-unit y of the probe that last hit, or Integer.MIN_VALUE when nothing has hit since the
     * last update.
     */
    private int hitY;
    /**
     * Screen y where draw last placed the mode-2 marker; used as the hit-end y once hitY has been
     * cleared.
     */
    private int lastMarkerY;
    /**
     * Spawns since the last reset; reset zeroes it after its warm-up, so only fire calls count
     * toward it.
     */
    private int spawnCount;
    /**
     * Heading in degrees that update steers and spawnNode turns into drift; update keeps it within
     * [-42, 42].
     */
    private int angle;
    private int head;
    /**
     * Percentage applied to the hit radius; spawnNode sets it to 100 and hits under keys 3 or 28
     * step it down toward 0.
     */
    private int hitScale;
    /**
     * Frame number stamped into word 5 of nodes by spawnNode; it always stays in 0..29.
     */
    private int frameIndex;
    /**
     * These three tables hold hit radius factors indexed as [board.getPowerLevel()][overdrive ? 1
     * : 0]; all are null until init runs.
     */
    private int[][] radiusTableKey6;
    private int[][] radiusTableKey28;
    private int[][] radiusTableKey3;
    /**
     * Working list passed to every drawBatch call alongside trailPoints.
     */
    private final PointList scratchPoints;
    /**
     * Screen points of the trail for the current draw, with the newest node at the highest index.
     */
    private final PointList trailPoints;
    /**
     * Corners for the crash polygon, four per stored segment.
     */
    private final PointList polygonPoints;
    /**
     * Board position for the last ten advances, slot 0 newest. It is aged in step with node words
     * 6..25, so a node's old position can be paired with the board's position from the same step.
     */
    private final int[][] positionHistory;
    /**
     * Six ints per crash-polygon segment: older x, its edge x, older y, newer x, its edge x, newer
     * y.
     */
    private final IntList segmentValues;
    // Node layout: 0/1 position, 2 state (0 free, 3 hit, 10 live), 3/4 drift, 5 frame, 6.. earlier positions
    private final int[][] nodes;
    /**
     * Thirty hit-spark slots. Word 0 is 0 when the slot is free and 3 when it is in use, words 3/4
     * hold the node-unit position, and word 7 is the frame counter.
     */
    private final int[][] sparks;
    /**
     * Dust, flash and smoke are spawned together at the mode-2 marker by advance, stepped by
     * update and drawn in mode 2 by draw.
     */
    private final ParticleEmitter dustEmitter;
    private final ParticleEmitter flashEmitter;
    private final ParticleEmitter smokeEmitter;

    /**
     * Sizes the ring and builds the three emitters. The tables stay null until init, and every
     * node starts free (state 0) until reset or fire spawns one.
     */
    public Fighter1Weapon(Battle battle) {
        super(battle);
        this.scratchPoints = new PointList();
        this.trailPoints = new PointList();
        this.polygonPoints = new PointList();
        // Ten slots, one for each history pair kept in node words 6..25.
        this.positionHistory = new int[10][2];
        this.segmentValues = new IntList(400);
        // Integer division runs left to right; with a page index of 0 this is 480 * 200 / 100 =
        // 960, / 15 = 64, * 2 = 128, + 3 = 131 nodes.
        int nodeCount = (BitmapFontRenderer.getInstance().getPageIndex() + 480) * 200 / 100 / 15 * 2 + 3;
        // Each node has 26 ints: six fields, then ten earlier x/y pairs in words 6..25.
        this.nodes = new int[nodeCount][26];
        // Every spark starts with word 0 at 0, so all thirty slots begin free.
        this.sparks = new int[30][8];
        this.dustEmitter = new ParticleEmitter(100, 1, 0, 0, 111, 59, 11, 255, 67, 41, 17, 255, 40, 23, 23, 180, 0, 0, 0, 0);
        this.dustEmitter.setAltCurve(true);
        this.dustEmitter.setRecycle(true);
        this.flashEmitter = new ParticleEmitter(1, 1, 10, 10, 255, 255, 255, 0, 255, 193, 112, 33, 255, 94, 55, 66, 255, 0, 0, 100);
        this.flashEmitter.setRecycle(true);
        this.smokeEmitter = new ParticleEmitter(100, 3, 0, 0, 111, 111, 111, 0, 67, 67, 67, 106, 23, 23, 23, 112, 0, 0, 0, 0);
        this.smokeEmitter.setRecycle(true);
    }

    // Finds the screen x of the trail at the given screen y, or headX when y is close to headY.
    private int interpolateX(int y, int headX, int headY) {
        // Near the head's y, the head's x is used directly.
        if (RandomSource.abs(y - headY) < 2) {
            // This return also covers a y near the head that no bracketing segment would reach.
            return headX;
        } else {
            // Visits every slot except head itself, which holds the next node to be spawned.
            for (int index = this.head - 1; index > this.head - this.nodes.length; --index) {
                // Adding the length before the modulo keeps the slot non-negative while index runs
                // below zero; head 2 with 131 slots gives slots 1, 0, 130, 129 and so on.
                int current = (index + this.nodes.length) % this.nodes.length;
                int previous = (current - 1 + this.nodes.length) % this.nodes.length;
                // Hit nodes (state 3) count as live here, so a segment ending at a hit node still
                // brackets y.
                if (this.nodes[current][2] != 0 && this.nodes[previous][2] != 0) {
                    int currentX = (int) Clock.toWorldX(this.nodes[current][0]);
                    int currentY = (int) Clock.toWorldY(this.nodes[current][1]);
                    int previousX = (int) Clock.toWorldX(this.nodes[previous][0]);
                    int previousY = (int) Clock.toWorldY(this.nodes[previous][1]);
                    // Only a segment whose older end has y no greater, and whose newer end has y
                    // no smaller, brackets y; x is linearly interpolated along it.
                    if (y <= currentY && y >= previousY) {
                        // A vertical segment returns its x directly, which also avoids a zero x
                        // difference in the slope below.
                        if (currentX == previousX) {
                            return previousX;
                        }

                        // Worked: older end (10, 20), newer end (30, 60), y 40. The slope is 40 /
                        // 20 = 2, so x is 10 + 20 / 2 = 20. The division is done in float and the
                        // result is truncated.
                        return (int) ((float) previousX + (float) (y - previousY) / ((float) (currentY - previousY) / (float) (currentX - previousX)));
                    }
                }
            }

            // Integer.MIN_VALUE means no live segment spans y.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Writes a live node into slot head at the board, gives it a drift from the current angle and
     * key, then moves head on. Any node already in that slot is overwritten, so in a full ring the
     * oldest node is lost.
     */
    private void spawnNode() {
        // Each new node restores the full hit radius that checkHit scales down after hits.
        this.hitScale = 100;
        // x is taken in node units straight from the board, with no conversion.
        this.nodes[this.head][0] = this.board.getPosX();
        // Smaller y is higher up, so the node starts 1300 units above the board.
        this.nodes[this.head][1] = this.board.getPosY() - 1300;
        this.nodes[this.head][2] = 10;
        // advance places each older node at its newer neighbour plus word 3 in x and minus word 4
        // in y, so a positive word 4 stacks older nodes upward.
        if (this.board.getWeaponCount(6) >= 3) {
            this.nodes[this.head][3] = 0;
            this.nodes[this.head][4] = 3200;
        } else if (this.board.getWeaponCount(28) >= 3) {
            // Drift is in node units and derived from the angle in degrees; at angle 30 and
            // magnitude 4000 this gives x 2000 and y 3464. Key 6 takes precedence and always
            // drifts straight, 3200 per step.
            this.nodes[this.head][3] = (int) (Math.sin((double) this.angle * Math.PI / (double) 180.0F) * (double) 4000.0F);
            this.nodes[this.head][4] = (int) (Math.cos((double) this.angle * Math.PI / (double) 180.0F) * (double) 4000.0F);
        } else {
            // With key 3 or no key held, the magnitude is 3000: angle 0 gives drift 0 and 3000,
            // and angle -30 gives -1500 and 2598.
            this.nodes[this.head][3] = (int) (Math.sin((double) this.angle * Math.PI / (double) 180.0F) * (double) 3000.0F);
            this.nodes[this.head][4] = (int) (Math.cos((double) this.angle * Math.PI / (double) 180.0F) * (double) 3000.0F);
        }

        ++this.head;
        // With 131 slots, head 130 wraps to 0.
        this.head %= this.nodes.length;
        // The head has already moved, so this frame number is stored on the slot the next spawn
        // will fill. It advances only while one of the three keys is held, wrapping at 30 for keys
        // 3 and 28 and at 25 for key 6.
        this.nodes[this.head][5] = this.frameIndex;
        if (this.board.getWeaponCount(3) >= 3) {
            this.frameIndex = (this.frameIndex + 1) % 30;
        } else if (this.board.getWeaponCount(28) >= 3) {
            this.frameIndex = (this.frameIndex + 1) % 30;
        } else if (this.board.getWeaponCount(6) >= 3) {
            this.frameIndex = (this.frameIndex + 1) % 25;
        }

        // Read by draw, which shows the crash polygon only once this passes 10.
        ++this.spawnCount;
    }

    /**
     * Runs once per update and once per warm-up step. It clears flipTrail, lets mode 2 emit
     * particles at the marker, ages the position history, drags the newest node with the board,
     * then rebuilds the older live nodes from their drifts. The rebuild walks from newest to
     * oldest, so each node depends on where its newer neighbour landed in this same pass.
     */
    private void advance(boolean initializing) {
        this.flipTrail = false;
        if (GameData.fighterType == 2) {
            int markerX = 0;
            // Integer.MIN_VALUE remains when the loop finds no end, and that also blocks the
            // particle burst below.
            int markerY = Integer.MIN_VALUE;
            // The walk ends at slot head + 1, whose older neighbour is the spawn slot head, so it
            // never wraps back onto the newest nodes.
            for (int index = this.head - 2; index > this.head - this.nodes.length; --index) {
                int current = (index + this.nodes.length) % this.nodes.length;
                int previousState = this.nodes[(current - 1 + this.nodes.length) % this.nodes.length][2];
                // The marker sits at the oldest end of the live run: the first node, walking back
                // from head - 2, whose older neighbour is free or hit. A hit end uses hitY, or
                // lastMarkerY if none was recorded since the last update.
                if (previousState == 0 || previousState == 3) {
                    if (previousState == 3) {
                        if (this.hitY == Integer.MIN_VALUE) {
                            markerY = this.lastMarkerY;
                        } else {
                            markerY = (int) Clock.toWorldY(this.hitY);
                        }
                    } else {
                        markerY = (int) Clock.toWorldY(this.nodes[current][1]);
                    }

                    // markerX stays in node units, while markerY is a screen y.
                    markerX = this.nodes[current][0];
                    break;
                }
            }

            // initializing suppresses particles while reset pre-fills the ring.
            if (markerY != Integer.MIN_VALUE && RandomSource.instance().nextBoolean() && !initializing) {
                // lifetime grows with the gauge: gauge 100 gives 100 / 2 + 50 = 100, and gauge 0
                // gives 50.
                int lifetime = this.board.getGauge() / 2 + 50;
                boolean largeFlash = RandomSource.instance().chance(35);
                int dustCount = RandomSource.instance().nextInt() % 3 + 6;
                // For all three emitters, the screen y is turned back into a node-unit y as
                // Clock.cameraY + markerY * 100, so dust, flash and smoke start at the same point.
                // largeFlash picks the flash's second argument, 3 or 2.
                this.dustEmitter.spawnParticles(dustCount, 2, markerX, Clock.cameraY + markerY * 100, 162, 0, 37, 0, 0, 190, 240, 14, 255, 0, 34, 40, 0, 360, 0, 0, lifetime, RandomSource.instance().nextInt() % 360);
                this.flashEmitter.spawnParticles(1, largeFlash ? 3 : 2, markerX, Clock.cameraY + markerY * 100, 1000, 400, 400, 0, 0, 117, 60, 5, 255, 0, 18, 20, 30, 150, 0, 0, lifetime, RandomSource.instance().nextInt() % 360);
                this.smokeEmitter.spawnParticles(RandomSource.instance().nextInt() % 3 + 3, 1, markerX, Clock.cameraY + markerY * 100, 95, 150, 51, 0, 0, 27, 108, 20, 30, 120, 31, 45, 0, 360, -15, 0, lifetime, RandomSource.instance().nextInt() % 360);
            }
        }

        int step;
        for (step = 8; step >= 0; --step) {
            for (int node = 0; node < this.nodes.length; ++node) {
                // Copies run from slot 8 into slot 9 first, so each pair moves before it is
                // overwritten; counting upward would copy slot 0 into every slot. Words 6..25 hold
                // ten earlier positions with the newest at 6/7, and positionHistory keeps the
                // board position for the same ten steps.
                this.nodes[node][(step + 1) * 2 + 6] = this.nodes[node][step * 2 + 6];
                this.nodes[node][(step + 1) * 2 + 7] = this.nodes[node][step * 2 + 7];
            }

            this.positionHistory[step + 1][0] = this.positionHistory[step][0];
            this.positionHistory[step + 1][1] = this.positionHistory[step][1];
        }

        // Slot 0 takes the board's previous position, which matches the node positions saved into
        // words 6/7 just below, before the newest node follows the board's move.
        this.positionHistory[0][0] = this.board.getLastPosX();
        this.positionHistory[0][1] = this.board.getLastPosY();

        // Words 6/7 now hold each node's position at the start of this advance, after the older
        // pairs have been shifted out of the way.
        for (step = 0; step < this.nodes.length; ++step) {
            this.nodes[step][6] = this.nodes[step][0];
            this.nodes[step][7] = this.nodes[step][1];
        }

        // The newest node follows the board: x is set outright, and y moves by the board's
        // vertical step less GameData.groundOffset.
        if (this.nodes[(this.head - 1 + this.nodes.length) % this.nodes.length][2] != 0) {
            this.nodes[(this.head - 1 + this.nodes.length) % this.nodes.length][0] = this.board.getPosX();
            this.nodes[(this.head - 1 + this.nodes.length) % this.nodes.length][1] += this.board.getPosY() - this.board.getLastPosY() - GameData.groundOffset;
        }

        // Cleared before the rebuild, so crashed reflects only this pass, whether the loop ends by
        // break, by return or by running out.
        this.crashed = false;

        // Rebuilds the chain from the newest node backward: each live node is placed at its newer
        // neighbour plus its own drift, adding word 3 to x and subtracting word 4 from y. Every
        // node reached is set back to 10, so a 3 mark set by checkHit on these nodes does not
        // outlast this pass. A node that goes above -390 in world y is freed and marks the trail
        // as crashed.
        for (step = this.head - 2; step > this.head - this.nodes.length; --step) {
            int current = (step + this.nodes.length) % this.nodes.length;
            // A free node ends the live run, so every node older than it keeps its position.
            if (this.nodes[current][2] == 0) {
                break;
            }

            if (this.nodes[(current + 1) % this.nodes.length][2] == 0) {
                // A free newer neighbour means the chain was cut; stopping here leaves the older
                // nodes where they were.
                return;
            }

            this.nodes[current][2] = 10;
            this.nodes[current][0] = this.nodes[(current + 1) % this.nodes.length][0] + this.nodes[current][3];
            this.nodes[current][1] = this.nodes[(current + 1) % this.nodes.length][1] - this.nodes[current][4];
            if (Clock.toWorldY(this.nodes[current][1]) < -390.0F) {
                // Freeing this node means its older neighbour sees a free newer neighbour on the
                // next step and returns. So at most one node is freed per advance, and everything
                // older stays where it was.
                this.nodes[current][2] = 0;
                this.crashed = true;
            }
        }
    }

    /**
     * Tests the live run, newest first, against a target. The first four parameters bound its box
     * in node units. GameData.canHit decides the actual hit, using a radius built from the key's
     * table, the gauge, hitScale and the bend. A hit then shrinks hitScale or cuts the trail under
     * key 6, records hitY and may add a spark.
     */
    public void checkHit(Actor target, int minY, int maxY, int minX, int maxX, Actor[] actors) {
        // Hit checks, updates and rendering all stop once more than 150 clock units have passed
        // since fire.
        if (Clock.now() - this.threshold > 150) {
            return;
        }

        // A count of at least 3 for a weapon id is what the code treats as that key being held;
        // with none held, radiusFactor stays 0.
        boolean keyThree = this.board.getWeaponCount(3) >= 3;
        boolean keyTwentyEight = this.board.getWeaponCount(28) >= 3;
        boolean keySix = this.board.getWeaponCount(6) >= 3;
        // Under key 6, checks are skipped after a hit in this step, or while hitY is greater than
        // target.posY; hitY is Integer.MIN_VALUE after each update, which never blocks.
        if ((!keySix || !this.flipTrail) && (!keySix || this.hitY <= target.posY)) {
            boolean hit = false;

            // Starts at the newest node, head - 1, while the walks in advance and draw begin
            // further back.
            for (int index = this.head - 1; index > this.head - this.nodes.length; --index) {
                int current = (index + this.nodes.length) % this.nodes.length;
                // Hit nodes (state 3) are still tested; only a free node ends the walk.
                if (this.nodes[current][2] == 0) {
                    break;
                }

                int nodeX = this.nodes[current][0];
                int nodeY = this.nodes[current][1];
                // Cheap reject before the five probes: the node must not be above the screen and
                // must lie within 10 units times 100 of the target box, using the extreme
                // HIT_OFFSETS entries.
                if (!(Clock.toWorldY(nodeY) < 0.0F) && HIT_OFFSETS[0][1] * 100 + nodeY <= maxY && HIT_OFFSETS[2][0] * 100 + nodeX <= maxX && HIT_OFFSETS[3][0] * 100 + nodeX >= minX && HIT_OFFSETS[1][1] * 100 + nodeY >= minY) {
                    // radiusBoost is a percentage; it stays 100 except under key 3.
                    int radiusBoost = 100;
                    if (keyThree) {
                        // The slots three newer and three older, wrapping around the ring.
                        int ahead = (current + 3 + this.nodes.length) % this.nodes.length;
                        int behind = (current - 3 + this.nodes.length) % this.nodes.length;
                        int aheadDistance = (int) RandomSource.instance().distance(this.nodes[ahead][0], this.nodes[ahead][1], this.nodes[current][0], this.nodes[current][1]);
                        // Bend is the difference between the distances to the nodes three slots
                        // newer and three slots older; it widens the radius by 8/5 of the bend
                        // above gauge 80 and 9/5 otherwise, so bend 50 gives a boost of 180 or
                        // 190.
                        int bend = RandomSource.abs(aheadDistance - (int) RandomSource.instance().distance(this.nodes[current][0], this.nodes[current][1], this.nodes[behind][0], this.nodes[behind][1]));
                        // The four newest nodes get no bend boost.
                        if (index > this.head - 5) {
                            bend = 0;
                        }

                        if (this.board.getGauge() > 80) {
                            radiusBoost += bend * 8 / 5;
                        } else {
                            radiusBoost += bend * 9 / 5;
                        }
                    }

                    // Key 6 takes precedence over 3, and 3 over 28. The row is chosen by board
                    // phase and must exist for every phase; rows 0..2 are zero, so those phases
                    // get a radius of 0. Column 1 is used in the alternate state.
                    int radiusFactor = 0;
                    if (keySix) {
                        if (this.board.isOverdrive()) {
                            radiusFactor = this.radiusTableKey6[this.board.getPowerLevel()][1];
                        } else {
                            radiusFactor = this.radiusTableKey6[this.board.getPowerLevel()][0];
                        }
                    } else if (keyThree) {
                        if (this.board.isOverdrive()) {
                            radiusFactor = this.radiusTableKey3[this.board.getPowerLevel()][1];
                        } else {
                            radiusFactor = this.radiusTableKey3[this.board.getPowerLevel()][0];
                        }
                    } else if (keyTwentyEight) {
                        if (this.board.isOverdrive()) {
                            radiusFactor = this.radiusTableKey28[this.board.getPowerLevel()][1];
                        } else {
                            radiusFactor = this.radiusTableKey28[this.board.getPowerLevel()][0];
                        }
                    }

                    // Probes run up, down, left, right, then centre, and the first one that hits
                    // decides the outcome.
                    for (int offset = 0; offset < HIT_OFFSETS.length; ++offset) {
                        int checkX = nodeX + HIT_OFFSETS[offset][0] * 100;
                        int checkY = nodeY + HIT_OFFSETS[offset][1] * 100;
                        // With gauge 100 and factor 15397: 1539700 / 100 = 15397, / 30 = 513. The
                        // final radius scales this by the hitScale and radiusBoost percentages, so
                        // 100 and 100 leave 513.
                        int scaledRadius = this.board.getGauge() * radiusFactor / 100 / 30;
                        // Worked with hitScale 15 and radiusBoost 180: 15 * 513 / 100 = 76, then
                        // 76 * 180 / 100 = 136. Each integer division truncates.
                        if (GameData.canHit(checkX, checkY, target, this.hitScale * scaledRadius / 100 * radiusBoost / 100, this.hitType)) {
                            // Keys 3 and 28 fall to the else branches and shrink hitScale; with no
                            // key held, a hit changes nothing here.
                            if (!keyThree && !keyTwentyEight) {
                                if (keySix) {
                                    // Under key 6 the first hit marks this node 3 and sets
                                    // flipTrail, which blocks further checks until the next
                                    // advance clears it.
                                    this.flipTrail = true;
                                    this.nodes[current][2] = 3;

                                    // Older nodes above the target are cut off.
                                    for (int older = current - 1; older > this.head - this.nodes.length; --older) {
                                        int[] node = this.nodes[(this.nodes.length + older) % this.nodes.length];
                                        // Only older nodes whose node-unit y is smaller than
                                        // target.posY, that is, above it, are freed; the walk
                                        // covers older slots down to head - length.
                                        if (node[2] != 0 && node[1] < target.posY) {
                                            node[2] = 0;
                                        }
                                    }
                                }
                            } else if (GameData.getRenderer().isAspect4x3()) {
                                this.hitScale = 0;
                            } else if (this.hitScale == 100) {
                                this.hitScale = 15;
                            } else if (this.hitScale == 15) {
                                this.hitScale = 10;
                            } else if (this.hitScale == 10) {
                                this.hitScale = 5;
                            } else if (this.hitScale == 5) {
                                this.hitScale = 2;
                            } else if (this.hitScale == 2) {
                                this.hitScale = 0;
                            }

                            // A target with no health left ends the check before hitY or a spark
                            // is recorded, though the radius has already been reduced.
                            if (target.health <= 0) {
                                return;
                            }

                            this.hitY = nodeY + HIT_OFFSETS[offset][1] * 100;
                            // && binds tighter than ||, so keys 3 and 28 always add a spark, while
                            // key 6 adds one only when nextCount() % 4 is 0.
                            if (keyThree || keyTwentyEight || keySix && RandomSource.instance().nextCount() % 4 == 0) {
                                // Takes the first free spark slot; with all 30 in use, no spark is
                                // added.
                                for (int spark = 0; spark < this.sparks.length; ++spark) {
                                    if (this.sparks[spark][0] == 0) {
                                        // State 3 makes update age this spark and draw show it;
                                        // word 7 restarts its frame counter at 0.
                                        this.sparks[spark][0] = 3;
                                        this.sparks[spark][3] = nodeX;
                                        this.sparks[spark][4] = this.hitY;
                                        this.sparks[spark][7] = 0;
                                        break;
                                    }
                                }
                            }

                            // The first probe that hits ends the whole call, so one call records
                            // at most one hit.
                            hit = true;
                            break;
                        }
                    }

                    if (hit) {
                        return;
                    }
                }
            }

        }
    }

    /**
     * Reports whether the latest advance freed a node that rose above -390, not whether the window
     * opened by fire is still running.
     */
    public boolean isActive() {
        return this.crashed;
    }

    /**
     * Builds the three radius tables and three charge tables, each indexed by board phase with
     * rows 0..2 zero, and passes each to RandomSource.registerTable. checkHit indexes the radius
     * tables, so this must run before it.
     */
    public void init() {
        this.chargeLimitsDefault = new int[][]{{0, 0}, {0, 0}, {0, 0}, {30, 70}, {45, 100}, {60, 120}, {75, 170}};
        RandomSource.registerTable(this.chargeLimitsDefault);
        this.radiusTableKey3 = new int[][]{{0, 0}, {0, 0}, {0, 0}, {15397, 18856}, {13106, 16318}, {11277, 16801}, {10763, 14377}};
        RandomSource.registerTable(this.radiusTableKey3);
        this.chargeLimitsAlt = new int[][]{{0, 0}, {0, 0}, {0, 0}, {30, 70}, {45, 100}, {60, 120}, {75, 170}};
        RandomSource.registerTable(this.chargeLimitsAlt);
        this.radiusTableKey28 = new int[][]{{0, 0}, {0, 0}, {0, 0}, {18500, 22594}, {15957, 19865}, {13727, 20454}, {13104, 17503}};
        RandomSource.registerTable(this.radiusTableKey28);
        this.chargeLimits = new int[][]{{0, 0}, {0, 0}, {0, 0}, {30, 70}, {45, 100}, {60, 120}, {75, 170}};
        RandomSource.registerTable(this.chargeLimits);
        this.radiusTableKey6 = new int[][]{{0, 0}, {0, 0}, {0, 0}, {18257, 22166}, {15387, 19155}, {13237, 19723}, {12635, 16878}};
        RandomSource.registerTable(this.radiusTableKey6);
    }

    /**
     * Renders the trail per GameData.fighterType. Modes 1 and 9 draw the sprite trail and, after a
     * crash, a polygon from aged positions. Mode 2 draws the ribbon, a marker at the trail's end
     * and the particles. Modes 1 and 9 then draw sparks, and modes 1, 2 and 9 draw a cursor at the
     * board. Nothing is drawn once the window has passed, while hidden is set, or while the gauge
     * is 0 or less.
     */
    public void draw(BitmapFontRenderer renderer, Canvas2[] canvases, boolean overlay, boolean hidden) {
        if (Clock.now() - this.threshold > 150) {
            return;
        }

        if (this.board.getGauge() > 0 && !hidden) {
            // Any other fighterType only opens and closes an empty batch below.
            boolean modeOne = GameData.fighterType == 1;
            boolean modeNine = GameData.fighterType == 9;
            boolean modeTwo = GameData.fighterType == 2;
            if (modeOne || modeNine) {
                renderer.beginBatch();
                // Drawn only after a crash and more than 10 spawns since reset.
                if (PlatformChecks.isUnlocked() && this.crashed && this.spawnCount > 10 && (modeOne || modeNine)) {
                    // Gauge 40 gives 400 / 200 + 5 = 7; gauge 100 gives 10 and is capped at 9,
                    // since history has ten slots. The polygon uses positions from depth - 1 steps
                    // back, shifted by how far the board has moved since then.
                    int depth = this.board.getGauge() * 10 / 200 + 5;
                    if (depth >= this.positionHistory.length) {
                        depth = this.positionHistory.length - 1;
                    }

                    // The newest node's screen position lets interpolateX answer for y values
                    // right at the head.
                    int headX = (int) Clock.toWorldX(this.nodes[(this.head - 1 + this.nodes.length) % this.nodes.length][0]);
                    int headY = (int) Clock.toWorldY(this.nodes[(this.head - 1 + this.nodes.length) % this.nodes.length][1]);
                    this.segmentValues.clear();

                    // The walk starts depth slots back from head, so the newest depth - 1 nodes
                    // add no segment.
                    for (int index = this.head - depth; index > this.head - this.nodes.length; --index) {
                        int current = (index + this.nodes.length) % this.nodes.length;
                        int previous = (current - 1 + this.nodes.length) % this.nodes.length;
                        // For depth 7, each node's pair from history slot 6, words 18/19, is
                        // shifted by how far the board has moved since positionHistory[6]. This
                        // redraws the old trail shape relative to where the board is now.
                        int currentX = (int) Clock.toWorldX(this.nodes[current][6 + (depth - 1) * 2] + (this.board.getPosX() - this.positionHistory[depth - 1][0]));
                        int currentY = (int) Clock.toWorldY(this.nodes[current][7 + (depth - 1) * 2] + (this.board.getPosY() - this.positionHistory[depth - 1][1]));
                        int previousX = (int) Clock.toWorldX(this.nodes[previous][6 + (depth - 1) * 2] + (this.board.getPosX() - this.positionHistory[depth - 1][0]));
                        int previousY = (int) Clock.toWorldY(this.nodes[previous][7 + (depth - 1) * 2] + (this.board.getPosY() - this.positionHistory[depth - 1][1]));
                        // A segment is kept only when its newer end has screen y 0 or more and
                        // that y is greater than its older end's y.
                        if (currentY >= 0 && currentY > previousY) {
                            // Each kept segment is paired with the live trail's x at the same two
                            // heights, which gives a band between the aged line and the current
                            // one.
                            int previousEdgeX = this.interpolateX(previousY, headX, headY);
                            int currentEdgeX = this.interpolateX(currentY, headX, headY);
                            this.segmentValues.add(previousX);
                            this.segmentValues.add(previousEdgeX);
                            this.segmentValues.add(previousY);
                            this.segmentValues.add(currentX);
                            this.segmentValues.add(currentEdgeX);
                            this.segmentValues.add(currentY);
                        }
                    }

                    // Each segment takes six ints and becomes four polygon points, so 18 stored
                    // values give 12 points.
                    this.polygonPoints.resize(this.segmentValues.size() * 4 / 6);
                    int pointCount = this.polygonPoints.size();
                    int pointIndex = pointCount - 1;
                    // With fewer than four points no whole quad fits, so the polygon is left as
                    // resized.
                    if (pointCount - 4 >= 0) {
                        int valueIndex = 0;
                        while (valueIndex < this.segmentValues.size()) {
                            int previousX = this.segmentValues.get(valueIndex);
                            int previousEdgeX = this.segmentValues.get(valueIndex + 1);
                            int previousY = this.segmentValues.get(valueIndex + 2);
                            int currentX = this.segmentValues.get(valueIndex + 3);
                            int currentEdgeX = this.segmentValues.get(valueIndex + 4);
                            int currentY = this.segmentValues.get(valueIndex + 5);
                            // Each quad is written as older point, older edge, newer point, newer
                            // edge, in that order.
                            this.polygonPoints.points[pointIndex - 3][0] = previousX;
                            this.polygonPoints.points[pointIndex - 3][1] = previousY;
                            this.polygonPoints.points[pointIndex - 2][0] = previousEdgeX;
                            this.polygonPoints.points[pointIndex - 2][1] = previousY;
                            this.polygonPoints.points[pointIndex - 1][0] = currentX;
                            this.polygonPoints.points[pointIndex - 1][1] = currentY;
                            this.polygonPoints.points[pointIndex][0] = currentEdgeX;
                            this.polygonPoints.points[pointIndex][1] = currentY;
                            int nextIndex = pointIndex - 4;
                            // pointIndex - 7 equals nextIndex - 3, the lowest slot the next quad
                            // would use, so the loop ends right after the quad written into slots
                            // 0..3. Segments are stored newest first and written from the end of
                            // the list, four points each.
                            pointIndex -= 7;
                            if (pointIndex < 0) {
                                break;
                            }

                            valueIndex += 6;
                            pointIndex = nextIndex;
                        }
                    }

                    // Mode 9 uses stroke layer 1 with a warm tint; mode 1 uses layer 0 in white.
                    if (modeNine) {
                        renderer.drawTransformedPolygon(canvases, GameData.strokeSprites.layers[1], this.polygonPoints, 233, 199, 141, 255, 1, 1);
                    } else {
                        renderer.drawTransformedPolygon(canvases, GameData.strokeSprites.layers[0], this.polygonPoints, 255, 255, 255, 255, 1, 1);
                    }
                }

                int count = 0;
                for (int index = this.head - 2; index > this.head - this.nodes.length; --index) {
                    int current = (index + this.nodes.length) % this.nodes.length;
                    int previous = (current - 1 + this.nodes.length) % this.nodes.length;
                    // A segment counts when either end has screen y of -30 or more, its newer
                    // node's frame word is below 30, and neither end is free.
                    if ((Clock.toWorldY(this.nodes[current][1]) >= -30.0F || Clock.toWorldY(this.nodes[previous][1]) >= -30.0F) && this.nodes[current][5] < 30 && this.nodes[previous][2] != 0 && this.nodes[current][2] != 0) {
                        ++count;
                    }
                }

                // One point per counted segment plus one for the older end of the last: three
                // segments give four points, with the newer ends in slots 3, 2 and 1 and the final
                // older end in slot 0.
                this.trailPoints.resize(count + 1);

                // frame ends as the frame word of the oldest counted segment and is passed to
                // drawBatch; with no segments it stays 0.
                int frame = 0;
                for (int index = this.head - 2; index > this.head - this.nodes.length; --index) {
                    int current = (index + this.nodes.length) % this.nodes.length;
                    int previous = (current - 1 + this.nodes.length) % this.nodes.length;
                    // This filter has to match the counting pass above exactly. Points are written
                    // from index count downward, and the step that brings count to 0 also writes
                    // the older end into slot 0 and sets frame, so a mismatch would index out of
                    // range or leave slots stale.
                    if ((Clock.toWorldY(this.nodes[current][1]) >= -30.0F || Clock.toWorldY(this.nodes[previous][1]) >= -30.0F) && this.nodes[current][5] < 30 && this.nodes[previous][2] != 0 && this.nodes[current][2] != 0) {
                        this.trailPoints.points[count][0] = (int) Clock.toWorldX(this.nodes[current][0]);
                        this.trailPoints.points[count][1] = (int) Clock.toWorldY(this.nodes[current][1]);
                        --count;
                        if (count == 0) {
                            this.trailPoints.points[count][0] = (int) Clock.toWorldX(this.nodes[previous][0]);
                            this.trailPoints.points[count][1] = (int) Clock.toWorldY(this.nodes[previous][1]);
                            frame = this.nodes[current][5];
                        }
                    }
                }

                if (modeNine) {
                    renderer.drawBatch(canvases, GameData.trailSprites.layers[1], this.board.getGauge(), this.trailPoints, this.scratchPoints, 90, frame, 233, 199, 141, 255, 1, 1);
                } else {
                    renderer.drawBatch(canvases, GameData.trailSprites.layers[0], this.board.getGauge(), this.trailPoints, this.scratchPoints, 90, frame, 255, 255, 255, 255, 1, 1);
                }

                // Closes the batch opened above for modes 1 and 9.
                renderer.endBatch();
            } else if (modeTwo) {
                // Counts segments with either end at screen y 0 or more, stops at the first older
                // neighbour that is free or hit, and adds one more point for a hit end.
                int count = 0;
                for (int index = this.head - 2; index > this.head - this.nodes.length; --index) {
                    int current = (index + this.nodes.length) % this.nodes.length;
                    int previous = (current - 1 + this.nodes.length) % this.nodes.length;
                    if (this.nodes[current][2] != 0 && this.nodes[previous][2] != 0) {
                        if (Clock.toWorldY(this.nodes[current][1]) >= 0.0F || Clock.toWorldY(this.nodes[previous][1]) >= 0.0F) {
                            ++count;
                        }
                    }

                    if (this.nodes[previous][2] == 0 || this.nodes[previous][2] == 3) {
                        if (this.nodes[previous][2] == 3) {
                            ++count;
                        }
                        break;
                    }
                }

                this.trailPoints.resize(count + 1);

                int frame = 0;
                for (int index = this.head - 2; index > this.head - this.nodes.length; --index) {
                    int current = (index + this.nodes.length) % this.nodes.length;
                    int previous = (current - 1 + this.nodes.length) % this.nodes.length;
                    // Mirrors the counting pass above, including the extra point for a hit end;
                    // both passes stop at the first node whose older neighbour is free or hit.
                    if (this.nodes[current][2] != 0 && this.nodes[previous][2] != 0) {
                        if (Clock.toWorldY(this.nodes[current][1]) >= 0.0F || Clock.toWorldY(this.nodes[previous][1]) >= 0.0F) {
                            this.trailPoints.points[count][0] = (int) Clock.toWorldX(this.nodes[current][0]);
                            this.trailPoints.points[count][1] = (int) Clock.toWorldY(this.nodes[current][1]);
                            frame = this.nodes[current][5];
                            --count;
                            // The older end goes one slot lower; a following segment overwrites it
                            // with its own newer end, which is the same node, so adjacent segments
                            // share one point.
                            this.trailPoints.points[count][0] = (int) Clock.toWorldX(this.nodes[previous][0]);
                            this.trailPoints.points[count][1] = (int) Clock.toWorldY(this.nodes[previous][1]);
                        }
                    }

                    if (this.nodes[previous][2] == 0 || this.nodes[previous][2] == 3) {
                        if (this.nodes[previous][2] == 3) {
                            int endY;
                            if (this.hitY == Integer.MIN_VALUE) {
                                endY = this.lastMarkerY;
                            } else {
                                endY = (int) Clock.toWorldY(this.hitY);
                            }

                            // A hit end is drawn down to the hit position, or to the last marker y
                            // when no hit was recorded since the last update.
                            this.trailPoints.points[count][0] = (int) Clock.toWorldX(this.nodes[current][0]);
                            this.trailPoints.points[count][1] = (int) Clock.toWorldY(this.nodes[current][1]);
                            --count;
                            this.trailPoints.points[count][0] = (int) Clock.toWorldX(this.nodes[previous][0]);
                            this.trailPoints.points[count][1] = endY;
                            frame = this.nodes[current][5];
                        }
                        break;
                    }
                }

                // Mode 2 draws with the ribbon layer in white.
                renderer.drawBatch(canvases, GameData.ribbonSprites.layers[0], this.board.getGauge(), this.trailPoints, this.scratchPoints, 50, frame, 255, 255, 255, 255, 1, 1);
                // While paused the marker is not drawn, and lastMarkerY keeps its earlier value.
                if (!Clock.paused) {
                    for (int index = this.head - 2; index > this.head - this.nodes.length; --index) {
                        int current = (index + this.nodes.length) % this.nodes.length;
                        int previousState = this.nodes[(current - 1 + this.nodes.length) % this.nodes.length][2];
                        if (previousState == 0 || previousState == 3) {
                            int markerY;
                            if (previousState == 3) {
                                if (this.hitY == Integer.MIN_VALUE) {
                                    markerY = this.lastMarkerY;
                                } else {
                                    markerY = (int) Clock.toWorldY(this.hitY);
                                }
                            } else {
                                markerY = (int) Clock.toWorldY(this.nodes[current][1]);
                            }

                            this.lastMarkerY = markerY;
                            // The marker's frame cycles with Clock.now() modulo
                            // markerSprite.getOriginX().
                            renderer.drawGlyphScaled(canvases, GameData.markerSprite, Clock.toWorldX(this.nodes[current][0]), markerY, Clock.now() % GameData.markerSprite.getOriginX(), 255, 255, 255, 255, 1, 1, 0, this.board.getGauge());
                            break;
                        }
                    }
                }

                // Flash particles get their own batch; dust is drawn together with smoke
                // afterwards.
                renderer.beginBatch();
                this.flashEmitter.renderGroup(canvases, GameData.particleAtlas, 0);
                renderer.endBatch();
                this.dustEmitter.renderWithOne(canvases, GameData.particleAtlas, this.smokeEmitter, 0);
            }

            // Sparks and the cursor share one batch in every mode.
            renderer.beginBatch();

            for (int spark = 0; spark < this.sparks.length; ++spark) {
                if (this.sparks[spark][0] == 3) {
                    if (modeOne) {
                        // A spark shows while its counter is below coinSprite.getOriginX(); update
                        // later frees it at a count that depends on the key.
                        if (this.sparks[spark][7] < GameData.coinSprite.getOriginX()) {
                            renderer.drawGlyphScaled(canvases, GameData.coinSprite, Clock.toWorldX(this.sparks[spark][3]), Clock.toWorldY(this.sparks[spark][4]), this.sparks[spark][7], 255, 255, 255, 255, 1, 1, 0, this.board.getGauge());
                        }
                    } else if (modeNine && this.sparks[spark][7] < GameData.coinSprite.getOriginX()) {
                        // Mode 9 draws the same spark frames with a green tint.
                        renderer.drawGlyphScaled(canvases, GameData.coinSprite, Clock.toWorldX(this.sparks[spark][3]), Clock.toWorldY(this.sparks[spark][4]), this.sparks[spark][7], 55, 255, 55, 255, 1, 1, 0, this.board.getGauge());
                    }
                }
            }

            if (modeOne) {
                // The rotation argument is Clock.now() * 3 % 360 * 10: at now 130 that is 390 %
                // 360 = 30, and 30 * 10 = 300.
                renderer.drawGlyphScaled(canvases, GameData.cursorSprite, Clock.toWorldX(this.board.getPosX()), Clock.toWorldY(this.board.getPosY()) - 10.0F, 0, 255, 255, 255, 255, 1, 1, Clock.now() * 3 % 360 * 10, this.board.getGauge());
            } else if (modeNine) {
                // Mode 9 uses cursor frame 3 with a yellow tint.
                renderer.drawGlyphScaled(canvases, GameData.cursorSprite, Clock.toWorldX(this.board.getPosX()), Clock.toWorldY(this.board.getPosY()) - 10.0F, 3, 255, 255, 31, 255, 1, 1, Clock.now() * 3 % 360 * 10, this.board.getGauge());
            } else if (modeTwo) {
                // Mode 2 draws pointer frame 0 without rotation, then frame 1 rotating on top of
                // it.
                renderer.drawGlyphScaled(canvases, GameData.pointerSprite, Clock.toWorldX(this.board.getPosX()), Clock.toWorldY(this.board.getPosY()) - 10.0F, 0, 255, 255, 255, 255, 1, 1, 0, this.board.getGauge());
                renderer.drawGlyphScaled(canvases, GameData.pointerSprite, Clock.toWorldX(this.board.getPosX()), Clock.toWorldY(this.board.getPosY()) - 10.0F, 1, 255, 255, 255, 255, 1, 1, Clock.now() * 3 % 360 * 10, this.board.getGauge());
            }

            renderer.endBatch();
        }
    }

    /**
     * Clears angle, head, frames and sparks, and frees every node with its first history pair
     * seeded. It fills positionHistory with the board's position, then pre-fills the ring with one
     * spawn and one silent advance per slot. The board must already exist, since every step reads
     * its position.
     */
    public void reset() {
        this.angle = 0;
        this.head = 0;
        this.frameIndex = 0;

        for (int spark = 0; spark < this.sparks.length; ++spark) {
            this.sparks[spark][0] = 0;
        }

        int index;
        for (index = 0; index < this.nodes.length; ++index) {
            this.nodes[index][2] = 0;
            this.nodes[index][6] = this.board.getPosX();
            // Only the first history pair is seeded; advance shifts it into older slots during the
            // warm-up below.
            this.nodes[index][7] = Clock.cameraY - 50000;
        }

        // Every history slot starts at the board's position; the warm-up advances below then
        // overwrite the slots with getLastPosX and getLastPosY.
        for (index = 0; index < 10; ++index) {
            this.positionHistory[index][0] = this.board.getPosX();
            this.positionHistory[index][1] = this.board.getPosY();
        }

        // One spawn and advance per slot fills the whole ring, with particles off. The counters
        // are cleared afterwards so the warm-up does not count toward the crash polygon.
        for (index = 0; index < this.nodes.length; ++index) {
            this.spawnNode();
            this.advance(true);
        }

        // Warm-up advances can free nodes and set crashed, so it is cleared here.
        this.crashed = false;
        this.spawnCount = 0;
    }

    /**
     * Spawns one node, marks the current mode active in GameData, sets the hit type and restarts
     * the window, so each call both extends the trail and keeps it alive.
     */
    public void fire(int slot, Actor[] actors) {
        this.spawnNode();
        if (GameData.fighterType == 2) {
            GameData.modeTwoActive = true;
            this.hitType = 2;
        } else if (GameData.fighterType == 1 || GameData.fighterType == 9) {
            GameData.modeOneActive = true;
            // Mode 9 leaves hitType unchanged.
            if (GameData.fighterType == 1) {
                this.hitType = 101;
            }
        }

        // Opens the 150-unit window during which update, checkHit and draw act.
        this.threshold = Clock.now();
    }

    /**
     * Does nothing once the fire window has passed. Otherwise it steps the particles and returns
     * early when no key is held and the gauge is empty. Then it clears hitY and steers angle by
     * key and board direction. Unless the board is in state 13, it advances the trail and ages the
     * sparks.
     */
    public void update(float offsetX, float offsetY, Actor[] actors) {
        if (Clock.now() - this.threshold > 150) {
            return;
        }

        // Particles keep moving even while no key is held and the gauge is empty.
        this.smokeEmitter.updateWithTwo(this.dustEmitter, this.flashEmitter);
        // With a gauge above 0, the trail keeps advancing even with no key held, using the angle
        // as it was left.
        if (this.board.getWeaponCount(3) < 3 && this.board.getWeaponCount(28) < 3 && this.board.getWeaponCount(6) < 3 && this.board.getGauge() <= 0) {
            return;
        }

        boolean keyThree = this.board.getWeaponCount(3) >= 3;
        boolean keyTwentyEight = this.board.getWeaponCount(28) >= 3;
        boolean keySix = this.board.getWeaponCount(6) >= 3;
        // Cleared on every update, so a hit and the marker position it drives last only until the
        // next update; draw then falls back to lastMarkerY.
        this.hitY = Integer.MIN_VALUE;
        int targetAngle = -25;
        // limit stays 25 except on the key-3 bonus path.
        int limit = 25;
        // With the bonus under key 3, a random target clamped to [-25, 25] is taken each update,
        // and the angle moves 5 degrees toward it without overshooting.
        if (keyThree && this.board.getSpeedLevel() == 1 && !Clock.paused) {
            // Worked: a draw giving limit 60 is clamped to 25, so targetAngle is 25 and the angle
            // rises by 5, stopping at 25; a target of 0 leaves the angle unchanged.
            limit = (int) (RandomSource.instance().nextFloat() * 100.0F);
            limit = limit <= 25 ? limit : 25;
            targetAngle = limit >= -25 ? limit : -25;
            if (targetAngle > 0) {
                this.angle += 5;
                if (this.angle > targetAngle) {
                    this.angle = targetAngle;
                }
            } else if (targetAngle < 0) {
                this.angle -= 5;
                if (this.angle < targetAngle) {
                    this.angle = targetAngle;
                }
            }
        } else if (keyThree) {
            // Turning adds 12 per update up to 42 either way; with no direction held, the angle
            // returns toward 0 by 8 per update and stops there.
            if (this.board.isFacingRight()) {
                this.angle += 12;
                if (this.angle > 42) {
                    this.angle = 42;
                }
            } else if (this.board.isFacingLeft()) {
                this.angle -= 12;
                if (this.angle < -42) {
                    this.angle = -42;
                }
            } else if (this.angle > 0) {
                this.angle -= 8;
                if (this.angle < 0) {
                    this.angle = 0;
                }
            } else if (this.angle < 0) {
                this.angle += 8;
                if (this.angle > 0) {
                    this.angle = 0;
                }
            }
        } else if (keyTwentyEight) {
            // limit is always 25 on this branch, so from 0 while facing right the angle goes 12,
            // 24, 25.
            if (this.board.isFacingRight()) {
                this.angle += 12;
                if (this.angle > limit) {
                    this.angle = limit;
                }
            } else if (this.board.isFacingLeft()) {
                this.angle -= 12;
                if (this.angle < -limit) {
                    this.angle = -limit;
                }
            } else if (this.angle > 0) {
                this.angle -= 7;
                if (this.angle < 0) {
                    this.angle = 0;
                }
            } else if (this.angle < 0) {
                this.angle += 7;
                if (this.angle > 0) {
                    this.angle = 0;
                }
            }
        }

        // State 13 freezes both the trail and the spark counters.
        if (this.board.getState() != 13) {
            this.advance(false);
            // Without coinSprite the sparks are not aged and stay in use.
            if (GameData.coinSprite != null) {
                for (int spark = 0; spark < this.sparks.length; ++spark) {
                    if (this.sparks[spark][0] == 3) {
                        ++this.sparks[spark][7];
                        if (keyThree || keyTwentyEight) {
                            // Sparks are drawn only while the counter is below the sprite's frame
                            // count, then stay reserved until it reaches (frameCount + 8) * 2;
                            // with 10 frames, frames 0..9 are drawn and the slot frees at 36.
                            if (this.sparks[spark][7] == (GameData.coinSprite.getOriginX() + 8) * 2) {
                                this.sparks[spark][0] = 0;
                            }
                        } else if (keySix && this.sparks[spark][7] >= GameData.coinSprite.getOriginX()) {
                            this.sparks[spark][0] = 0;
                        }
                    }
                }
            }
        }
    }
}
