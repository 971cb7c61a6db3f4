/*
 * Screen 52 offers a purchase priced in one of two ways, chosen by context.cursorX being 20 or 50,
 * and the arrow tiles swap between them. Render slides the panel in using the saved value for
 * screen 52 as a 0-100 progress, which drives the text alpha, the offset of the back button and
 * title, and the inset of the arrows. A tap on the buy tile looks for a card with id 0 in
 * battleState2.wingPlanes. With one, it spends through inputHandler2 and moves to screen 55 or
 * sets a failure flag; without one, it raises context.flipped, whose dialog takes every later
 * touch until it is closed.
 */
package app.game;

import app.core.Clock;
import app.render.BitmapFontRenderer;
import game.StringTable;
import game.UnitCard;

public class ItemShopScreen extends Screen {
    /** The spark layout of an opening capsule (menu/capsule_spark.ung). */
    short[][] sparkTiles;

    public ItemShopScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    @Override
    public int getScreenId() {
        return 52;
    }

    @Override // app.game.Screen
    public void onKeyDown(int i) {
    }

    @Override // app.game.Screen
    public void onKeyUp(int i) {
    }

    @Override // app.game.Screen
    public void onConfirm() {
        profile.playSound(18);
        changeScreen(51);
    }

    @Override // app.game.Screen
    public void onButton(int i) {
    }

