/*
 * Keeps a ring buffer of trail points that hang behind a moving anchor, culls them as they leave
 * the screen, tests them against an attacker rectangle for hits, and draws them. reset clears the
 * buffers, and the first addPoint after it fills the ring with a straight trail by calling move
 * and addPoint in turn. Each frame, move shifts every point's last ten positions and the anchor
 * history, then re-hangs the chain from the newest point. draw reads those stored positions to
 * build a lagging ghost polygon, a strip of the live points, and glyphs for the hits that tryHit
 * recorded in the shared hits table.
 */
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
import game.Battle;
import game.GameData;
import game.PlatformChecks;

/**
 * The three static instances are fetched once by the first constructor call and shared by every
 * Trail.
 */
class Trail { private static PlatformUtility imageCache; private static BitmapFontRenderer rendererCache; private static RandomSource spriteCache;

    // Probe offsets (in hundredths) tested around each trail point
    private static final int[][] offsets = {{0, -10}, {0, 10}, {-10, 0}, {10, 0}, {0, 0}};

    /**
     * pathB is refilled by draw with the live points in screen space and pathC with ghost quads;
     * pathA is only passed through to drawBatch.
     */
    private final PointList pathA = new PointList(); private final PointList pathB = new PointList(); private final PointList pathC = new PointList();

    /**
     * Anchor positions from the last ten move calls, with index 0 the newest, kept in step with
     * the ten earlier pairs stored in each point.
     */
    private int[][] history = new int[10][2];

    /**
     * heading is in degrees, tail counts modulo capacity and is stamped into each new point, and
     * frameCount tells addPoint when to seed the ring.
     */
    private int heading; private int angleDir; private int length; private int frameCount; private int tail; private int capacity;
    // Per point: x, y, alive flag, step x, step y, tail index, then ten earlier (x, y) pairs
    private final int[][] points; private final int[][] hits; private final IntList hitBuffer;
    /**
     * power is the damage percent for the next hit: addPoint sets it to 100 and each hit lowers
     * it; head is the ring slot the next addPoint writes.
     */
    private int power; private int head;

    public Trail(int length, int capacity) {
        if (imageCache == null) imageCache = PlatformUtility.getInstance();
        if (rendererCache == null) rendererCache = BitmapFontRenderer.getInstance();
        if (spriteCache == null) spriteCache = RandomSource.getInstance();
        this.length = length;
        this.capacity = capacity;
        // With page index 0 and length 2000: 480*115/100 = 552, 552/(2000/2/100) = 55, and 55*2 =
        // 110, giving 113 rows. A length below 200 makes the divisor zero and throws.
        int i = ((rendererCache.getPageIndex() + 480) * 115 / 100) / (this.length / 2 / 100) * 2;
        this.points = new int[i + 3][26];
        this.hits = new int[30][7];
        this.hitBuffer = new IntList(240);
    }

    private int findYAt(int targetY, int fallback, int base) {
        // Near the head's own height the fallback is returned without a scan.
        if (RandomSource.magnitude(targetY - base) < 3) {
            return fallback;
        }

        // Walks from the newest point back through points.length - 1 slots, pairing each point
        // with the next older one, and skips any pair with a dead end.
        for (int y = (head - 1); y > head - points.length; y--) { int i = (points.length + y) % points.length;
            int i2 = ((i - 1) + points.length) % points.length;
            if (points[i][2] == 0) {
            } else if (points[i2][2] == 0) {
            } else { int j = (int) Clock.toScreenX(points[i][0]);
                int j2 = (int) Clock.toScreenY(points[i][1]);
                int j3 = (int) Clock.toScreenX(points[i2][0]);
                int j4 = (int) Clock.toScreenY(points[i2][1]);
                // A segment matches only when the newer end's screen y is at or below targetY and
                // the older end's is at or above it.
                if (targetY <= j2 && targetY >= j4) {
                    // A vertical segment returns its x directly, which keeps the zero x difference
                    // out of the slope division.
                    if (j == j3) {
                        return j3;
                    }
                    float f3 = j2 - j4;
                    float f4 = j - j3;
                    // Linear interpolation: newer (100, 200), older (80, 100), targetY 150 gives
                    // 50 / (100/20) + 80 = 90.
                    return (int) (((targetY - j4) / (f3 / f4)) + j3);
                }
            } }
        // Sentinel that draw checks for before using the result.
        return Integer.MIN_VALUE;
    }

