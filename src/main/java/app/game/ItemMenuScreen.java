/*
 * Draws a horizontally scrolling list of store items, either over its own backdrop or over the
 * live battle scene, and turns taps on those items into gem exchanges or store purchases. update
 * configures and advances the shared cameraPos scroller. render walks the item list in
 * context.inputHandler2 and places each badge and price at negative glyph ids inside
 * bodyFrames[24], shifted by the scroll offset. Touch down feeds the scroller and touch up passes
 * x to cameraPos.start. onTouchMove resolves item taps, asks the scroller to fling, and runs
 * onConfirm when the back glyph (-40) is hit.
 */
package app.game;

import app.analytics.Analytics;
import app.core.Clock;
import app.data.ViewState;
import game.GameData;
import game.StringTable;
import java.util.HashMap;
import java.util.Map;

public class ItemMenuScreen extends Screen {

    /**
     * Sprite drawn behind the price of each tier 1 and tier 2 item, at glyph id i + 51.
     */
    static ViewState selectFrame;
    /**
     * Badge drawn on kind 1 items, with the frame chosen by groupAt(i); glyph -2 of its layer 0
     * anchors the reward amount tag.
     */
    static ViewState lockFrame;
    /**
     * Plays the same role as lockFrame for kind 0 items, which are drawn only when Clock.enabled.
     */
    static ViewState cursorFrame;
    int pendingCount;

    /**
     * True for GameData.variant 101; in that variant items with id 3001 get no price and ignore
     * taps.
     */
    public static boolean isSpecialMode() {
        return GameData.variant == 101;
    }

    /** A store pack purchase was started from this screen in this run (no more ads then). */
    private static boolean purchased;

    /**
     * Set only when a tier 2 item is tapped in onTouchMove, and nothing here resets it.
     */
    static boolean hasPurchased() {
        return purchased;
    }

    public ItemMenuScreen(GameScreen ctx) {
        super(ctx);
    }

    @Override
    public int getScreenId() {
        return 24;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        // Sets profile flag 18 before switching to the screen held in context.lives.
        Screen.profile.setFlag(18);
        changeScreen(context.lives);
    }

    @Override
    public void onButton(int button) {
    }

