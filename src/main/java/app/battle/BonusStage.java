/*
 * Builds, moves and draws one bonus-stage actor, selecting its view-state template from the static
 * `templates` array at slot `typeId - 640`. The constructor first sizes the actor from layer 0 of
 * that template. A switch on the type id then randomizes style, starting frame, position and
 * speed, and for 650 and 651 also health and drawing parameters. Range and height are then
 * recomputed from the chosen frame. drawBody, updateSpecial and getRoutes branch on the same
 * type-id groups, so a new type id must be handled consistently in all four places.
 */
package app.battle;

import app.asset.Canvas2;
import app.data.ViewState;
import app.core.Clock;
import game.GameData;

public class BonusStage extends Actor {

    /**
     * View states for each variant, indexed by type id - 640
     */
    public static ViewState[] templates = new ViewState[20];
    /**
     * Divisor of the tick count when drawBody cycles frames for types 650 and 651; it keeps the
     * value 2 unless the constructor rerolls it for those types.
     */
    private int repeatCount = 2;
    /**
     * Passed as the seventh drawEffect argument for types 650 and 651; it is set only in the
     * constructor.
     */
    private int lastGap;

    /**
     * Creates a bonus stage actor of the given type.
     */
    public BonusStage(int typeId, int xOff, int yOff, int routeIdx) {
        // Maps type id 640 to slot 0 and 659 to slot 19 of templates.
        variant = typeId - 640;
        // The sizes passed here come from layer 0; they are recomputed after the switch because
        // some types pick another starting frame.
        initialize(typeId, 7, xOff, yOff, routeIdx, 0, 0, Actor.renderer.getGlyphSpanHeight(templates[variant].layers[0]), Actor.renderer.getGlyphSpanWidth(templates[variant].layers[0]), 15000L, 0);
        placed = true;
        heading = 90.0;
        keyIndex = 0;
        power = 0;
        switch (typeId) {
            case 640:
                style = 2;
                posX = 20000;
                speed = 7000;
                break;
            case 641:
            case 642:
            case 643:
            case 644:
            case 645:
            case 646:
            case 647:
            case 648:
            default:
                break;
            case 649:
                // For 649 each random value is reduced with %; keyIndex is kept below the
                // template's getOriginX() value, and posX is a roll modulo 400 scaled by 100 (a
                // roll of 123 gives 12300).
                style = random.nextInt() % 3 + 3;
                keyIndex = random.nextInt() % templates[variant].getOriginX();
                posX = random.nextInt() % 400 * 100;
                // Lifts the actor by half its frame width plus 30, in hundredths: a frame width of
                // 40 gives (-20 - 30) * 100 = -5000.
                posY += (-Actor.renderer.getGlyphSpanWidth(templates[variant].layers[keyIndex]) / 2 - 30) * 100;
                speed = (random.nextInt() % 50 + 20) * 100;
                break;
            case 650:
            case 651:
                if (typeId == 650) {
                    maxHealth = 5000;
                    levelId = 30;
                    speed = (random.nextInt() % 40 + 25) * 100;
                    keyIndex = random.nextInt() % templates[variant].getOriginX();
                    lastGap = random.nextBit() % 2 * 10 + 60;
                    repeatCount = random.nextInt() % 2 + 2;
                } else if (typeId == 651) {
                    maxHealth = 12000;
                    levelId = 31;
                    speed = (random.nextInt() % 25 + 25) * 100;
                    keyIndex = random.nextInt() % templates[variant].getOriginX();
                    lastGap = 100;
                    repeatCount = random.nextInt() % 2 + 1;
                }
                // An invincible session or the global invincibleMode flag turns the actor into a
                // stationary target with health 100000000.
                if (GameData.getSession().isInvincible() || GameData.invincibleMode) {
                    maxHealth = 100000000;
                    speed = 0;
                }
                // priority and extraCount set here become drawBody's sixth drawEffect argument,
                // priority + ticks * extraCount.
                style = random.nextInt() % 2 == 0 ? 8 : 9;
                priority = random.nextInt() % 3600;
                extraCount = random.nextInt() % 3 + 1;
                break;
        }
        // Types other than 650 and 651 start with whatever maxHealth initialize left.
        health = maxHealth;
        // Recomputed from the keyIndex layer, which may differ from the layer 0 used in
        // initialize.
        range = Actor.renderer.getGlyphSpanHeight(templates[variant].layers[keyIndex]);
        height = Actor.renderer.getGlyphSpanWidth(templates[variant].layers[keyIndex]);
        setLayer(1234566);
        // 658 and 659 override the height just computed from the glyph with a fixed 400.
        switch (typeId) {
            case 658:
            case 659:
                height = 400;
                break;
        }
    }