    /**
     * Returns true only when a probe hits and the attacker's health is then at or below zero. The
     * rectangle is n..n3 in y and n4..n5 in x. Only the newest matching point is handled, and the
     * walk stops at the first dead point.
     */
    public boolean tryHit(Actor attacker, int n, int n3, int n4, int n5, int effect) {
        int y = head - 1;
        boolean flag1 = false;
        while (y > head - points.length) { int arrayPos = (points.length + y) % points.length;
            if (points[arrayPos][2] == 0) { break; }
            int j2 = points[arrayPos][0]; int j3 = points[arrayPos][1];
            // Points above the screen are skipped. A point is then probed only when its ±1000
            // cross overlaps the rectangle.
            if (Clock.toScreenY(j3) < 0.0F) {
            } else if (j3 + (offsets[0][1] * 100) <= n3 && j2 + (offsets[2][0] * 100) <= n5
                    && j2 + (offsets[3][0] * 100) >= n4 && j3 + (offsets[1][1] * 100) >= n) {
                for (int k = 0; k < offsets.length; k++) { int[] point = offsets[k];
                    // Probes up, down, left, right and centre in that order; the first probe that
                    // hits wins.
                    if (!GameData.hitTest(j2 + (point[0] * 100), j3 + (point[1] * 100), attacker, power * effect / 100, angleDir)) continue;
                    // Damage decays over successive hits, 100, 20, 15, 10, 5, then 0, until
                    // addPoint restores 100; the 4:3 aspect drops it straight to 0.
                    if (GameData.getRenderer().isAspect4x3()) { power = 0;
                    } else if (power == 100) { power = 20;
                    } else if (power == 20) { power = 15;
                    } else if (power == 15) { power = 10;
                    } else if (power == 10) { power = 5;
                    } else if (power == 5) { power = 0; }
                    if (attacker.health <= 0) return true;
                    // The hit goes in the first free slot with the probe's y offset but not its x
                    // offset; if all 30 are active, nothing is recorded.
                    for (int m = 0; m < hits.length; m++) { int[] hit = hits[m];
                        if (hit[0] != 0) continue;
                        hit[0] = 3; hit[3] = j2; hit[4] = j3 + ((offsets[k][1]) * 100); hit[6] = 0; break; }
                    flag1 = true;
                    break;
                }
                if (flag1) return false; }
            y--;
        }
        return false;
    }

