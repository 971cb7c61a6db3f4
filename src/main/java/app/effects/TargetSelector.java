package app.effects;

import app.asset.Canvas2;
import app.battle.Actor;
import app.data.IntList;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import app.core.Clock;
import game.Battle;
import game.GameData;

/**
 * Picks a target. Collects all living, visible actors and their minions
 * and chooses one of them at random.
 */
public abstract class TargetSelector {

    protected Battle board;
    protected IntList recentMoves;
    protected int threshold;

    public TargetSelector(Battle board) {
        this.board = board;
        // Cleared and refilled on every findTarget call. Each entry encodes one candidate.
        recentMoves = new IntList(200);
        threshold = -150;
    }

    /** Fires the weapon at the given power level. */
    public void fire(int level, Actor[] actors) {
        fire(level, actors, false);
    }

    /** Fires the weapon; alt selects the support-unit firing mode of the weapons that have one. */
    public void fire(int level, Actor[] actors, boolean alt) {
    }

    /** Overdrive firing pattern of the given kind at the given phase. */
    public void fireSpecial(int kind, int phase, Actor[] actors) {
    }

    /** Releases the homing locks of the weapons that lock targets. */
    public void resetPattern() {
    }

    /** Advances the weapon by one frame. */
    public abstract void update(float targetX, float targetY, Actor[] actors);

    /** Applies the weapon to one enemy whose box is top..bottom, left..right. */
    public abstract void checkHit(Actor target, int top, int bottom, int left, int right, Actor[] actors);

    public abstract void draw(BitmapFontRenderer renderer, Canvas2[] canvases, boolean shadow, boolean overlay);

    /** Loads the balance tables; runs before the first fire. */
    public abstract void init();

    /** Clears the trails or projectiles. */
    public abstract void reset();

    /**
     * Picks a random living, visible actor or minion as the target.
     *
     * @param enemies the enemy actor array
     * @param team        unused
     * @return the selected enemy, noTarget while Clock.enabled is set, or null if none found
     */
    public Actor findTarget(Actor[] enemies, int team) {
        // While Clock.enabled is set, no scan is done and GameData.noTarget is returned instead of
        // null.
        if (Clock.enabled) {
            return GameData.noTarget;
        }

        recentMoves.clear();

        // Each of the 200 slots holds an actor that may have minions
        for (int owner = 0; owner < 200; owner++) {
            // Check the actor itself
            Actor candidate = enemies[owner];
            // enemies must hold at least 200 entries. Null slots are skipped.
            if (candidate != null) {
                if (candidate.health > 0) {
                    float actualY = Clock.toScreenY(candidate.posY);
                    if (actualY > -candidate.height / 2 && candidate.getRoutes() != null && candidate.phase == 1) {
                        // Actors on layer 1234567 qualify only when the bounds check hits. Minions
                        // on that layer never qualify.
                        if (enemies[owner].layer != 1234567 || GameData.checkBoundsHit(enemies[owner].posX, enemies[owner].posY, enemies[owner].range, enemies[owner].height)) {
                            // The code is owner * 100 for the actor itself and owner * 100 + index
                            // + 1 for a minion. For example, slot 3's second minion gives 302.
                            // This holds only while childCount is at most 99.
                            recentMoves.add(owner * 100);
                        }
                    }
                }

                // Check minions of this actor
                if (enemies[owner].minions != null) {
                    // Minions are checked even when their owner is dead or fails the checks above.
                    for (int minionIdx = 0; minionIdx < enemies[owner].childCount; minionIdx++) {
                        Actor minion = enemies[owner].minions[minionIdx];
                        if (minion != null && minion.health > 0) {
                            float actualY = Clock.toScreenY(minion.posY);
                            if (actualY > -enemies[owner].minions[minionIdx].height / 2
                                    && enemies[owner].minions[minionIdx].getRoutes() != null
                                    && enemies[owner].minions[minionIdx].phase == 1
                                    && enemies[owner].minions[minionIdx].layer != 1234567
                                    ) {
                                // Encode: owner * 100 + minionIndex + 1
                                recentMoves.add(owner * 100 + (minionIdx + 1));
                            }
                        }
                    }
                }
            }
        }

        if (recentMoves.size() == 0) {
            return null;
        }

        int pick = RandomSource.getInstance().nextInt() % recentMoves.size();
        int encoded = recentMoves.get(pick);
        // A remainder of 0 means the actor itself, otherwise minion remainder - 1. For example,
        // 302 gives enemies[3].minions[1].
        int subIndex = encoded % 100;
        if (subIndex == 0) {
            return enemies[encoded / 100];
        }
        return enemies[encoded / 100].minions[subIndex - 1];
    }
}
