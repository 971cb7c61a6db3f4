/*
 * Draws the rank result over the shared rank background. A confirm, any button or a touch move
 * leaves for screen 4, and active is cleared first so the detour is not taken again.
 */
package app.game;

import app.data.ViewState;
import game.HudRenderer;

/**
 * The rank screen (id 58). While active is set (a change of the player's rank waits to be shown),
 * GameScreen.changeState sends the way to the main menu (4) here first. It shows the rank
 * background (animFrames, also drawn under the daily gift and daily missions screens), the rank-up
 * or rank-down sprite and the ranking-up button; a tap or back clears active and goes on to 4.
 */
public class RankScene extends Screen {
    public boolean active;
    /** The rank went up (rankUp is shown) rather than down (rankDown). */
    public boolean up = true;
    public ViewState rankUp, rankDown, rankingUp;
    /** menu/rank_background.ung. */
    public short[][] animFrames;
    /** The ranking-up button; current is the same button, whose frame index is -1 while it is still. */
    public HudRenderer rankingUpButton, current;

    public RankScene(GameScreen context) {
        super(context);
        // Both fields point at one HudRenderer, so a change made through either one is seen by the
        // other.
        rankingUpButton = current = new HudRenderer(context);
    }

    @Override
    public int getScreenId() {
        return 58;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        active = false;
        changeScreen(4);
    }

    @Override
    public void onButton(int button) {
        onConfirm();
    }

    @Override
    public void render() {
        // Layers are drawn as body frame 3, then animFrames, then this screen's layout, each
        // centred at 160,240, so later layers cover earlier ones.
        short[][] layout = context.bodyFrames[58];
        renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[3], 160.0f, 240.0f);
        renderer.drawGlyphsDefault(context.canvases, animFrames, 160.0f, 240.0f);
        renderer.drawGlyphsDefault(context.canvases, layout, 160.0f, 240.0f);
        // Glyph -1 of the layout marks the rank sprite's place; its right and bottom edges give
        // the drawing position.
        tile = renderer.findGlyph(layout, -1);
        // The frame advances every two mode ticks and wraps at the sprite's getOriginX(), kept at
        // least 1 so the modulo never divides by zero; for example, mode 9 with 4 gives 9/2 = 4,
        // and 4 % 4 = 0.
        renderer.drawGlyph(context.canvases, up ? rankUp : rankDown, renderer.getGlyphRight(tile),
                renderer.getGlyphBottom(tile), context.getMode() / 2 % Math.max(1, (up ? rankUp : rankDown).getOriginX()));
        // Glyph -2 anchors the ranking-up button.
        tile = renderer.findGlyph(layout, -2);
        rankingUpButton.drawScaled(renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), context.textCanvases,
                context.font, null, 23.0f, 2, 100.0f);
    }

    @Override
    public void onTouchDown(int fingerIndex, int screenId, int pressure, int x, int y, int width, int height) {
    }

    @Override
    public void onTouchUp(int fingerIndex, int width, int height, int x, int y) {
    }

    @Override
    public void onTouchMove(int fingerIndex, int width, int height, int x, int y) {
        // Any finger move dismisses the screen, while touch down and touch up do nothing.
        onConfirm();
    }

    @Override
    public void update() {
    }
}