    public void draw(Canvas2[] canvases, int x, int y, int effect, int imageIdx, int imageIdx2,
    ViewState canvases2, ViewState viewState) {
        int i2;
        int startIndex = 0;
        if (GameData.fighterType == 6 && effect > 46) {
            effect = 46;
        }

        // i2 is how many moves back the ghost lags: effect 46 gives 460/200 + 5 = 7, while effect
        // 100 gives 10 and is clamped to 9.
        if (PlatformChecks.isUnlocked() && effect > 3 &&
                GameData.fighterType != 7 && GameData.fighterType != 10) { i2 = effect * 10 / 200 + 5; int x2 = (int) Clock.toScreenX(points[(this.head - 1 + points.length) % points.length][0]); int y2 = (int) Clock.toScreenY(points[(this.head - 1 + points.length) % points.length][1]);
            hitBuffer.clear(); if (i2 >= history.length) i2 = history.length - 1;
            int i3; int f; int i4; int y3;
            for (f = head - i2; f > head - points.length; f--) { i3 = (f + points.length) % points.length;
                i4 = ((i3 - 1) + points.length) % points.length;
                int n = 2 * (i2 - 1) + 6; int n2 = 2 * (i2 - 1) + 7;
                // Each point's position from i2 moves ago is shifted by how far the anchor has
                // moved since, so the old shape follows the current anchor.
                int x3 = (int) Clock.toScreenX(points[i3][n] + (x - history[i2 - 1][0]));
                y3 = (int) Clock.toScreenY(points[i3][n2] + (y - history[i2 - 1][1]));
                int x4 = (int) Clock.toScreenX(points[i4][n] + (x - history[i2 - 1][0]));
                int y4 = (int) Clock.toScreenY(points[i4][n2] + (y - history[i2 - 1][1]));
                // Only segments whose newer end is on screen and strictly lower than the older end
                // are kept.
                if (y3 < 0) { continue; } if (y3 <= y4) { continue; }

                // x5 and x6 are the current trail's x at the ghost segment's two heights, taking
                // the head's x when the height is near the head.
                int x5 = this.findYAt(y4, x2, y2);
                int x6 = this.findYAt(y3, x2, y2);
                // A segment is kept when it differs from the current trail, lies at or above the
                // head, and both horizontal gaps are found and at most 160 pixels.
                if (x4 != x5 || x3 != x6) if (y3 <= y2) if (y4 <= y2) if (x5 != Integer.MIN_VALUE) if (x6 != Integer.MIN_VALUE) if (Math.abs(x4 - x5) <= 160) { if (Math.abs(x3 - x6) <= 160) { this.hitBuffer.add(x4); this.hitBuffer.add(x5); this.hitBuffer.add(y4); this.hitBuffer.add(x3); this.hitBuffer.add(x6); this.hitBuffer.add(y3); } } }
            // Six buffered ints become four points, so 5 segments (30 ints) give 20 points, and
            // the last index is 19.
            this.pathC.resize(this.hitBuffer.size() * 4 / 6); f = this.pathC.size() - 1;
            // Each group of six buffered values becomes four polygon points
            if (f - 3 >= 0) {
                // Fills from the end: segment 0 goes to 16..19 and segment 4 to 0..3. Each quad is
                // (x4,y4), (x5,y4), (x3,y3), (x6,y3).
                for (i3 = 0; i3 < this.hitBuffer.size(); ) { i4 = this.hitBuffer.get(i3);
                    int i5 = this.hitBuffer.get(i3 + 1);
                    int i6 = this.hitBuffer.get(i3 + 2);
                    int i7 = this.hitBuffer.get(i3 + 3);
                    int i8 = this.hitBuffer.get(i3 + 4);
                    int i9 = this.hitBuffer.get(i3 + 5);
                    this.pathC.points[f - 3][0] = i4; this.pathC.points[f - 3][1] = i6;
                    this.pathC.points[f - 2][0] = i5; this.pathC.points[f - 2][1] = i6;
                    this.pathC.points[f - 1][0] = i7; this.pathC.points[f - 1][1] = i9;
                    this.pathC.points[f][0] = i8; this.pathC.points[f][1] = i9;
                    if (f - 7 < 0) break; f -= 4; i3 += 6; }
                if (GameData.fighterType == 6) { if (Battle.ref().isOverdrive()) { rendererCache.drawTransformedPolygon(canvases, GameData.polygonView.layers[2], this.pathC, 130, 95, 65, 255, 1, 1); } else { rendererCache.drawTransformedPolygon(canvases, GameData.polygonView.layers[2], this.pathC, 195, 155, 70, 255, 1, 1); }
                } else { rendererCache.drawTransformedPolygon(canvases, GameData.polygonView.layers[imageIdx2], this.pathC, 255, 255, 255, 255, 1, 1); }
            }
        }

        i2 = 0;
        // Counts the segments behind the newest point with both ends alive and at least one end
        // below the cutoff at -(length/100) screen y. This must use the same test as the fill
        // loop, or the indexes would not match the resized size.
        for (int k2 = this.head - 2; k2 > this.head - this.points.length; k2--) { int n = (k2 + this.points.length) % this.points.length;
            int n2 = (n - 1 + this.points.length) % this.points.length;
            if (this.points[n][2] != 0) { if (this.points[n2][2] != 0) { if (!(Clock.toScreenY(this.points[n][1]) < -(this.length / 100)) || !(Clock.toScreenY(this.points[n2][1]) < -(this.length / 100))) { i2++; } } } }
        this.pathB.resize(i2 + 1);
        int indexToShow = i2;
        // Writes newer ends from index i2 down to 1, then the oldest segment's older end at 0, so
        // pathB runs oldest to newest.
        for (int k2 = this.head - 2; k2 > this.head - this.points.length; k2--) { int n = (k2 + this.points.length) % this.points.length;
            int n2 = (n - 1 + this.points.length) % this.points.length;
            if (this.points[n][2] != 0) {
                if (this.points[n2][2] != 0) { if (Clock.toScreenY(this.points[n][1]) < -(this.length / 100) && Clock.toScreenY(this.points[n2][1]) < -(this.length / 100));
                    else { this.pathB.points[indexToShow][0] = (int) Clock.toScreenX(this.points[n][0]); this.pathB.points[indexToShow][1] = (int) Clock.toScreenY(this.points[n][1]); if (--indexToShow == 0) {
                            this.pathB.points[indexToShow][0] = (int) Clock.toScreenX(this.points[n2][0]);
                            this.pathB.points[indexToShow][1] = (int) Clock.toScreenY(this.points[n2][1]);
                            // startIndex is the tail stamp of the oldest drawn segment, passed to
                            // drawBatch.
                            startIndex = this.points[n][5]; }
                    } } } }

        // Fighter types 7 and 10 pass the full effect; the others pass half, so 46 becomes 23.
        if (GameData.fighterType == 6) {
            if (Battle.ref().isOverdrive()) {
                // The char arguments widen to int and sit where the other branches pass 255.
                rendererCache.drawBatch(canvases, canvases2.layers[2], effect * 50 / 100, this.pathB, this.pathA, this.capacity * 3, startIndex,
                        'x', 'Z', 'i', '\u00ff', 1, 1);
            } else if (PlatformChecks.isUnlocked()) {
                rendererCache.drawBatch(canvases, canvases2.layers[2], effect * 50 / 100, this.pathB, this.pathA, this.capacity * 3, startIndex,
                        '2', '\031', 'n', '\u00ff', 1, 1);
            } else {
                rendererCache.drawBatch(canvases, canvases2.layers[2], effect * 50 / 100, this.pathB, this.pathA, this.capacity * 3, startIndex,
                        'x', 'Z', '/', '\u00ff', 1, 1);
            }
        } else if (GameData.fighterType == 7 || GameData.fighterType == 10) { rendererCache.drawBatch(canvases, canvases2.layers[imageIdx], effect, this.pathB, this.pathA, this.capacity * 3, startIndex, 255,
                    255, 255, 255, 1, 1);
        } else { rendererCache.drawBatch(canvases, canvases2.layers[imageIdx], effect * 50 / 100, this.pathB, this.pathA, this.capacity * 3, startIndex, 255, 255,
                    255, 255, 1, 1); }
        // Hit glyphs show only while their age is below the view's origin x, and the age is passed
        // on to the glyph call.
        for (int k3 = 0; k3 < this.hits.length; k3++) {
            if (this.hits[k3][0] == 3 && this.hits[k3][6] < viewState.getOriginX()) rendererCache.drawGlyphScaled(canvases, viewState, Clock.toScreenX(this.hits[k3][3]),
                        Clock.toScreenY(this.hits[k3][4]), this.hits[k3][6], 255, 255, 255, 255, 1, 1, 0,
                        effect * 70 / 100);
        } }

