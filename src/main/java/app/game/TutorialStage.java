/*
 * Draws a series of tutorial hint overlays on top of the battle view, and turns touch moves on
 * their buttons into screen changes, progress updates and analytics events. Each draw method
 * places its pieces by looking up a tile in a layout with renderer.findGlyph and drawing at that
 * tile's right and bottom. The methods reuse the inherited frameA and frameB fields, so each
 * lookup must come directly before the draws that use it. The static flag Clock.isTutorial
 * switches most pieces between fixed mock tiles in context.bodyFrames and the live positions and
 * counts read from context.battleState2 and context.inputHandler2. onTouchMove dispatches on
 * context.state and tests the same tiles on which the draw methods placed buttons and panels.
 */
package app.game;

import app.analytics.Analytics;
import app.core.Clock;
import app.data.ViewState;
import game.GameData;
import game.StringTable;
import java.util.HashMap;

/**
 * A Screen whose update, render and key handlers are empty; all of its drawing goes through the
 * public hint methods and updateCursor, and its only input reaction is in onTouchMove.
 */
public class TutorialStage extends Screen {
    // Cursor offsets for the tutorial drag animation, indexed by animation tick
    private static int[][] BOMB_COORDINATES =
            new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { -5, 0 }, { -10, 0 }, { -15, 1 },
                    { -20, 2 }, { -24, 3 }, { -29, 4 }, { -33, 6 }, { -37, 8 },
                    { -40, 10 }, { -43, 12 }, { -45, 14 }, { -47, 17 },
                    { -48, 19 }, { -49, 22 }, { -50, 24 }, { -49, 27 },
                    { -48, 30 }, { -47, 32 }, { -45, 35 }, { -43, 37 },
                    { -40, 39 }, { -37, 41 }, { -33, 43 }, { -29, 45 },
                    { -25, 46 }, { -20, 47 }, { -15, 48 }, { -10, 49 },
                    { -5, 49 }, { 0, 50 }, { 5, 49 }, { 10, 49 }, { 15, 48 },
                    { 20, 47 }, { 25, 46 }, { 29, 45 }, { 33, 43 }, { 37, 41 },
                    { 40, 39 }, { 43, 37 }, { 45, 35 }, { 47, 32 }, { 48, 30 },
                    { 49, 27 }, { 50, 25 }, { 49, 22 }, { 48, 19 }, { 47, 17 },
                    { 45, 14 }, { 43, 12 }, { 40, 10 }, { 37, 8 }, { 33, 6 },
                    { 29, 4 }, { 24, 3 }, { 20, 2 }, { 15, 1 }, { 12, 0 },
                    { 10, 0 }, { 7, 0 }, { 5, 0 }, { 2, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    /**
     * Sprite drawn under every wrapped hint text; each hint passes its own last argument to
     * drawGlyph for it, from 0 to 5.
     */
    ViewState hintSprite;
    /**
     * Tile set that drawAttackHint places at tile -5 of the current layout, shifted along with the
     * simulated cursor in tutorial mode.
     */
    short[][] frameData;
	/**
	 * When set, the forward touch in states 16 to 19 clears it, adds one to context.bonusTimer and
	 * opens screen 6 instead of context.nextState.
	 */
	boolean rewardPending;

    /**
     * Only hands the owner to Screen, so hintSprite and frameData start null and rewardPending
     * starts false until something else assigns them.
     */
    public TutorialStage(GameScreen owner) {
        super(owner);
    }

    @Override
    public int getScreenId() {
        return -1;
    }

    /**
     * Left empty, like render and the key handlers, so nothing here advances or draws on its own
     * each frame.
     */
    @Override
    public void update() {
    }

    @Override
    public void render() {
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    /**
     * Unit panel hint: bubble and text 164 near tile -3 of layout 17, then the live unit panel at
     * layout tile -71 with the attack level printed over it, then a bobbing marker 50 units above
     * the panel.
     */
    public void drawFighterHint() {
        drawBackdrop();

        // Tile -3 gives the bubble's x; its y also subtracts the battle scroll offset and 70 more,
        // so the bubble moves with the scrolled panel.
        frameA = renderer.findGlyph(context.bodyFrames[17], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset() - 70, 1);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset() - 70,
                StringTable.getString(164), 18.0f, 225);

        // From here on, frameA holds tile -71. The panel is drawn at its right plus the side
        // offset and at its bottom minus the scroll, the same transform that onTouchMove undoes
        // for state 35.
        frameA = renderer.findGlyph(context.battleState2.layout, -71);
        renderer.drawGlyph(context.battleState2.sprites,
                context.battleState2.viewStates[1], renderer.getGlyphRight(frameA)
                        + renderer.getOffsetXForSide(true), renderer.getGlyphBottom(frameA)
                        - context.battleState2.getScrollOffset(), 0);
        // frameB is tile -1 inside the panel's first layer, so the level number lands at the panel
        // origin plus that tile's center.
        frameB = renderer.findGlyph(context.battleState2.viewStates[1].layers[0], -1);
        renderer.drawNumber(context.battleState2.sprites, context.battleState2.digitView,
                context.inputHandler2.sAttackLevel(), renderer.getGlyphRight(frameA)
                        + renderer.getOffsetXForSide(true) + renderer.getGlyphCenterX(frameB),
                renderer.getGlyphBottom(frameA) + renderer.getGlyphCenterY(frameB)
                        - context.battleState2.getScrollOffset(), 3);

        // The marker bobs by sin(animTick times 12 degrees) times 5. That is a 30-tick cycle with
        // a swing of plus or minus 5, truncated by the int cast. At animTick 5 the angle is 60
        // degrees, the sine is about 0.866 and the added offset is 4.
        renderer.drawGlyphsDefault(context.canvases, context.layerTiles, renderer.getGlyphRight(frameA)
                + renderer.getOffsetXForSide(true), renderer.getGlyphBottom(frameA)
                - context.battleState2.getScrollOffset() - 50 + (int) (Math.sin(context.animTick * 12 * Math.PI / 180) * 5));
    }

    /**
     * Shield hint: bubble and text 162 a fixed 170 units above tile -3 of layout 17, with no
     * scroll term. It then clears the battle selection and draws button 158 on tile -2 of layout
     * 16, the tile that onTouchMove tests for state 36.
     */
    public void drawShieldHint() {
        drawBackdrop();

        frameA = renderer.findGlyph(context.bodyFrames[17], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - 170, 2);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA) - 170,
                StringTable.getString(162), 18f, 225);

