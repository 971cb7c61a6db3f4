/*
 * Runs the fighter selection screen: a sideways carousel of fighters in fighterOrder, snapped to
 * pages by a PageScroller, with the snapped fighter's name, star level, stats and an action button
 * whose look and effect depend on ownership and unlock type. When the context's animTick is 0,
 * update lays out hit rectangles, the offer anchor and the starting page. On other ticks it
 * animates the scroller, copies the snapped fighter into GameData's selection fields and applies
 * held-key scrolling. render reads that same snapped index to draw, and the touch and key handlers
 * feed the scroller or route taps to purchase, trial play, upgrade, settings, back and shop
 * actions. A promo overlay, opened by tickCountdown, takes over tap handling while open.
 */
package app.game;

import app.analytics.Analytics;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.core.Clock;
import app.data.PageScroller;
import app.data.ViewState;
import app.store.PaymentFacade;
import app.ui.TapListener;
import app.util.RandomSource;
import game.GameConfig;
import game.GameData;
import game.ShopPacks;
import game.StringTable;
import java.util.HashMap;

public class FighterSelectScene extends Screen {
    public FighterSelectScene(GameScreen gameScreen) {
        super(gameScreen);
    }

    /**
     * Gives a per-platform pixel inset that drawStats subtracts from a label's width when it draws
     * values with the fallback (null) font. Platform ids 2 and 6 give 18, 8 and 10 give 13, 14
     * gives 22, and any other id gives 14.
     */
    public static int getTextInset() {
        int deviceType = Screen.sounds.getPlatformId();
        if (deviceType == 2 || deviceType == 6) {
            return 18;
        }
        if (deviceType != 8 && deviceType != 10) {
            return deviceType != 14 ? 14 : 22;
        }
        return 13;
    }

    short[][] gridA;
    short[][] gridB;
    /**
     * snapIndex() gives the index into fighterOrder of the page the carousel rests on, or -1 while
     * it sits between pages; every caller here checks for -1 before indexing.
     */
    PageScroller scroller;
    /**
     * Image set for the trial panel; glyph -3 in its first layer places the trial counter text.
     */
    ViewState viewState;
    /**
     * While true, render draws the promo overlay on top, and onTouchDown, onTouchUp and
     * onTouchMove skip all carousel and button handling.
     */
    private boolean promoOpen;
    /**
     * Position of offer rectangle 54, read back in update's setup and shifted by the slide offset
     * when drawn.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Number of tickCountdown calls left before the promo opens. Starting at 1 means the first
     * call that runs opens it.
     */
    public int adavailablelabel = 1;
    /**
     * How many times the promo has opened. At 5, tickCountdown stops opening it and closes it
     * instead; promo button 62 jumps straight to 5.
     */
    public int progressCount = 0;
    /**
     * Page orders mapping carousel page to fighter slot. Of these, only orderA is assigned in this
     * class, through fighterOrder's initializer. A slot indexes isOwned, fighterLevels and the
     * name string slot + 61.
     */
    final int[] orderA = {0, 1, 3, 6, 2, 7, 4, 11, 8, 5, 12};
    final int[] orderB = {0, 9, 1, 3, 6, 2, 7, 4, 11, 8, 5, 12};
    final int[] orderC = {0, 6, 7, 8, 5, 10};
    /**
     * The order on display; its length sets the page count, the number of page dots and hit
     * rectangles 110 onward.
     */
    int[] fighterOrder = this.orderA;
    boolean active = true;

    /**
     * True only when the carousel is snapped on a fighter the player does not own and GameConfig
     * allows an ad trial for that slot. render uses it to show the trial panel and move the action
     * button to glyph 85, and onTouchMove uses it to gate both trial hit areas.
     */
    private boolean isTrialAvailable() {
        int i = this.scroller.snapIndex();
        if (i != -1) {
            int slot = this.fighterOrder[i];
            if (!this.context.inputHandler2.isOwned(slot)) {
                return GameConfig.isAdAllowed(slot);
            }
            return false;
        }
        return false;
    }

    /**
     * Sets the next countdown to RandomSource.nextInt() % 4 + 1, which is 1 to 4 for a
     * non-negative draw.
     */
    public void rollCountdown() {
        this.adavailablelabel = (RandomSource.getInstance().nextInt() % 4) + 1;
    }

    /**
     * While fewer than five promos have opened, each call lowers a positive countdown by one;
     * reaching 0 draws a new countdown, opens the promo and counts it. Example: countdown 2
     * becomes 1 on one call and opens the promo on the next. A countdown at 0 or below is left
     * unchanged. Once progressCount reaches 5, every call closes the promo.
     */
    public void tickCountdown() {
        if (this.progressCount < 5) {
            int i = this.adavailablelabel;
            if (i > 0) {
                this.adavailablelabel = i - 1;
               int countdown = this.adavailablelabel;
               if(countdown == 0) {
                   rollCountdown();
                   promoOpen = true;
                   progressCount++;
               }
            }
          return;
        }
        promoOpen = false;
    }

    @Override
    public int getScreenId() {
        return 25;
    }

    @Override
    public void onKeyDown(int i) {
        if (i == 3) {
            this.context.offsetY = 160;
            this.scroller.setInputAnchor(160);
        } else {
            if (i != 4) {
                return;
            }
            context.offsetY = 160;
            this.scroller.setInputAnchor(160);
        }
    }

