/*
 * Draws a menu button from up to three percentage scales multiplied together: the caller's scale,
 * a press shrink read from screen.itemCounts[id], and a pulse while animated. The same factor
 * sizes both the sprite frame and the label. screen.getMode() is read as the running tick. Calling
 * refresh or setAnimated records it as the start, which restarts both the pulse and the frame
 * cycle from frame zero.
 */
package game;

import app.asset.Canvas2;
import app.data.BitmapFont;
import app.data.ViewState;
import app.game.GameScreen;
import app.render.BitmapFontRenderer;

/**
 * A menu button drawn at a layout anchor: its sprite (setCanvas) and a centred label, shrunk while
 * the button is pressed (GameScreen.itemCounts[id]) and, once animated, pulsing between the
 * smallest scale given to updateSlots and full size.
 */
public class HudRenderer {
    private final GameScreen screen;
    private ViewState sprite;
    private boolean animated;
    /**
     * Percent of full size at the bottom of a pulse. The default of 100 makes an animated button
     * cycle its frames without changing size until updateSlots lowers it.
     */
    private float minScale = 100.0f;
    private int startTick;

    public HudRenderer(GameScreen screen) {
        this.screen = screen;
    }

    public void setCanvas(ViewState sprite) {
        this.sprite = sprite;
    }

    /** Restarts the pulse. */
    public void refresh() {
        startTick = screen.getMode();
    }

    public void updateSlots(float minScale) {
        this.minScale = minScale;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
        refresh();
    }

    /** The sprite frame shown while animated, or -1 when the button is still. */
    public int getIndex() {
        if (!animated || sprite == null || sprite.getOriginX() == 0)
            return -1;
        // Shows one frame every two ticks. For example, 7 ticks after refresh with getOriginX() of
        // 3 gives 7 / 2 = 3, and 3 % 3 = frame 0.
        return (screen.getMode() - startTick) / 2 % sprite.getOriginX();
    }

    public void draw(int x, int y, Canvas2[] textCanvases, BitmapFont font, String label, float textSize, int id) {
        drawScaled(x, y, textCanvases, font, label, textSize, id, 100.0f);
    }

    public void drawScaled(int x, int y, Canvas2[] textCanvases, BitmapFont font, String label, float textSize,
            int id, float scale) {
        float s = scale;
        // An id outside itemCounts, such as -1, skips the press shrink. An itemCounts value of 20
        // turns a scale of 100 into 80.
        if (id >= 0 && id < screen.itemCounts.length)
            s = s * (100 - screen.itemCounts[id]) / 100.0f;
        if (animated) {
            // One pulse every 30 frames: full size down to minScale and back.
            int phase = (screen.getMode() - startTick) % 30;
            // t rises from 0 to 1 over phases 0 to 15 and falls back by phase 30. With minScale 80
            // at phase 5, t is 1/3 and the size factor is 100 - 20/3, about 93.3%.
            float t = phase < 15 ? phase / 15.0f : (30 - phase) / 15.0f;
            s = s * (100.0f - (100.0f - minScale) * t) / 100.0f;
        }
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        // A still button has getIndex() of -1, which is clamped here so it shows frame 0.
        if (sprite != null)
            renderer.drawGlyphOffset(screen.canvases, sprite, x, y, Math.max(getIndex(), 0), 0, s);
        if (label != null)
            renderer.drawTextAligned(textCanvases, font, x, y, label, textSize * s / 100.0f, 3);
    }

    /** A pulsing additive glow of one sprite frame, drawn over a highlighted tile. */
    public static void drawBadge(Canvas2[] canvases, ViewState sprite, int x, int y, int frame, float scale) {
        int phase = app.core.Clock.now() % 30;
        // Alpha runs from 64 at phase 0 up to 192 at phase 15 and back down. It follows the global
        // clock, so all badges pulse in step, independent of any button's start tick.
        int alpha = 64 + 128 * (phase < 15 ? phase : 30 - phase) / 15;
        BitmapFontRenderer.getInstance().drawGlyphScaled(canvases, sprite, x, y, frame, 255, 255, 255, alpha, 770, 1,
                0, scale);
    }
}
