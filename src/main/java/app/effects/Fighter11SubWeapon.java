package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.util.RandomSource;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import game.Battle;
import game.GameData;
import game.PodManager;

/**
 * Drives four trails, one per sprite slot 28 to 31, and feeds them the gauge charge while key 34
 * is held.
 */
public class Fighter11SubWeapon
        extends TargetSelector {
    private ProjectileTracker[] segments; public int[][] chargeLimits;
    private int charge; private int[][] altSizeTable;
    private int[] lastX; private int[] lastY;

    public Fighter11SubWeapon(Battle battle) {
        super(battle);
        segments = new ProjectileTracker[4]; lastX = new int[4]; lastY = new int[4];
        for (int k = 0; k < segments.length; k++) segments[k] = new ProjectileTracker(3000, 30, this);
    }

    // Falls back to the board position when the path slot is empty
    private int segmentX(int index) { int v = board.getPods().getX(index + 28); return v == 0 ? board.getPosX() : (int) v; }
    /**
     * A genuine zero Y is also read as an empty slot and falls back to the board Y.
     */
    private int segmentY(int index) { int v = board.getPods().getY(index + 28); return v == 0 ? board.getPosY() : (int) v; }

    public void checkHit(Actor attacker, int x, int y, int power, int effect, Actor[] actors) {
        // Firing is allowed only within 150 ticks of the last time fire saw key 34 held
        // three or more times.
        if (Clock.getTicks() - threshold > 150) return;
        // Phase must be 0 to 6 to index the table. For example, phase 3, not alternate, charge 50
        // gives 518 * 50 / 100 = 259.
        int phase = board.getPowerLevel(); int power2 = board.isOverdrive() ? altSizeTable[phase][1] * charge / 100 : altSizeTable[phase][0] * charge / 100;
        // Phase 3 fires one segment and phase 6 fires all four. Phase 2 or below fires none, which
        // is why table rows 0 to 2 are zero.
        for (int k = 0; k < phase - 2; k++) segments[k].tryFire(attacker, x, y, power, effect, power2);
    }

    public void init() {
        chargeLimits = new int[][]{{0, 0}, {0, 0}, {0, 0}, {28, 49}, {34, 66}, {40, 83}, {46, 100}}; RandomSource.prepare(chargeLimits);
        altSizeTable = new int[][]{{0, 0}, {0, 0}, {0, 0}, {518, 646}, {264, 362}, {168, 251}, {129, 193}}; RandomSource.prepare(altSizeTable);
    }

    public void draw(BitmapFontRenderer renderer, Canvas2[] canvases, boolean isZ0, boolean isDark) {
        if (Clock.getTicks() - threshold > 150 || GameData.fighterType != 11) return;
        if (charge > 0 && !isDark) {
            // Charge 0 to 20 ramps power to 99, and anything above adds up to 34 more. Charge 10
            // gives 49, and charge 100 gives 99 + 34 = 133.
            int power = charge > 20 ? 99 + ((charge - 20) * 34 / 80) : charge * 99 / 20;
            if (charge > 0) {
                renderer.resetBatch(); renderer.beginBatch();
                for (int y = 0; y < segments.length; y++) { PodManager pathTable = board.getPods();
                    // Only segments whose slot X is nonzero are drawn. The glow sits 700 units out
                    // along the sprite angle, converted from degrees.
                    if (pathTable.getX(y + 28) != 0) { segments[y].draw(canvases, segmentX(y), segmentY(y), charge, 0, 0, GameData.trailView, GameData.hitView); int i5 = 700; double radius = (double) board.getPods().getAngle(y + 28) * Math.PI / 180.0D;
                        int x_pos = (int) (Math.cos(radius) * (double) i5); int y_pos = (int) (Math.sin(radius) * (double) i5);
                        renderer.drawGlyphScaled(canvases, GameData.glowView, Clock.toScreenX(segmentX(y) + x_pos), Clock.toScreenY(segmentY(y) + y_pos), 3, 177, 191, 255, 255, 1, 1, Clock.getTicks() * 3 % 360 * 10, power * 70 / 100); } }
                renderer.endBatch(); renderer.endFrame();
            }
        }
    }

    public void reset() {
        for (int y = 0; y < 4; y++) segments[y].reset(segmentX(y), segmentY(y));
    }

    public void fire(int inputValue, Actor[] actors) {
        // Unlike draw, this returns only when all three hold: stale, not forced and not mode 11.
        if (Clock.getTicks() - threshold > 150 && !Clock.forceUpdate && GameData.fighterType != 11) return;
        for (int y = 0; y < segments.length; y++) segments[y].pushPoint(segmentX(y), segmentY(y), actors);
        // Refreshing threshold keeps checkHit, draw and update live for another 150 ticks.
        if (board.getWeaponCount(34) >= 3) { GameData.effectActive = true; threshold = Clock.getTicks(); }
    }

    public void update(float delta, float originTime, Actor[] actors) {
        if (Clock.getTicks() - threshold > 150 && !Clock.forceUpdate && GameData.fighterType != 11) return;
        // Charge tracks the gauge while the key is held and otherwise decays by 5 per tick, never
        // below 0.
        if (board.getWeaponCount(34) >= 3) { charge = board.getGauge(); } else if ((charge -= 5) < 0) charge = 0;
        // lastX and lastY are stored after the update, so the next tick passes the previous
        // positions.
        for (int y = 0; y < segments.length; y++) { segments[y].update(segmentX(y), segmentY(y), lastX[y], lastY[y], 0, false, actors); lastX[y] = segmentX(y); lastY[y] = segmentY(y); }
    }
}
