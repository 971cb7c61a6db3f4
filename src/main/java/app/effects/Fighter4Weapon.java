/*
 * Runs a five-trail weapon that stays active for 150 clock units after each fire. fire seeds every
 * trail with a point and stamps threshold. update then moves four trails along sprite slots 16 to
 * 19 and the fifth along the board position, steering with angle and the history buffer. checkHit
 * derives power from phase, overdrive and gauge, and lets only the trails that phase unlocks hit.
 * draw renders the trails plus rotating glyphs. init must run before checkHit, and lastX, lastY
 * and history persist across fires.
 */
package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import app.util.RandomSource;
import game.Battle;
import game.GameData;

/**
 * Five trails: the first four follow sprite slots 16 to 19, and the last one follows the board
 * position.
 */
public class Fighter4Weapon extends TargetSelector {

    private Trail[] segments = new Trail[5];
    /**
     * Steering angle for the board trail, also returned by getAngleOffset. It stays within -20..20
     * while steering by facing and reaches about ±27 while sweeping.
     */
    private int angle;
    /**
     * One entry per sprite-following trail (segments.length - 1). Each entry holds the position
     * seen on the previous update.
     */
    private int[] lastX = new int[4];
    private int[] lastY = new int[4];
    /**
     * Sweep direction: true raises angle and false lowers it.
     */
    private boolean reversing;
    public int[][] chargeLimits;
    /**
     * Phase-indexed power, with column 1 used in overdrive. It is null until init runs.
     */
    private int[][] damageTable;
    /**
     * The newest angle sits at index 0. Update reads at most index 16, so only the first 17
     * entries are ever used.
     */
    private int[] history = new int[100];

    public Fighter4Weapon(Battle bd) {
        super(bd);
        for (int i = 0; i < segments.length; ++i) {
            segments[i] = new Trail(3000, 30);
        }
    }

    @Override
    public void fire(int angle, Actor[] enemies) {
        // Raises GameData.spinnerActive; nothing in this class clears it.
        GameData.spinnerActive = true;
        for (int i = 0; i < segments.length - 1; ++i) {
            segments[i].addPoint(board.getPods().getX(16 + i), board.getPods().getY(16 + i));
        }
        // The board-anchored trail starts 1300 units above the board position.
        segments[segments.length - 1].addPoint(board.getPosX(), board.getPosY() - 1300);
        threshold = Clock.now();
    }

    @Override
    public void update(float angle, float dist, Actor[] enemies) {
        // Updating, hitting and drawing all stop once more than 150 clock units have passed since
        // fire set threshold.
        if (Clock.now() - threshold > 150) {
            return;
        }
        // With fewer than 3 of weapon type 12, angle and history stay frozen at their last values.
        if (board.getWeaponCount(12) >= 3) {
            // The angle follows facing in steps of 6, clamped to -20..20. With no facing it eases
            // back by 3 and clamps at 0 instead of overshooting, so 2 becomes 0, not -1.
            if (board.getSpeedLevel() != 2 && !Clock.paused) {
                if (board.isFacingRight()) {
                    this.angle += 6;
                    if (this.angle > 20) {
                        this.angle = 20;
                    }
                } else if (board.isFacingLeft()) {
                    this.angle -= 6;
                    if (this.angle < -20) {
                        this.angle = -20;
                    }
                } else {
                    if (this.angle > 0) {
                        this.angle -= 3;
                        if (this.angle < 0) {
                            this.angle = 0;
                        }
                    } else if (this.angle < 0) {
                        this.angle += 3;
                        if (this.angle > 0) {
                            this.angle = 0;
                        }
                    }
                }
            } else {
                // The sweep moves by 2 and flips only after passing 25 or -25, so peaks reach 26
                // or 27 before it turns.
                if (reversing) {
                    this.angle += 2;
                    if (this.angle > 25) {
                        reversing = !reversing;
                    }
                } else {
                    this.angle -= 2;
                    if (this.angle < -25) {
                        reversing = !reversing;
                    }
                }
                // Shifts the history by one slot per update. It is only written here, in the
                // speed-level-2 or paused case, and read in that same case below.
                for (int i = history.length - 1; i > 0; --i) {
                    history[i] = history[i - 1];
                }
                history[0] = this.angle;
            }
        }
        for (int s = 0; s < segments.length - 1; ++s) {
            int ca;
            if (board.getSpeedLevel() != 2 && !Clock.paused) {
                // The pod angle is shifted by 270, so a pod at 270 gives 0 and one at 300 gives
                // 30.
                ca = board.getPods().getAngle(16 + s) - 270;
            } else {
                // Trail s uses the sweep angle from 4 * (s + 1) updates ago, so trail 3 lags 16
                // updates and the trails fan out behind the sweep.
                ca = history[s * 4 + 4];
            }
            // The previous position comes from lastX and lastY, which hold 0 before the first
            // update.
            segments[s].move(
                    board.getPods().getX(16 + s), board.getPods().getY(16 + s),
                    lastX[s],
                    lastY[s],
                    ca, false
                    );
            // This must be written after move so that the next update passes this update's
            // position as the previous one.
            lastX[s] = board.getPods().getX(16 + s);
            lastY[s] = board.getPods().getY(16 + s);
        }
        // The board trail reads its previous position from the board, so it needs no lastX entry.
        segments[segments.length - 1].move(
                board.getPosX(), board.getPosY(),
                board.getLastPosX(), board.getLastPosY(),
                this.angle, false);
    }

