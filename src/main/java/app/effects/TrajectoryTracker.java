/*
 * Simulates and draws a trail of moving points kept in a fixed-size ring buffer, plus short-lived
 * hit markers. addPoint launches a point at the head with a velocity taken from the current angle.
 * update steers that angle, shifts up to ten frames of past positions for every slot, moves the
 * older live points and retires those leaving the vertical band. checkBlocks probes live points
 * against an actor, lowers power and records a marker on the first hit. draw renders a lagged
 * guide ribbon, an outline of the newest on-screen run whose Y does not decrease, and the active
 * markers. The platform, renderer and random helpers are static, fetched by the first construction
 * and shared by all instances.
 */
package app.effects;

import app.core.Clock;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.battle.Actor;
import app.data.IntList;
import app.data.PointList;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import game.GameData;
import game.PlatformChecks;
import app.util.RandomSource;

class TrajectoryTracker {
    private static PlatformUtility platform;
    private static BitmapFontRenderer renderer;
    private static RandomSource mathHelper;
    private static final int[][] neighborOffsets = {{0, -10}, {0, 10}, {-10, 0}, {10, 0}, {0, 0}};
    /**
     * Damage scale in percent for hit tests; addPoint sets it to 100 and each hit in checkBlocks
     * lowers it.
     */
    private int power;
    private int colorIndex;
    /**
     * Counts addPoint calls since reset; the guide in draw needs more than 10.
     */
    private int shotCount;
    /**
     * Set by update when it retires a point; the guide is drawn only while this is true.
     */
    private boolean bubbleDropped;
    private final PointList trailPoints;
    private final PointList outlinePoints;
    private final PointList guidePoints;
    /**
     * Slot k holds the tailX/tailY given to update k updates ago (k = 0..9), matching pointRing
     * columns 6+2k and 7+2k.
     */
    private final int[][] offsetHistory;
    private int velocity;
    /**
     * Cycle length of colorIndex; it must be nonzero for the modulo in addPoint.
     */
    private int ringSize;
    /**
     * Degrees; at 0 a point moves only in Y, because addPoint puts the cosine part in column 4 and
     * update subtracts it from Y.
     */
    private int angle;
    /**
     * Per slot: [0],[1] position, [2] 10 when live and 0 when dead, [3],[4] per-update step, [5]
     * color index, [6..25] ten lagged x/y pairs.
     */
    private final int[][] pointRing;
    /**
     * Slot the next addPoint writes; head-1 is the newest point.
     */
    private int head;
    /**
     * Per marker: [0] 3 when active and 0 when free, [3],[4] hit position, [6] age in updates.
     */
    private final int[][] markers;
    private final IntList pointQueue;

    public TrajectoryTracker(int initialVelocity, int ringSlots) {
        this.trailPoints = new PointList();
        this.outlinePoints = new PointList();
        this.guidePoints = new PointList();
        this.offsetHistory = new int[10][2];

        if (platform == null) {
            platform = PlatformUtility.getInstance();
        }

        if (renderer == null) {
            renderer = BitmapFontRenderer.getInstance();
        }

        if (mathHelper == null) {
            mathHelper = RandomSource.get();
        }
        this.velocity = initialVelocity;
        this.ringSize = ringSlots;

        // With page index 0 and velocity 9900 this gives 480*115/100 = 552, 552/49 = 11, then
        // 11*2+3 = 25 slots; initialVelocity must be at least 200 so the divisor is not zero.
        int maxEntries = ((renderer.getPageIndex() + 480) * 115 / 100 / (velocity / 2 / 100) * 2) + 3;

        this.pointRing = new int[maxEntries][26];
        this.markers = new int[30][7];
        this.pointQueue = new IntList(240);
    }