        context.battleState2.clearSelection();
        frameA = renderer.findGlyph(context.bodyFrames[16], -2);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 2);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(158), 18f, 2);
    }

    /**
     * Attack hint: backdrop, then the attack animation frameData, then bubble and text 160 at tile
     * -3 of the current layout, then the buttons.
     */
    public void drawAttackHint() {
        drawBackdrop();

        // In tutorial mode the animation follows the simulated cursor: the overlay is shown and
        // the active slot's hit sprite is drawn at the cursor position.
        if (Clock.isTutorial) {
            context.battleState2.showOverlay();
            renderer.drawGlyph(context.canvases, context.hitSprites[GameData.playerSlots[GameData.activeSlot]], context.battleState2.getCursorX(), context.battleState2.getCursorY(),
                    GameData.activeSlot);
            frameA = renderer.findGlyph(context.bodyFrames[context.state], -4);
            // xLow and yLow are the cursor's displacement from tile -4, where updateCursor anchors
            // it before adding a BOMB_COORDINATES offset. At animTick 46 that offset is (0, 50),
            // so frameData at tile -5 moves by the same (0, 50).
            float xLow = context.battleState2.getCursorX() - renderer.getGlyphRight(frameA);
            float yLow = context.battleState2.getCursorY() - renderer.getGlyphBottom(frameA);
            // frameA moves to tile -5 only after both offsets are taken from tile -4; swapping
            // these steps would measure the cursor against the wrong tile.
            frameA = renderer.findGlyph(context.bodyFrames[context.state], -5);
            renderer.drawGlyphsDefault(context.canvases, frameData, renderer.getGlyphRight(frameA) + xLow, renderer.getGlyphBottom(
                    frameA) + yLow);
        } else {
            // Outside the tutorial, frameData sits still on tile -5.
            frameA = renderer.findGlyph(context.bodyFrames[context.state], -5);
            renderer.drawGlyphsDefault(context.canvases, frameData, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA));
        }

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA), 0);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA), StringTable.getString(160), 18.0f, 225);

        // Button 157 on tile -1 appears only in tutorial mode; button 158 on tile -2 is drawn in
        // both modes.
        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[context.state], -1);
            drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 1);
            drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(157), 18f, 1);
        }

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -2);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 2);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(158), 18f, 2);
    }

    /**
     * Bomb hint: after the backdrop, drawUnitPanel draws the panel. Then come bubble and text 168
     * on tile -3 and buttons 157 and 158 on tiles -1 and -2 of the current layout, the tiles that
     * onTouchMove tests in states 16 to 18.
     */
    public void drawBombHint() {
        drawBackdrop();
        drawUnitPanel();

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 1);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA),
                StringTable.getString(168), 18f, 225);

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -1);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 1);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(157), 18f, 1);

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -2);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 2);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(158), 18.0f, 2);
    }

    /**
     * Draws three pieces in turn: the unit panel, the panel tiles and the HUD view. In tutorial
     * mode each uses a fixed tile (-4, -5 or -6 of layout 17); otherwise it uses live layout
     * positions. Wherever a tile is looked up, x adds the side offset and y subtracts the scroll
     * offset.
     */
    public void drawUnitPanel() {
        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[17], -4);
            renderer.drawGlyph(context.battleState2.sprites,
                    context.battleState2.viewStates[1], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForSide(true), renderer.getGlyphBottom(frameA)
                            - context.battleState2.getScrollOffset(), 0);
        } else {
            frameA = renderer.findGlyph(context.battleState2.layout, -71);
            // With attack level 0 the panel goes through drawGlyphScaled with its extra parameters
            // and no number is printed; any other level draws the panel plainly and prints the
            // level over it.
            if (context.inputHandler2.sAttackLevel() == 0) {
                renderer.drawGlyphScaled(context.battleState2.sprites,
                        context.battleState2.viewStates[1], renderer.getGlyphRight(frameA)
                                + renderer.getOffsetXForSide(true),
                        renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset(),
                        1, 255, 255, 255, 125, 770, 771, 0, 100f);
            } else {
                renderer.drawGlyph(context.battleState2.sprites,
                        context.battleState2.viewStates[1], renderer.getGlyphRight(frameA)
                                + renderer.getOffsetXForSide(true),
                        renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset(), 0);
                frameB = renderer.findGlyph(context.battleState2.viewStates[1].layers[0], -1);
                renderer.drawNumber(context.battleState2.sprites, context.battleState2.digitView,
                        context.inputHandler2.sAttackLevel(), renderer.getGlyphRight(frameA)
                                + renderer.getOffsetXForSide(true)
                                + renderer.getGlyphCenterX(frameB), renderer.getGlyphBottom(
                                frameA) + renderer.getGlyphCenterY(frameB)
                                - context.battleState2.getScrollOffset(), 3);
            }
        }

        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[17], -5);
            renderer.drawGlyphsDefault(context.canvases, context.panelTiles, renderer.getGlyphRight(frameA)
                    + renderer.getOffsetXForSide(true), renderer.getGlyphBottom(frameA)
                    - context.battleState2.getScrollOffset());
        } else {
            // Outside the tutorial, battleState2 draws its own panel instead of the mock tiles.
            context.battleState2.drawPanel(context.battleState2.sprites);
        }

        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[17], -6);
            // The tutorial HUD passes a fixed 3 where the live HUD at layout tile -52 passes
            // getHudFrame().
            renderer.drawGlyph(context.battleState2.sprites, context.battleState2.hudView,
                    renderer.getGlyphRight(frameA) + renderer.getOffsetXForSide(true),
                    renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset(), 3);
        } else {
            frameA = renderer.findGlyph(context.battleState2.layout, -52);
            renderer.drawGlyph(context.battleState2.sprites, context.battleState2.hudView, renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForSide(true),
                    renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset(),
                    context.battleState2.getHudFrame());
        }
    }

    /**
     * Move hint: backdrop, the three status icons from drawStatusIcons, bubble and text 169 ten
     * units above tile -3, then buttons 157 and 158 on tiles -1 and -2.
     */
    public void drawMoveHints() {
        drawBackdrop();
        drawStatusIcons();

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - 10, 2);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - 10, StringTable.getString(169), 18f, 225);

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -1);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 1);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(157), 18f, 1);

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -2);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 2);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(158), 18f, 2);
    }

    /**
     * Draws three status icons at layout tiles -63, -60 and -62, each shifted by
     * getOffsetXForCenter of its tile's right edge. Outside the tutorial, an icon whose count is
     * zero goes through drawGlyphScaled; otherwise drawGlyphOffset is used, and the second and
     * third icons get their count printed, but only outside the tutorial.
     */
    public void drawStatusIcons() {
        frameA = renderer.findGlyph(context.battleState2.layout, -63);

        // Bomb icon: with a count of zero outside the tutorial it is greyed through
        // drawGlyphScaled. Otherwise it is drawn only when the count is at most
        // viewStates[2].getOriginX() - 1, passing the count minus one (a count of 3 passes 2), or
        // 0 in the tutorial. A larger count draws no bomb icon.
        if (context.battleState2.getBombCount() == 0 && !Clock.isTutorial) {
            renderer.drawGlyphScaled(context.battleState2.sprites,
                    context.battleState2.viewStates[2], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA), context.battleState2.viewStates[2].getOriginX() - 1, 255, 255,
                    255, 125, 770, 771, 0, 66);
        } else if (context.battleState2.getBombCount() <= context.battleState2.viewStates[2].getOriginX() - 1) {
            renderer.drawGlyphOffset(context.battleState2.sprites,
                    context.battleState2.viewStates[2], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA),
                    (Clock.isTutorial ? 1 : context.battleState2.getBombCount()) - 1, 0, 66);
        }

        frameA = renderer.findGlyph(context.battleState2.layout, -60);
        if (context.inputHandler2.shieldLevel() == 0 && !Clock.isTutorial) {
            renderer.drawGlyphScaled(context.battleState2.sprites,
                    context.battleState2.viewStates[0], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA), 1, 255, 255, 255, 125, 770, 771, 0, 66);
        } else {
            renderer.drawGlyphOffset(context.battleState2.sprites,
                    context.battleState2.viewStates[0], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA), 0, 0, 66);
            if (!Clock.isTutorial) {
                int offset = 0;
                // Levels above 9 shift the printed number 7 units left, so level 12 starts 7 units
                // further left than level 9 would.
                if (context.inputHandler2.shieldLevel() > 9) {
                    offset = -7;
                }

                frameB = renderer.findGlyph(context.battleState2.viewStates[0].layers[0], -1);
                renderer.drawNumber(context.battleState2.sprites, context.battleState2.digitView,
                        context.inputHandler2.shieldLevel(), renderer.getGlyphRight(
                                frameA)
                                + offset
                                + renderer.getOffsetXForCenter(renderer.getGlyphRight(
                                frameA)) + renderer.getGlyphCenterX(frameB),
                        renderer.getGlyphBottom(frameA)
                                + renderer.getGlyphCenterY(frameB), 3);
            }
        }

        frameA = renderer.findGlyph(context.battleState2.layout, -62);
        if (context.battleState2.getShieldCount() == 0 && !Clock.isTutorial) {
            renderer.drawGlyphScaled(context.battleState2.sprites,
                    context.battleState2.viewStates[4], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA), 1, 255, 255, 255, 125, 770, 771, 0, 66);
        } else {
            renderer.drawGlyphOffset(context.battleState2.sprites,
                    context.battleState2.viewStates[4], renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA), 0, 0, 66);
            if (!Clock.isTutorial) {
                frameB = renderer.findGlyph(context.battleState2.viewStates[4].layers[0], -1);
                renderer.drawNumber(context.battleState2.sprites, context.battleState2.digitView,
                        context.battleState2.getShieldCount(), renderer.getGlyphRight(frameA)
                                + renderer.getOffsetXForCenter(renderer.getGlyphRight(
                                frameA)) + renderer.getGlyphCenterX(frameB),
                        renderer.getGlyphBottom(frameA)
                                + renderer.getGlyphCenterY(frameB), 3);
            }
        }

        // This step reuses frameA from the -62 lookup above, so the tutorial hit sprite sits on
        // that icon, lowered by frameA[4]; reordering the lookups would move it. Outside the
        // tutorial the overlay is hidden instead.
        if (Clock.isTutorial) {
            renderer.getCharHeight(context.hitSprites[GameData.playerSlots[GameData.activeSlot]],
                    GameData.activeSlot);
            renderer.drawGlyphOffset(context.canvases,
                    context.hitSprites[GameData.playerSlots[GameData.activeSlot]],
                    renderer.getGlyphRight(frameA)
                            + renderer.getOffsetXForCenter(renderer.getGlyphRight(frameA)),
                    renderer.getGlyphBottom(frameA) + frameA[4], GameData.activeSlot, 0, 60);
        } else {
            context.battleState2.hideOverlay();
        }
    }

    /**
     * Follow hint: bubble and text 163 placed 40 units below tile -3, less the scroll. Then come
     * the live HUD view at layout tile -52 and the bobbing marker 50 units above it; -52 is the
     * tile that onTouchMove tests in state 33.
     */
    public void drawFollowHint() {
        drawBackdrop();

        frameA = renderer.findGlyph(context.bodyFrames[17], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset() + 40, 1);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset() + 40,
                StringTable.getString(163), 18.0f, 225);

        frameA = renderer.findGlyph(context.battleState2.layout, -52);
        renderer.drawGlyph(context.battleState2.sprites, context.battleState2.hudView,
                renderer.getGlyphRight(frameA) + renderer.getOffsetXForSide(true),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset(),
                context.battleState2.getHudFrame());

        renderer.drawGlyphsDefault(context.canvases, context.layerTiles, renderer.getGlyphRight(frameA)
                + renderer.getOffsetXForSide(true), renderer.getGlyphBottom(frameA)
                - context.battleState2.getScrollOffset() - 50 + (int) (Math.sin(context.animTick * 12 * Math.PI / 180) * 5));
    }

    /**
     * Uses its own layout, context.tutorialMap, drawn at (160, 240). Button 167 goes at tile -1,
     * which state 37 tests. Text 166 goes at tile -2 with a last argument of 250 instead of the
     * 225 used by the other hints.
     */
    public void drawRetryHint() {
        drawBackdrop();

        renderer.drawGlyphsDefault(context.canvases, context.tutorialMap, 160, 240);
        frameA = renderer.findGlyph(context.tutorialMap, -1);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 1);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(167), 18f, 1);

        frameA = renderer.findGlyph(context.tutorialMap, -2);
        String sLabel = StringTable.getString(166);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), sLabel, 18, 250);
    }

    /**
     * Menu hint: bubble and text 165 five units below tile -3, less the scroll, then the live
     * battle panel and the bobbing marker over layout tile -51, the tile that onTouchMove tests in
     * state 34.
     */
    public void drawMenuHint() {
        drawBackdrop();

        frameA = renderer.findGlyph(context.bodyFrames[17], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset() + 5, 1);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) - context.battleState2.getScrollOffset() + 5,
                StringTable.getString(165), 18.0f, 225);

        context.battleState2.drawPanel(context.battleState2.sprites);
        frameA = renderer.findGlyph(context.battleState2.layout, -51);
        renderer.drawGlyphsDefault(context.canvases, context.layerTiles, renderer.getGlyphRight(frameA)
                + renderer.getOffsetXForSide(true), renderer.getGlyphBottom(frameA)
                - context.battleState2.getScrollOffset() - 50 + (int) (Math.sin(context.animTick * 12 * Math.PI / 180) * 5));
    }

    /**
     * Base layer for every hint. In tutorial mode it draws a static backdrop at (160, 240);
     * otherwise it calls battleState2.prepare on the canvases. Then it draws backgroundImage at x
     * 160 and context.getMinY(), and finally the current state's layout when one exists.
     */
    public void drawBackdrop() {
        if (Clock.isTutorial) {
            renderer.drawGlyphsDefault(context.canvases, context.tutorialBackdrop, 160, 240);
        } else {
            context.battleState2.prepare(context.canvases);
        }

        renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160, context.getMinY());
        renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160, context.getMinY());

        // A null layout for the current state just skips this layer.
        if (context.bodyFrames[context.state] != null) {
            renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[context.state], 160, 240);
        }
    }

    /**
     * Tutorial only: moves the simulated cursor along BOMB_COORDINATES relative to tile -4 of the
     * current layout, then refreshes it; outside the tutorial it does nothing.
     */
    public void updateCursor() {
        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[context.state], -4);
            // On tick 0 the cursor is put on the anchor and hidden; none of the later branches
            // here changes its visibility.
            if (context.animTick == 0) {
                context.battleState2.setCursorPos(renderer.getGlyphRight(
                        frameA), renderer.getGlyphBottom(frameA));
                context.battleState2.setCursorVisible(false);
            } else if (context.animTick % BOMB_COORDINATES.length != BOMB_COORDINATES.length - 1) {
                // animTick modulo the table length wraps the path so the motion repeats. The first
                // 17 entries are (0, 0), so each cycle starts with the cursor resting on the
                // anchor. It then swings left to (-50, 24) at index 31, down to (0, 50) at index
                // 46 and right to (50, 25) at index 61 before easing back.
                int index = context.animTick % BOMB_COORDINATES.length;
                context.battleState2.setCursorPos(renderer.getGlyphRight(
                        frameA) + BOMB_COORDINATES[index][0], renderer.getGlyphBottom(
                        frameA) + BOMB_COORDINATES[index][1]);
            } else {
                // The last tick of each cycle uses the same table lookup as every other nonzero
                // tick, so the entry at the final index is applied too.
                int index = context.animTick % BOMB_COORDINATES.length;
                context.battleState2.setCursorPos(renderer.getGlyphRight(
                        frameA) + BOMB_COORDINATES[index][0], renderer.getGlyphBottom(
                        frameA) + BOMB_COORDINATES[index][1]);
            }

            // refreshCursor runs after the position is set on every tutorial tick, including tick
            // 0.
            context.battleState2.refreshCursor();
        }
    }

    /**
     * Currency hint: backdrop and coin panel, then hintSprite with argument 3 and text 161 at tile
     * -3, moved 7 left and 10 up. Then hintSprite with argument 4 and text 170, then hintSprite
     * with argument 5 by the coin amount, and finally button 158.
     */
    public void drawCurrencyHint() {
        drawBackdrop();
        drawCurrencyPanel();

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -3);
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA) - 7,
                renderer.getGlyphBottom(frameA) - 10, 3);
        renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA) - 7,
                renderer.getGlyphBottom(frameA) - 10, StringTable.getString(161), 18f, 225);

        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[context.state], -4);
            renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                    renderer.getGlyphBottom(frameA), 4);
            renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA),
                    renderer.getGlyphBottom(frameA), StringTable.getString(170), 18f, 225);
        } else {
            // Wide screens use layout tile -23 and other screens tile -13, with the bubble moved
            // 40 right and 55 up from that tile.
            frameA = renderer.findGlyph(context.battleState2.layout, renderer.isWideScreen() ? -23 : -13);
            renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA) + 40,
                    renderer.getGlyphBottom(frameA) - 55, 4);
            renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(frameA) + 40,
                    renderer.getGlyphBottom(frameA) - 55, StringTable.getString(170), 18f, 225);
        }

        // These are the same tiles drawCurrencyPanel uses for the coin amount, and both add 7 to
        // the bottom, so this piece lines up with the number.
        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[19], -7);
        } else {
            frameA = renderer.findGlyph(context.battleState2.layout, -4);
        }
        renderer.drawGlyph(context.canvases, hintSprite, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA) + 7, 5);

        frameA = renderer.findGlyph(context.bodyFrames[context.state], -2);
        drawImage(context.buttonSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 2);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), StringTable.getString(158), 18f, 2);
    }

    /**
     * Draws the coin icon at tile -29 of layout 69, passing 1 when tileFlags[29] is set and 0
     * otherwise. Then it prints the amount at the amount tile's right plus half of frameA[3] and 7
     * below its bottom; a frameA[3] of 40, for example, moves it 20 right.
     */
    public void drawCurrencyPanel() {
        frameA = renderer.findGlyph(context.bodyFrames[69], -29);
        renderer.drawGlyphScaled(context.canvases, context.coinIcon, renderer.getGlyphRight(frameA),
                renderer.getGlyphBottom(frameA), context.tileFlags[29] ? 1 : 0, 255, 255, 255, 255, 1, 769, 0, 100f);

        // The tutorial shows a fixed amount instead of the player's own
        int amount;
        if (Clock.isTutorial) {
            frameA = renderer.findGlyph(context.bodyFrames[19], -7);
            amount = 99999;
        } else {
            frameA = renderer.findGlyph(context.battleState2.layout, -4);
            amount = context.battleState2.getCoinCount();
        }
        renderer.drawNumber(context.canvases, context.coinDigits, amount,
                renderer.getGlyphRight(frameA) + frameA[3] / 2, renderer.getGlyphBottom(frameA) + 7, 34);
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onButton(int button) {
    }

    /**
     * Empty, like onTouchUp, so taps alone trigger nothing; only moves reach the checks in
     * onTouchMove.
     */
    @Override
    public void onTouchDown(int pointerId, int type, int flags, int x, int y, int pressure, int gesture) {
    }

    /**
     * Each case checks whether the touch point lies on a button or panel of the screen drawn for
     * that state. On a hit it may record progress step 17, consume rewardPending or bump a guide
     * counter, log analytics and call changeScreen, then return at once. Misses fall through to
     * break and change nothing.
     */
    @Override
    public void onTouchMove(int pointerId, int type, int flags, int x, int y) {
 	   	switch(context.state) {
 	   	case 16:
 	   		// In state 16 the forward button acts only in tutorial mode; outside it, a hit on tile
 	   		// -1 does nothing.
 	   		if(isTileHit(context.bodyFrames[context.state], -1, x, y)) {
 	   			if(Clock.isTutorial) {
	 	   			Screen.profile.setStep(17);
	 	   			// A pending reward is consumed here: the flag is cleared before the switch to
	 	   			// screen 6 and bonusTimer rises by one, so this path is taken once per setting
	 	   			// of the flag.
	 	   			if(rewardPending) {
	 	   			   rewardPending = false;
	 	   			   context.bonusTimer++;
	 	   			   changeScreen(6);
	 	               return;
	 	           } else {
	 	               changeScreen(context.nextState);
	 	               return;
	 	           }
 	   			} 
 	   		} else if(isTileHit(context.bodyFrames[context.state], -2, x, y)) {
 	   			// Tile -2 records step 17 in both modes. Tutorial mode then opens screen 17;
 	   			// otherwise the event is logged and screen 19 opens.
 	   			Screen.profile.setStep(17);
 	   			if(Clock.isTutorial) {
 	   				changeScreen(17);
	            	return;
 	   			}
 	   			Analytics.logEvent("Tutorial1 Move Fighter");
 	   			changeScreen(19);
 	   			return;
 	   		}
 	   		break;
 	   		
 	   	// States 17 and 18 repeat the forward logic of state 16 without the tutorial check, and
 	   	// their tile -2 advances to screens 18 and 19 in turn.
 	   	case 17:
 	   		if(isTileHit(context.bodyFrames[context.state], -1, x, y)) {
 	   			Screen.profile.setStep(17);
 	   			if(rewardPending) {
 	               rewardPending = false;
 	               context.bonusTimer++;
 	               changeScreen(6);
 	               return;
 	            } else {
 	               changeScreen(context.nextState);
 	               return;
 	            }
 	   		} else if(isTileHit(context.bodyFrames[context.state], -2, x, y)) {
 	   			Screen.profile.setStep(17);
	            changeScreen(18);
	            return;
 	   		}
 	   	break;   	   		
 	   	
 	   	case 18:
 	   		if(isTileHit(context.bodyFrames[context.state], -1, x, y)) {
 	   			Screen.profile.setStep(17);
 	   			if(rewardPending) {
 	               rewardPending = false;
 	               context.bonusTimer++;
 	               changeScreen(6);
 	               return;
 	            } else {
 	               changeScreen(context.nextState);
 	               return;
 	            }
 	   		} else if(isTileHit(context.bodyFrames[context.state], -2, x, y)) {
 	   			Screen.profile.setStep(17);
 	   			changeScreen(19);
	            return;
 	   		}
  	   		break;
  	   		
  	   		// State 19 checks only tile -2, which leads forward; its analytics event is logged
  	   		// only on the reward path.
  	   		case 19:
     	   		if(isTileHit(context.bodyFrames[context.state], -2, x, y)) {
     	   			Screen.profile.setStep(17);
     	   			if(rewardPending) {
     	               rewardPending = false;
     	               context.bonusTimer++;
     	               changeScreen(6);
     	               Analytics.logEvent("Tutorial2 Info");
     	               return;
     	            } else {
     	               changeScreen(context.nextState);
     	               return;
     	            }
     	   		} 
     	   		break;
  	   		
 	   	case 33:
  	   		// Subtracting the side offset from x and adding the scroll offset to y undoes the
  	   		// transform the draw methods apply, so the test runs in layout space. With a side
  	   		// offset of 30 and a scroll of 100, a touch at (130, 200) is tested at (100, 300).
  	   		// Tile -52 is where the live HUD view is drawn.
  	   		if(renderer.isOverGlyph(context.battleState2.layout, -52, x - renderer.getOffsetXForSide(true), y + context.battleState2.getScrollOffset())) {
  	   			// The bomb is used, the guide count rises and screen 6 opens before the event is
  	   			// logged with From set to Tutorial.
  	   			context.battleState2.useBomb();
  	   			context.guideBomb++;
  	   			changeScreen(6);
  	   			HashMap<String, String> map = new HashMap<String, String>();			
 				map.put("From", "Tutorial");
 	   			Analytics.logEventWithParams("Tutorial3 Bomb", map);
  	   			return;
  	   		}
  	   		break;
  	   		
  	   	case 34:
 	   		// Same layout-space test against tile -51, the marker tile in drawMenuHint; a hit
 	   		// triggers the special attack.
 	   		if(renderer.isOverGlyph(context.battleState2.layout, -51, x - renderer.getOffsetXForSide(true), y + context.battleState2.getScrollOffset())) {
 	   			context.battleState2.useSpecial();
 	   		    context.guideSpecialAttack++;
 	   			changeScreen(6);
 	   			HashMap<String, String> map = new HashMap<String, String>();			
				map.put("From", "Tutorial");
 	   			Analytics.logEventWithParams("Tutorial4 S Attack", map);
 	   			return;
 	   		}
 	   		break;
 	   		
 	   	case 35:
  	   		// Tile -71 is the unit panel that drawFighterHint and drawUnitPanel place; a hit uses
  	   		// item 1.
  	   		if(renderer.isOverGlyph(context.battleState2.layout, -71, x - renderer.getOffsetXForSide(true), y + context.battleState2.getScrollOffset())) {
  	   			context.battleState2.useItem(1);
  	   			context.guideSpecialAttackItem++;
  	   			changeScreen(6);
  	   		    HashMap<String, String> map = new HashMap<String, String>();
  	   		    map.put("From", "Tutorial");
  	   			Analytics.logEventWithParams("Tutorial5 S Attack Item", map);
  	   			return;
  	   		}
  	   		break;
  	   		
  	   	case 36:
	   		// State 36 tests tile -2 of layout 16 rather than the current state's layout, matching
	   		// the button that drawShieldHint draws there.
	   		if(isTileHit(context.bodyFrames[16],  -2, x, y)){
	   			context.guideShield++;
	   			changeScreen(6);
	   			Analytics.logEvent("Tutorialx Shield");
	   			return;
	   		}
	   		break;
	   		
	   	case 37:
	   		// State 37 tests tile -1 of tutorialMap, the button that drawRetryHint draws.
	   		if(isTileHit(context.tutorialMap,  -1, x, y)){
	   			context.guideMagnet++;
	   			changeScreen(6);
	   			Analytics.logEvent("Tutorial6 Magnet");
	   			return;
	   		}
	   		break;
 	   	}
    }

    @Override
    public void onTouchUp(int pointerId, int type, int flags, int x, int y) {
    }

}
