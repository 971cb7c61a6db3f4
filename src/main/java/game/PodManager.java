/*
 * Keeps per-pod state in parallel arrays indexed 0 to 75 and advances it once per frame in update.
 * Flying pods ease toward their slot and aim, falling pods drop and fade, and hidden pods sit on
 * the fighter. init must run first: it fills the slot offsets and types and then calls clear to
 * hide every pod. Between updates, setMode, setTarget and setMuzzleFrame switch pods on, aim them
 * and start a flash.
 */
package game;

import app.battle.Actor;
import app.data.ViewState;

/**
 * The fighter's 76 option pods. Battle switches them on per weapon (mode 1 = flying with the
 * fighter, 2 = falling away after the fighter explodes, 3 = hidden); each active pod follows its
 * slot beside the fighter, aims at the pod angle (or at its homing target), and plays its muzzle
 * flash when a pod bullet leaves it. Positions are world units (x100).
 */
public class PodManager {
    public static final int COUNT = 76;
    /** First pod of each group; the groups are the pods one weapon enables together. */
    private static final int[] GROUP_START = {0, 4, 6, 10, 16, 20, 24, 28, 32, 38};

    private final Battle battle;
    /**
     * One of 1, 2 or 3 per pod; any other value is treated like 3 by update.
     */
    private final int[] modes = new int[COUNT];
    private final int[] xs = new int[COUNT], ys = new int[COUNT], angles = new int[COUNT];
    private final int[] slotX = new int[COUNT], slotY = new int[COUNT], types = new int[COUNT];
    /**
     * A muzzleFrames entry of -1 means no flash is playing.
     */
    private final int[] alphas = new int[COUNT], muzzleFrames = new int[COUNT], muzzleTimes = new int[COUNT];
    /**
     * A targets entry of -1 means no homing target; otherwise it holds the actor serial looked up
     * through GameData.findActor.
     */
    private final int[] targets = new int[COUNT], params = new int[COUNT];
    private final int[] fireSteps = new int[COUNT], fireIntervals = new int[COUNT];
    private boolean lastOverdrive;

    public PodManager(Battle battle) {
        this.battle = battle;
    }

    /** Lays out the pod slots: each group in pairs to the left and right of the fighter, behind it. */
    public void init() {
        // Each group spans GROUP_START[g] to GROUP_START[g+1]. For example, pod 9 is k = 3 in the
        // group starting at 6: side +1 and row 1 give slot (3800, 1500) and type 2. Even k goes
        // left and odd k goes right, and each row sits further out and further back.
        for (int group = 0; group + 1 < GROUP_START.length; group++) {
            for (int pod = GROUP_START[group]; pod < GROUP_START[group + 1]; pod++) {
                int k = pod - GROUP_START[group];
                int side = k % 2 == 0 ? -1 : 1;
                int row = k / 2;
                slotX[pod] = side * (2400 + row * 1400);
                slotY[pod] = 600 + row * 900;
                types[pod] = group;
            }
        }
        // Pods 38 to 75 belong to no group. They alternate left and right at ±3000, 1200 behind,
        // and use type 0.
        for (int pod = GROUP_START[GROUP_START.length - 1]; pod < COUNT; pod++) {
            slotX[pod] = (pod % 2 == 0 ? -1 : 1) * 3000;
            slotY[pod] = 1200;
            types[pod] = 0;
        }
        // Runs after the layout so every pod starts hidden, with no flash and no target.
        clear();
    }

    /** Hides every pod and stops its muzzle flash and target. */
    public void clear() {
        for (int pod = 0; pod < COUNT; pod++) {
            modes[pod] = 3;
            alphas[pod] = 255;
            muzzleFrames[pod] = -1;
            targets[pod] = -1;
            angles[pod] = 270;
            fireSteps[pod] = 0;
        }
    }

    /** Puts every pod on its slot at once (the fighter has just entered the screen). */
    public void onEntered() {
        for (int pod = 0; pod < COUNT; pod++) {
            xs[pod] = battle.getPosX() + slotX[pod];
            ys[pod] = battle.getPosY() + slotY[pod];
        }
    }

    /** True when overdrive has just started or ended, so the fire cycles restart. */
    public boolean refresh(boolean overdrive) {
        // Compares with the value from the previous call, so the first call with true reports a
        // change.
        boolean changed = overdrive != lastOverdrive;
        lastOverdrive = overdrive;
        return changed;
    }

