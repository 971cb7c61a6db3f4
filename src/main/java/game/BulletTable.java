/*
 * create builds the per-type bullet table as TYPES fresh rows. Types 0 to 8 copy their own SHOTS
 * row, and every later type copies the centre shot, row 0.
 */
package game;

/**
 * The player's bullet types. Per type: [0] x offset (pod index % 100 for pod types), [1] y offset,
 * [2] fire interval in frames, [3] capacity, [4] x step, [5] y step (speed), [6] cycle length,
 * [7] flags (bit 30 - step: the cycle step fires; low byte 170 beam, 238 pod, 254 no hit
 * animation), [8] damage (set at spawn), [9]/[10] width/height (Battle.measureBullets),
 * [11] hit animation, [12] sprite (frame of the bullet sheet). Positions are world units (x100).
 */
public final class BulletTable {
    public static final int TYPES = 239;
    /**
     * Every shot sets only this bit in column 7, so each low byte is 0 and no type here is a beam,
     * a pod or a no-hit type.
     */
    private static final int FIRE = 1 << 30;

    /** Types 0 to 8: centre, side and diagonal shots; the others keep the centre shot's shape. */
    private static final int[][] SHOTS = {
            {0, -1200, 4, 16, 0, -1600, 1, FIRE, 100, 0, 0, 0, 0},
            {-700, -900, 4, 16, 0, -1600, 1, FIRE, 100, 0, 0, 0, 1},
            {700, -900, 4, 16, 0, -1600, 1, FIRE, 100, 0, 0, 0, 1},
            {-400, -900, 6, 12, -250, -1500, 1, FIRE, 100, 0, 0, 1, 2},
            {400, -900, 6, 12, 250, -1500, 1, FIRE, 100, 0, 0, 1, 2},
            {-1400, -600, 6, 12, 0, -1600, 1, FIRE, 100, 0, 0, 1, 3},
            {1400, -600, 6, 12, 0, -1600, 1, FIRE, 100, 0, 0, 1, 3},
            {-600, -600, 8, 10, -500, -1400, 1, FIRE, 100, 0, 0, 2, 4},
            {600, -600, 8, 10, 500, -1400, 1, FIRE, 100, 0, 0, 2, 4},
    };

    private BulletTable() {
    }

    public static int[][] create() {
        int[][] types = new int[TYPES][];
        for (int type = 0; type < TYPES; type++)
            types[type] = (type < SHOTS.length ? SHOTS[type] : SHOTS[0]).clone();
        return types;
    }
}
