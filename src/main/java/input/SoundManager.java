/*
 * Records up to eight recent points for each of five touch ids and draws each trail as one ribbon.
 * A ribbon is drawn only once it has two points. onDown clears a trail and starts it, and onMove
 * appends a point to every held trail. After onUp the trail stops growing, and play trims one
 * point per frame until it is empty, so play must run every frame for released ribbons to vanish.
 */
package input;

import app.asset.Canvas2;
import app.data.PointList;
import app.render.BitmapFontRenderer;

/**
 * The touch effect: a short glowing ribbon that follows each finger over the menus (grid
 * coordinates, 320x480). onDown starts a ribbon, onMove extends it, onUp lets it shrink away;
 * play draws them once per frame with additive blending, from a small corner of menu atlas page 0.
 */
public class SoundManager {
    private static final SoundManager instance = new SoundManager();
    /**
     * Touch ids outside 0 to 4 are ignored. A trail keeps at most 8 points, with the oldest first.
     */
    private static final int FINGERS = 5, POINTS = 8;
    private static final short[][] RIBBON = { { 0, 0, 0, 4, 4 } };

    private final int[][][] trails = new int[FINGERS][POINTS][2];
    private final int[] counts = new int[FINGERS];
    private final boolean[] held = new boolean[FINGERS];
    private final PointList coords = new PointList(), smoothed = new PointList();

    public static SoundManager getInstance() {
        return instance;
    }

    public void onDown(int x, int y, int id) {
        if (id < 0 || id >= FINGERS)
            return;
        counts[id] = 0;
        held[id] = true;
        add(id, x, y);
    }

    /**
     * The raw coordinates are not used. The same point goes to every held trail.
     */
    public void onMove(int rawX, int rawY, int x, int y) {
        for (int id = 0; id < FINGERS; id++)
            if (held[id])
                add(id, x, y);
    }

    public void onUp(int x, int y, int id, int kind) {
        if (id < 0 || id >= FINGERS)
            return;
        // A final point is recorded only if the finger was still held.
        if (held[id])
            add(id, x, y);
        held[id] = false;
    }

    public void reset() {
        for (int id = 0; id < FINGERS; id++) {
            counts[id] = 0;
            held[id] = false;
        }
    }

    private void add(int id, int x, int y) {
        int[][] trail = trails[id];
        // A full trail drops its oldest point by shifting left. arraycopy copies references, which
        // leaves the last two slots sharing one array, so a fresh array is put at the end before
        // the next write.
        if (counts[id] == POINTS) {
            System.arraycopy(trail, 1, trail, 0, POINTS - 1);
            trail[POINTS - 1] = new int[2];
            counts[id]--;
        }
        trail[counts[id]][0] = x;
        trail[counts[id]][1] = y;
        counts[id]++;
    }

    public void play(Canvas2[] canvases) {
        if (canvases == null || canvases[0] == null)
            return;
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        for (int id = 0; id < FINGERS; id++) {
            int n = counts[id];
            // A single point cannot form a ribbon, so it is kept but not drawn.
            if (n >= 2) {
                coords.resize(n);
                for (int i = 0; i < n; i++) {
                    coords.points[i][0] = trails[id][i][0];
                    coords.points[i][1] = trails[id][i][1];
                }
                renderer.drawTransformedQuads(canvases, RIBBON, 6, coords, smoothed, 770, 1);
            }
            // A released ribbon loses its oldest point every frame.
            if (!held[id] && n > 0) {
                // A trail released with 8 points is gone after 8 frames. The shift again replaces
                // the last slot so no two slots share an array.
                int[][] trail = trails[id];
                System.arraycopy(trail, 1, trail, 0, POINTS - 1);
                trail[POINTS - 1] = new int[2];
                counts[id]--;
            }
        }
    }
}