    public void update(boolean flying, boolean fired, ViewState[] muzzles, int cameraY, Actor[] actors,
            boolean overdrive, boolean spread, int angle, int powerUnits) {
        // Spread widens only the horizontal offset, to 130% of the slot.
        int widen = spread ? 130 : 100;
        for (int pod = 0; pod < COUNT; pod++) {
            switch (modes[pod]) {
            case 1: {
                int tx = battle.getPosX() + slotX[pod] * widen / 100;
                int ty = battle.getPosY() + slotY[pod];
                // Closes a third of the remaining gap each frame, so a gap of 900 moves by 300.
                // Integer division stops the motion once the gap is 2 or less.
                xs[pod] += (tx - xs[pod]) / 3;
                ys[pod] += (ty - ys[pod]) / 3;
                alphas[pod] = 255;
                // The target is looked up again every frame. A missing or dead target is dropped,
                // and the pod then aims along the given angle.
                Actor target = targets[pod] == -1 || actors == null ? null : GameData.findActor(actors, targets[pod]);
                if (target != null && target.health > 0) {
                    double dx = target.posX - xs[pod];
                    double dy = target.posY - ys[pod];
                    // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps it
                    // to 0 to 359.
                    angles[pod] = ((int) Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
                } else {
                    targets[pod] = -1;
                    // Maps an incoming angle such as -90 to 270.
                    angles[pod] = (angle + 360) % 360;
                }
                break;
            }
            case 2:
                // Falls 300 units and loses 17 alpha per frame, so a fully opaque pod fades out in
                // 15 frames and is then hidden.
                ys[pod] += 300;
                alphas[pod] -= 17;
                if (alphas[pod] <= 0) {
                    alphas[pod] = 0;
                    modes[pod] = 3;
                }
                break;
            default:
                // Hidden pods ride on the fighter's position.
                xs[pod] = battle.getPosX();
                ys[pod] = battle.getPosY();
                break;
            }
            // The flash advances one frame per update and ends at -1 after muzzle.getOriginX()
            // frames, or at once when no muzzle sprite is given. muzzles must have an entry for
            // every type in use.
            if (muzzleFrames[pod] != -1) {
                ViewState muzzle = muzzles == null ? null : muzzles[getMuzzleAnim(pod)];
                muzzleFrames[pod]++;
                if (muzzle == null || muzzleFrames[pod] >= muzzle.getOriginX())
                    muzzleFrames[pod] = -1;
            }
        }
    }

    public void setMode(int pod, int mode) {
        // Only a visible pod can fall away.
        if (mode == 2 && modes[pod] == 3)
            return;
        // A pod switched on from another mode starts at the fighter, so it eases out from the
        // fighter to its slot.
        if (mode == 1 && modes[pod] != 1) {
            xs[pod] = battle.getPosX();
            ys[pod] = battle.getPosY();
        }
        modes[pod] = mode;
    }

    public int getX(int pod) {
        return xs[pod];
    }

    public int getY(int pod) {
        return ys[pod];
    }

    public int getAngle(int pod) {
        return angles[pod];
    }

    /** Span of the pod's trail (none: pods are points). */
    public int getLength(int pod) {
        return 0;
    }

    public int getDirection(int pod) {
        return angles[pod];
    }

    /** Pod sprite frame: one per pod group. */
    public int getType(int pod) {
        return types[pod];
    }

    public int getFrame(int pod) {
        return types[pod];
    }

    public int getAlpha(int pod) {
        return alphas[pod];
    }

    public int getMuzzleAnim(int pod) {
        return types[pod];
    }

    public int getMuzzleFrame(int pod) {
        return muzzleFrames[pod];
    }

    public void setMuzzleFrame(int pod, int frame) {
        muzzleFrames[pod] = frame;
    }

    public void setMuzzleTime(int pod, int time) {
        muzzleTimes[pod] = time;
    }

    public int getCycleLength(int pod) {
        // Falls back to 1 when no positive interval was set with setFireStep.
        return fireIntervals[pod] > 0 ? fireIntervals[pod] : 1;
    }

    /** Whether the pod runs its own fire cycle instead of the bullet type's. */
    public boolean hasCustomCycle(int pod) {
        return false;
    }

    public void setFireStep(int pod, int step, int interval) {
        fireSteps[pod] = step;
        fireIntervals[pod] = interval;
    }

    public void setTarget(int pod, int serial) {
        targets[pod] = serial;
    }

    public void setParam(int pod, int value) {
        params[pod] = value;
    }

    public boolean isFading(int pod) {
        return modes[pod] == 2;
    }

    public boolean isHidden(int pod) {
        return modes[pod] == 3;
    }

    /** Pods beside the fighter draw their trails behind it. */
    public boolean isBackLayer(int pod) {
        // After init every slot has a positive slotY, so this is true for every pod; before init
        // it is false.
        return slotY[pod] > 0;
    }
}