    @Override
    public void onKeyUp(int i) {
        if (i == 3) {
            this.scroller.onRelease(240, 350);
            return;
        }
        if (i != 4) {
            return;
        }
        this.scroller.onRelease(80, 350);
    }

    @Override
    public void onConfirm() {
        Screen.profile.play(18);
        this.context.changeState(4);
    }

    @Override
    public void onButton(int i) {
        int i2 = this.scroller.snapIndex();
        if (i2 != -1) {
            int slot = this.fighterOrder[i2];
            if (this.context.inputHandler2.isOwned(slot)) {
                Screen.profile.play(17);
                this.context.battleState2.setFrame(1, false);
                GameScreen gameScreen = this.context;
                gameScreen.battleState2.visible = false;
                if (gameScreen.bonusTimer == 0) {
                    gameScreen.animation.onButton(0);
                    return;
                } else {
                    gameScreen.changeState(15);
                    return;
                }
            }
            // Type 4 with any other slot does not return here, but none of the later checks match
            // 4, so the tap does nothing.
            if (this.context.inputHandler2.goldCountAt(slot) == 4) {
                if (slot == 6) {
                    PaymentFacade.getInstance().addPayment("LF2.FighterDesert", null);
                    return;
                } else if (slot == 7) {
                    PaymentFacade.getInstance().addPayment("LF2.FighterTempest", null);
                    return;
                } else if (slot == 8) {
                    PaymentFacade.getInstance().addPayment("LF2.FighterCrimson", null);
                    return;
                }
            }
            // Type 1 with enough gems goes to the else branch, where no case matches type 1, so
            // the tap does nothing.
            if (this.context.inputHandler2.goldCountAt(slot) == 1 && this.context.inputHandler2.getGems() < this.context.inputHandler2.goldPriceAt(slot)) {
                this.context.lockedNotice = true;
            } else {
                // When every fighter in the order is already owned, the loop ends and the method
                // returns without setting any flag.
                if (this.context.inputHandler2.goldCountAt(slot) == 6 && slot == 10) {
                    for (int i3 = 0; i3 < this.fighterOrder.length; i3++) {
                        if (!this.context.inputHandler2.isOwned(this.fighterOrder[i3])) {
                            this.context.handleTapOnGrid = true;
                            return;
                        }
                    }
                    return;
                }
                if (this.context.inputHandler2.goldCountAt(slot) == 0) {
                    // Enough gold buys the fighter (logged for state 45) or else opens the
                    // not-enough-coins dialog. Both paths log the fighter name.
                    if (this.context.inputHandler2.tryBuyGoldItem(slot)) {
                        this.context.changeState(45);
                        Analytics.logEvent("Scene Fighter Selection Unlock " + GameData.getFighterName(slot));
                        return;
                    } else {
                        this.context.dialogOpen = true;
                        Analytics.logEvent("NoEnoughCoinToUnlockFighter");
                        Analytics.logEvent("NoEnoughCoinToUnlockFighter " + GameData.getFighterName(slot));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void render() {
        // i maps saved value 25 (a percentage) to alpha 0 to 255, and i2 maps it to 0 to 320
        // pixels. i3 = i2 - 320 is the slide offset added to left-anchored items, so they sit in
        // place at 100. Example: saved value 40 gives alpha 102, i2 128 and offset -192.
        int i = this.context.getSavedValue(25) * 255 / 100;
        int i2 = this.context.getSavedValue(25) * 320 / 100;
        int i3 = i2 - 320;
        Screen.renderer.drawGlyphsDefault(this.context.canvases, this.context.mapTiles, 160.0f, 240.0f);
        // The cursor shows only while the carousel is between pages.
        this.context.battleState2.setCursorVisible(this.scroller.snapIndex() == -1);
        Screen.renderer.drawGlyph(this.context.canvases, this.context.hitSprites[GameData.fighterLevels[GameData.selectedFighter]], this.context.battleState2.getCursorX(), this.context.battleState2.getCursorY(), GameData.selectedFighter);
        // The cursor anchor follows layout glyph -3 each frame and takes the current alpha i.
        short[] findGlyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -3);
        this.glyph = findGlyph;
        this.context.battleState2.setPosition(Screen.renderer.getGlyphRight(findGlyph), Screen.renderer.getGlyphBottom(this.glyph), i);
        Screen.renderer.drawGlyphsDefault(this.context.canvases, this.context.bodyFrames[25], 160.0f, 240.0f);
        // The equipped item's icon and name (string slot + 84) are drawn only when a slot is set,
        // at layout glyph -(slot + 80).
        if (GameData.getEquipment().getSlot() != -1) {
            this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -(GameData.getEquipment().getSlot() + 80));
            Screen.renderer.drawGlyph(this.context.canvases, this.context.equipmentSprites, Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph), GameData.getEquipment().getSlot());
            Screen.renderer.drawText(this.context.textCanvases, this.context.font, Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph), StringTable.getString(GameData.getEquipment().getSlot() + 84), 16.0f);
        }
        // The back button uses frame 1 while tileFlags[46] is set; glyph -46 is also the back hit
        // area in onTouchMove.
        this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -46);
        Screen.renderer.drawGlyph(this.context.canvases, this.context.backToLoginButton, i3 + Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph), this.context.tileFlags[46] ? 1 : 0);
        this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -1);
        Screen.renderer.drawText(this.context.textCanvases, this.context.font, i3 + Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph), StringTable.getString(59), 22.0f);
        // Glyph -21 anchors the carousel; glyph[3] is taken as the page width used to measure each
        // fighter's distance from the scroll position.
        this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -21);
        int spanWidth = this.glyph[3];
        int length = this.fighterOrder.length;
        int i4 = -1;
        // This pass draws every fighter except the centred one, meaning the one within half a page
        // of the scroll position. Its index is kept in i4 so it can be drawn last, on top of the
        // others.
        for (int i6 = 0; i6 < length; i6++) {
            int i5 = 66;
            if (Math.abs(this.scroller.getPosition() - (i6 * spanWidth)) < spanWidth / 2) {
                // Only draw up to three fighters past the centred one.
                if (i6 + 3 < this.fighterOrder.length) {
                    length = i6 + 3;
                }
                i4 = i6;
            } else {
                // Fighters further from the scroll position are drawn smaller.
                int abs = 120 - ((Math.abs(this.scroller.getPosition() - (i6 * spanWidth)) * 55) / 120);
                // Example: a distance of 60 gives 120 - 60 * 55 / 120 = 93. From a distance of 120
                // onward the result drops below 66, so the size stays at the floor of 66.
                if (abs >= 66) {
                    i5 = abs;
                }
                // All three colour channels get i5 * 150 / 120 when isOwned(i6) holds and i5 * 125
                // / 120 otherwise, so those fighters look brighter. Example: i5 of 93 gives 116 or
                // 96.
                int i7 = this.context.inputHandler2.isOwned(i6) ? (i5 * 150) / 120 : (i5 * 125) / 120;
                this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -21);
                Screen.renderer.drawGlyphScaled(this.context.canvases, this.context.characterSprites[GameData.fighterLevels[this.fighterOrder[i6]]], (114 * i6) + Screen.renderer.getGlyphRight(this.glyph) + (-this.scroller.getPosition()), Screen.renderer.getGlyphBottom(this.glyph) + 15, this.fighterOrder[i6], i7, i7, i7, i, 770, 771, 0, (i5 * 85) / 100);
            }
        }
        // The centred fighter shrinks by factor 33 instead of 55, so its size changes more slowly
        // near the centre. It is drawn at full white tint. When it is unowned, overlayTilesTwo is
        // drawn over it at the same spot.
        if (i4 != -1) {
            int i5 = 66;
            int abs2 = 120 - ((Math.abs(this.scroller.getPosition() - (i4 * spanWidth)) * 33) / 120);
            if (abs2 >= 66) {
                i5 = abs2;
            }
            this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -21);
            int glyphRight = Screen.renderer.getGlyphRight(this.glyph) + (114 * i4);
            int glyphBottom = Screen.renderer.getGlyphBottom(this.glyph);
            if (this.context.inputHandler2.isOwned(this.fighterOrder[i4])) {
                GameScreen gameScreen = this.context;
                Canvas2[] canvas2Arr = gameScreen.canvases;
                ViewState sArr = gameScreen.characterSprites[GameData.fighterLevels[this.fighterOrder[i4]]];
                int x = glyphRight + (-this.scroller.getPosition());
                int y = glyphBottom + 15;
                int i8 = this.fighterOrder[i4];
                int i9 = (i5 * 85) / 100;
                renderer.drawGlyphScaled(canvas2Arr, sArr, x, y, i8, 255, 255, 255, i, 770, 771, 0, i9);
            } else {
                GameScreen gameScreen2 = this.context;
                Canvas2[] canvas2Arr2 = gameScreen2.canvases;
                ViewState[] sArr2 = gameScreen2.characterSprites;
                int[] iArr = GameData.fighterLevels;

                int i10 = this.fighterOrder[i4];
                int i11 = (i5 * 85) / 100;
                renderer.drawGlyphScaled(canvas2Arr2, sArr2[iArr[i10]], glyphRight + (-this.scroller.getPosition()), glyphBottom + 15, this.fighterOrder[i4], 255, 255, 255, i, 770, 771, 0, i11);
                GameScreen gameScreen3 = this.context;
                renderer.drawGlyphsDefault(gameScreen3.canvases, gameScreen3.overlayTilesTwo, glyphRight + (-this.scroller.getPosition()), glyphBottom);
            }
        }
        // Layout glyph for the action button: 4 normally, or 85 when the trial panel occupies
        // glyph 86. These match the hit tests in onTouchMove.
        int i12 = 4;
        if (isTrialAvailable()) {
            this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -86);
            drawImage(this.viewState, Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph), 86);
            this.glyphInfo = Screen.renderer.findGlyph(this.viewState.layers[0], -3);
            GameScreen gameScreen = this.context;
            int glyphRight2 = Screen.renderer.getGlyphRight(this.glyphInfo);
            int glyphBottom2 = Screen.renderer.getGlyphBottom(this.glyph) - 1;

            // The text is "Try ", then GameConfig.maxLevel, which each trial play lowers by one,
            // then "/" and GameConfig.getMaxLevel().
            StringBuilder sb = new StringBuilder();
            sb.append("Try ");
            int i13 = GameConfig.maxLevel;
            sb.append(i13);
            sb.append("/");
            sb.append(GameConfig.getMaxLevel());
            gameScreen.drawText(gameScreen.textCanvases, gameScreen.font, glyphRight2, glyphBottom2, sb.toString(), 18.0f, 86);
            i12 = 85;
        }
        short[] findGlyph2 = this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -i12);
        // Name, stars and action button are drawn only for a snapped fighter.
        int i14 = this.scroller.snapIndex();
        if (i14 != -1) {
            int slot = this.fighterOrder[i14];
            Screen.renderer.renderGlyphs(this.context.canvases, this.context.alternateTiles, Screen.renderer.getOffsetXForCenter(0) + 160 + i3, 285.0f, 255, 255, 255, i, 1, 1, 0, 100.0f, 100.0f, true);
            // The name is string slot + 61, drawn at i2 - 310, which is 10 pixels right of the
            // slide offset i3.
            int i10 = i2 - 310;
            int i11 = slot + 61;
            Screen.renderer.drawTextAligned(this.context.textCanvases, this.context.font, i10, 285, StringTable.getString(i11), 22.0f, 18);
            // Stars are spaced at 80% of the score bar glyph height and start half a spacing past
            // the end of the name. One star is drawn per fighter level plus one, so level 0 shows
            // one star.
            int starSpacing = Screen.renderer.getGlyphSpanHeight(this.context.scoreBar) * 80 / 100;
            int starStart = (int) (i10 + this.context.font.measureWidth(StringTable.getString(i11), 22.0f) + starSpacing / 2) + 1;
            for (int i15 = 0; i15 < GameData.fighterLevels[slot] + 1; i15++) {
                GameScreen gameScreen4 = this.context;
                Screen.renderer.drawGlyphsFlagged(gameScreen4.canvases, gameScreen4.scoreBar, i15 * starSpacing + starStart + i3, 285, 0, 80.0f);
            }
            // An owned fighter shows the select button with string 116. The upgrade badge in area
            // 60 appears only while bonusTimer is positive and the level is below 4, the same test
            // the upgrade tap uses.
            if (this.context.inputHandler2.isOwned(slot)) {
                drawImage(this.context.selectBar, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), 4);

                GameScreen gameScreen5 = this.context;
                gameScreen5.drawText(gameScreen5.textCanvases, gameScreen5.font, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2) - 1, StringTable.getString(116), 20.0f, 4);
                GameScreen gameScreen6 = this.context;
                if (gameScreen6.bonusTimer > 0 && GameData.fighterLevels[slot] < 4) {
                    drawImage(gameScreen6.altBar, gameScreen6.getCenterX(60) - i3, this.context.getCenterY(60), 60);
                    GameScreen gameScreen7 = this.context;
                    drawTileMap(gameScreen7.highTiles, gameScreen7.getCenterX(60) - i3, this.context.getCenterY(60), 60);
                }
            } else {
                // glyphRight3 is the horizontal centre of glyph -3 in panelFrame's first layer,
                // where the price number is drawn.
                this.glyphInfo = Screen.renderer.findGlyph(this.context.panelFrame.layers[0], -3);
                int glyphRight3 = Screen.renderer.getGlyphRight(this.glyphInfo) + (this.glyphInfo[3] / 2);
                // For a gold-priced fighter, the price is drawn in red over panelFrame layer 2
                // when goldBalance is below the price, and in white over the full frame otherwise.
                if (this.context.inputHandler2.goldCountAt(slot) == 0) {
                    if (this.context.inputHandler2.goldBalance() < this.context.inputHandler2.goldPriceAt(slot)) {
                        drawTileMap(this.context.panelFrame.layers[2], Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), i12);
                        Screen.renderer.drawFixedNumber(this.context.canvases, this.context.redNumber, this.context.inputHandler2.goldPriceAt(slot), glyphRight3, Screen.renderer.getGlyphBottom(findGlyph2), 34);
                    } else {
                        drawImage(this.context.panelFrame, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), i12);
                        Screen.renderer.drawFixedNumber(this.context.canvases, this.context.whiteNumber, this.context.inputHandler2.goldPriceAt(slot), glyphRight3, Screen.renderer.getGlyphBottom(findGlyph2), 34);
                    }
                }
                // Unlock types 1 and 4 draw two gem icons, each under its own clip rect, 15 or 10
                // pixels either side of the button, and then a tile map chosen by slot. Slots not
                // listed draw nothing in this block.
                if (this.context.inputHandler2.goldCountAt(slot) == 1) {
                    if (slot == 6) {
                        Screen.renderer.setClipRect(0, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) - 15, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.setClipRect(150, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) + 15, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.resetClipping();
                        GameScreen gameScreen9 = this.context;
                        drawTileMap(gameScreen9.digitFrames, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), 4);
                    } else if (slot == 7) {
                        Screen.renderer.setClipRect(0, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) - 15, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.setClipRect(150, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) + 15, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.resetClipping();
                        GameScreen gameScreen10 = this.context;
                        drawTileMap(gameScreen10.counterFrames, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), 4);
                    }
                } else if (this.context.inputHandler2.goldCountAt(slot) == 4) {
                    if (slot == 6) {
                        Screen.renderer.setClipRect(0, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) - 10, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.setClipRect(150, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) + 10, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.resetClipping();
                        GameScreen gameScreen11 = this.context;
                        drawTileMap(gameScreen11.altTiles, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), 4);
                    } else if (slot == 7) {
                        Screen.renderer.setClipRect(0, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) - 10, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.setClipRect(150, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) + 10, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.resetClipping();
                        GameScreen gameScreen12 = this.context;
                        drawTileMap(gameScreen12.rankFrames, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), 4);
                    } else if (slot == 8) {
                        Screen.renderer.setClipRect(0, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) - 10, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.setClipRect(150, 0, 160, 480);
                        drawImage(this.context.gemIcon, Screen.renderer.getGlyphRight(findGlyph2) + 10, Screen.renderer.getGlyphBottom(findGlyph2), 4);
                        Screen.renderer.resetClipping();
                        GameScreen gameScreen13 = this.context;
                        drawTileMap(gameScreen13.spawnTiles, Screen.renderer.getGlyphRight(findGlyph2), Screen.renderer.getGlyphBottom(findGlyph2), 4);
                    }
                }
            }
        }
        // drawStats and the HUD panels come next. The corner settings icon is drawn only while
        // bonusTimer is positive, the same test the settings tap uses.
        drawStats();
        this.context.drawHudPanels();
        if (this.context.bonusTimer > 0) {
            this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -8);
            drawImage(this.context.cornerIcon, Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph), 8);
        }
        // Page dots use the positions of hit areas 110 onward set in update. The selected
        // fighter's dot is opaque (alpha 255) and the others use alpha 76.
        for (int i17 = 0; i17 < this.fighterOrder.length; i17++) {
            int i18 = GameData.selectedFighter != this.fighterOrder[i17] ? 76 : 255;
            Screen.renderer.drawGlyphsWithAlpha(this.context.canvases, this.context.dotFrames, this.context.getCenterX(i17 + 110), this.context.getCenterY(i17 + 110), i18);
        }
        // The offer at area 54 is drawn only when ads are enabled and the current key-state item
        // is available, the same test its tap uses. abs3 = 100 - itemCounts[54] sets how far into
        // the image the timer text sits.
        if (GameConfig.isAdsEnabled() && this.context.keyState.isAvailable(this.context.keyState.getCurrent())) {
            int abs3 = 100 - this.context.itemCounts[Math.abs(54)];
            drawImageScaled(this.context.getSelectedImage(), this.anchorX + i3, this.anchorY, ShopPacks.getSortOrder(this.context.keyState.getCurrent()), 54, 56);
            drawTextStyled(this.context.textCanvases, this.context.font, this.anchorX + i3 + ((abs3 * 77) / 100), this.anchorY + ((abs3 * 6) / 100), this.context.keyState.getTimeText(this.context.keyState.getCurrent()), 18.0f, 54, 255, 228, 84, 32);
        }
        // The promo overlay is drawn last so it covers everything else. Button 61 closes it and
        // button 62 triggers the action handled in onTouchMove.
        if (this.promoOpen) {
            Screen.renderer.drawGlyphsDefault(this.context.canvases, this.context.backgroundImage, 160.0f, 240.0f);
            Screen.renderer.drawGlyphsDefault(this.context.canvases, this.context.backgroundImage, 160.0f, 240.0f);
            Screen.renderer.drawGlyphsDefault(this.context.canvases, this.context.backgroundImage, 160.0f, 240.0f);
            Screen.renderer.drawGlyphsDefault(this.context.canvases, this.context.frames, 160.0f, 160.0f);
            drawImage(this.context.footerImage, this.context.getCenterX(61), this.context.getCenterY(61), 61);
            Screen.renderer.drawWrappedLines(this.context.textCanvases, this.context.font, 160, 450, StringTable.getString(310), 18.0f, i, 3, 46, 18);
            GameScreen gameScreen14 = this.context;
            drawImage(gameScreen14.selectBar, gameScreen14.getCenterX(62), this.context.getCenterY(62), 62);
            GameScreen gameScreen15 = this.context;
            gameScreen15.drawText(gameScreen15.textCanvases, gameScreen15.font, gameScreen15.getCenterX(62), this.context.getCenterY(62) - 2, StringTable.getString(304), 20.0f, 4);
        }
    }

    @Override
    public void onTouchDown(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (this.promoOpen || this.context.isHitAreaTouched(i4, i5, 60) || !this.context.hitTest(this.context.bodyFrames[25], -44, i4, i5)) {
            return;
        }
        this.scroller.updatePosition(i4);
    }

    @Override
    public void onTouchUp(int i, int i2, int i3, int i4, int y) {
        if (this.promoOpen) {
            PlatformUtility.log2("pointerPressed() Star Thunder Promotion");
        } else if (!isPointInside(i4, y, 60) && isTileHit(this.context.bodyFrames[25], -44, i4, y)) {
            this.scroller.setInputAnchor(i4);
        }
    }

    @Override
    public void onTouchMove(int i, int i2, int i3, int x, int y) {
        if (this.promoOpen) {
            PlatformUtility.log2("pointerReleased() Star Thunder Promotion");
            if (this.context.isButtonHit(x, y, 61)) {
                this.promoOpen = false;
                return;
            } else if (this.context.isButtonHit(x, y, 62)) {
                // Setting the count to 5 stops further promos; promoOpen stays set until the next
                // tickCountdown call clears it. commitPrefs is called immediately afterwards.
                this.progressCount = 5;
                Screen.clock.commitPrefs();
                return;
            } else {
                return;
            }
        }
        // Check order sets priority: trial panel 85, trial play 86, button 4, upgrade 60, settings
        // 8, back 46, offer 54, shop, then page dots.
        // The store offer button (shown only while isPlaying) comes first.
        if (this.context.achievements.tap(x, y)) {
            return;
        }
        // Every tap not taken by the achievements button also ends any carousel drag, before the
        // button tests run.
        this.scroller.onRelease(x, y);
        boolean trial = isTrialAvailable();
        // When the trial panel is shown, glyph 85 is the action button and behaves like the normal
        // button.
        if (trial && this.context.hitTest(this.context.bodyFrames[25], -85, x, y)) {
            onButton(0);
        } else if (trial && this.context.hitTest(this.context.bodyFrames[25], -86, x, y) && GameConfig.maxLevel > 0) {
            Screen.profile.play(17);
            this.context.battleState2.setFrame(1, false);
            this.context.battleState2.visible = true;
            GameConfig.maxLevel--;
            GameData.progress = 0;
            GameData.levelTimes[GameData.progress] = 0;
            GameData.lastDate = 0;
            changeScreen(5);
            int selectedIndex = this.scroller.snapIndex();
            if (selectedIndex != -1) {
                int fighterIndex = this.fighterOrder[selectedIndex];
                HashMap hashMap = new HashMap<>();
                hashMap.put("fighter", GameData.getFighterName(fighterIndex));
                Analytics.logEventWithParams("PlayTrial", hashMap);
            }
        } else if (this.context.hitTest(this.context.bodyFrames[25], -4, x, y)) {
            onButton(0);
        } else if (this.context.bonusTimer > 0 && this.context.isButtonHit(x, y, 60)) {
            int selectedIndex2 = this.scroller.snapIndex();
            if (selectedIndex2 != -1) {
                int fighterIndex2 = this.fighterOrder[selectedIndex2];
                if (this.context.inputHandler2.isOwned(fighterIndex2) && GameData.fighterLevels[fighterIndex2] < 4) {
                    Screen.profile.play(17);
                    this.context.changeState(7);
                    Analytics.logEvent("Scene Fighter Selection Action Upgrade");
                }
            }
        } else if (this.context.hitTest(this.context.bodyFrames[25], -7, x, y)) {
            Screen.profile.play(17);
            changeScreen(51);
        } else {
            if (this.context.bonusTimer > 0 && this.context.hitTest(this.context.bodyFrames[25], -8, x, y)) {
                Screen.profile.play(17);
                this.context.changeState(8);
                Analytics.logEvent("Scene Fighter Selection Action Settings");
            } else if (this.context.hitTest(this.context.bodyFrames[25], -46, x, y)) {
                this.context.handleBack();
            } else if (GameConfig.isAdsEnabled() && this.context.keyState.isAvailable(this.context.keyState.getCurrent()) && this.context.isButtonHit(x, y, 54)) {
                GameScreen gameScreen = this.context;
                gameScreen.playerPos.setOffset(gameScreen.inputHandler.getItemOffset(gameScreen.keyState.getCurrent()));
                Screen.profile.play(17);
                // lives holds the screen id handed to state 24. Here it is 25; the achievements
                // tap passes the current state instead.
                this.context.lives = getScreenId();
                changeScreen(24);
            } else if (this.context.handleScrollTouch(x, y)) {
                if (isHoveredArea(x, y, 51) && Clock.enabled) {
                    Analytics.logEvent("Scene Fighter Selection Action IAP Gem");
                } else if (isHoveredArea(x, y, 52) && Clock.enabled) {
                    Analytics.logEvent("Scene Fighter Selection Action IAP Coin");
                }
            } else {
                // Tapping dot i moves the carousel to page i. The loop does not stop at the first
                // hit.
                for (int i4 = 0; i4 < this.fighterOrder.length; i4++) {
                    if (this.context.isButtonHit(x, y, i4 + 110)) {
                        this.scroller.moveTo(i4);
                    }
                }
            }
        }
    }

    @Override
    public void update() {
        boolean z = true;
        if (this.context.animTick == 0) {
            // Rectangle 54 is the offer area. getSlotX and getSlotY read it back into anchorX and
            // anchorY, and isButtonHit tests it in onTouchMove.
            drawRect(54, Screen.renderer.getLeftEdge() + 5, 94, 164, 54);
            this.context.keyState.cycle();
            this.anchorX = getSlotX(54);
            this.anchorY = getSlotY(54);
            Analytics.logEvent("Init10FighterSelection");
            GameScreen gameScreen = this.context;
            if (gameScreen.isPlaying) {
                gameScreen.achievements.layout(Screen.renderer.getRightEdge() - 35, Screen.renderer.getTopEdge() + 150, 100, 10);
                this.context.achievements.setCallback(new TapListener() {
                    @Override
                    public void onTap(int i2) {
                        FighterSelectScene.this.context.cameraPos.setOffset(-688);
                        GameScreen game = FighterSelectScene.this.context;
                        game.lives = game.state;
                        game.changeState(24);
                    }
                });
                this.context.achievements.show();
            }
            drawRectOpt(51, 294, 13, 30, 30, true);
            drawRectOpt(52, 196, 13, 30, 30, true);
            drawRectOpt(60, 225, 295, 110, 30, true);
            drawRectOpt(61, 269, 343, 50, 50, true);
            drawRectOpt(62, 110, 390, 100, 50, true);
            // The dots are 16 wide and centred on x 160. With 11 fighters, (11 - 1) * 16 / 2 = 80,
            // so the first dot starts at 160 - 80 - 8 = 72 and the last ends at 248.
            int length = (160 - (((this.fighterOrder.length - 1) * 16) / 2));
            this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -5);
            for (int i = 0; i < this.fighterOrder.length; i++) {
                drawRectOpt(i + 110, (i * 16) + length - 8, Screen.renderer.getGlyphBottom(this.glyph) - 146, 16, 16, true);
            }
            this.context.progress = 0;
            // Rectangles 75 and 76 are set only when the context is in state 7.
            if (this.context.state == 7) {
                drawRect(75, 264, 43, 50, 50);
                drawRect(76, 166, 335, 100, 40);
            }
            // Finds the page holding the currently selected fighter, falling back to page 0 if
            // that fighter is not in the order.
            int i2 = 0;
            while (true) {
                if (i2 >= this.fighterOrder.length) {
                    i2 = 0;
                    break;
                } else if (this.fighterOrder[i2] == GameData.selectedFighter) {
                    break;
                } else {
                    i2++;
                }
            }
            this.scroller.setPage(i2);
            this.context.battleState2.reset();
            this.context.battleState2.setVisible(false);
            short[] findGlyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -2);
            this.glyph = findGlyph;
            GameScreen gameScreen2 = this.context;
            // The cursor sits 40 pixels below glyph -2 in state 38 and 13 pixels below otherwise;
            // the per-tick code below uses the same offsets.
            if (gameScreen2.state == 38) {
                gameScreen2.battleState2.setAnchor(Screen.renderer.getGlyphRight(findGlyph), Screen.renderer.getGlyphBottom(this.glyph) + 40);
            } else {
                gameScreen2.battleState2.setAnchor(Screen.renderer.getGlyphRight(findGlyph), Screen.renderer.getGlyphBottom(this.glyph) + 13);
            }
            // progress was just set to 0, so each pass sets frame 0.
            for (int i3 = 0; i3 < 6; i3++) {
                GameScreen gameScreen3 = this.context;
                gameScreen3.battleState2.setFrame(gameScreen3.progress % 360 / 120, false);
            }
            this.context.battleState2.show();
            return;
        }
        this.context.achievements.update();
        this.scroller.animate(Clock.getElapsed());
        boolean z2 = false;
        // When snapped, the fighter on that page becomes the selected fighter, selected character
        // and current fighter. A change resets progress, which restarts the cursor frame cycle,
        // and logs a view event.
        if (this.scroller.snapIndex() != -1) {
            if (GameData.selectedFighter != this.fighterOrder[this.scroller.snapIndex()]) {
                z2 = true;
            }
            GameData.selectedFighter = GameData.selectedCharacter = GameData.currentFighter = this.fighterOrder[this.scroller.snapIndex()];
            if (z2) {
                this.context.progress = 0;
                Analytics.logEvent("View Fighter " + GameData.getFighterName(GameData.selectedFighter));
            }
        }
        this.glyph = Screen.renderer.findGlyph(this.context.bodyFrames[25], -2);
        GameScreen gameScreen4 = this.context;
        // setAnchorWithInput gets true only while the carousel is between pages.
        if (gameScreen4.state == 38) {
            if (this.scroller.snapIndex() != -1) {
                z = false;
            }
            gameScreen4.battleState2.setAnchorWithInput(z, Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph) + 40);
        } else {
            if (this.scroller.snapIndex() != -1) {
                z = false;
            }
            gameScreen4.battleState2.setAnchorWithInput(z, Screen.renderer.getGlyphRight(this.glyph), Screen.renderer.getGlyphBottom(this.glyph) + 13);
        }
        GameScreen gameScreen5 = this.context;
        int i4 = gameScreen5.progress;
        // The cursor frame advances every 120 ticks through 0, 1 and 2, using progress % 360 /
        // 120; for example, progress 240 gives frame 2. A fighter change forces the frame at once,
        // with z2 passed through.
        if (i4 % 120 == 0 || z2) {
            gameScreen5.battleState2.setFrame(i4 % 360 / 120, z2);
        }
        this.context.progress++;
        GameScreen gameScreen6 = this.context;
        // Key 4 held moves offsetY down 10 per frame toward 0, and key 3 moves it up toward
        // 320. Each step is fed to the scroller as a drag, so from 160 it takes 16 frames either
        // way.
        if (gameScreen6.key4Down) {
            int i5 = gameScreen6.offsetY;
            if (i5 > 0) {
                gameScreen6.offsetY = i5 - 10;
                this.scroller.updatePosition(this.context.offsetY);
            }
        } else if (gameScreen6.key3Down) {
            int i6 = gameScreen6.offsetY;
            if (i6 < 320) {
                gameScreen6.offsetY = i6 + 10;
                this.scroller.updatePosition(this.context.offsetY);
            }
        }
    }

    /**
     * Draws four stat rows for the stats entry GameData.index(), at y 307, 332, 357 and 382, with
     * bars under the first three. Each label's returned width places its value right after it.
     * When the renderer reports it used the fallback font, the value is drawn with a null font,
     * either at label width minus getTextInset() or, on platform 13, at a fixed offset of 110 with
     * alignment 34.
     */
    void drawStats() {
        int resolution = (this.context.getSavedValue(25) * 320) / 100;
        int i2 = resolution - 320;
        boolean wideLayout = Screen.sounds.getPlatformId() == 13;
        // Platform 13 starts the rows 6 pixels further left than the slide offset.
        int startPoint = wideLayout ? resolution - 326 : i2;
        int[][] iArr = GameData.statsTable;
        int SpawnInterval = iArr[GameData.index()][2];
        int SpawnMax = iArr[GameData.index()][3];
        // Columns 2 and 3 are capped at 500 so their bars stay within 100%, using value * 100 /
        // 500; for example, 350 gives 70.
        if (SpawnMax > 500) {
            SpawnMax = 500;
        }
        if (SpawnInterval > 500) {
            SpawnInterval = 500;
        }
        Screen.renderer.renderGlyphs(this.context.canvases, this.context.statBars.layers[1], startPoint, 317.0f, 255, 255, 255, 255, 770, 771, 0, (SpawnMax * 100) / 500, 100.0f, false);
        Screen.renderer.renderGlyphs(this.context.canvases, this.context.statBars.layers[2], startPoint, 317.0f, 255, 255, 255, 255, 770, 771, 0, (SpawnInterval * 100) / 500, 100.0f, false);
        int drawText = Screen.renderer.drawTextWithColor(this.context.textCanvases, this.context.font, startPoint, 307, StringTable.getString(77), 14.0f, 255, 180, 0, 18);
        if (Screen.renderer.usedFallback) {
            if (wideLayout) {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, startPoint + 110, 307, SpawnInterval + "-" + SpawnMax, 14.0f, 34);
            } else {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, (drawText - getTextInset()) + startPoint, 307, SpawnInterval + "-" + SpawnMax, 14.0f, 18);
            }
        } else {
            Screen.renderer.drawTextAligned(this.context.textCanvases, this.context.font, startPoint + drawText, 307, SpawnInterval + "-" + SpawnMax, 14.0f, 18);
        }
        // Column 5 plus 100 is drawn against a scale of 125 with no cap; a column value of 0 gives
        // 100 * 100 / 125 = 80%.
        int SpawnRage = iArr[GameData.index()][5] + 100;
        Screen.renderer.renderGlyphs(this.context.canvases, this.context.statBars.layers[2], startPoint, 342.0f, 255, 255, 255, 255, 770, 771, 0, (SpawnRage * 100) / 125, 100.0f, false);
        int drawText2 = Screen.renderer.drawTextWithColor(this.context.textCanvases, this.context.font, startPoint, 332, StringTable.getString(76), 14.0f, 255, 180, 0, 18);
        if (Screen.renderer.usedFallback) {
            if (wideLayout) {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, startPoint + 110, 332, "" + SpawnRage, 14.0f, 34);
            } else {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, (drawText2 - getTextInset()) + startPoint, 332, "" + SpawnRage, 14.0f, 18);
            }
        } else {
            Screen.renderer.drawTextAligned(this.context.textCanvases, this.context.font, startPoint + drawText2, 332, "" + SpawnRage, 14.0f, 18);
        }
        // Column 6 plus 5 is drawn against a scale of 10; a column value of 0 gives 5, a half-full
        // bar, with string 81 after the number.
        int heroGrades = iArr[GameData.index()][6] + 5;
        Screen.renderer.renderGlyphs(this.context.canvases, this.context.statBars.layers[2], startPoint, 367.0f, 255, 255, 255, 255, 770, 771, 0, (heroGrades * 100) / 10, 100.0f, false);
        int drawText3 = Screen.renderer.drawTextWithColor(this.context.textCanvases, this.context.font, startPoint, 357, StringTable.getString(79), 14.0f, 255, 180, 0, 18);
        if (Screen.renderer.usedFallback) {
            if (wideLayout) {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, startPoint + 110, 357, heroGrades + " " + StringTable.getString(81), 14.0f, 34);
            } else {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, (drawText3 - getTextInset()) + startPoint, 357, heroGrades + " " + StringTable.getString(81), 14.0f, 18);
            }
        } else {
            Screen.renderer.drawTextAligned(this.context.textCanvases, this.context.font, startPoint + drawText3, 357, heroGrades + " " + StringTable.getString(81), 14.0f, 18);
        }
        // Column 4 is shown only as text with a percent sign and has no bar.
        int SpawnBurstMax = iArr[GameData.index()][4];
        int drawText4 = Screen.renderer.drawTextWithColor(this.context.textCanvases, this.context.font, startPoint, 382, StringTable.getString(78), 14.0f, 255, 180, 0, 18);
        if (Screen.renderer.usedFallback) {
            if (wideLayout) {
                Screen.renderer.drawTextAligned(this.context.textCanvases, null, startPoint + 110, 382, SpawnBurstMax + "%", 14.0f, 34);
                return;
            }
            int textInset = drawText4 - getTextInset();
            Screen.renderer.drawTextAligned(this.context.textCanvases, null, startPoint + textInset, 382, SpawnBurstMax + "%", 14.0f, 18);
            return;
        }
        Screen.renderer.drawTextAligned(this.context.textCanvases, this.context.font, startPoint + drawText4, 382, SpawnBurstMax + "%", 14.0f, 18);
    }
}