    /**
     * Leaves power and angleDir as they were; frameCount 0 makes the next addPoint seed the ring.
     */
    public void reset(int x, int y) { heading = 0;
        head = 0;
        tail = 0;
        int k; for (k = 0; k < hits.length; k++) hits[k][0] = 0;
        for (k = 0; k < points.length; k++) { points[k][2] = 0;
            // Every stored past position starts at x and 50000 above the camera.
            for (int p = 0; p < 10; p++) { points[k][(p * 2) + 6] = x; points[k][(p * 2) + 6 + 1] = Clock.cameraY - 50000; } }
        for (k = 0; k < 10; k++) { history[k][0] = x;
            history[k][1] = y; }
        frameCount = 0;
    }

    /**
     * Steps come from the heading at creation: length 2000 at heading 0 gives (0, 2000), and at 90
     * about (2000, 0).
     */
    public void addPoint(int x, int y) { power = 100; points[head][0] = x; points[head][1] = y; points[head][2] = 10; points[head][3] = (int) (length * Math.sin(heading * 3.141592653589793D / 180.0D));
        points[head][4] = (int) (length * Math.cos(heading * 3.141592653589793D / 180.0D));
        // head wraps at the ring size and tail at capacity, so tail stamps repeat every capacity
        // points.
        points[head][5] = tail; tail = (tail + 1) % capacity; head = (head + 1) % points.length;
        // Only the first call seeds: the nested calls push frameCount past 1, so they do not
        // recurse again.
        frameCount++; if (frameCount == 1) { for (int k = 0; k < points.length * 2; k++) { move(x, y, x, y, 0, true);
                addPoint(x, y); } }
        if (GameData.fighterType == 4) { angleDir = 102;
        } else if (GameData.fighterType == 7) { angleDir = 204;
        } else { angleDir = 0; } }