    @Override // app.game.Screen
    public void render() {
        // Progress 0-100 scaled to 0-255 for the text styling: 50 gives 127.
        int savedValue = (this.context.getSavedValue(52) * 255) / 100;
        renderer.drawGlyphsDefault(this.context.canvases, this.context.hpBarFrames, 160.0f, 240.0f);
        BitmapFontRenderer renderer2 = renderer;
        GameScreen game = this.context;
        renderer2.drawGlyphsDefault(game.canvases, game.bodyFrames[25], 160.0f, 240.0f);
        this.context.drawHudPanels();
        // Slide offset running from -300 at progress 0 to 0 at 100; 50 gives -150.
        int savedValue2 = ((300 * this.context.getSavedValue(52)) / 100) - 300;
        this.frameA = renderer.findGlyph(this.context.bodyFrames[25], -46);
        BitmapFontRenderer renderer3 = renderer;
        GameScreen game2 = this.context;
        // Frame 1 of the button is used while tileFlags[46] is set.
        renderer3.drawGlyph(game2.canvases, game2.backToLoginButton, renderer.getGlyphRight(this.frameA) + savedValue2, renderer.getGlyphBottom(this.frameA), this.context.tileFlags[46] ? 1 : 0);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[25], -1);
        BitmapFontRenderer renderer4 = renderer;
        GameScreen game3 = this.context;
        renderer4.drawText(game3.textCanvases, game3.font, renderer4.getGlyphRight(this.frameA) + savedValue2, renderer.getGlyphBottom(this.frameA), StringTable.getString(1), 22.0f);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[52], -2);
        GameScreen game4 = this.context;
        if (game4.cursorX == 20) {
            renderer.drawGlyph(game4.canvases, game4.stageSprite, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 0);
        } else {
            renderer.drawGlyph(game4.canvases, game4.selectedSprite, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 0);
        }
        this.frameA = renderer.findGlyph(this.context.bodyFrames[52], -4);
        // The buy button is drawn as active only while the coin balance is at least 20, whichever
        // price is selected; below that, a plain glyph is drawn.
        if (this.context.inputHandler2.coinBalance() >= 20) {
            drawImage(this.context.coinIcon, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 4);
        } else {
            BitmapFontRenderer renderer5 = renderer;
            GameScreen game5 = this.context;
            renderer5.drawGlyph(game5.canvases, game5.coinIcon, renderer5.getGlyphRight(this.frameA), renderer5.getGlyphBottom(this.frameA), 0);
        }
        GameScreen game6 = this.context;
        if (game6.cursorX == 20) {
            game6.drawCounter(renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 20, true);
            this.frameA = renderer.findGlyph(this.context.bodyFrames[52], -3);
            BitmapFontRenderer renderer6 = renderer;
            GameScreen game7 = this.context;
            renderer6.drawTextStyled(game7.textCanvases, game7.font, renderer6.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), StringTable.getString(36), 20.0f, savedValue, 3, 274);
        } else {
            game6.drawNameTagRight(renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 50, true);
            this.frameA = renderer.findGlyph(this.context.bodyFrames[52], -3);
            BitmapFontRenderer renderer7 = renderer;
            GameScreen game8 = this.context;
            renderer7.drawTextStyled(game8.textCanvases, game8.font, renderer7.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), StringTable.getString(37), 20.0f, savedValue, 3, 274);
        }
        // The arrow inset shrinks from 50 at progress 0 to 0 at 100. The arrows also bob by the
        // scaled phase of animTick, mirrored between left and right, and cycle their layers with
        // Clock.getTick wrapped by getOriginX.
        int savedValue3 = 50 - ((this.context.getSavedValue(52) * 50) / 100);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[52], -10);
        drawTileMap(this.context.arrowLeftButton.layers[Clock.getTick() % this.context.arrowLeftButton.getOriginX()], renderer.getGlyphRight(this.frameA) + savedValue3 + ((sounds.getPhase(this.context.animTick, 10) * 5) / 255), renderer.getGlyphBottom(this.frameA), 10);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[52], -11);
        drawTileMap(this.context.arrowRightButton.layers[Clock.getTick() % this.context.arrowRightButton.getOriginX()], (renderer.getGlyphRight(this.frameA) - savedValue3) - ((sounds.getPhase(this.context.animTick, 10) * 5) / 255), renderer.getGlyphBottom(this.frameA), 11);
        GameScreen gameScreen = this.context;
        // While flipped, a dialog is drawn over everything with its own close tile -3.
        if (gameScreen.flipped) {
            BitmapFontRenderer renderer8 = renderer;
            GameScreen game9 = this.context;
            renderer8.drawGlyphsDefault(game9.canvases, game9.backgroundImage, 160.0f, gameScreen.getMenuOffset() + 240);
            BitmapFontRenderer renderer9 = renderer;
            GameScreen game10 = this.context;
            renderer9.drawGlyphsDefault(game10.canvases, game10.dialogLayout, 160.0f, 240.0f);
            this.frameA = renderer.findGlyph(this.context.dialogLayout, -1);
            drawImage(this.context.coinIcon, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 1);
            this.context.drawNameTagRight(renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 50, true);
            GameScreen game11 = this.context;
            game11.battleState2.drawOverlay(game11.canvases);
            this.frameA = renderer.findGlyph(this.context.dialogLayout, -2);
            BitmapFontRenderer renderer10 = renderer;
            GameScreen game12 = this.context;
            renderer10.drawText(game12.textCanvases, game12.font, renderer10.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), StringTable.getString(40), 20.0f);
            this.frameA = renderer.findGlyph(this.context.dialogLayout, -3);
            drawImage(this.context.footerImage, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 3);
        }
    }

    @Override // app.game.Screen
    public void onTouchDown(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
    }

    @Override // app.game.Screen
    public void onTouchUp(int i, int i2, int i3, int i4, int i5) {
    }

    @Override
    public void onTouchMove(int i, int i2, int i3, int i4, int i5) {
        GameScreen gameScreen = this.context;
        // With the dialog up, only its close tile -3 and area 88 react; any other touch is
        // swallowed.
        if (gameScreen.flipped) {
            if (isTileHit(gameScreen.dialogLayout, -3, i4, i5)) {
                this.context.flipped = false;
                return;
            } else {
                if (isHoveredArea(i4, i5, 88)) {
                    GameScreen gameScreen2 = this.context;
                    gameScreen2.flipped = false;
                    // advanceIfReady runs after flipped is cleared.
                    gameScreen2.dialog.advanceIfReady();
                    return;
                }
                return;
            }
        }
        if (isTileHit(gameScreen.bodyFrames[52], -46, i4, i5)) {
            onConfirm();
            return;
        }
        // Only the first card whose id is 0 decides the outcome. cursorX 20 spends 20 coins and
        // any other value spends 50 gems; a successful spend leaves for screen 55.
        if (isTileHit(this.context.bodyFrames[52], -4, i4, i5)) {
            profile.playSound(17);
            for (int i6 = 0; i6 < this.context.battleState2.wingPlanes.size(); i6++) {
                if (((UnitCard) this.context.battleState2.wingPlanes.get(i6)).getId() == 0) {
                    GameScreen gameScreen3 = this.context;
                    if (gameScreen3.cursorX == 20) {
                        // A failed spend sets isSettingsOpen for coins or retryDialogShown for
                        // gems, and the screen stays here.
                        if (gameScreen3.inputHandler2.trySpend20Coins()) {
                            changeScreen(55);
                            return;
                        } else {
                            this.context.isSettingsOpen = true;
                            return;
                        }
                    }
                    if (gameScreen3.inputHandler2.trySpend50Gems()) {
                        changeScreen(55);
                        return;
                    } else {
                        this.context.retryDialogShown = true;
                        return;
                    }
                }
            }
            // When no card has id 0, the flipped dialog opens instead of any spend.
            this.context.flipped = true;
            return;
        }
        // A touch on neither arrow is handed to context.handleTap; a touch on either arrow flips
        // the price between 20 and 50.
        if (!isTileHit(this.context.bodyFrames[52], -10, i4, i5) && !isTileHit(this.context.bodyFrames[52], -11, i4, i5)) {
            this.context.handleTap(i4, i5);
            return;
        }
        profile.playSound(17);
        GameScreen gameScreen4 = this.context;
        if (gameScreen4.cursorX == 20) {
            gameScreen4.cursorX = 50;
        } else {
            gameScreen4.cursorX = 20;
        }
    }

    @Override // app.game.Screen
    public void update() {
        // Sets up areas 51 and 52 on the entry tick.
        if (this.context.animTick == 0) {
            drawRectOpt(51, 294, 13, 30, 30, true);
            drawRectOpt(52, 196, 13, 30, 30, true);
        }
    }
}