    @Override
    public void render() {

        int startY;
        // Slides the back button in from the left as saved value 24 goes from 0 to 100: 0 gives
        // -320, 50 gives -160 and 100 gives 0. Multiplying before dividing keeps integer
        // precision.
        int startX = context.getSavedValue(24) * 320 / 100 - 320;

        // With Clock.enabled the screen draws its own backdrop with no vertical shift; otherwise
        // it draws over the battle scene, shifted by offsetY divided by scale.
        if (Clock.enabled) {
            startY = 0;

            renderer.drawGlyphsDefault(this.context.canvases, this.context.hpBarFrames, 160.0f, 240.0f);
            renderer.drawGlyphsDefault(this.context.canvases, this.context.bodyFrames[25], 160.0f, 240.0f);
        } else {
            startY = (int) (this.context.offsetY / this.context.scale);
            this.context.battleState2.prepare(this.context.canvases);
            // Battle states 6 and 7 draw the result or shop layer before the menu background;
            // other states add nothing here.
            switch (this.context.battleState2.getState()) {
                case 6:
                    this.context.drawResult();
                    break;
                case 7:
                    this.context.drawShop();
                    break;
            }

            renderer.drawGlyphsDefault(this.context.canvases, this.context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
        }

        // The back button is offset by startX rather than by the scroll offset, so it slides in
        // with the menu but does not scroll with the list; tileFlags[40] picks frame 1 or 0.
        frameA = renderer.findGlyph(this.context.bodyFrames[24], -40);

        renderer.drawGlyph(this.context.canvases, this.context.backToLoginButton,
                renderer.getGlyphRight(frameA) + startX,
                renderer.getGlyphBottom(frameA) + startY,
                this.context.tileFlags[40] ? 1 : 0);

        frameA = renderer.findGlyph(this.context.bodyFrames[24], -45);
        renderer.drawText(this.context.textCanvases, this.context.font,
                renderer.getGlyphRight(frameA) + startX, renderer.getGlyphBottom(frameA) + startY,
                StringTable.getString(117), 22.0f);

        int i = 0;
        while (true) {
            // The loop exits only here, after the last item, so the HUD panels are drawn after
            // every tile.
            if (i >= context.inputHandler2.itemCount()) {
                this.context.drawHudPanels();
                return;
            }

            // Draw tile (sprite from bodyFrames[24])
            frameA = renderer.findGlyph(this.context.bodyFrames[24], -(i + 1));

            // Items with id 9001 draw nothing at all, not even a price.
            if (context.inputHandler2.idAt(i) == 9001) {

            } else {
                if (context.inputHandler2.kindAt(i) == 1) {
                    renderer.drawGlyph(context.canvases, lockFrame,
                            renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(), renderer.getGlyphBottom(frameA) + startY,
                            context.inputHandler2.groupAt(i));

                    frameB = renderer.findGlyph(lockFrame.layers[0], -2);

                    // A zero reward amount leaves a kind 1 badge without a tag, while kind 0 items
                    // always show theirs.
                    if (context.inputHandler2.rewardAmountAt(i) != 0) {
                        this.context.drawNameTagRight(
                                renderer.getGlyphRight(frameA) + renderer.getGlyphCenterX(frameB) + context.cameraPos.getOffset(),
                                renderer.getGlyphBottom(frameA) + renderer.getGlyphCenterY(frameB) + startY,
                                context.inputHandler2.rewardAmountAt(i), false);
                    }
                } else if (context.inputHandler2.kindAt(i) == 0) {
                    if (!Clock.enabled) {
                        // Without Clock.enabled, kind 0 items are skipped entirely, including
                        // their price; the counter is advanced here because continue bypasses the
                        // increment at the end of the loop.
                        i++;
                        continue;
                    }

                    // No startY is added here because this branch runs only when Clock.enabled,
                    // where startY is 0.
                    renderer.drawGlyph(context.canvases, cursorFrame,
                            renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(), renderer.getGlyphBottom(frameA),
                            context.inputHandler2.groupAt(i));

                    frameB = renderer.findGlyph(cursorFrame.layers[0], -2);
                    this.context.drawNameTagLeft(
                            renderer.getGlyphRight(frameA) + renderer.getGlyphCenterX(frameB) + context.cameraPos.getOffset(),
                            renderer.getGlyphBottom(frameA) + renderer.getGlyphCenterY(frameB),
                            context.inputHandler2.rewardAmountAt(i), false);

                }

                // frameA now points at the price anchor instead of the badge anchor.
                frameA = renderer.findGlyph(this.context.bodyFrames[24], -(i + 51));
                if (context.inputHandler2.tierAt(i) == 1) {
                    drawImage(selectFrame,
                            renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(), renderer.getGlyphBottom(frameA) + startY,
                            i + 51);

                    this.context.drawNameTagRight(renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(),
                            renderer.getGlyphBottom(frameA) + startY,
                            context.inputHandler2.costAt(i), true);
                }

                // Tier 2 items show a store price looked up through their product id, except id
                // 3001 in variant 101.
                if (context.inputHandler2.tierAt(i) == 2 && !(isSpecialMode() && (context.inputHandler2.idAt(i) == 3001))) {
                    drawImage(selectFrame,
                            renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(), renderer.getGlyphBottom(frameA) + startY,
                            i + 51);
                    String price = ShopMenu.priceOf(this.context.getProductId(context.inputHandler2.idAt(i)));

                    // The flag argument reduces to context.hasDragged; when drawRichText returns
                    // false, the price is drawn as plain text with alignment 3 at the same spot.
                    if (!renderer.drawRichText(
                            this.context.canvases,
                            this.context.backgroundImage2,
                            renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(),
                            renderer.getGlyphBottom(frameA) + startY,
                            price,
                            true ^ !context.hasDragged,
                            100 - this.context.itemCounts[i + 51])) {
                        renderer.drawStringAligned(renderer.getGlyphRight(frameA) + context.cameraPos.getOffset(),
                                renderer.getGlyphBottom(frameA) + startY,
                                price,
                                3);
                    }
                }
            }
            i++;
        }
    }

    @Override
    public void onTouchDown(int pointerCount, int hasId, int action, int id, int x, int isClick, int y) {
        if (!Clock.enabled) {
            return;
        }
        // Scroll tracking runs only when Clock.enabled, while touch up and move drive cameraPos in
        // either case.
        this.context.cameraPos.track(isClick, id, context.getMode());
    }

    @Override
    public void onTouchUp(int action, int hasId, int eventsTotal, int x, int y) {
        this.context.cameraPos.start(x);
    }

    @Override
    public void onTouchMove(int pointerCount, int hasId, int action, int x, int y) {
        if (!context.hasDragged) {
            // Only treat the release as a tap when the list was not scrolled
            if (Math.abs(context.cameraPos.getBaseOffset() - context.cameraPos.getOffset()) < 50) {

                // The threshold is strict: with a base offset of 0, an offset of -49 still counts
                // as a tap and -50 does not.
                for (int i = 0; i < this.context.inputHandler2.itemCount(); i++) {

                    // Mirrors render: without Clock.enabled only kind 1 items respond, since kind
                    // 0 items are not drawn.
                    if (!Clock.enabled && context.inputHandler2.kindAt(i) != 1) {

                    } else {
                        // Hit tests subtract the scroll offset from x so they line up with the
                        // price anchors -(i + 51) that render drew; id 9001, and id 3001 in
                        // variant 101, are ignored.
                        if (context.inputHandler2.idAt(i) == 9001) {

                        } else if (isSpecialMode() && (context.inputHandler2.idAt(i) == 3001)) {

                        } else if (isTileHit(this.context.bodyFrames[this.context.state], -(i + 51), x - context.cameraPos.getOffset(), y)) {
                            if (!(context.inputHandler2.idAt(i) != 3001 || GameData.variant == 101)) {
                            } else if (context.inputHandler2.tierAt(i) == 1
                                    && context.inputHandler2.getGems() >= context.inputHandler2.costAt(i)) {
                                // A tier 1 item is exchanged only when the gem count covers its
                                // cost; with too few gems the tap does nothing.
                                context.inputHandler2.tryExchange(context.inputHandler2.idAt(i));
                            } else if (context.inputHandler2.tierAt(i) == 2) {
                                // A tier 2 tap starts the store purchase for the item's product
                                // id, marks purchased, and logs an analytics event whose Type is
                                // that same id.
                                String id = this.context.getProductId(context.inputHandler2.idAt(i));
                                this.context.startPurchase(id);
                                purchased = true;
                                Map<String, String> m = new HashMap<String, String>();
                                m.put("Type", this.context.getProductId(context.inputHandler2.idAt(i)));
                                Analytics.logEvent("Uwan.LF2 - IAP", m);
                            }
                        }
                    }
                }

            }
        }
        // The fling is computed on every touch move, whether or not an item was tapped.
        this.context.cameraPos.computeFling();

        // The back button is hit tested with the raw x because it does not scroll with the list.
        if (isTileHit(this.context.bodyFrames[this.context.state], -40, x, y)) {
            onConfirm();
        }
    }

    @Override
    public void update() {
        // On animation tick 0 the scroller stops and gets its range, 688 - (5 - count/2) * 152: 6
        // items give 384, 10 give 688, and 7 also give 384 because the halving rounds down.
        if (context.animTick == 0) {
            context.cameraPos.stop();
            context.cameraPos.setRange(688 - (5 - context.inputHandler2.itemCount() / 2) * 152);
        }
        // step advances the scroller on every update, after the range has been set.
        context.cameraPos.step();
    }
}
