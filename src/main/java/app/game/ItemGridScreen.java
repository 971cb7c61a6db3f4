/*
 * Shows the item groups as a grid, where each row of GameData.itemGroups gets a strip of markers
 * and its item icons, and items whose count is zero are dimmed. The grid and back button slide
 * sideways by a percentage held in saved value 54. Touching the back glyph or confirming switches
 * to screen 51.
 */
package app.game;

import game.GameData;
import game.StringTable;

public class ItemGridScreen extends Screen {
    public ItemGridScreen(GameScreen gc) {
        super(gc);
    }

    @Override
    public int getScreenId() {
        return 54;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        this.changeScreen(51);
    }

    @Override
    public void onButton(int button) {
    }

    @Override
    public void render() {

        renderer.drawGlyphsDefault(context.canvases, context.hpBarFrames, 160.0F, 240.0F);

        renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[25], 160.0F, 240.0F);

        context.drawHudPanels();

        // Saved value 54 acts as a 0–100 slide percentage: 100 gives offset 0, 50 gives 175 - 350
        // = -175, and 0 moves everything 350 px to the left.
        int offsetX = context.getSavedValue(54) * 350 / 100 - 350;

        frameA = renderer.findGlyph(context.bodyFrames[25], -46);
        renderer.drawGlyph(context.canvases, context.backToLoginButton, renderer.getGlyphRight(frameA) + offsetX, renderer.getGlyphBottom(frameA), context.tileFlags[46] ? 1 : 0);
        frameA = renderer.findGlyph(context.bodyFrames[25], -1);
        renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(frameA) + offsetX, renderer.getGlyphBottom(frameA), StringTable.getString(38), 22.0F);

        for(int row = 0; row < GameData.itemGroups.length; ++row) {
            // Row r gets 5 - r markers, so row 0 has five, row 4 has one, and rows from 5 on have
            // none.
            for(int marker = 0; marker < 5 - row; ++marker) {
                renderer.drawGlyphsFlagged(context.canvases, context.iconFrames, marker * 15 + 15 + offsetX, row * 70 + 107, 0, 80);
            }

            for(int col = 0; col < GameData.itemGroups[row].length; ++col) {
                // Icons sit five per line, 60 px apart, and col 5 onward wraps 50 px lower; for
                // example row 1 col 6 sits at x 100, y 260 before the slide offset.
                float x = (float)(col % 5 * 60 + 40 + offsetX);
                float y = (float)(row * 70 + 140 + col / 5 * 50);
                renderer.drawGlyphOffset(context.canvases, context.battleState2Image, x, y, 0, 0, 80.0F);
                // The sheet frame comes from the item id through battleState2, not from the grid
                // position.
                int iconIndex = context.battleState2.getKindFrame(GameData.itemGroups[row][col]);
                int itemId = GameData.itemGroups[row][col];
                // items without a count entry or with a non-zero count are drawn at full brightness
                int shade = itemId >= context.counts.length || context.counts[itemId] != 0 ? 255 : 60;
                renderer.drawGlyphScaled(context.canvases, context.iconBImage, x, y, iconIndex, shade, shade, shade, 255, 770, 771, 0, 80.0F);
            }
        }

    }

    @Override
    public void onTouchDown(int action, int pointer, int rawX, int x, int y, int rawY, int time) {
    }

    @Override
    public void onTouchUp(int action, int pointer, int rawX, int x, int y) {
    }

    @Override
    public void onTouchMove(int action, int pointer, int rawX, int x, int y) {
        if(renderer.isOverGlyph(context.bodyFrames[25], -46, x, y)) {
            this.onConfirm();
        }else{
            context.handleScrollTouch(x, y);
        }

    }

    @Override
    public void update() {
        // Runs only on the tick where animTick is 0, calling drawRectOpt once for ids 51 and 52
        // with fixed 30 by 30 boxes.
        if (context.animTick == 0) {
            this.drawRectOpt(51, 294, 13, 30, 30, true);
            this.drawRectOpt(52, 196, 13, 30, 30, true);
        }

    }
}