    @Override
    protected void drawBody(Canvas2[] graphicsSet, boolean isPlaced) {
        switch (typeId) {
            case 650:
            case 651:
                // Frames cycle only when the template reports 360 from getOriginX(). Otherwise
                // keyIndex stays fixed. Example: keyIndex 10, tick 50, repeatCount 2 gives (10 +
                // 25) % 360 = frame 35.
                int frameIndex = templates[variant].getOriginX() == 360 ? (keyIndex + getTickCount() / repeatCount) % templates[variant].getOriginX() : keyIndex;
                // Only the session flag is tested here. While it is set, the sixth argument
                // advances once per 100 ticks instead of extraCount per tick.
                if (GameData.getSession().isInvincible()) {
                    drawEffect(graphicsSet, templates[variant], posX, posY, frameIndex, priority + getTickCount() / 100 * extraCount, lastGap, isPlaced);
                    return;
                } else {
                    drawEffect(graphicsSet, templates[variant], posX, posY, frameIndex, priority + getTickCount() * extraCount, lastGap, isPlaced);
                    return;
                }
            case 641:
            case 642:
            case 643:
            case 644:
            case 645:
            case 646:
            case 647:
            case 648:
            default:
                drawEffectDefault(graphicsSet, templates[variant], posX, posY, keyIndex, isPlaced);
                break;
            case 653:
            case 654:
            case 655:
            case 656:
            case 657:
                // For 653..657 nothing is drawn in the placed pass. Otherwise frame 1 is drawn
                // lowered by power * 100, and glyph 0 is drawn over it at the unshifted screen
                // position.
                if (!isPlaced) {
                    drawEffectDefault(graphicsSet, templates[variant], posX, posY + power * 100, 1, isPlaced);
                    Actor.renderer.drawGlyph(graphicsSet, templates[variant], Clock.screenX(posX), Clock.screenY(posY), 0);
                    return;
                }
                return;
            case 658:
            case 659:
                if (isPlaced) {
                    return;
                }
                // 658 and 659 draw glyph 3 first, then the lowered frame 1, then glyph 0 on top.
                Actor.renderer.drawGlyph(graphicsSet, templates[variant], Clock.screenX(posX), Clock.screenY(posY), 3);
                drawEffectDefault(graphicsSet, templates[variant], posX, posY + power * 100, 1, isPlaced);
                Actor.renderer.drawGlyph(graphicsSet, templates[variant], Clock.screenX(posX), Clock.screenY(posY), 0);
                return;
        }
    }

    @Override
    protected void updateSpecial() {
        switch (typeId) {
            case 653:
            case 654:
            case 655:
            case 656:
            case 657:
                // power grows by one per update, only in phase 5, and stops at 110; drawBody
                // therefore lowers frame 1 by at most 11000 (10600 for 658/659).
                if (phase == 5 && power < 110) {
                    power++;
                    return;
                }
                return;
            case 658:
            case 659:
                if (phase == 5 && power < 106) {
                    power++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected short[][][] loadFrameData() {
        // This actor has no frame data; it draws only from templates.
        return null;
    }

    @Override
    public int[][] getRoutes() {
        // Types 640..649 and 652 have no route and get null.
        switch (typeId) {
            case 650:
                return game.GameData.bonusRoutes[0];
            case 651:
                return game.GameData.bonusRoutes[1];
            case 653:
            case 654:
            case 655:
            case 656:
            case 657:
                return game.GameData.bonusRoutes[2];
            case 658:
            case 659:
                return game.GameData.bonusRoutes[3];
            default:
                return null;
        }
    }
}
