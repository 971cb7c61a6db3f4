/*
 * Screen 28 shows a reward panel whose claim button pays context.baseY gold once per completed
 * activity, and a close button that returns to screen 4. Touches arrive through onTouchMove, which
 * routes to the dialog's close area while the dialog is open and to the close or claim areas
 * otherwise. commitPage compares the current and completed activity strings and either opens
 * menuPage's dialog or pays the reward. It records each paid activity in bonusActivityInfo, so a
 * repeat tap pays nothing. On the entry tick, update closes the dialog and sets up the three
 * areas.
 */
package app.game;

import game.StringTable;

public class ExitConfirmScreen extends Screen {

    /**
     * While true, render stacks the dialog on top and onTouchMove ignores areas 75 and 76.
     */
    boolean dialogOpen;

    public ExitConfirmScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    @Override
    public int getScreenId() {
        return 28;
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
        changeScreen(4);
    }

    @Override // app.game.Screen
    public void onButton(int i) {
    }

    @Override // app.game.Screen
    public void render() {
        // The activity: its layout, the reward commitPage grants (baseY gold), the close (75) and
        // claim (76) buttons, and over them the dialog commitPage opens, closed by area 77.
        renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
        renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[28], 160.0f, 240.0f);
        renderer.drawText(context.textCanvases, context.font, 160, 98, StringTable.getString(47), 22.0f);
        drawImage(context.footerImage, getSlotX(75), getSlotY(75), 75);
        context.drawNameTagLeft(getSlotX(76), getSlotY(76) - 40, context.baseY, false);
        drawImage(context.coinIcon, getSlotX(76), getSlotY(76), 76);
        drawText(context.textCanvases, context.font, getSlotX(76), getSlotY(76), StringTable.getString(167), 18.0f, 76);
        if (this.dialogOpen) {
            renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
            renderer.drawGlyphsDefault(context.canvases, context.dialogLayout, 160.0f, 240.0f);
            tile = renderer.findGlyph(context.dialogLayout, -2);
            renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), StringTable.getString(261), 20.0f);
            drawImage(context.footerImage, getSlotX(77), getSlotY(77), 77);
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
        if (this.dialogOpen) {
            if (isHoveredArea(i4, i5, 77)) {
                this.dialogOpen = false;
            }
        } else {
            if (isHoveredArea(i4, i5, 75)) {
                onConfirm();
                return;
            }
            if (isHoveredArea(i4, i5, 76)) {
                commitPage();
            }
        }
    }

    @Override // app.game.Screen
    public void update() {
        if (this.context.animTick == 0) {
            this.dialogOpen = false;
            addButtons();
        }
    }

    /**
     * Pays only when completedActivityInfo is set and equals activityInfo; the null test comes
     * first, so equals is never called on a missing value.
     */
    void commitPage() {
        String string = this.context.completedActivityInfo;
        if (string == null || !this.context.activityInfo.equals(string)) {
            // In the mismatch case the flag is raised on context.menuPage, not on this instance.
            this.context.menuPage.dialogOpen = true;
            return;
        }
        GameScreen gameScreen = this.context;
        // bonusActivityInfo remembers the last paid activity, so the same completed string pays
        // only once; flashCounter is bumped with each payout.
        if (!gameScreen.completedActivityInfo.equals(gameScreen.bonusActivityInfo)) {
            GameScreen gameScreen2 = this.context;
            gameScreen2.bonusActivityInfo = gameScreen2.completedActivityInfo;
            gameScreen2.inputHandler2.addGold(gameScreen2.baseY);
            this.context.flashCounter++;
        }
    }

    /**
     * These are the same ids 75, 76 and 77 that render and onTouchMove pass to getSlotX, getSlotY
     * and isHoveredArea.
     */
    void addButtons() {
        drawRect(75, 250, 50, 50, 50);
        drawRect(76, 180, 165, 110, 38);
        drawRect(77, 250, 140, 50, 50);
    }
}