    @Override
    public void checkHit(Actor target, int effectX, int effectY, int effectZ, int effectW, Actor[] enemies) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        // Phase selects the table row and also how many sprite trails can hit.
        int count = board.getPowerLevel();
        // Power is the table value scaled by gauge percent. For phase 3, not enhanced, gauge 50:
        // 373 * 50 / 100 = 186. The tables have 7 rows, so phase must stay within 0..6.
        int power = board.isOverdrive() ? damageTable[count][1] * board.getGauge() / 100 : damageTable[count][0] * board.getGauge() / 100;
        // Phase 3 enables trail 0 only and phase 6 enables trails 0 to 3. The board trail hits
        // from phase 3 on.
        for (int i = 0; i < count - 2; ++i) {
            segments[i].tryHit(target, effectX, effectY, effectZ, effectW, power);
        }
        // Phases 0 to 2 skip both the loop and the board trail, and their table rows are zero
        // anyway.
        if (count >= 3) {
            segments[segments.length - 1].tryHit(
                    target,
                    effectX, effectY, effectZ, effectW,
                    power);
        }
    }

    public void draw(BitmapFontRenderer g, Canvas2[] canvas, boolean front, boolean back) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        // Draws only while weapon 4 is the active one.
        if (GameData.activeWeapon != 4) {
            return;
        }
        if (board.getGauge() <= 0) {
            return;
        }
        // Draws nothing when back is set; front is not read.
        if (back) {
            return;
        }
        if (board.getGauge() <= 0) {
            return;
        }
        // Gauge 0..20 maps to scale 0..99, then rises by 34 over the remaining 80. Gauge 60 gives
        // 116 and gauge 100 gives 133.
        int particleScale = board.getGauge() > 20 ? 99 + (board.getGauge() - 20) * 34 / 80 : board.getGauge() * 99 / 20;
        // The batch is reset before it opens, and endFrame follows endBatch, all within this call.
        g.resetBatch();
        g.beginBatch();
        for (int i = 0; i < segments.length - 1; ++i) {
            segments[i].draw(
                    canvas,
                    board.getPods().getX(16 + i),
                    board.getPods().getY(16 + i),
                    board.getGauge(), 0, 0, GameData.effectScaleX, GameData.effectScaleY
            );
            // Converts degrees to radians. The glyph sits 700 units out along the sprite's angle.
            double a = board.getPods().getAngle(16 + i) * Math.PI / 180;
            // The truncating casts drop fractions, so an angle of 45 degrees gives 494 on each
            // axis.
            int dispX = (int) (Math.cos(a) * 700);
            int dispY = (int) (Math.sin(a) * 700);
            // Side glyphs use 70% of the centre glyph's scale. The rotation argument, Clock.now()
            // * 3 % 360 * 10, spans 0..3590.
            g.drawGlyphScaled(
                    canvas, GameData.effectSheet,
                    Clock.toScreenX(board.getPods().getX(16 + i) + dispX),
                    Clock.toScreenY(board.getPods().getY(16 + i) + dispY),
                    1, 255, 255, 255, 255,
                    1, 1,
                    Clock.now() * 3 % 360 * 10,
                    particleScale * 70 / 100
            );
        }
        // The board trail is drawn last, followed by its centre glyph at full scale.
        segments[segments.length - 1].draw(
                canvas,
                board.getPosX(),
                board.getPosY(),
                board.getGauge(), 0, 0, GameData.effectScaleX, GameData.effectScaleY
        );
        // The centre glyph sits 10 screen units above the board position's screen point.
        g.drawGlyphScaled(
                canvas, GameData.effectSheet,
                Clock.toScreenX(board.getPosX()),
                Clock.toScreenY(board.getPosY()) - 10,
                1, 255, 255, 255, 255,
                1, 1,
                Clock.now() * 3 % 360 * 10,
                particleScale
        );
        g.endBatch();
        g.endFrame();
    }

    /**
     * Sets the angle back to 0 and restarts every trail at its current anchor.
     */
    public void reset() {
        // Only angle and the trails are reset; history, reversing, lastX, lastY and threshold keep
        // their values.
        angle = 0;
        for (int i = 0; i < segments.length - 1; ++i) {
            segments[i].reset(board.getPods().getX(16 + i), board.getPods().getY(16 + i));
        }
        segments[segments.length - 1].reset(board.getPosX(), board.getPosY());
    }

    /**
     * Returns angle as update or reset last left it.
     */
    public int getAngleOffset() {
        return angle;
    }

    /**
     * Rows are indexed by phase, and rows 0 to 2 are zero. Column 0 is the normal value, column 1
     * the enhanced one.
     */
    public void init() {
        // Each table is registered with RandomSource as it is assigned. chargeLimits is not read
        // anywhere else in this class.
        RandomSource.register(chargeLimits = new int[][]{
            { 0, 0}, { 0, 0}, { 0, 0},
            {28, 49}, {34, 66}, {40, 83}, {46, 100}
        });
        RandomSource.register(damageTable = new int[][]{
            {0, 0}, {0, 0}, {0, 0},
            {373, 595}, {259, 366}, {189, 272}, {157, 216}
        });
    }
}