    /**
     * Must run before draw and tryHit each frame so points match the anchor.
     */
    public void move(int newX, int j, int i, int prevY, int j2, boolean bl) {
        // Type 6 turns at most 8 degrees per call, so heading 0 toward 20 reads 8, 16, 20; other
        // types snap.
        if (GameData.fighterType == 6) { if (heading > j2) { heading -= 8; if (heading < j2) heading = j2;
            } else if (heading < j2) { heading += 8; if (heading > j2) heading = j2; }
        } else { heading = j2; }
        // Shifts pairs 0..8 to 1..9, dropping the oldest; the anchor history shifts the same way
        // before history[0] takes (i, prevY).
        for (int k = 8; k >= 0; k--) { for (int i3 = 0; i3 < points.length; i3++) { points[i3][(k + 1) * 2 + 6] = points[i3][k * 2 + 6]; points[i3][(k + 1) * 2 + 6 + 1] = points[i3][k * 2 + 6 + 1]; }
            history[k + 1][0] = history[k][0];
            history[k + 1][1] = history[k][1]; }
        history[0][0] = i; history[0][1] = prevY;
        // Pair 0 takes each point's position before this move updates it.
        for (int k = 0; k < points.length; k++) { points[k][6] = points[k][0]; points[k][7] = points[k][1]; }
        int yPos = head;
        // Only the newest point follows the anchor directly; unless bl is set, the scroll offset
        // is also subtracted from y.
        if (points[(yPos - 1 + points.length) % points.length][2] != 0) { points[(yPos - 1 + points.length) % points.length][0] = newX; if (bl) { points[(yPos - 1 + points.length) % points.length][1] += j - prevY; } else { points[(yPos - 1 + points.length) % points.length][1] += j - prevY - GameData.scrollOffset; }
        }
        // Each older point hangs from its newer neighbour by its own step. The walk stops at a
        // dead point, so one culled point freezes everything older for this frame.
        for (int pos = head - 2; pos > head - points.length; pos--) { int i2 = (points.length + pos) % points.length;
            if (points[i2][2] == 0) { break; }
            int next = (i2 + 1) % points.length;
            if (points[next][2] == 0) { break; }
            points[i2][2] = 10;
            points[i2][0] = points[next][0] + points[i2][3];
            points[i2][1] = points[next][1] - points[i2][4];
            // Culling is above -(length/100*13) screen y, so length 2000 gives -260, or below 720;
            // x limits are -640..960 for types 7 and 10, otherwise -320..640.
            if (GameData.fighterType == 7 || GameData.fighterType == 10) { if (Clock.toScreenY(points[i2][1]) < -(length / 100 * 13)) { points[i2][2] = 0;
                } else if (Clock.toScreenX(points[i2][0]) < -640.0F) { points[i2][2] = 0;
                } else if (Clock.toScreenX(points[i2][0]) > 960.0F) { points[i2][2] = 0;
                } else if (Clock.toScreenY(points[i2][1]) > 720.0F) { points[i2][2] = 0;
                } } else { if (Clock.toScreenY(points[i2][1]) < -(length / 100 * 13)) { points[i2][2] = 0;
                } else if (Clock.toScreenX(points[i2][0]) < -320.0F) { points[i2][2] = 0;
                } else if (Clock.toScreenX(points[i2][0]) > 640.0F) { points[i2][2] = 0;
                } else if (Clock.toScreenY(points[i2][1]) > 720.0F) { points[i2][2] = 0;
                } } } if (GameData.hitView == null) return;
        // A hit slot is freed when its age reaches (origin x + 8) * 2, for example 36 at origin
        // 10; without a hitView, ages stop.
        for (int k = 0; k < hits.length; k++) { if (hits[k][0] == 3) { hits[k][6]++; if ((hits[k][6]) == (GameData.hitView.getOriginX() + 8) * 2) hits[k][0] = 0; }
        }
    }
}
