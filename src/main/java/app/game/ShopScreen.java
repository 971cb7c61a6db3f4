/*
 * Shows up to two stat rows and a back button, with glyph positions chosen when the screen
 * animation reaches tick 1. A top row with the three primaryStat values appears only when
 * primaryStat.third is positive, and a second row always shows the same labels with "?" instead of
 * values. Tapping the top row resets the campaign and moves to screen 39 with loginMethod 4, while
 * the back glyph (-88) leads to screen 64. While confirmPending is set, update waits for a
 * Campaign result and then moves to screen 39 with loginMethod 5.
 */
package app.game;

import app.data.ViewState;
import game.StringTable;

public class ShopScreen extends Screen {

    /**
     * Base glyph id of each row inside bodyFrames[66], where 0 means the row is absent. A row with
     * base b uses b for the coin icon and label, b - 1 for the stat text and b - 2 for the arrow.
     */
    private int topRowOffset;
    private int rowOffset;
    private int bottomRowOffset;

    /**
     * While true, update leaves for screen 39 once Campaign.getResult returns non-empty text, and
     * it is cleared before the switch so it acts once.
     */
    private boolean confirmPending;
    public TripleInt primaryStat;
    public TripleInt secondaryStat;

    public static ViewState arrowSprite;

    public ShopScreen(GameScreen ctx) {
        super(ctx);
        this.primaryStat = new TripleInt();
        this.secondaryStat = new TripleInt();
    }

    @Override
    public int getScreenId() {
        return 66;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        changeScreen(64);
    }

    @Override
    public void onButton(int button) {
    }

    @Override
    public void render() {
        renderer.drawGlyphsDefault(this.context.canvases, this.context.bodyFrames[66], 160.0f, 240.0f);
        if (this.topRowOffset != 0) {
            frameA = renderer.findGlyph(this.context.bodyFrames[66], this.topRowOffset - 2);
            // The top row's arrow uses frame 0 and the second row's uses frame 1.
            renderer.drawGlyph(this.context.canvases, arrowSprite, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 0);

            frameA = renderer.findGlyph(this.context.bodyFrames[66], this.topRowOffset);
            // The absolute base id is passed as the image id, so a base of -11 draws with id 11.
            drawImage(this.context.coinIcon, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), Math.abs(this.topRowOffset));

            drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA),
                    StringTable.getString(152), 18.0f, Math.abs(this.topRowOffset));

            frameA = renderer.findGlyph(this.context.bodyFrames[66], this.topRowOffset - 1);
            // The three stat lines start at the bottom of glyph b - 1 and step down by 20, all at
            // x 90.
            int stringY = renderer.getGlyphBottom(frameA);

            renderer.drawTextAlpha(90, stringY,
                    new StringBuilder(StringTable.getString(203)).append(": ").append(this.primaryStat.first).toString(),
                    16.0f, 255, 18);

            renderer.drawTextAlpha(90, stringY + 20,
                    new StringBuilder(StringTable.getString(204)).append(": ").append(this.primaryStat.second).toString(),
                    16.0f, 255, 18);

            renderer.drawTextAlpha(90, stringY + 40,
                    new StringBuilder(StringTable.getString(205)).append(": ").append(this.primaryStat.third).toString(),
                    16.0f, 255, 18);
        }

        // The second row is drawn unconditionally and shows "?" in place of its stat values.
        frameA = renderer.findGlyph(this.context.bodyFrames[66], this.rowOffset - 2);
        renderer.drawGlyph(this.context.canvases, arrowSprite,
                renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 1);

        frameA = renderer.findGlyph(this.context.bodyFrames[66], this.rowOffset);
        drawImage(this.context.coinIcon, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), Math.abs(this.rowOffset));

        drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA),
                StringTable.getString(152), 18.0f, Math.abs(this.rowOffset));

        frameA = renderer.findGlyph(this.context.bodyFrames[66], this.rowOffset - 1);
        int stringY = renderer.getGlyphBottom(frameA);

        renderer.drawTextAlpha(90, stringY, new StringBuilder(StringTable.getString(203)).append(": ?").toString(), 16.0f, 255, 18);
        renderer.drawTextAlpha(90, stringY + 20, new StringBuilder(StringTable.getString(204)).append(": ?").toString(), 16.0f, 255, 18);
        renderer.drawTextAlpha(90, stringY + 40, new StringBuilder(StringTable.getString(205)).append(": ?").toString(), 16.0f, 255, 18);

        frameA = renderer.findGlyph(this.context.bodyFrames[66], -88);
        drawImage(this.context.backButton, renderer.getGlyphRight(frameA), renderer.getGlyphBottom(frameA), 88);
    }

    @Override
    public void onTouchDown(int pointerCount, int hasId, int action, int id, int x, int isClick, int y) {
    }

    @Override
    public void onTouchUp(int action, int hasId, int eventsTotal, int x, int y) {
    }

    @Override
    public void onTouchMove(int pointerCount, int hasId, int action, int x, int y) {

        // The back glyph is checked only when the top row is absent or was not hit.
        if (topRowOffset != 0
                && isTileHit(this.context.bodyFrames[66], topRowOffset, x, y)) {

            // The top row acts only while primaryStat.third is still positive, which is checked
            // again at tap time.
            if (this.primaryStat.third > 0) {
                Campaign.reset();
                Screen.profile.setFlag(17);
                context.loginMethod = 4;
                changeScreen(39);
            }
        } else {
            if (isTileHit(this.context.bodyFrames[66], -88, x, y)) {
                onConfirm();
            }
        }
    }

    @Override
    public void update() {
        // For example, primaryStat.third 2 with secondaryStat.third 0 gives rows -1, -11 and 0,
        // while primaryStat.third 0 with secondaryStat.third 3 gives 0, -1 and -11. The offsets
        // are computed only at tick 1, so later stat changes do not move the rows.
        if (this.context.animTick == 1) {
            topRowOffset = 0;
            rowOffset = 0;
            bottomRowOffset = 0;
            if (this.primaryStat.third > 0) {
                topRowOffset = -1;
                rowOffset = -11;
                if (this.secondaryStat.third > 0) {
                    bottomRowOffset = -21;
                }
            } else {
                rowOffset = -1;
                if (this.secondaryStat.third > 0) {
                    bottomRowOffset = -11;
                }
            }
        }

        // getResult is checked for null before its length, so a missing result just keeps the
        // screen waiting.
        if (confirmPending && Campaign.getResult() != null && Campaign.getResult().length() > 0) {
            confirmPending = false;
            context.loginMethod = 5;
            changeScreen(39);
        }
    }
}