    /**
     * Returns the X where the newest live trail crosses screen Y targetY, or Integer.MIN_VALUE if
     * no pair of adjacent live points spans it; draw passes the newest point as constraintY = X
     * and constraintX = Y.
     */
    private int interpolateY(int targetY, int constraintY, int constraintX) {
        // A target within 1 of the newest point's Y takes that point's X directly.
        if (RandomSource.abs(targetY - constraintX) < 2) {
            return constraintY;
        }

        for (int j = this.head - 1; j > this.head - this.pointRing.length; j--) {
            int cur = ((j + this.pointRing.length) % this.pointRing.length);
            int prev = ((cur - 1) + this.pointRing.length) % this.pointRing.length;

            if (this.pointRing[cur][2] != 0 && this.pointRing[prev][2] != 0) {
                int curX = (int) Clock.xToFloat(this.pointRing[cur][0]);
                int curY = (int) Clock.yToFloat(this.pointRing[cur][1]);
                int prevX = (int) Clock.xToFloat(this.pointRing[prev][0]);
                int prevY = (int) Clock.yToFloat(this.pointRing[prev][1]);

                if (targetY <= curY && targetY >= prevY) {
                    if (curX == prevX) {
                        return prevX;
                    }

                    // Linear interpolation: prev (10,20), cur (30,60), target 40 gives slope 2.0,
                    // (40-20)/2 = 10, plus 10 = 20.
                    return (int) (((targetY - prevY) / (((float) (curY - prevY)) / (curX - prevX))) + prevX);
                }
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Scans live points from newest to oldest and stops after the first one that hits attacker; a
     * decay of 0 skips the scan entirely.
     */
    public void checkBlocks(Actor attacker, int minY, int maxY, int minX, int maxX, int decay) {
        if (decay == 0) {
            return;
        }

        for (int j = this.head - 1; j > this.head - this.pointRing.length; j--) {
            int[] point = this.pointRing[(j + this.pointRing.length) % this.pointRing.length];

            if (point[2] == 0) {
                // Points older than the first dead slot are not live trail, so the scan ends
                // there.
                break;
            }

            int x = point[0];
            int y = point[1];

            if (Clock.yToFloat(y) < 0.0F) {
                continue;
            }

            // Skips a point whose plus-shaped probe area, 10 units each way and scaled by 100 into
            // stored units, lies wholly outside the min/max box.
            if (y + neighborOffsets[0][1] * 100 > maxY || x + neighborOffsets[2][0] * 100 > maxX || x + neighborOffsets[3][0] * 100 < minX || y + neighborOffsets[1][1] * 100 < minY) {
                continue;
            }

            boolean hit = false;

            for (int k = 0; k < neighborOffsets.length; k++) {
                // Tries the up, down, left, right and center probes in order; damage is
                // power*decay/100, e.g. power 20 and decay 50 gives 10.
                if (GameData.hitTest(x + neighborOffsets[k][0] * 100, y + neighborOffsets[k][1] * 100, attacker, this.power * decay / 100, 205)) {
                    // Each further hit weakens the shot
                    if (GameData.getRenderer().isAspect4x3()) {
                        this.power = 0;
                    } else if (this.power == 100) {
                        this.power = 20;
                    } else if (this.power == 20) {
                        this.power = 15;
                    } else if (this.power == 15) {
                        this.power = 10;
                    } else if (this.power == 10) {
                        this.power = 5;
                    } else if (this.power == 5) {
                        this.power = 0;
                    }

                    // A defeated attacker gets no marker and the scan ends.
                    if (attacker.health <= 0) {
                        return;
                    }

                    // Takes the first free marker slot; if all 30 are active, the hit leaves no
                    // marker.
                    for (int m = 0; m < this.markers.length; m++) {
                        if (this.markers[m][0] == 0) {
                            this.markers[m][0] = 3;
                            this.markers[m][3] = x;
                            this.markers[m][4] = y + neighborOffsets[k][1] * 100;
                            this.markers[m][6] = 0;
                            break;
                        }
                    }

                    hit = true;
                    break;
                }
            }

            // At most one hit is registered per call.
            if (hit) {
                break;
            }
        }
    }

    public void draw(Canvas2[] canvases, int originX, int originY, int opacity, int layer, int polyIndex, ViewState camera, ViewState camera2) {
        // Opacity 46 gives 4 and 100 gives 10; this picks lagged history slot alphaPct-1, so it
        // must stay within 1..10.
        int alphaPct = opacity * 10 / 100;

        if (PlatformChecks.isUnlocked() && this.bubbleDropped && this.shotCount > 10 && alphaPct > 0) {
            int lastX = (int) Clock.xToFloat(this.pointRing[(this.head - 1 + this.pointRing.length) % this.pointRing.length][0]);
            int lastY = (int) Clock.yToFloat(this.pointRing[(this.head - 1 + this.pointRing.length) % this.pointRing.length][1]);

            this.pointQueue.clear();

            // A segment that jumps too far leaves the guide undrawn
            boolean tooFar = false;

            // Starts alphaPct slots behind the head, so the newest points are left out of the
            // guide.
            for (int j = this.head - alphaPct; j > this.head - this.pointRing.length; j--) {
                int cur = ((j + this.pointRing.length) % this.pointRing.length);
                int prev = ((cur - 1) + this.pointRing.length) % this.pointRing.length;
                int[] point = this.pointRing[cur];
                int modOffset = (alphaPct - 1);
                // Lagged position plus how far the origin has moved since that frame, so the ghost
                // follows the current origin.
                int curXOffset = (point[6 + (modOffset * 2)] + (originX - this.offsetHistory[modOffset][0]));
                int curYOffset = (point[7 + (modOffset * 2)] + (originY - this.offsetHistory[modOffset][1]));
                curXOffset = (int) Clock.xToFloat(curXOffset);
                curYOffset = (int) Clock.yToFloat(curYOffset);
                modOffset = (alphaPct - 1);
                int prevXOffset = this.pointRing[prev][6 + (modOffset * 2)] + (originX - this.offsetHistory[modOffset][0]);
                int prevYOffset = this.pointRing[prev][7 + (modOffset * 2)] + (originY - this.offsetHistory[modOffset][1]);
                prevXOffset = (int) Clock.xToFloat(prevXOffset);
                prevYOffset = (int) Clock.yToFloat(prevYOffset);

                // Only segments whose newer end is on or below the screen top and whose newer end
                // has the larger Y are queued.
                if (curYOffset >= 0 && curYOffset > prevYOffset) {
                    // Current trail X at each lagged Y, so each segment spans the gap from the
                    // lagged trail to the live one.
                    int numA = interpolateY(prevYOffset, lastX, lastY);
                    int numB = interpolateY(curYOffset, lastX, lastY);

                    this.pointQueue.add(prevXOffset);
                    this.pointQueue.add(numA);
                    this.pointQueue.add(prevYOffset);
                    this.pointQueue.add(curXOffset);
                    this.pointQueue.add(numB);
                    this.pointQueue.add(curYOffset);

                    // A horizontal gap over 200 or a vertical jump over a screen height stops the
                    // loop and skips the guide for this frame.
                    if (RandomSource.abs(prevXOffset - numA) > 200 || RandomSource.abs(curXOffset - numB) > 200 || RandomSource.abs(prevYOffset - curYOffset) > BitmapFontRenderer.getInstance().getPageIndex() + 480) {
                        tooFar = true;
                        break;
                    }
                }
            }

            if (!tooFar) {
                // Each segment of six queued ints yields four polygon points.
                this.guidePoints.resize(pointQueue.size() * 4 / 6);

                int count = this.guidePoints.size();
                int qi1 = count - 1;

                if (count - 4 >= 0) {
                    int idx1 = 0;
                    int topY;
                    int bottomY;
                    int leftX;
                    int rightX;

                    // Each queued segment of six values becomes a quad of four points, filled from the end
                    while (idx1 < pointQueue.size()) {
                        topY = pointQueue.get(idx1);
                        bottomY = pointQueue.get(idx1 + 1);
                        leftX = pointQueue.get(idx1 + 2);
                        rightX = pointQueue.get(idx1 + 3);
                        int lastTopY = pointQueue.get(idx1 + 4);
                        int lastBottomY = pointQueue.get(idx1 + 5);

                        // Corners: lagged prev, live X at prev Y, lagged cur, live X at cur Y.
                        this.guidePoints.points[qi1 - 3][0] = topY;
                        this.guidePoints.points[qi1 - 3][1] = leftX;
                        this.guidePoints.points[qi1 - 2][0] = bottomY;
                        this.guidePoints.points[qi1 - 2][1] = leftX;
                        this.guidePoints.points[qi1 - 1][0] = rightX;
                        this.guidePoints.points[qi1 - 1][1] = lastBottomY;
                        this.guidePoints.points[qi1 - 0][0] = lastTopY;
                        this.guidePoints.points[qi1 - 0][1] = lastBottomY;

                        // With 2 segments there are 8 points: the first fills 4..7, the second
                        // 0..3, then 3-7 < 0 ends the loop.
                        if (qi1 - 7 < 0) {
                            break;
                        }

                        qi1 -= 4;
                        idx1 += 6;
                    }

                    renderer.drawTransformedPolygon(canvases, GameData.polygonTable.layers[polyIndex], this.guidePoints, 255, 255, 255, 255, 1, 1);
                }
            }
        }

        int topDistance = 0;

        int i;
        // First pass counts qualifying pairs behind the newest point so the outline can be sized
        // before it is filled.
        for (i = this.head - 2; i > this.head - this.pointRing.length; i--) {
            int cur = ((i + this.pointRing.length) % this.pointRing.length);

            int prev = ((cur - 1) + this.pointRing.length) % this.pointRing.length;

            if (this.pointRing[cur][2] == 0 || this.pointRing[prev][2] == 0) {
                continue;
            }

            // Pairs wholly above the screen top are skipped without counting; a pair whose Y
            // decreases ends the run.
            if (Clock.yToFloat(this.pointRing[cur][1]) >= 0.0F || Clock.yToFloat(this.pointRing[prev][1]) >= 0.0F) {
                if (Clock.yToFloat(this.pointRing[cur][1]) - Clock.yToFloat(this.pointRing[prev][1]) < 0.0F) {
                    break;
                }

                topDistance++;
            }
        }

        if (topDistance > 1) {
            // The second pass uses the same filters as the counting pass, so it fills exactly
            // topDistance+1 points.
            this.outlinePoints.resize(topDistance + 1);

            i = this.head - 2;
            int colorId = 0;

            while (i > this.head - this.pointRing.length) {
                int cur = ((i + this.pointRing.length) % this.pointRing.length);

                int prev = ((cur - 1) + this.pointRing.length) % this.pointRing.length;

                if (this.pointRing[cur][2] != 0 && this.pointRing[prev][2] != 0
                        && (Clock.yToFloat(this.pointRing[cur][1]) >= 0.0F || Clock.yToFloat(this.pointRing[prev][1]) >= 0.0F)) {
                    if (Clock.yToFloat(this.pointRing[cur][1]) - Clock.yToFloat(this.pointRing[prev][1]) < 0.0F) {
                        break;
                    }

                    // Filled from the end: the newest point goes to the highest index.
                    this.outlinePoints.points[topDistance][0] = (int) Clock.xToFloat(this.pointRing[cur][0]);
                    this.outlinePoints.points[topDistance][1] = (int) Clock.yToFloat(this.pointRing[cur][1]);
                    --topDistance;

                    if (topDistance == 0) {
                        // Once the count reaches 0, the oldest pair's earlier point closes the
                        // outline at index 0, and that pair's color index is used.
                        this.outlinePoints.points[topDistance][0] = (int) Clock.xToFloat(this.pointRing[prev][0]);
                        this.outlinePoints.points[topDistance][1] = (int) Clock.yToFloat(this.pointRing[prev][1]);
                        colorId = this.pointRing[cur][5];
                    }
                }

                i--;
            }

            // Opacity is raised to at least 46 before mapping, and the result is halved in the
            // call below.
            int alpha = RandomSource.map(opacity > 46 ? opacity : 46, 0, 100, 0, 70);

            renderer.drawBatch(canvases, camera.layers[layer], alpha * 50 / 100, this.outlinePoints, this.trailPoints, this.ringSize * 3, colorId, 255, 255, 255, 255, 1, 1);
        }

        for (i = 0; i < this.markers.length; i++) {
            // Only active markers whose age is below camera2's origin X are drawn.
            if (this.markers[i][0] == 3 && this.markers[i][6] < camera2.getOriginX()) {
                renderer.drawGlyphScaled(canvases, camera2, Clock.xToFloat(this.markers[i][3]), Clock.yToFloat(this.markers[i][4]), this.markers[i][6], 255, 255, 255, 255, 1, 1, 0, opacity * 70 / 100);
            }
        }
    }

    /**
     * Clears markers and the ring, then reseeds every slot from one start position.
     */
    public void reset(int startX, int startY) {
        this.angle = 0;

        this.head = 0;
        this.colorIndex = 0;

        int i;

        for (i = 0; i < this.markers.length; i++) {
            this.markers[i][0] = 0;
        }

        for (i = 0; i < this.pointRing.length; i++) {
            this.pointRing[i][2] = 0;
            this.pointRing[i][6] = startX;
            // Lagged slot 0 is preset with Y 50000 stored units above the camera.
            this.pointRing[i][7] = Clock.cameraY - 50000;
        }

        for (i = 0; i < this.pointRing.length; i++) {
            // Fills every slot via addPoint and a motionless update at opacity 46, which also
            // rolls the lag history forward.
            addPoint(startX, startY);
            update(0, 0, 0, 0, startX, startY, startX, startY, 0, 46);
        }

        // Seeding sets shotCount and bubbleDropped, so both are cleared to keep the guide hidden
        // until real shots follow.
        this.bubbleDropped = false;
        this.shotCount = 0;
    }

    /**
     * Writes a live point at the head, restores power to 100 and advances the head, overwriting
     * the oldest slot once the ring is full.
     */
    public void addPoint(int startX, int startY) {
        this.power = 100;

        this.pointRing[this.head][0] = startX;
        this.pointRing[this.head][1] = startY;
        this.pointRing[this.head][2] = 10;
        // Angle 90 with velocity 9900 gives step (9900, 0); angle 0 gives (0, 9900).
        this.pointRing[this.head][3] = (int) (this.velocity * Math.sin(this.angle * Math.PI / 180));
        this.pointRing[this.head][4] = (int) (this.velocity * Math.cos(this.angle * Math.PI / 180));

        // The color index is stored on the slot the head now points to, which the next addPoint
        // fills.
        this.pointRing[this.head = (this.head + 1) % this.pointRing.length][5] = this.colorIndex;
        this.colorIndex = (colorIndex + 1) % this.ringSize;
        this.shotCount++;
    }

    /**
     * Advances the trail one frame; the player deltas drag live points by 80 percent of the
     * player's own motion.
     */
    public void update(int playerX, int playerY, int lastPlayerX, int lastPlayerY, int headX, int headY, int tailX, int tailY, int playerAngle, int opacity) {
        // Speed follows opacity, raised to at least 46 first, so points added later use the new
        // speed.
        this.velocity = RandomSource.map(opacity > 46 ? opacity : 46, 46, 100, 37, 99) * 100;

        // Turn towards the player's angle by at most 8 degrees per update
        if (this.angle > playerAngle) {
            // E.g. angle 0 toward 20 goes 8, 16, then clamps at 20.
            this.angle -= 8;

            if (this.angle < playerAngle) {
                this.angle = playerAngle;
            }
        } else if (this.angle < playerAngle) {
            this.angle += 8;

            if (this.angle > playerAngle) {
                this.angle = playerAngle;
            }
        }

        int i;
        int previous;

        // Copies from the highest slot down so no pair is overwritten before it is shifted; slot 9
        // falls off.
        for (i = 8; i >= 0; i--) {
            for (previous = 0; previous < this.pointRing.length; previous++) {
                this.pointRing[previous][(i + 1) * 2 + 6] = this.pointRing[previous][i * 2 + 6];
                this.pointRing[previous][(i + 1) * 2 + 7] = this.pointRing[previous][i * 2 + 7];
            }

            this.offsetHistory[i + 1][0] = this.offsetHistory[i][0];
            this.offsetHistory[i + 1][1] = this.offsetHistory[i][1];
        }

        this.offsetHistory[0][0] = tailX;
        this.offsetHistory[0][1] = tailY;

        // Slot 0 records current positions before the newest point is pinned below.
        for (i = 0; i < this.pointRing.length; i++) {
            this.pointRing[i][6] = this.pointRing[i][0];
            this.pointRing[i][7] = (this.pointRing[i][1] - GameData.lanePad);
        }

        // The newest live point follows the head, with its Y shifted by head minus tail and lane
        // padding.
        if (this.pointRing[((this.head - 1) + this.pointRing.length) % this.pointRing.length][2] != 0) {
            previous = (((this.head - 1) + this.pointRing.length) % this.pointRing.length);
            this.pointRing[((this.head - 1) + this.pointRing.length) % this.pointRing.length][0] = headX;
            this.pointRing[previous][1] += headY - tailY - GameData.lanePad;
        }

        this.bubbleDropped = false;

        // Walks from the second newest point backward and stops when this slot or the newer one is
        // dead.
        for (i = this.head - 2; i > this.head - this.pointRing.length; i--) {
            int cur = ((i + this.pointRing.length) % this.pointRing.length);

            previous = ((i + 1) + this.pointRing.length) % this.pointRing.length;

            int[] point = this.pointRing[cur];

            if (point[2] == 0 || this.pointRing[previous][2] == 0) {
                break;
            }

            point[2] = 10;
            // E.g. step (0, 9900) with the player moving +500 in Y: y -= 9900 - 400, a net 9500.
            point[0] = (point[0] + point[3] + (playerX - lastPlayerX) * 80 / 100);
            point[1] = (point[1] - (point[4] - (playerY - lastPlayerY) * 80 / 100));

            // Points too far above the top, scaled by speed, or past 1.25 screen heights are
            // retired; the walk then stops at the next step, so older points stop moving.
            if (Clock.yToFloat(point[1]) < -(this.velocity / 100) * 13 || Clock.yToFloat(this.pointRing[cur][1]) > (BitmapFontRenderer.getInstance().getPageIndex() + 480) * 5 / 4) {
                this.pointRing[cur][2] = 0;
                this.bubbleDropped = true;
            }
        }

        if (GameData.tickSource != null) {
            for (i = 0; i < this.markers.length; i++) {
                if (this.markers[i][0] != 3) {
                    continue;
                }

                // Ages each active marker and frees it once its age equals twice the tick source's
                // origin X plus 16.
                if (++this.markers[i][6] == (GameData.tickSource.getOriginX() + 8) * 2) {
                    this.markers[i][0] = 0;
                }
            }
        }
    }
}
