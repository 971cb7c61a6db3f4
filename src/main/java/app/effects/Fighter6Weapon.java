/*
 * Runs a five-trail weapon whose trails swing sideways by a sine of one shared phase. fire adds a
 * board-position point to each Trail, sets GameData.sineActive and stamps threshold; update,
 * checkHit and draw then act only while Clock.now() is within 150 of that stamp. update moves
 * every trail with an offset from computeSwing, and it advances the phase only when
 * getWeaponCount(18) is at least 3. checkHit scales the hit power from powerTable, so init must
 * run before it.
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
 * All five trails are anchored at the board position. They differ only in the phase of their
 * sideways swing.
 */
public class Fighter6Weapon extends TargetSelector {

    /**
     * Trails 0 to 3 take swing keys 72 to 288. The last trail takes key 0 and hits from power
     * level 3 on.
     */
    private Trail[] segments = new Trail[5];
    /**
     * Swing phase in degrees, shared by all trails. Only update changes it, always upward, and
     * reset sets it back to 0. fire leaves it alone, so the swing carries across bursts.
     */
    private int angle;
    /**
     * Seven rows by power level, rows 0 to 2 zero, filled in init.
     */
    public int[][] chargeLimits;
    /**
     * Hit power per level, with column 1 used under overdrive, taken as a percentage of the gauge.
     * Null until init runs.
     */
    private int[][] powerTable;

    public Fighter6Weapon(Battle bd) {
        super(bd);
        for (int i = 0; i < segments.length; ++i) {
            segments[i] = new Trail(3000, 30);
        }
    }

    /**
     * The angle parameter shadows the phase field; computeSwing reads the field.
     */
    @Override
    public void fire(int angle, Actor[] enemies) {
        GameData.sineActive = true;
        for (int i = 0; i < segments.length - 1; ++i) {
            segments[i].addPoint(board.getPosX(), board.getPosY());
        }
        segments[segments.length - 1].addPoint(board.getPosX(), board.getPosY());
        threshold = Clock.now();
    }

    /**
     * Amplitude is 10 up to gauge 46, then grows to 20 at gauge 100; gauge 73 gives 10 + 27 * 10 /
     * 54 = 15. This uses the angle field, not the update parameter, and the cast truncates toward
     * zero.
     */
    private int computeSwing(int key) {
        int amplitude = board.getGauge() > 46
                ? 10 + (board.getGauge() - 46) * 10 / 54
                : 10;
        // Example: phase 0 with key 72 and amplitude 10 gives (int)(10 * 0.951) = 9. Key 0 at
        // phase 0 gives 0.
        return (int) (amplitude * Math.sin((angle + key) * Math.PI / 180));
    }

    @Override
    public void update(float angle, float dist, Actor[] enemies) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        // With fewer than three pickups the phase stays fixed, so each trail keeps a constant
        // offset.
        if (board.getWeaponCount(18) >= 3) {
            // The phase advances 7 per update, rising to 10 at gauge 100 (54 * 3 / 54 = 3).
            int delta = 7 + (board.getGauge() > 46 ? (board.getGauge() - 46) * 3 / 54 : 0);
            // Example: gauge 73 gives delta 7 + 27 * 3 / 54 = 8.
            this.angle += delta;
        }
        // Keys 72, 144, 216 and 288, plus 0 for the last trail, space the five swings 72 degrees
        // apart.
        for (int s = 0; s < segments.length - 1; ++s) {
            segments[s].move(
                    board.getPosX(), board.getPosY(),
                    board.getLastPosX(), board.getLastPosY(),
                    computeSwing((s + 1) * 72),
                    false
            );
        }
        segments[segments.length - 1].move(
                board.getPosX(), board.getPosY(),
                board.getLastPosX(), board.getLastPosY(),
                computeSwing(0),
                false);
    }

    @Override
    public void checkHit(Actor target, int effectX, int effectY, int effectZ, int effectW, Actor[] enemies) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        int count = board.getPowerLevel();
        // For phase 3, not enhanced, gauge 50: 301 * 50 / 100 = 150. The table has 7 rows, so
        // phase must stay within 0..6.
        int power = board.isOverdrive() ? powerTable[count][1] * board.getGauge() / 100 : powerTable[count][0] * board.getGauge() / 100;
        // Phase 3 enables trail 0 only and phase 6 enables trails 0 to 3. The board trail hits
        // from phase 3 on.
        for (int i = 0; i < count - 2; ++i) {
            // Every enabled trail gets the same target box and power.
            segments[i].tryHit(target, effectX, effectY, effectZ, effectW, power);
        }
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
        // Drawn only while weapon 6 is active and the gauge is positive. The back layer is
        // skipped.
        if (GameData.activeWeapon != 6) {
            return;
        }
        if (board.getGauge() <= 0) {
            return;
        }
        if (back) {
            return;
        }
        if (board.getGauge() <= 0) {
            return;
        }
        // Gauge 0..20 maps to scale 0..60, then adds up to 34 more, reaching 94 at gauge 100.
        int particleScale = board.getGauge() > 20 ? 60 + (board.getGauge() - 20) * 34 / 80 : board.getGauge() * 60 / 20;
        // The trails and the centre glyph share one batch, opened only after all the early
        // returns.
        g.beginBatch();
        for (int i = 0; i < segments.length - 1; ++i) {
            segments[i].draw(
                    canvas,
                    board.getPosX(),
                    board.getPosY(),
                    board.getGauge(), 1, 1, GameData.effectScaleX, GameData.effectScaleY
            );
        }
        segments[segments.length - 1].draw(
                canvas,
                board.getPosX(),
                board.getPosY(),
                board.getGauge(), 1, 1, GameData.effectScaleX, GameData.effectScaleY
        );
        // Glyph 5 sits 21 screen units above the board. It spins with time, passing Clock.now() *
        // 3 % 360 times 10, and particleScale is its last argument; for example, gauge 60 gives 60
        // + 40 * 34 / 80 = 77.
        g.drawGlyphScaled(
                canvas, GameData.effectSheet,
                Clock.toScreenX(board.getPosX()),
                Clock.toScreenY(board.getPosY()) - 21,
                5, 255, 255, 255, 255,
                1, 1,
                Clock.now() * 3 % 360 * 10,
                particleScale
        );
        g.endBatch();
    }

    /**
     * Sets the swing phase back to 0 and restarts every trail at the board position.
     */
    public void reset() {
        // With the phase at zero, each trail's offset becomes (int)(amplitude * sin(key)).
        angle = 0;
        for (int i = 0; i < segments.length - 1; ++i) {
            segments[i].reset(board.getPosX(), board.getPosY());
        }
        segments[segments.length - 1].reset(board.getPosX(), board.getPosY());
    }

    public void init() {
        // Each table is assigned inside its register call, so the field holds the same array that
        // RandomSource registered.
        RandomSource.register(chargeLimits = new int[][]{
            { 0, 0}, { 0, 0}, { 0, 0},
            {28, 49}, {34, 66}, {40, 83}, {46, 100}
        });
        RandomSource.register(powerTable = new int[][]{
            {0, 0}, {0, 0}, {0, 0},
            {301, 480}, {209, 295}, {152, 219}, {127, 174}
        });
    }
}
