/*
 * Runs a five-trail fan weapon anchored at the board position. fire adds a board point to every
 * Trail and stamps threshold; update, checkHit and draw then act only while Clock.now() is within
 * 150 of that stamp. update turns trails 0 to 3 to the headings in spread, widened as the gauge
 * fills, and holds the last trail at 0. checkHit reads powerTable, so init must run first.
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
 * The weapon of fighters 7 and 10 (weapon 21). Five trails are anchored at the board position: the
 * first four fan out sideways, the last one points straight ahead. Trail gives these fighters its
 * wider screen bounds, full-alpha drawing and hit kind 204.
 */
public class Fighter7Weapon extends TargetSelector {

    /** Headings of trails 0 to 3 in degrees; the last trail has heading 0. */
    private static final int[] spread = {-12, 12, -24, 24};
    /**
     * Index 4 is the straight trail; indexes 0 to 3 match the entries of spread.
     */
    private Trail[] segments = new Trail[5];
    /**
     * Seven rows by power level, rows 0 to 2 zero, filled in init.
     */
    public int[][] chargeLimits;
    /**
     * Hit power per level as a percentage of the gauge. Null until init runs.
     */
    private int[][] powerTable;

    public Fighter7Weapon(Battle bd) {
        super(bd);
        for (int i = 0; i < segments.length; ++i) {
            segments[i] = new Trail(3000, 30);
        }
    }

    @Override
    public void fire(int level, Actor[] enemies) {
        // All five trails get a point on every fire, whatever the power level.
        for (int i = 0; i < segments.length; ++i) {
            segments[i].addPoint(board.getPosX(), board.getPosY());
        }
        threshold = Clock.now();
    }

    /**
     * With three or more weapon-21 pickups the fan opens by up to 20 more degrees as the gauge
     * fills.
     */
    @Override
    public void update(float angle, float dist, Actor[] enemies) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        // Example: gauge 50 gives extra 10, so the headings become -22, 22, -34 and 34. Below
        // three pickups they stay at the values in spread.
        int extra = board.getWeaponCount(21) >= 3 ? board.getGauge() * 20 / 100 : 0;
        for (int s = 0; s < segments.length - 1; ++s) {
            segments[s].move(
                    board.getPosX(), board.getPosY(),
                    board.getLastPosX(), board.getLastPosY(),
                    spread[s] < 0 ? spread[s] - extra : spread[s] + extra,
                    false);
        }
        segments[segments.length - 1].move(
                board.getPosX(), board.getPosY(),
                board.getLastPosX(), board.getLastPosY(),
                0, false);
    }

    @Override
    public void checkHit(Actor target, int top, int bottom, int left, int right, Actor[] enemies) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        int phase = board.getPowerLevel();
        // Example: level 4 under overdrive at gauge 80 gives 295 * 80 / 100 = 236.
        int power = powerTable[phase][board.isOverdrive() ? 1 : 0] * board.getGauge() / 100;
        // Phase 3 enables trail 0 only and phase 6 trails 0 to 3; the centre trail hits from
        // phase 3 on.
        for (int i = 0; i < phase - 2; ++i) {
            segments[i].tryHit(target, top, bottom, left, right, power);
        }
        if (phase >= 3) {
            segments[segments.length - 1].tryHit(target, top, bottom, left, right, power);
        }
    }

    @Override
    public void draw(BitmapFontRenderer g, Canvas2[] canvas, boolean front, boolean back) {
        if (Clock.now() - threshold > 150) {
            return;
        }
        // Draws only for fighter types 7 and 10, and skips the back layer and an empty gauge.
        if (GameData.fighterType != 7 && GameData.fighterType != 10) {
            return;
        }
        if (board.getGauge() <= 0 || back) {
            return;
        }
        g.beginBatch();
        // Unlike checkHit, draw shows all five trails whatever the power level.
        for (int i = 0; i < segments.length; ++i) {
            segments[i].draw(canvas, board.getPosX(), board.getPosY(), board.getGauge(), 1, 1,
                    GameData.effectScaleX, GameData.effectScaleY);
        }
        g.endBatch();
    }

    /** Restarts every trail at the board position. */
    @Override
    public void reset() {
        for (int i = 0; i < segments.length; ++i) {
            segments[i].reset(board.getPosX(), board.getPosY());
        }
    }

    /** Rows are indexed by phase 0 to 6; column 1 is the overdrive value. */
    @Override
    public void init() {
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
