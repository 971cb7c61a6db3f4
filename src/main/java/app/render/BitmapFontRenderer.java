/*
 * Draws text and sprite glyphs through the shared BatchRenderer. Bitmap-font strings are laid out
 * character by character, system-font strings are rendered into a 32-slot text-texture cache, and
 * numbers and symbol strings are assembled from per-character sprite layers. Most paths end in
 * renderGlyphs, which walks an array of short[] parts, applies the global alpha, scale, colour
 * mode and clip rectangle, and emits quads mapped to the screen by zoom and offsetX/offsetY.
 * setViewport must run each frame before drawing, and resetRenderState before the first draw,
 * because alpha, scale, maxChars and line height all start at zero.
 */
package app.render;

import app.data.BitmapFont;
import app.data.PathSmoother;
import app.data.PointList;
import app.data.IntList;
import app.data.ViewState;

import app.asset.BatchRenderer;
import app.asset.PlatformUtility;
import app.ads.AdManager;
import app.util.RandomSource;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Singleton; all state below is shared by every caller of getInstance, so a flag or clip set by
 * one caller stays in force for the next until it is reset.
 */
public final class BitmapFontRenderer {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BitmapFontRenderer instance;
    /**
     * Page array stored by initFont; drawTextAt, drawTextAlpha and drawTextColor pass it instead
     * of taking one from the caller.
     */
    private app.asset.Canvas2[] textures;
    /**
     * Texture of the open batch. beginBatch sets it to null so the next drawn part adopts its
     * texture and blend pair; a later part with a different texture or blend pair forces endBatch
     * followed by beginBatch.
     */
    private app.asset.Canvas2 currentTexture;
    private int viewportWidth;
    private int viewportHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen-pixel shift added after a layout coordinate is multiplied by zoom: screen = layout *
     * zoom + offset.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Layout-to-screen multiplier set by setViewport; the edge getters divide by it to turn screen
     * offsets back into layout units.
     */
    private float zoom;
    /**
     * Shared bitmap font set by initFont; the convenience draw methods use it, and flush clears
     * its cache.
     */
    public static BitmapFont font;
    /**
     * Frame number at which each cache slot was last drawn; findOrAllocate evicts the slot with
     * the smallest value below the current frame.
     */
    private int[] lastUsed = new int[32];
    /**
     * Font size each cache slot was built at; it is part of the lookup key, so one text at two
     * sizes takes two slots.
     */
    private int[] cacheStyles = new int[32];
    /**
     * Part arrays for each cache slot, obtained from getSpriteFrames with the slot number.
     */
    private short[][][] glyphs = new short[32][][];
    private String[] cacheKeys = new String[32];
    /**
     * Texture per cache slot, passed whole to renderGlyphs as its texture array so each part
     * selects its page by index.
     */
    private app.asset.Canvas2[] cachePages = new app.asset.Canvas2[32];
    private int pageIndex = 0;
    /**
     * Frame counter set by setViewport; it stamps lastUsed and drives the pulsing in colour modes
     * 2 and 3.
     */
    private int frame;
    /**
     * Caps how many entries of a part array renderGlyphs reads, markers included. It starts at 0,
     * so nothing is drawn until resetMaxChars or resetRenderState raises it.
     */
    private int maxChars;
    /**
     * Global alpha multiplied into every part's alpha; it starts at 0, so nothing is drawn until
     * resetAlpha or setAlpha.
     */
    private int alpha;
    /**
     * Selects a colour override in renderGlyphs: 1 flat grey, 2 a pulsing red and green on full
     * blue, 3 a pulsing blue on full red and green; any other value keeps the caller's colour.
     */
    private int colorMode;
    private int blendSrc;
    private int blendDst;
    /**
     * When set, renderGlyphs reflects each part's x offset about the anchor and swaps orientations
     * 0 and 2 and maps 1 to 3; setViewport clears it.
     */
    private boolean mirrored;
    /**
     * Copied from ViewState.dirty for one drawGlyphScaled call; it makes renderGlyphs snap a part
     * edge onto the anchor when the gap is under 10 pixels.
     */
    private boolean stacked;
    /**
     * Global size factor applied on top of each call's percent scale and in drawLine's layout. It
     * starts at 0, and renderGlyphs returns early at zero scale, so setScale must be called first.
     */
    private float scale;
    /**
     * Clip rectangle in layout units, applied by renderGlyphs only while clipEnabled is true.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private final PathSmoother pathSmoother = PathSmoother.getInstance();
    private final BatchRenderer batchRenderer = BatchRenderer.getInstance();
    /**
     * True between beginBatch and endBatch; setViewport forces it false at the start of each
     * frame.
     */
    private boolean batching;
    private boolean clipEnabled = false;
    private int spacing;
    /**
     * Scratch copies reused by drawBatchTransformed so the caller's point lists are not modified
     * there.
     */
    private PointList tempCoords = new PointList();
    private PointList coords = new PointList();
    /**
     * Size key used by drawCachedString, getStringWidth and getStringHeight for the text cache.
     */
    private int fontSize = 25;
    /**
     * Scratch list for drawRichText: one symbol index per token, -1 for a space.
     */
    private IntList charIndices = new IntList();
    /**
     * Passed to every drawTransformedQuad call; resetLineHeight sets it to 90, and it starts at 0.
     */
    private float baseLineHeight;
    public boolean enabled = true;
    private boolean outlined;
    private boolean shadowed;
    /**
     * Set by drawLine: true when the last line went through AdManager.drawLabel instead of the
     * bitmap font.
     */
    public boolean usedFallback;
    /**
     * Set by beginClipping, and by setClipToGlyphBounds when the clip equals the whole 320x480
     * layout.
     */
    private boolean fullScreen;

    private BitmapFontRenderer() {
    }

    /**
     * True for twelve of the RandomSource mode values. drawWrappedTextEx uses it for the smallcaps
     * and uppercase tags. Every value listed here also makes wrapsByWord return true.
     */
    public static boolean isUppercaseLocale() {
        int switchField = RandomSource.getInstance().getMode();
        return switchField == 0 || switchField == 1 || switchField == 2 || switchField == 7
                || switchField == 8 || switchField == 9 || switchField == 12 || switchField == 16
                || switchField == 19 || switchField == 20 || switchField == 23 || switchField == 24;
    }

    /**
     * True for seventeen mode values. When true, splitLines and drawWrappedTextEx break lines at
     * spaces; when false they break per character, and drawWrappedLines halves maxChars and draws
     * at 80% scale.
     */
    public static boolean wrapsByWord() {
        switch (RandomSource.getInstance().getMode()) {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the cache slot for text at fontSize, or -1 when there is nothing to draw this call.
     * A hit returns the matching slot, and a free slot is filled and returned at once. When all 32
     * slots are full, the oldest slot used before this frame is rebuilt for the new text, yet -1
     * is still returned; the next call finds it in the first loop. Null text gives -1.
     */
    private int findOrAllocate(String text, int fontSize) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < 32; i++) {
            if (cacheKeys[i] != null && text.equals(cacheKeys[i]) && fontSize == cacheStyles[i]) {
                return i;
            }
        }
        int replaceIndex = -1;
        // The search starts at the current frame, so slots drawn during this frame (lastUsed equal
        // to frame) are never evicted. If all 32 were drawn this frame, nothing is replaced and -1
        // is returned.
        int frame = this.frame;
        for (int i = 0; i < 32; i++) {
            // A freshly filled slot keeps its previous lastUsed value; callers stamp it after
            // drawing.
            if (cacheKeys[i] == null) {
                cacheKeys[i] = text;
                cachePages[i] = PlatformUtility.getInstance().createTextTexture(cacheKeys[i], i, fontSize);
                glyphs[i] = PlatformUtility.getInstance().getSpriteFrames(i);
                cacheStyles[i] = fontSize;
                return i;
            }
            // Strictly older only, so among equal ages the lowest-numbered slot is evicted.
            if (frame > lastUsed[i]) {
                replaceIndex = i;
                frame = lastUsed[i];
            }
        }
        // Evict the least recently used entry; it becomes available on the next lookup
        if (replaceIndex != -1) {
            // The old texture is deleted before its replacement is created in the same slot.
            PlatformUtility.getInstance().deleteTexture(cachePages[replaceIndex]);
            cacheKeys[replaceIndex] = text;
            cachePages[replaceIndex] = PlatformUtility.getInstance().createTextTexture(cacheKeys[replaceIndex], replaceIndex, fontSize);
            glyphs[replaceIndex] = PlatformUtility.getInstance().getSpriteFrames(replaceIndex);
            cacheStyles[replaceIndex] = fontSize;
            lastUsed[replaceIndex] = this.frame;
        }
        return -1;
    }

    public static BitmapFontRenderer getInstance() {
        if (instance == null) {
            instance = new BitmapFontRenderer();
        }
        return instance;
    }

    /**
     * Cuts text into pieces of at most maxChars characters. In word-wrap mode, a cut that lands
     * inside a word moves back to the last space after the piece start, and the step of 1 skips
     * that space. Example with maxChars 8 on "hello world foo": cut at 8 falls on 'r' and moves to
     * the space at 5, giving "hello"; then "world" and "foo". Each piece advances the index by end
     * minus index, so maxChars must be positive for progress.
     */
    private String[] splitLines(String text, int maxChars) {
        ArrayList<String> lines = new ArrayList<>();
        boolean wordWrap = wrapsByWord();
        int step = wordWrap ? 1 : 0;
        int end;
        for (int index = 0; index < text.length(); index = end + step) {
            end = Math.min(index + maxChars, text.length());
            if (wordWrap && end < text.length() && text.charAt(end) != ' ') {
                int space = text.lastIndexOf(32, end);
                if (space > index) {
                    end = space;
                }
            }
            // trim drops spaces left at either side of a cut.
            lines.add(text.substring(index, end).trim());
        }
        return lines.toArray(new String[0]);
    }

    /**
     * A token of -1 (a space in drawRichText) counts as half the span width of layer 0.
     */
    private int getIndexedWidth(ViewState font, int charIndex) {
        return charIndex == -1 ? getGlyphSpanWidth(font.layers[0]) / 2 : getGlyphSpanWidth(font.layers[charIndex]);
    }

    /**
     * Draws one line with the bitmap font and returns x plus the final pen position in whole
     * units. Flag 1 centres it horizontally, and flag 32 without 16 right-aligns it. Flag 2
     * centres it vertically, and flag 8 without 4 raises it by one line. If the font is null or
     * lacks any character, the line goes through AdManager.drawLabel instead and usedFallback is
     * set.
     */
    private int drawLine(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float size, int red, int green, int blue, int alpha, int flags) {
        if (text == null) {
            return x;
        }
        usedFallback = false;
        if (font == null || !canUseFont(font, text)) {
            int result = AdManager.getInstance().drawLabel(true, x, y, text, (int) size, red, green, blue, alpha, flags);
            usedFallback = true;
            return result;
        }
        boolean wasBatching = batching;
        // A batch is opened only when none is open; wasBatching makes sure only this call's own
        // batch is closed at the end.
        if (!wasBatching) {
            beginBatch();
        }
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        if ((flags & 1) != 0) {
            // Centring shifts the pen left by half the measured width, e.g. width 100 at scale 1
            // gives -50. The returned value includes this shift, because penX starts from offsetX.
            offsetX = -font.measureWidth(text, size) * this.scale / 2.0f;
        } else if ((flags & 16) == 0 && (flags & 32) != 0) {
            offsetX = -font.measureWidth(text, size) * this.scale;
        }
        if ((flags & 2) != 0) {
            offsetY = (-size) * BitmapFont.getDisplayScale() * this.scale / 2.0f;
        } else if ((flags & 4) == 0 && (flags & 8) != 0) {
            offsetY = (-size) * BitmapFont.getDisplayScale() * this.scale;
        }
        // Per-character factor; e.g. display scale 1, size 20, unitScale 40 and this.scale 1 give
        // 0.5, applied to glyph offsets, advances and kerning.
        float scale = BitmapFont.getDisplayScale() * size / BitmapFont.unitScale * this.scale;
        // When the font is enabled, a black copy of the line is drawn first, 4 * scale lower, so
        // the coloured pass covers its upper part.
        if (font.enabled) {
            // Shadow pass drawn in black below the text
            int last = -1;
            float penX = offsetX;
            for (int i = 0; i < text.length(); i++) {
                int index = font.indexOfChar(text.charAt(i));
                if (text.charAt(i) == ' ') {
                    // A space advances 3/8 of size * scale, e.g. 20 * 0.5 * 3 / 8 = 3.75, and
                    // draws nothing.
                    penX += (size * scale * 3.0f) / 8.0f;
                } else if (index != -1) {
                    drawGlyphScaled(textures, font.viewState,
                            x + penX + (font.xOffsets[index] * scale)
                                    + (font.kerningFor(last, index) * scale),
                            y + offsetY + (4.0f * scale) - ((font.baseline - font.yOffsets[index]) * scale),
                            index, 0, 0, 0, alpha, 770, 771, 0,
                            (size * 100.0f * BitmapFont.getDisplayScale()) / BitmapFont.unitScale);
                    penX += (font.advances[index] * scale)
                            + (font.kerningFor(last, index) * scale);
                }
                // last takes the index even for a space or an unknown character, so kerning after
                // them is looked up with that index, usually -1.
                last = index;
            }
        }
        int last = -1;
        float penX = offsetX;
        for (int i = 0; i < text.length(); i++) {
            int index = font.indexOfChar(text.charAt(i));
            if (text.charAt(i) == ' ') {
                penX += (size * scale * 3.0f) / 8.0f;
            } else if (index != -1) {
                drawGlyphScaled(textures, font.viewState,
                        x + penX + (font.xOffsets[index] + font.kerningFor(last, index)) * scale,
                        y + offsetY - ((font.baseline - font.yOffsets[index]) * scale),
                        index, red, green, blue, alpha, 770, 771, 0,
                        (size * 100.0f * BitmapFont.getDisplayScale()) / BitmapFont.unitScale);
                penX += (font.advances[index] * scale)
                        + (font.kerningFor(last, index) * scale);
            }
            last = index;
        }
        if (!wasBatching) {
            endBatch();
        }
        return x + (int) penX;
    }

    public int drawFixedNumber(app.asset.Canvas2[] page, ViewState viewState, int value, int x, int y, int style) {
        // Padded mode: a third of a digit width is inserted between each group of three digits.
        return drawNumberWithOptions(page, viewState, value, x, y, style, true, 0, 255, 255, 255, 255, 100);
    }

    /**
     * The screen offset in layout units, negated when side is true; e.g. offsetX 40 at zoom 2
     * gives -20 for true and 20 for false.
     */
    public int getOffsetXForSide(boolean side) {
        return (int) (side ? (-offsetX) / this.zoom : offsetX / this.zoom);
    }

    public void drawString(int x, int y, String text) {
        // Style 3 is flags 1 and 2, centred on both axes.
        drawStringAligned(x, y, text, 3);
    }

    /**
     * False when RandomSource reports the font disabled or when any character of text has no index
     * in the font; empty text yields true.
     */
    public boolean canUseFont(BitmapFont font, String text) {
        if (RandomSource.isDisabled()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (font.indexOfChar(text.charAt(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws system-font text of the given pixel size centred on (x, y) through the text cache.
     */
    public void drawCachedText(int x, int y, String text, int size, int red, int green, int blue, int alpha) {
        // On a slot that findOrAllocate has just evicted and rebuilt this call, nothing is drawn
        // until the next call.
        int cacheIndex = findOrAllocate(text, size);
        if (cacheIndex == -1) {
            return;
        }
        renderGlyphs(cachePages, glyphs[cacheIndex], x, y, red, green, blue, alpha, 770, 771, 0, 100.0f, 100.0f, false);
        // Stamped after drawing so the slot survives eviction for the rest of this frame.
        lastUsed[cacheIndex] = frame;
    }

    public void drawStringAligned(int x, int y, String text, int style) {
        drawCachedString(x, y, text, 255, 255, 255, style);
    }

    /**
     * Hit test for a box centred on (x, y) with inclusive edges; the halves are integer divisions,
     * so width 5 at x 10 accepts px 8 through 12.
     */
    public boolean isInside(int px, int py, int x, int y, int width, int height) {
        if (px < x - (width / 2)) {
            return false;
        }
        if (px > x + (width / 2)) {
            return false;
        }
        if (py < y - (height / 2)) {
            return false;
        }
        return py <= y + (height / 2);
    }

    /**
     * Draws a cached system-font string with a one-unit black drop shadow. Bit 1 keeps x and is
     * tested first, 16 adds half the string width and 32 subtracts it. Vertically, 2 keeps y, 4
     * adds half the height and 8 subtracts it. No text is drawn when the cache returns -1.
     */
    public void drawCachedString(int x, int y, String text, int red, int green, int blue, int style) {
        int cacheIndex;
        if (text == null || (cacheIndex = findOrAllocate(text, fontSize)) == -1) {
            return;
        }
        int baseOffsetX = 0;
        int baseOffsetY = 0;
        if ((style & 1) != 0) {
            baseOffsetX = 0;
        } else if ((style & 16) != 0) {
            baseOffsetX = getStringWidth(text) / 2;
        } else if ((style & 32) != 0) {
            baseOffsetX = -getStringWidth(text) / 2;
        } else {
            baseOffsetX = 0;
        }
        if ((style & 2) != 0) {
            baseOffsetY = 0;
        } else if ((style & 4) != 0) {
            baseOffsetY = getStringHeight(text) / 2;
        } else if ((style & 8) != 0) {
            baseOffsetY = -getStringHeight(text) / 2;
        }
        // The shadow copy goes first, one unit lower, so the coloured copy is drawn over it; both
        // still pass through the global alpha.
        renderGlyphs(cachePages, glyphs[cacheIndex], x + baseOffsetX, y + baseOffsetY + 1, 0, 0, 0, 255, 770, 771, 0, 100.0f, 100.0f, false);
        renderGlyphs(cachePages, glyphs[cacheIndex], x + baseOffsetX, y + baseOffsetY, red, green, blue, 255, 770, 771, 0, 100.0f, 100.0f, false);
        lastUsed[cacheIndex] = frame;
    }

    /**
     * Finds the first part whose first entry equals ascii and tests whether (x, y) lies inside its
     * rectangle. Part offsets are relative to the layout centre (160, 240). Edges are inclusive; a
     * null map or a missing entry gives false.
     */
    public boolean isOverGlyph(short[][] map, int ascii, int x, int y) {
        int index = Integer.MAX_VALUE;
        if (map == null) {
            return false;
        }
        for (int i = 0; i < map.length; i++) {
            if (map[i][0] == ascii) {
                index = i;
                break;
            }
        }
        if (index == Integer.MAX_VALUE) {
            return false;
        }
        if (x < map[index][6] + 160) {
            return false;
        }
        if (x > map[index][6] + 160 + map[index][3]) {
            return false;
        }
        if (y < map[index][7] + 240) {
            return false;
        }
        return y <= map[index][7] + 240 + map[index][4];
    }

    public void drawGlyph(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex) {
        drawGlyphScaled(texture, font, x, y, charIndex, 255, 255, 255, 255, 770, 771, 0, 100.0f);
    }

    /**
     * Same test as isOverGlyph with a caller-given origin instead of (160, 240): overrideTop is
     * added to the x bounds and overrideLeft to the y bounds.
     */
    public boolean isOverGlyphAt(short[][] map, int ascii, int x, int y, int overrideTop, int overrideLeft) {
        int index = Integer.MAX_VALUE;
        for (int i = 0; i < map.length; i++) {
            if (map[i][0] == ascii) {
                index = i;
                break;
            }
        }
        if (index == Integer.MAX_VALUE) {
            return false;
        }
        if (x < overrideTop + map[index][6]) {
            return false;
        }
        if (x > overrideTop + map[index][6] + map[index][3]) {
            return false;
        }
        if (y < overrideLeft + map[index][7]) {
            return false;
        }
        return y <= overrideLeft + map[index][7] + map[index][4];
    }

    public void drawGlyphBlend(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex, int red, int green, int blue, int alpha) {
        drawGlyphScaled(texture, font, x, y, charIndex, red, green, blue, alpha, 770, 771, 0, 100.0f);
    }

    /**
     * Draws layer charIndex of a sprite font. Indices outside 0 to getOriginX()-1, zero alpha and
     * null layers are ignored. Layers below getOriginY() take an extra scale and angle from their
     * tiles entry. The ViewState flags are copied into stacked, shadowed and outlined for the draw
     * and cleared afterwards, and a dirty font also gets a second, mirrored copy.
     */
    public void drawGlyphScaled(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex, int red, int green, int blue, int alpha, int bsrc, int bdst, int angleX1000, float scale) {
        if (alpha <= 0 || font == null || font.layers == null || charIndex < 0 || charIndex > font.getOriginX() - 1) {
            return;
        }
        if (charIndex < font.getOriginY()) {
            short[] params = font.tiles[charIndex];
            // params[2] adds params[2] * 30 / 400 percent, e.g. 400 turns scale 100 into 130.
            scale = (params[2] * 30.0f / 400.0f + 100.0f) * scale / 100.0f;
            angleX1000 = params[3] + angleX1000;
        }
        this.stacked = font.dirty;
        this.shadowed = font.ready;
        this.outlined = font.enabled;
        renderGlyphs(texture, font.layers[charIndex], x, y, red, green, blue, alpha, bsrc, bdst, angleX1000, scale, scale, false);
        if (font.dirty) {
            // mirrored is raised only for the second copy and lowered right after, so later draws
            // are not reflected.
            this.mirrored = true;
            renderGlyphs(texture, font.layers[charIndex], x, y, red, green, blue, alpha, bsrc, bdst, angleX1000, scale, scale, false);
            this.mirrored = false;
        }
        this.stacked = false;
        this.shadowed = false;
        this.outlined = false;
    }

    /**
     * Checks its arguments, then draws the layer white with the given alpha, unrotated at 100%
     * scale.
     */
    public void drawGlyphAlpha(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex, int alpha) {
        if (alpha <= 0) {
            return;
        }
        if (charIndex < 0) {
            return;
        }
        if (font == null || charIndex > font.getOriginX() - 1) {
            return;
        }
        drawGlyphScaled(texture, font, x, y, charIndex, 255, 255, 255, alpha, 770, 771, 0, 100.0f);
    }

    public boolean isAspect4x3() {
        // Integer ratio test: 960x1280 gives 1280000 / 960 = 1333, so only portrait screens whose
        // ratio truncates to exactly 1.333 match.
        return (this.screenHeight * 1000) / this.screenWidth == 1333;
    }

    public void drawGlyphRotated(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex, int alpha, int angleX1000, float scale) {
        if (charIndex < 0) {
            return;
        }
        if (font == null || charIndex > font.getOriginX() - 1) {
            return;
        }
        drawGlyphScaled(texture, font, x, y, charIndex, 255, 255, 255, alpha, 770, 771, angleX1000, scale);
    }

    public boolean isWideScreen() {
        // E.g. 1080x1920 gives 1777 and passes; 1080x1800 gives 1666 and does not.
        return (this.screenHeight * 1000) / this.screenWidth >= 1775;
    }

    public void drawGlyphOffset(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex, int angleX1000, float scale) {
        if (charIndex < 0) {
            return;
        }
        if (font == null || charIndex > font.getOriginX() - 1) {
            return;
        }
        drawGlyphScaled(texture, font, x, y, charIndex, 255, 255, 255, 255, 770, 771, angleX1000, scale);
    }

    public boolean isUltraWide() {
        // E.g. 1080x2340 gives 2166 and passes; 1080x2280 gives 2111 and does not.
        return (this.screenHeight * 1000) / this.screenWidth >= 2165;
    }

    /**
     * Draws the layer white and opaque with a caller-chosen blend pair, unrotated at 100% scale.
     */
    public void drawGlyphBlendMode(app.asset.Canvas2[] texture, ViewState font, float x, float y, int charIndex, int bsrc, int bdst) {
        if (charIndex < 0) {
            return;
        }
        if (charIndex > font.getOriginX() - 1) {
            return;
        }
        drawGlyphScaled(texture, font, x, y, charIndex, 255, 255, 255, 255, bsrc, bdst, 0, 100.0f);
    }

    /**
     * Restores clipping off, alpha 255, unlimited parts and line height 90. Because those fields
     * start at zero, this needs to run before the first draw.
     */
    public void resetRenderState() {
        resetClipping();
        resetAlpha();
        resetMaxChars();
        resetLineHeight();
    }

    /**
     * Draws a part array unchanged: white, opaque, 100% scale, no rotation.
     */
    public void drawGlyphsDefault(app.asset.Canvas2[] textures, short[][] glyphs, float x, float y) {
        renderGlyphs(textures, glyphs, x, y, 255, 255, 255, 255, 770, 771, 0, 100.0f, 100.0f, false);
    }

    public void resetLineHeight() {
        this.baseLineHeight = 90.0f;
    }

    public void drawGlyphsWithAlpha(app.asset.Canvas2[] textures, short[][] glyphs, float x, float y, int alpha) {
        renderGlyphs(textures, glyphs, x, y, 255, 255, 255, alpha, 770, 771, 0, 100.0f, 100.0f, false);
    }

    public void resetAlpha() {
        this.alpha = 255;
    }

    public void drawGlyphsScaled(app.asset.Canvas2[] textures, short[][] glyphs, float x, float y, int r, int g, int b, int a, int bsrc, int bdst, int angleX1000, float scale) {
        renderGlyphs(textures, glyphs, x, y, r, g, b, a, bsrc, bdst, angleX1000, scale, scale, false);
    }

    public void resetClipping() {
        this.clipEnabled = false;
    }

    /**
     * Core draw loop. Each part holds a texture index, a source x, y, width and height, flags, and
     * an x and y offset. Negative texture indices mark control entries. Flags carry the
     * orientation in the low three bits and a percent size above them. Each part is scaled,
     * optionally mirrored, clipped, culled, and sent to the batch renderer at zoom * layout +
     * offset.
     */
    public void renderGlyphs(app.asset.Canvas2[] textures, short[][] glyphs, float x, float y, int red, int green, int blue, int alpha, int blendSrc, int blendDst, int angleX1000, float scaleX, float scaleY, boolean forceDraw) {
        if (glyphs == null) {
            return;
        }
        // E.g. global alpha 128 with part alpha 255 gives 128; a global alpha of 0 suppresses
        // everything.
        int effectiveAlpha = this.alpha * alpha / 255;
        float globalScale = this.scale;
        float baseScaleX = scaleX * globalScale;
        float baseScaleY = scaleY * globalScale;
        if (effectiveAlpha <= 0 || glyphs.length == 0 || baseScaleX <= 0.0f || baseScaleY <= 0.0f) {
            return;
        }
        int mode = colorMode;
        // Mode 2 maps an oscillate value v to v * 130 / 255 + 125, so v = 0 gives 125 and v = 255
        // gives 255.
        if (mode == 1) {
            red = 100;
            green = 100;
            blue = 100;
        } else if (mode == 2) {
            red = RandomSource.getInstance().oscillate(frame, 2) * 130 / 255 + 125;
            green = RandomSource.getInstance().oscillate(frame, 2) * 130 / 255 + 125;
            blue = 255;
        } else if (mode == 3) {
            blue = RandomSource.getInstance().oscillate(frame, 2) * 130 / 255 + 125;
            red = 255;
            green = 255;
        }
        // Declared outside the loop; it is only read on a tiled part, where the marker test has
        // just set it.
        short repeatCount = 1;
        float partScale = 1.0f;
        // maxChars counts array entries, markers included, not visible characters.
        for (int i = 0; i < glyphs.length && i < maxChars; i++) {
            short[] part = glyphs[i];
            short textureIndex = part[0];
            // Control entries are never drawn. A scale set by the -88 marker stays in force for
            // every later part of the array.
            if (textureIndex < 0) {
                // A -88/88/88 marker sets the scale of the following parts
                if (textureIndex == -88 && part[1] == 88 && part[2] == 88) {
                    // E.g. a marker value of 150 draws the following parts at 1.5 times.
                    partScale = part[3] / 100.0f;
                }
                continue;
            }
            float partScaleX = baseScaleX * partScale;
            float partScaleY = baseScaleY * partScale;
            int srcX = part[1];
            int srcY = part[2];
            short width = part[3];
            int height = part[4];
            float offX = part[6];
            float offY = part[7];
            // Reflects the part about the anchor using its scaled width, e.g. offX 10 with width
            // 20 and no size percent becomes -30, so the right edge lands where the left edge was.
            if (mirrored) {
                short flags = part[5];
                offX = -(offX + ((flags >> 3) == 0 ? width : (flags >> 3) * width / 100.0f));
            }
            // A part whose texture is missing or has zero size is skipped silently.
            app.asset.Canvas2 texture = textures[textureIndex];
            if (texture == null || texture.getWidth() == 0 || texture.getHeight() == 0) {
                continue;
            }
            short flags = part[5];
            // Offsets are scaled in percent, e.g. offX 20 at partScaleX 150 places the part 30
            // units from x.
            float drawX = x + offX * partScaleX / 100.0f;
            float drawY = y + offY * partScaleY / 100.0f;
            // flags >> 3 is a size percent, with 71 taken as division by 1.4; e.g. 50 halves the
            // part, while 0 leaves it at full size.
            if (flags >> 3 != 0) {
                if (flags >> 3 == 71) {
                    partScaleX /= 1.4f;
                    partScaleY /= 1.4f;
                } else {
                    partScaleX = partScaleX * (flags >> 3) / 100.0f;
                    partScaleY = partScaleY * (flags >> 3) / 100.0f;
                }
            }
            // The orientation lives in the low three bits, giving 0 to 7; later steps treat 0 to 3
            // as unrotated widths and 4 to 7 as width and height swapped.
            int orientation = flags % 8;
            if (mirrored) {
                if (orientation == 0) {
                    orientation = 2;
                } else if (orientation == 2) {
                    orientation = 0;
                } else if (orientation == 1) {
                    orientation = 3;
                }
            }
            int next = i + 1;
            // A following -123/456/789 marker resizes this part to the marker's size
            if (next < glyphs.length) {
                short[] resize = glyphs[next];
                if (resize[0] == -123 && resize[1] == 456 && resize[2] == 789) {
                    // E.g. a marker width of 60 on a 30-wide part doubles the x scale.
                    partScaleX *= (float) resize[3] / part[3];
                    partScaleY *= (float) resize[4] / part[4];
                }
            }
            // A following -123/333/888 marker repeats the middle third of this part
            boolean tiled;
            short[] tile;
            // A repeat count above 1 marks the part as tiled. It also sets forceDraw, which stays
            // true for the remaining parts of this call, so they skip off-screen culling.
            if (next < glyphs.length && (tile = glyphs[next])[0] == -123 && (tile[1] == 333 && tile[2] == 888)
                    && (repeatCount = tile[3]) > 1) {
                tiled = true;
                forceDraw = true;
            } else {
                tiled = false;
            }
            int drawWidth;
            // Trimming is done in source pixels, converting layout distances with * 100 / scale.
            // E.g. orientation 0 at drawX 5 with clipX 10 and partScaleX 200 trims 2 source
            // pixels: srcX moves by 2, the width drops by 2, and drawX becomes 10. Orientations 3
            // to 7 take the full width with no trimming.
            if (clipEnabled) {
                if (orientation != 0) {
                    if (orientation == 1) {
                        int left = this.clipX;
                        if (drawX < left) {
                            srcX += (int) ((left - drawX) * 100.0f / partScaleX);
                            drawWidth = width - (int) ((left - drawX) * 100.0f / partScaleX);
                            drawX += left - drawX;
                        } else {
                            drawWidth = width;
                        }
                        float right = drawWidth + drawX;
                        int clipW = this.clipWidth;
                        if (right > left + clipW) {
                            drawWidth = (int) ((left + clipW - drawX) * 100.0f / partScaleX);
                        }
                        int top = clipY;
                        if (drawY < top) {
                            height -= (int) ((top - drawY) * 100.0f / partScaleY);
                            drawY = top;
                        }
                        float heightF = height;
                        float bottom = drawY + heightF;
                        int clipH = this.clipHeight;
                        if (bottom > top + clipH) {
                            srcY += (int) ((heightF - (top + clipH - drawY)) * 100.0f / partScaleY);
                            height = (int) ((top + clipH - drawY) * 100.0f / partScaleY);
                        }
                    } else if (orientation != 2) {
                        drawWidth = width;
                    } else {
                        int left = this.clipX;
                        int visible;
                        if (drawX < left) {
                            visible = width - (int) ((left - drawX) * 100.0f / partScaleX);
                            drawX += left - drawX;
                        } else {
                            visible = width;
                        }
                        float right = visible + drawX;
                        int clipW = this.clipWidth;
                        if (right > left + clipW) {
                            drawWidth = (int) ((left + clipW - drawX) * 100.0f / partScaleX);
                            srcX = (int) ((srcX + visible - (left + clipW - drawX)) * 100.0f / partScaleX);
                        } else {
                            drawWidth = visible;
                        }
                        int top = clipY;
                        if (drawY < top) {
                            srcY += (int) ((top - drawY) * 100.0f / partScaleY);
                            height -= (int) ((top - drawY) * 100.0f / partScaleY);
                            drawY += top - drawY;
                        }
                        float bottom = drawY + height;
                        int clipH = this.clipHeight;
                        if (bottom > top + clipH) {
                            height = (int) ((top + clipH - drawY) * 100.0f / partScaleY);
                        }
                    }
                } else {
                    // Orientation 0 trims the left, right, top and bottom; the right and bottom
                    // tests compare the scaled extent against the clip edge.
                    int left = this.clipX;
                    if (drawX < left) {
                        srcX += (int) ((left - drawX) * 100.0f / partScaleX);
                        drawWidth = width - (int) ((left - drawX) * 100.0f / partScaleX);
                        drawX += left - drawX;
                    } else {
                        drawWidth = width;
                    }
                    float right = drawWidth * partScaleX / 100.0f + drawX;
                    int clipW = this.clipWidth;
                    if (right > left + clipW) {
                        drawWidth = (int) ((left + clipW - drawX) * 100.0f / partScaleX);
                    }
                    int top = clipY;
                    if (drawY < top) {
                        srcY += (int) ((top - drawY) * 100.0f / partScaleY);
                        height -= (int) ((top - drawY) * 100.0f / partScaleY);
                        drawY += top - drawY;
                    }
                    float bottom = drawY + height * partScaleY / 100.0f;
                    int clipH = this.clipHeight;
                    if (bottom > top + clipH) {
                        height = (int) ((top + clipH - drawY) * 100.0f / partScaleY);
                    }
                }
            } else {
                drawWidth = width;
            }
            // Skips parts that clipping left with no width or height, and parts whose source
            // origin falls below the negated offset-to-zoom ratio.
            if (srcX < -Math.ceil(offsetX / this.zoom) || drawWidth <= 0
                    || srcY < -Math.ceil(offsetY / this.zoom) || height <= 0) {
                continue;
            }
            float zoom = this.zoom;
            float screenX = drawX * zoom + offsetX;
            float screenY = drawY * zoom + offsetY;
            float widthF = drawWidth;
            float scaledWidth = widthF * partScaleX;
            // A single 360x570-unit part anchored at (160, 240) whose left edge lands less than
            // one pixel left of the screen is snapped to x = 0.
            if ((int) (scaledWidth / 100.0f) == 360 && (int) (height * partScaleY / 100.0f) == 570 && x == 160.0f
                    && y == 240.0f && screenX < 0.0f && screenX > -1.0f) {
                screenX = 0.0f;
            }
            // Skip parts that lie entirely off screen
            if (!forceDraw && angleX1000 == 0) {
                if (orientation == 0 || orientation == 3) {
                    if (screenX > screenWidth || screenY > screenHeight || widthF * zoom * partScaleX / 100.0f + screenX < 0.0f
                            || screenY + height * zoom * partScaleY / 100.0f < 0.0f) {
                        continue;
                    }
                } else if (orientation != 1 && orientation != 2) {
                    if (screenX > screenWidth || screenY > screenHeight || height * zoom * partScaleY / 100.0f + screenX < 0.0f
                            || screenY + zoom * widthF * partScaleX / 100.0f < 0.0f) {
                        continue;
                    }
                }
            }
            // Inside a batch, the first part adopts the texture and blend pair; any change flushes
            // and reopens the batch so each flush uses one texture and blend pair.
            if (batching) {
                app.asset.Canvas2 current = currentTexture;
                if (current == null) {
                    currentTexture = textures[glyphs[i][0]];
                    this.blendSrc = blendSrc;
                    this.blendDst = blendDst;
                } else if (current != textures[glyphs[i][0]] || this.blendSrc != blendSrc || this.blendDst != blendDst) {
                    endBatch();
                    beginBatch();
                    currentTexture = textures[glyphs[i][0]];
                    this.blendSrc = blendSrc;
                    this.blendDst = blendDst;
                }
            }
            // Unmirrored, the part's right edge is pulled onto the anchor x when within 10 pixels;
            // e.g. a gap of 3 shifts it 3 left. Mirrored, the left side is pushed by the gap minus
            // 1.5.
            if (stacked) {
                if (!mirrored) {
                    float zoomNow = this.zoom;
                    float gap = partScaleX * zoomNow * widthF / 100.0f + screenX - zoomNow * x + offsetX;
                    if (Math.abs(gap) < 10.0f) {
                        screenX -= gap;
                    }
                } else {
                    float gap = this.zoom * x + offsetX - screenX;
                    if (Math.abs(gap) < 10.0f) {
                        screenX = (float) (screenX + (gap - 1.5));
                    }
                }
            }
            // Shadowed parts shift one pixel by orientation: 2 left, 1 up, 3 left and up.
            if (shadowed) {
                if (orientation == 0) {
                    screenX += 0.0f;
                } else if (orientation == 2) {
                    screenX -= 1.0f;
                } else if (orientation == 1) {
                    screenY -= 1.0f;
                } else if (orientation == 3) {
                    screenX -= 1.0f;
                    screenY -= 1.0f;
                }
            }
            // Outlined parts shift one pixel by orientation: 5 left, 6 up, 3 left and up.
            if (outlined) {
                if (orientation == 0) {
                    screenX += 0.0f;
                } else if (orientation == 5) {
                    screenX -= 1.0f;
                } else if (orientation == 6) {
                    screenY -= 1.0f;
                } else if (orientation == 3) {
                    screenX -= 1.0f;
                    screenY -= 1.0f;
                }
            }
            // Splits the part into thirds and draws the left third, repeatCount copies of the
            // middle third, then the right third. The start moves left to keep the centre. E.g.
            // width 90, repeat 3, scale 100, zoom 1: thirds of 30, start at screenX - 30, middles
            // at +30, +60 and +90, right third at +120. That is 150 units centred where the
            // 90-unit part was.
            if (tiled) {
                boolean wasBatching = batching;
                if (!wasBatching) {
                    // Tiles get their own batch when none is open, and only that batch is closed
                    // afterwards.
                    beginBatch();
                }
                float back = -(repeatCount - 1) * partScaleX;
                float zoomNow = this.zoom;
                app.asset.Canvas2 firstTexture = textures[glyphs[i][0]];
                int third = drawWidth / 3;
                float thirdF = third;
                float heightF = height;
                // back * width / 600 is half the added length, (repeatCount - 1) thirds, so the
                // centre stays in place.
                float startX = screenX + back * zoomNow * widthF / 6.0f / 100.0f;
                float lineHeight = this.baseLineHeight;
                float originX = x * zoomNow + offsetX;
                float originY = zoomNow * y + offsetY;
                float angleF = angleX1000;
                batchRenderer.drawTransformedQuad(firstTexture, srcX, srcY, thirdF, heightF, orientation, startX, screenY, red, green, blue,
                        effectiveAlpha, blendSrc, blendDst, angleF, lineHeight, partScaleX * zoomNow, partScaleY * zoomNow, originX, originY);
                int count = 0;
                while (count < repeatCount) {
                    app.asset.Canvas2 middleTexture = textures[glyphs[i][0]];
                    float zoomStep = this.zoom;
                    count++;
                    batchRenderer.drawTransformedQuad(middleTexture, srcX + third, srcY, thirdF, heightF, orientation,
                            startX + scaledWidth * zoomStep * count / 3.0f / 100.0f, screenY, red, green, blue, effectiveAlpha,
                            blendSrc, blendDst, angleF, this.baseLineHeight, partScaleX * zoomStep, partScaleY * zoomStep,
                            x * zoomStep + offsetX, zoomStep * y + offsetY);
                }
                app.asset.Canvas2 lastTexture = textures[glyphs[i][0]];
                // The right third is read from two thirds into the source width.
                int lastSrcX = srcX + drawWidth * 2 / 3;
                float zoomEnd = this.zoom;
                batchRenderer.drawTransformedQuad(lastTexture, lastSrcX, srcY, thirdF, heightF, orientation,
                        startX + scaledWidth * zoomEnd * (repeatCount + 1) / 3.0f / 100.0f, screenY, red, green, blue,
                        effectiveAlpha, blendSrc, blendDst, angleF, this.baseLineHeight, partScaleX * zoomEnd,
                        partScaleY * zoomEnd, x * zoomEnd + offsetX, y * zoomEnd + offsetY);
                if (!wasBatching) {
                    endBatch();
                }
            } else {
                float zoomNow = this.zoom;
                // The anchor (x, y) is passed in screen coordinates alongside the part position
                // and the per-part scales multiplied by zoom.
                batchRenderer.drawTransformedQuad(textures[glyphs[i][0]], srcX, srcY, widthF, height, orientation, screenX, screenY,
                        red, green, blue, effectiveAlpha, blendSrc, blendDst, angleX1000, this.baseLineHeight,
                        partScaleX * zoomNow, partScaleY * zoomNow, x * zoomNow + offsetX, y * zoomNow + offsetY);
            }
        }
    }

    public void resetMaxChars() {
        this.maxChars = Integer.MAX_VALUE;
    }

    public void drawGlyphsFlagged(app.asset.Canvas2[] textures, short[][] glyphs, float x, float y, int style, float scale) {
        // style is passed through as the angle argument; the colour is white, opaque, with the
        // standard blend pair.
        renderGlyphs(textures, glyphs, x, y, 255, 255, 255, 255, 770, 771, style, scale, scale, false);
    }

    /**
     * Marks all 32 text slots empty, so the next lookups fill them again through the free-slot
     * path; the batch renderer's cache is reset as well.
     */
    public void clearCache() {
        this.batchRenderer.resetCache();
        for (int i = 0; i < 32; i++) {
            cacheKeys[i] = null;
        }
    }

    /**
     * Converts the caller's points to screen coordinates in place, so passing the same list twice
     * scales it twice. Only the first part of glyphs supplies the texture and source rectangle.
     */
    public void drawTransformedPolygon(app.asset.Canvas2[] textures, short[][] glyphs, PointList coords, int vertexCount, int color, int alpha, int style, int angleX1000, int centerX) {
        for (int i = 0; i < coords.size(); i++) {
            coords.points[i][0] = (int) (coords.points[i][0] * this.zoom + this.offsetX);
            coords.points[i][1] = (int) (coords.points[i][1] * this.zoom + this.offsetY);
        }
        this.batchRenderer.drawQuads(textures[glyphs[0][0]], glyphs[0][1], glyphs[0][2], glyphs[0][3], glyphs[0][4], coords, vertexCount, color, alpha, style, angleX1000, centerX);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Stores the page array and the shared font, and makes the font its own fallback.
     */
    public void initFont(app.asset.Canvas2[] textures, BitmapFont font) {
        this.textures = textures;
        BitmapFontRenderer.font = font;
        font.fallbackFont = font;
    }

    public void endBatch() {
        // Flushes queued quads and leaves batching off; renderGlyphs then draws without
        // texture-change tracking until beginBatch.
        this.batchRenderer.flushBatch();
        this.batching = false;
    }

    /**
     * Clips to the visible screen in layout units with a 10-unit margin; e.g. offsetX 40, zoom 2
     * and width 720 give clipX -20 and clipWidth 370.
     */
    public void beginClipping() {
        this.clipEnabled = true;
        this.fullScreen = true;
        this.clipX = (int) -Math.ceil(this.offsetX / this.zoom);
        this.clipY = (int) -Math.ceil(this.offsetY / this.zoom);
        this.clipWidth = (int) Math.ceil(this.screenWidth / this.zoom) + 10;
        this.clipHeight = (int) Math.ceil(this.screenHeight / this.zoom) + 10;
    }

    public int getVertexCount() {
        return this.batchRenderer.getTrackedDrawCount();
    }

    public void setAlpha(int alpha) {
        // Negative values become 0. There is no upper bound, so a value above 255 scales every
        // alpha up, e.g. 300 * 255 / 255 = 300.
        if (alpha <= 0) {
            this.alpha = 0;
        } else {
            this.alpha = alpha;
        }
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Layout-unit clip; fullScreen is left unchanged.
     */
    public void setClipRect(int x, int y, int width, int height) {
        this.clipEnabled = true;
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    public void setClipToGlyph(short[][] glyphs, int ascii, int y) {
        setClipToGlyphBounds(glyphs, ascii, 0, y);
    }

    /**
     * E.g. offsetX 40 at zoom 2 gives -20; getRightEdge then gives viewportWidth - 20... plus the
     * same ratio, i.e. viewportWidth + 20.
     */
    public int getLeftEdge() {
        return (int) ((-this.offsetX) / this.zoom);
    }

    /**
     * Clips to the rectangle of the first part whose first entry equals ascii, placed relative to
     * the layout centre plus (x, y). fullScreen records whether that equals the whole 320x480
     * layout. When no part matches, the clip is left as it was.
     */
    public void setClipToGlyphBounds(short[][] glyphs, int ascii, int x, int y) {
        int index;
        if (glyphs == null) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= glyphs.length) {
                index = -1;
                break;
            } else if (glyphs[i][0] == ascii) {
                index = i;
                break;
            } else {
                i++;
            }
        }
        if (index != -1) {
            this.clipEnabled = true;
            this.clipX = glyphs[index][6] + 160 + x;
            this.clipY = glyphs[index][7] + 240 + y;
            this.clipWidth = glyphs[index][3];
            this.clipHeight = glyphs[index][4];
            if (this.clipX == 0 && this.clipY == 0 && this.clipWidth == 320 && this.clipHeight == 480) {
                this.fullScreen = true;
                return;
            }
            this.fullScreen = false;
        }
    }

    public int getRightEdge() {
        return this.viewportWidth + ((int) (this.offsetX / this.zoom));
    }

    public int getTopEdge() {
        return (int) ((-this.offsetY) / this.zoom);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** How the 320x480 layout fits the screen: 1 exact, 2 fit to width, 3 fit to height (side margins). */
    private int layoutMode;

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** The free band above the layout on tall screens (fit to width), in layout units. */
    private int topMargin;

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Returns the number of pieces splitKeep yields for newline times scale, truncated; e.g. 2
     * pieces at 22.5 give 45.
     */
    public int measureLines(String text, float scale) {
        String[] splitText = PlatformUtility.splitKeep(text, "\n");
        int totalLines = 0;
        for (int i = 0; i < splitText.length; i++) {
            totalLines++;
        }
        return (int) (totalLines * scale);
    }

    public void setRotated(boolean rotated) {
        // Sets mirrored directly; it stays in force for every later draw until cleared here or by
        // setViewport.
        this.mirrored = rotated;
    }

    public int getIndexCount() {
        return this.batchRenderer.getDrawCount();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setBatchBounds(int x, int y, int w, int h) {
        this.batchRenderer.clearScreen(x, y, w, h);
    }

    public void beginBatch() {
        // Clearing currentTexture makes the first part drawn after this adopt its texture and
        // blend pair without a flush.
        this.batchRenderer.beginBatch();
        this.currentTexture = null;
        this.batching = true;
    }

    /**
     * Resets the fallback label drawer and, when a shared font is set, clears its cache.
     */
    public void flush() {
        AdManager.getInstance().reset();
        if (font != null) {
            font.clearCache();
        }
    }

    /**
     * getGlyphRight returns the part's centre x, so subtracting half the width gives its left
     * edge. E.g. offset 10 with width 41: 190 - 20 = 170, which is 160 + 10.
     */
    public int getGlyphLeft(short[][] glyphs, int ascii) {
        short[] glyph = findGlyph(glyphs, ascii);
        return getGlyphRight(glyph) - (glyph[3] / 2);
    }

    /**
     * Per-frame setup: stores the view geometry and frame number, resizes the batch view, clears
     * mirroring and batching, and zeroes both draw counters.
     */
    public void setViewport(int width, int height, int screenW, int screenH, float zoom, int offsetX, int offsetY, int frame) {
        this.viewportWidth = width;
        this.viewportHeight = height;
        this.screenWidth = screenW;
        this.screenHeight = screenH;
        this.zoom = zoom;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frame = frame;
        this.batchRenderer.setViewSize(screenW, screenH);
        this.mirrored = false;
        this.batching = false;
        this.batchRenderer.resetTrackedDrawCount();
        this.batchRenderer.resetDrawCount();
    }

    public int drawTextAt(int x, int y, String text, float scale) {
        // Uses the stored pages and the shared font; white, opaque, centred on both axes, with no
        // width limit.
        return drawWrappedTextImpl(this.textures, font, x, y, text, scale, 255, 255, 255, 255, 3, Integer.MAX_VALUE);
    }

    public int getTextureCount() {
        return this.batchRenderer.getTrackedTotal();
    }

    public int drawTextAlpha(int x, int y, String text, float scale, int alpha, int style) {
        return drawWrappedTextImpl(this.textures, font, x, y, text, scale, 255, 255, 255, alpha, style, Integer.MAX_VALUE);
    }

    public int countDigits(int n) {
        // Counts decimal digits by repeated division; 0 gives 1, and negatives count their
        // magnitude, e.g. -120 gives 3.
        if (n == 0) {
            return 1;
        }
        int digitCount = 0;
        while (n != 0) {
            n /= 10;
            digitCount++;
        }
        return digitCount;
    }

    public void resetBatch() {
        this.batchRenderer.startTracking();
    }

    public int drawTextColor(int x, int y, String text, float scale, int r, int g, int b, int alpha) {
        return drawWrappedTextImpl(this.textures, font, x, y, text, scale, r, g, b, alpha, 3, Integer.MAX_VALUE);
    }

    /**
     * Width a number would occupy: one span of layer 0 per digit, plus a third of that width per
     * separator group in fixed-spacing mode. A group is counted before the 4th, 7th and later
     * digits. E.g. 1234567 has 7 digits and 2 groups, giving 7w + 2(w / 3).
     */
    public int measureNumber(ViewState font, int value, boolean fixedSpacing) {
        int digits = 0;
        int groups = 0;
        int temp = value;
        while (temp != 0) {
            int digitIndex = digits + 1;
            if ((digits % 3 == 0) && digitIndex >= 4) {
                groups++;
            }
            temp /= 10;
            digits = digitIndex;
        }
        if (value == 0) {
            digits = 1;
        }
        int digitWidth = getGlyphSpanWidth(font.layers[0]);
        int extraWidth = 0;
        if (fixedSpacing) {
            extraWidth = digitWidth / 3;
        }
        return (digitWidth * digits) + (groups * extraWidth);
    }

    public void endFrame() {
        this.batchRenderer.stopTracking();
    }

    public int drawText(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale) {
        return drawWrappedTextImpl(textures, font, x, y, text, scale, 255, 255, 255, 255, 3, Integer.MAX_VALUE);
    }

    public int getGlyphCenterX(short[] glyph) {
        // Centre relative to the layout centre; getGlyphRight and getGlyphBottom add the 160 and
        // 240 and return those values for a null part.
        return glyph == null ? 0 : glyph[6] + (glyph[3] / 2);
    }

    public int drawTextAligned(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int style) {
        return drawWrappedTextImpl(textures, font, x, y, text, scale, 255, 255, 255, 255, style, Integer.MAX_VALUE);
    }

    public int getGlyphCenterY(short[] glyph) {
        return glyph == null ? 0 : glyph[7] + (glyph[4] / 2);
    }

    public int drawTextWithColor(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int r, int g, int b, int style) {
        return drawWrappedTextImpl(textures, font, x, y, text, scale, r, g, b, 255, style, Integer.MAX_VALUE);
    }

    public int drawTextFull(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int r, int g, int b, int alpha, int style) {
        return drawWrappedTextImpl(textures, font, x, y, text, scale, r, g, b, alpha, style, Integer.MAX_VALUE);
    }

    /**
     * Returns the first part whose first entry equals ascii, or null.
     */
    public short[] findGlyph(short[][] glyphs, int ascii) {
        if (glyphs != null) {
            for (int i = 0; i < glyphs.length; i++) {
                if (glyphs[i][0] == ascii) {
                    return glyphs[i];
                }
            }
        }
        return null;
    }

    public int getGlyphRight(short[] glyph) {
        if (glyph != null) {
            return (glyph[3] / 2) + 160 + glyph[6];
        }
        return 160;
    }

    public int drawTextWrapped(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int maxWidth) {
        return drawWrappedTextImpl(textures, font, x, y, text, scale, 255, 255, 255, 255, 3, maxWidth);
    }

    public int getGlyphBottom(short[] glyph) {
        return glyph == null ? 240 : glyph[7] + (glyph[4] / 2) + 240;
    }

    public int drawTextAlignedColor(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int r, int g, int b, int maxWidth) {
        return drawWrappedTextImpl(textures, font, x, y, text, scale, r, g, b, 255, 3, maxWidth);
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int drawWrappedText(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int maxWidth) {
        return drawWrappedTextEx(textures, font, x, y, text, scale, 255, 255, 255, 255, 3, maxWidth);
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int drawWrappedTextLimited(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int style, int maxWidth) {
        return drawWrappedTextEx(textures, font, x, y, text, scale, 255, 255, 255, 255, style, maxWidth);
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    /**
     * Parses layout tags, fits the text to maxWidth by shrinking the scale, then draws each
     * newline-separated line through drawLine with the block centred vertically on y. Returns the
     * last drawLine result, or x for null or empty text, zero alpha, or any exception, which is
     * logged.
     */
    public int drawWrappedTextImpl(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int r, int g, int b, int alpha, int style, int maxWidth) {
        if (text == null) {
            return x;
        }
        try {
            if (text.length() == 0 || alpha <= 0) {
                return x;
            }
            int result = 0;
            int s;
            int e;
            // Each alignment tag removes its first occurrence through the next '>' and overrides
            // the style. left gives 18 (flags 2 and 16), right gives 34 (flags 2 and 32), and
            // center gives 3; the last matching tag wins.
            if (text.toLowerCase().indexOf("<left>") != -1) {
                int index2 = text.toLowerCase().indexOf("<left");
                int s2 = text.substring(index2).indexOf(">") + index2;
                text = text.substring(0, index2) + text.substring(s2 + 1);
                style = 18;
            }
            if (text.toLowerCase().indexOf("<right>") != -1) {
                s = text.toLowerCase().indexOf("<right");
                e = text.substring(s).indexOf(">") + s;
                text = text.substring(0, s) + text.substring(e + 1);
                style = 34;
            }
            if (text.toLowerCase().indexOf("<center>") != -1) {
                s = text.toLowerCase().indexOf("<center");
                e = text.substring(s).indexOf(">") + s;
                text = text.substring(0, s) + text.substring(e + 1);
                style = 3;
            }
            if (text.toLowerCase().indexOf("<size") != -1) {
                // The '>' position is found relative to the tag start but used as an absolute
                // index, so the size tag is expected at the very start. E.g. "<size4>Hi" adds 4 to
                // scale and leaves "Hi", and fitting is turned off.
                s = text.substring(text.toLowerCase().indexOf("<size")).indexOf(">");
                try {
                    // A value that does not parse leaves the scale unchanged; the text is cut
                    // after the '>' either way.
                    scale += Integer.parseInt(text.substring(text.toLowerCase().indexOf("<size") + 5, s));
                } catch (Exception e2) {
                }
                text = text.substring(s + 1);
                maxWidth = Integer.MAX_VALUE;
            }
            if (text.toLowerCase().indexOf("<offsetx") != -1) {
                int index3 = text.toLowerCase().indexOf("<offsetx");
                e = text.substring(index3).indexOf(">") + index3;
                // The value starts 8 characters after the tag start; e.g. "<offsetx12>A" adds 12
                // to x and leaves "A".
                s = index3 + 8;
                try {
                    x += Integer.parseInt(text.substring(s, e));
                } catch (Exception e3) {
                }
                text = text.substring(0, index3) + text.substring(e + 1);
            }
            if (text.toLowerCase().indexOf("<offsety") != -1) {
                int index4 = text.toLowerCase().indexOf("<offsety");
                e = text.substring(index4).indexOf(">") + index4;
                s = index4 + 8;
                try {
                    y += Integer.parseInt(text.substring(s, e));
                } catch (Exception e4) {
                }
                text = text.substring(0, index4) + text.substring(e + 1);
            }
            String[] split = PlatformUtility.splitKeep(text, "\n");
            float maxLineWidth = 0.0f;
            int totalLines = 0;
            for (String line : split) {
                // With a null font no width is measured, so no shrinking happens and drawLine
                // falls back to the label drawer.
                if (font != null) {
                    float lineWidth = font.measureWidth(line, scale);
                    if (maxLineWidth < lineWidth) {
                        maxLineWidth = lineWidth;
                    }
                }
                totalLines++;
            }
            // Shrink the text so that the widest line fits into maxWidth
            float limit = maxWidth;
            float fittedScale = maxLineWidth > limit ? scale * (limit / maxLineWidth) : scale;
            String[] lines = PlatformUtility.splitKeep(text, "\n");
            int yOffset = 0;
            for (int index = 0; index < lines.length; index++) {
                // Lines are spaced by fittedScale and start half the block height above y; e.g. 3
                // lines at 20 are drawn at y - 20, y and y + 20.
                result = drawLine(textures, font, x, y + yOffset - (int) ((totalLines - 1) * fittedScale / 2.0f), lines[index], fittedScale, r, g, b, alpha, style);
                yOffset = (int) (yOffset + fittedScale);
            }
            return result;
        } catch (Exception e5) {
            PlatformUtility.log2("Exception in drawBMStringWithMaxWidthReal: " + e5.getMessage());
            return x;
        }
    }

    public float getZoom() {
        return this.zoom;
    }

    /**
     * Like drawWrappedTextImpl, but instead of shrinking it inserts line breaks so each line's
     * measured width stays within maxWidth. It then turns <br> into newlines and draws the lines
     * at the given scale, returning the last drawLine result.
     */
    public int drawWrappedTextEx(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int red, int green, int blue, int alpha, int style, int maxWidth) {
        int s;
        int e;
        String originalText = text;
        String result = "";
        if (text == null || text.length() == 0 || alpha <= 0) {
            return x;
        }
        if (text.toLowerCase().indexOf("<left>") != -1) {
            int index2 = text.toLowerCase().indexOf("<left");
            int s2 = text.substring(index2).indexOf(">") + index2;
            text = text.substring(0, index2) + text.substring(s2 + 1);
            style = 18;
        }
        if (text.toLowerCase().indexOf("<right>") != -1) {
            s = text.toLowerCase().indexOf("<right");
            e = text.substring(s).indexOf(">") + s;
            text = text.substring(0, s) + text.substring(e + 1);
            style = 34;
        }
        if (text.toLowerCase().indexOf("<center>") != -1) {
            s = text.toLowerCase().indexOf("<center");
            e = text.substring(s).indexOf(">") + s;
            text = text.substring(0, s) + text.substring(e + 1);
            style = 3;
        }
        if (text.toLowerCase().indexOf("<size") != -1) {
            s = text.substring(text.toLowerCase().indexOf("<size")).indexOf(">");
            try {
                scale += Integer.parseInt(text.substring(text.toLowerCase().indexOf("<size") + 5, s));
            } catch (Exception e2) {
            }
            text = text.substring(s + 1);
            maxWidth = Integer.MAX_VALUE;
        }
        if (text.toLowerCase().indexOf("<offsetx") != -1) {
            int index3 = text.toLowerCase().indexOf("<offsetx");
            e = text.substring(index3).indexOf(">") + index3;
            s = index3 + 8;
            try {
                x += Integer.parseInt(text.substring(s, e));
            } catch (Exception e3) {
            }
            text = text.substring(0, index3) + text.substring(e + 1);
        }
        if (text.toLowerCase().indexOf("<offsety") != -1) {
            int index4 = text.toLowerCase().indexOf("<offsety");
            e = text.substring(index4).indexOf(">") + index4;
            s = index4 + 8;
            try {
                y += Integer.parseInt(text.substring(s, e));
            } catch (Exception e4) {
            }
            text = text.substring(0, index4) + text.substring(e + 1);
        }
        boolean isUppercaseLocale = isUppercaseLocale();
        boolean isUpper = false;
        if (text.toLowerCase().indexOf("<smallcaps") != -1) {
            // Drops everything through the tag's '>'; only in the uppercase mode values does it
            // switch measureText to its isUpper form.
            text = text.substring(text.substring(text.toLowerCase().indexOf("<smallcaps")).indexOf(">") + 1);
            if (isUppercaseLocale) {
                isUpper = true;
            }
        }
        if (text.toLowerCase().indexOf("<uppercase") != -1) {
            // Drops everything through the tag's '>' and upper-cases the rest.
            text = text.substring(text.substring(text.toLowerCase().indexOf("<uppercase")).indexOf(">") + 1).toUpperCase();
            if (isUppercaseLocale) {
                text = text.toUpperCase();
            }
        }
        // Wrapping happens only with a real width limit, a font, and a font covering originalText.
        // That check runs before tags are removed, so tag characters must be in the font too.
        if (maxWidth == Integer.MAX_VALUE || font == null || !canUseFont(font, originalText)) {
            result = text;
        } else {
            // Existing newlines are dropped before wrapping; <br> tags survive and become breaks
            // afterwards.
            String remaining = text.replaceAll("\n", "");
            // Adds words one at a time and starts a new line with the word that pushes the
            // measured width past maxWidth. Every word keeps a trailing space, and a first word
            // already too wide produces a leading empty line.
            if (wrapsByWord()) {
                String[] split = PlatformUtility.splitKeep(remaining, " ");
                String currentLine = "";
                result = "";
                for (String string : split) {
                    currentLine = currentLine + string + " ";
                    if (font.measureText(currentLine, scale, isUpper) > maxWidth) {
                        result = result + "\n" + string + " ";
                        currentLine = string + " ";
                    } else {
                        result = result + string + " ";
                    }
                }
            } else {
                String currentLine = "";
                // Character wrap: the character that overflows begins the next line.
                for (int index5 = 0; index5 < remaining.length(); index5++) {
                    currentLine = currentLine + remaining.charAt(index5);
                    if (font.measureText(currentLine, scale, isUpper) > maxWidth) {
                        result = result + "\n" + remaining.charAt(index5);
                        currentLine = "" + remaining.charAt(index5);
                    } else {
                        result = result + remaining.charAt(index5);
                    }
                }
            }
        }
        String result2 = result.replaceAll("<br>", "\n");
        int lineHeight = (int) scale;
        String[] lines = PlatformUtility.splitKeep(result2, "\n");
        // With flag 4, lines move down by half the block, cancelling the upward shift below; e.g.
        // 3 lines at 20 land at y, y + 20 and y + 40 instead of y - 20, y and y + 20.
        int yOffset = (style & 4) != 0 ? ((lines.length - 1) * lineHeight) / 2 : 0;
        int result3 = 0;
        for (int index6 = 0; index6 < lines.length; index6++) {
            result3 = drawLine(textures, font, x, y + yOffset - ((int) ((lines.length - 1) * scale / 2.0f)), lines[index6], scale, red, green, blue, alpha, style);
            yOffset += lineHeight;
        }
        return result3;
    }

    public int getSpacing() {
        return this.spacing;
    }

    /**
     * Maps the caller's points to screen space in place and smooths them into coords2. The strip
     * is drawn from the first part's texture rectangle with its width scaled by zoom.
     */
    public void drawTransformedQuads(app.asset.Canvas2[] textures, short[][] glyphs, int vertexCount, PointList coords, PointList coords2, int color, int alpha) {
        if (vertexCount <= 0) {
            return;
        }
        for (int i = 0; i < coords.size(); i++) {
            coords.points[i][0] = (int) (coords.points[i][0] * this.zoom + this.offsetX);
            coords.points[i][1] = (int) (coords.points[i][1] * this.zoom + this.offsetY);
        }
        PathSmoother.smooth(coords, coords2);
        this.batchRenderer.drawStripCurve(textures[glyphs[0][0]], glyphs[0][1], glyphs[0][2], glyphs[0][3], glyphs[0][4], coords2, vertexCount * this.zoom, color, alpha);
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public void drawBatch(app.asset.Canvas2[] textures, short[][] glyphs, int vertexCount, PointList coords, PointList coords2, int color, int alpha, int a, int b, int c, int d, int style, int angleX1000) {
        // Forwards with shortMode false.
        drawBatchTransformed(textures, glyphs, vertexCount, coords, coords2, color, alpha, a, b, c, d, style, angleX1000, false);
    }

    /**
     * Builds or looks up a cache entry just to measure it. It returns 0 on the call that evicts a
     * slot, and the new entry is not stamped as used.
     */
    public int getStringHeight(String text) {
        int cacheIndex = findOrAllocate(text, this.fontSize);
        if (cacheIndex != -1) {
            return getGlyphSpanHeight(glyphs[cacheIndex]);
        }
        return 0;
    }

    /**
     * Works on private copies of both point lists, resized to match, so the caller's data is left
     * unchanged. The copy is mapped to screen space, smoothed with gaps into the second copy, and
     * drawn as strip segments with the width scaled by zoom.
     */
    public void drawBatchTransformed(app.asset.Canvas2[] textures, short[][] glyphs, int vertexCount, PointList coords, PointList coords2, int color, int alpha, int a, int b, int c, int d, int style, int angleX1000, boolean shortMode) {
        if (vertexCount <= 0) {
            return;
        }
        if (this.coords.size() != coords.size()) {
            this.coords.resize(coords.size());
        }
        for (int i = 0; i < coords.size(); i++) {
            this.coords.points[i][0] = coords.points[i][0];
            this.coords.points[i][1] = coords.points[i][1];
        }
        if (this.tempCoords.size() != coords2.size()) {
            this.tempCoords.resize(coords2.size());
        }
        for (int i2 = 0; i2 < coords2.size(); i2++) {
            this.tempCoords.points[i2][0] = coords2.points[i2][0];
            this.tempCoords.points[i2][1] = coords2.points[i2][1];
        }
        for (int i3 = 0; i3 < this.coords.size(); i3++) {
            this.coords.points[i3][0] = (int) (this.coords.points[i3][0] * this.zoom + this.offsetX);
            this.coords.points[i3][1] = (int) (this.coords.points[i3][1] * this.zoom + this.offsetY);
        }
        PathSmoother.smoothWithGaps(this.coords, this.tempCoords, color, alpha, shortMode);
        this.batchRenderer.drawStripSegments(textures[glyphs[0][0]], glyphs[0][1], glyphs[0][2], glyphs[0][3], glyphs[0][4], this.tempCoords, color, alpha, vertexCount * this.zoom, a, b, c, d, style, angleX1000);
    }

    public int getStringWidth(String text) {
        int cacheIndex = findOrAllocate(text, this.fontSize);
        if (cacheIndex != -1) {
            return getGlyphSpanWidth(glyphs[cacheIndex]);
        }
        return 0;
    }

    /**
     * Wraps one texture rectangle as a single part with texture index 0 and zero offsets; zoom
     * acts as a percent scale, so 100 draws it at natural size.
     */
    public void drawSingleGlyph(app.asset.Canvas2 image, int srcX, int srcY, int srcW, int srcH, float x, float y, float zoom) {
        app.asset.Canvas2[] texture = {image};
        short[][] glyph = (short[][]) Array.newInstance(Short.TYPE, 1, 8);
        glyph[0][0] = 0;
        glyph[0][1] = (short) srcX;
        glyph[0][2] = (short) srcY;
        glyph[0][3] = (short) srcW;
        glyph[0][4] = (short) srcH;
        glyph[0][5] = 0;
        drawGlyphsFlagged(texture, glyph, x, y, 0, zoom);
    }

    /**
     * Out-of-range indices and a null font give 0; otherwise the vertical span of that layer's
     * parts.
     */
    public int getCharHeight(ViewState font, int charIndex) {
        if (charIndex < 0 || font == null || charIndex >= font.getOriginX()) {
            return 0;
        }
        return getGlyphSpanHeight(font.layers[charIndex]);
    }

    /**
     * Draws the first part of layer frame. w and h receive the same zoom-and-offset mapping as x
     * and y, so drawRotatedQuad gets them as screen positions.
     */
    public void drawSpriteFrame(app.asset.Canvas2[] textures, ViewState font, float x, float y, float w, float h, int frame, int angleX1000, int bsrc, int bdst) {
        short[] part = font.layers[frame][0];
        this.batchRenderer.drawRotatedQuad(textures[part[0]], part[1], part[2], part[3], part[4], (int) (angleX1000 * this.zoom), (int) ((x * this.zoom) + this.offsetX), (int) ((y * this.zoom) + this.offsetY), (int) ((w * this.zoom) + this.offsetX), (int) ((this.zoom * h) + this.offsetY), 255, 255, 255, 255, bsrc, bdst);
    }

    public int getCharWidth(ViewState font, int charIndex) {
        if (charIndex < 0 || font == null || charIndex >= font.getOriginX()) {
            return 0;
        }
        return getGlyphSpanWidth(font.layers[charIndex]);
    }

    /**
     * Splits text into known symbol labels and spaces and draws it centred on x; it returns false
     * without drawing if any other text remains. A leading fullwidth yen sign is first replaced by
     * the plain yen sign. sideways draws in grey 120 instead of white, and scale is a percent.
     */
    public boolean drawRichText(app.asset.Canvas2[] textures, ViewState font, int x, int y, String text, boolean sideways, int scale) {
        if (text == null || text.length() == 0) {
            return false;
        }
        this.charIndices.clear();
        if (text.startsWith("\uffe5")) {
            text = "\u00a5" + text.substring(1);
        }
        int offset = 0;
        for (int i = 0; i < text.length(); i++) {
            int j = 0;
            boolean found = false;
            while (true) {
                if (j >= BatchRenderer.symbolCount()) {
                    // Labels are tried in order, so the first label that prefixes the remaining
                    // text wins.
                    break;
                } else if (text.substring(offset).startsWith(BatchRenderer.currencyLabels[j])) {
                    this.charIndices.add(j);
                    found = true;
                    offset += BatchRenderer.symbolLength(j);
                    break;
                } else {
                    j++;
                }
            }
            if (!found) {
                if (text.substring(offset).startsWith(" ")) {
                    this.charIndices.add(-1);
                    offset++;
                } else {
                    return false;
                }
            }
            if (offset >= text.length()) {
                break;
            }
        }
        int totalWidth = 0;
        for (int i2 = 0; i2 < this.charIndices.size(); i2++) {
            // Each token adds its width plus a 1-unit gap. E.g. widths 20 and 10 total 32, so the
            // first centre lands at x - 6 and the second at x + 10.
            totalWidth += getIndexedWidth(font, this.charIndices.get(i2)) + 1;
        }
        int offset2 = getIndexedWidth(font, this.charIndices.get(0)) / 2;
        for (int i3 = 0; i3 < this.charIndices.size(); i3++) {
            if (this.charIndices.get(i3) > -1) {
                if (sideways) {
                    renderGlyphs(textures, font.layers[this.charIndices.get(i3)], (x - (totalWidth / 2)) + offset2, y, 120, 120, 120, 255, 770, 771, 0, scale, scale, false);
                } else {
                    renderGlyphs(textures, font.layers[this.charIndices.get(i3)], (x - (totalWidth / 2)) + offset2, y, 255, 255, 255, 255, 770, 771, 0, scale, scale, false);
                }
            }
            if (i3 != this.charIndices.size() - 1) {
                offset2 += (getIndexedWidth(font, this.charIndices.get(i3)) / 2) + (getIndexedWidth(font, this.charIndices.get(i3 + 1)) / 2) + 1;
            }
        }
        return true;
    }

    /**
     * Smallest x offset among drawable parts, skipping markers; it returns Integer.MAX_VALUE when
     * every entry is a marker.
     */
    public int getMinXOffset(short[][] glyphs) {
        if (glyphs.length == 0) {
            return 0;
        }
        int minX = Integer.MAX_VALUE;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i][0] >= 0 && glyphs[i][6] < minX) {
                minX = glyphs[i][6];
            }
        }
        return minX;
    }

    /**
     * Splits text with splitLines and draws each piece through drawTextAligned, lineSpacing apart.
     * In per-character modes, maxChars is halved and the scale reduced to 80% before splitting.
     */
    public void drawWrappedLines(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int maxWidth, int style, int maxChars, int lineSpacing) {
        if (!wrapsByWord()) {
            maxChars /= 2;
            scale = (80.0f * scale) / 100.0f;
        }
        for (String line : splitLines(text, maxChars)) {
            drawTextAligned(textures, font, x, y, line, scale, style);
            y += lineSpacing;
        }
    }

    public int getMinYOffset(short[][] glyphs) {
        if (glyphs.length == 0) {
            return 0;
        }
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i][0] >= 0 && glyphs[i][7] < minY) {
                minY = glyphs[i][7];
            }
        }
        return minY;
    }

    public void drawTextStyled(app.asset.Canvas2[] textures, BitmapFont font, int x, int y, String text, float scale, int alpha, int style, int maxWidth) {
        drawWrappedTextImpl(textures, font, x, y, text, scale, 255, 255, 255, alpha, style, maxWidth);
    }

    /**
     * Vertical span of a part array: the lowest top offset up to the furthest bottom. Scale
     * markers and size percents are applied, and orientations 4 to 7 use the part width as their
     * height. A 456/789 marker substitutes its own height. E.g. tops 0 and 10 with heights 20 and
     * 30 give 40.
     */
    public int getGlyphSpanHeight(short[][] glyphs) {
        if (glyphs == null || glyphs.length == 0) {
            return 0;
        }
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        float zoom = 1.0f;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i][0] < 0) {
                if (glyphs[i][0] == -88 && glyphs[i][1] == 88 && glyphs[i][2] == 88) {
                    zoom = glyphs[i][3] / 100.0f;
                }
            } else {
                int next = i + 1;
                boolean swap = next < glyphs.length && glyphs[next][0] == -123 && glyphs[next][1] == 456 && glyphs[next][2] == 789;
                if (glyphs[i][7] < minY) {
                    minY = glyphs[i][7];
                }
                int rotation = glyphs[i][5] / 8 == 0 ? 100 : glyphs[i][5] / 8;
                int edge = glyphs[i][5] % 8;
                if (edge != 0 && edge != 1 && edge != 2 && edge != 3) {
                    // Parts that do not extend the current bottom are skipped.
                    if (!(glyphs[i][7] + glyphs[i][3] * zoom * rotation / 100.0f > maxY)) {
                        continue;
                    }
                    maxY = (int) (glyphs[i][7] + glyphs[i][3] * zoom * rotation / 100.0f);
                } else {
                    int extent = glyphs[i][4];
                    if (!(glyphs[i][7] + extent * zoom * rotation / 100.0f > maxY)) {
                        continue;
                    }
                    if (swap) {
                        extent = glyphs[next][4];
                    }
                    maxY = (int) (glyphs[i][7] + extent * zoom * rotation / 100.0f);
                }
            }
        }
        return maxY - minY;
    }

    public int drawNumber(app.asset.Canvas2[] textures, ViewState font, int value, int x, int y, int style) {
        return drawNumberWithOptions(textures, font, value, x, y, style, false, 0, 255, 255, 255, 255, 100);
    }

    /**
     * Horizontal span of a part array, measured the same way. A tiled part counts as (count + 2)
     * thirds of its width, matching renderGlyphs; e.g. width 30 with count 3 gives 50.
     */
    public int getGlyphSpanWidth(short[][] glyphs) {
        if (glyphs == null || glyphs.length == 0) {
            return 0;
        }
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        float zoom = 1.0f;
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i][0] < 0) {
                if (glyphs[i][0] == -88 && glyphs[i][1] == 88 && glyphs[i][2] == 88) {
                    zoom = glyphs[i][3] / 100.0f;
                }
            } else {
                int next = i + 1;
                boolean vertical = next < glyphs.length && glyphs[next][0] == -123 && glyphs[next][1] == 333 && glyphs[next][2] == 888;
                boolean swap = next < glyphs.length && glyphs[next][0] == -123 && glyphs[next][1] == 456 && glyphs[next][2] == 789;
                if (glyphs[i][6] < minX) {
                    minX = glyphs[i][6];
                }
                int rotation = glyphs[i][5] / 8 == 0 ? 100 : glyphs[i][5] / 8;
                int edge = glyphs[i][5] % 8;
                int extent;
                if (edge != 0 && edge != 1 && edge != 2 && edge != 3) {
                    extent = glyphs[i][4];
                    if (!(glyphs[i][6] + extent * zoom * rotation / 100.0f > maxX)) {
                        continue;
                    }
                } else {
                    extent = glyphs[i][3];
                    if (!(glyphs[i][6] + extent * zoom * rotation / 100.0f > maxX)) {
                        continue;
                    }
                    if (swap) {
                        extent = glyphs[next][3];
                    } else if (vertical) {
                        extent = extent * (glyphs[next][3] + 2) / 3;
                    }
                }
                maxX = (int) (glyphs[i][6] + extent * zoom * rotation / 100.0f);
            }
        }
        return maxX - minX;
    }

    /**
     * Draws value digit by digit from layer (digit % 10), right to left, and returns the left edge
     * of the drawn number. Style 1 centres on x, 16 starts the number at x, and 32 ends it at x.
     * It always opens and closes its own batch, so batching is off afterwards even when a batch
     * was open before. A null font gives -1.
     */
    public int drawNumberWithOptions(app.asset.Canvas2[] textures, ViewState font, int value, int x, int y, int style, boolean paddedMode, int paddingChars, int r, int g, int b, int a, int scaleBase) {
        int horizontalPaddingChars;
        int firstOffset;
        if (font == null) {
            return -1;
        }
        // charWidth includes the extra padding and scales in percent, e.g. span 18, padding 2 and
        // scaleBase 100 give 20.
        int charWidth = ((getGlyphSpanWidth(font.layers[0]) + paddingChars) * scaleBase) / 100;
        int charHeight = (getGlyphSpanHeight(font.layers[0]) * scaleBase) / 100;
        if (paddedMode) {
            horizontalPaddingChars = charWidth / 3;
        } else {
            horizontalPaddingChars = 0;
        }
        int digits = 0;
        int groups = 0;
        int temp = value;
        while (temp != 0) {
            int digitIndex = digits + 1;
            if ((digits % 3 == 0) && digitIndex >= 4) {
                groups++;
            }
            temp /= 10;
            digits = digitIndex;
        }
        if (value == 0) {
            digits = 1;
        }
        if ((style & 1) != 0) {
            int cursor = (digits * charWidth) + (groups * horizontalPaddingChars);
            // E.g. 1234 at charWidth 20 with padding 6: cursor 86, firstOffset 33. Digits land at
            // x + 33, x + 13 and x - 7, then x - 33 after the group shift, spanning x - 43 to x +
            // 43.
            firstOffset = (cursor / 2) - (charWidth / 2);
        } else if ((style & 16) != 0) {
            firstOffset = (digits * charWidth) + (groups * horizontalPaddingChars) - (charWidth / 2);
        } else {
            firstOffset = (style & 32) != 0 ? -(charWidth / 2) : 0;
        }
        int offsetY = 0;
        if ((style & 2) != 0) {
            offsetY = 0;
        } else if ((style & 4) != 0) {
            offsetY = charHeight / 2;
        } else if ((style & 8) != 0) {
            offsetY = -(charHeight / 2);
        }
        int currentWidthPosition = 0;
        int i = charWidth / 2;
        int j = RandomSource.abs(value);
        beginBatch();
        int index = 0;
        // Digits are drawn right to left, shifting by the group padding every three digits
        do {
            renderGlyphs(textures, font.layers[RandomSource.abs(j) % 10], (x - (index * charWidth)) + firstOffset, y + offsetY, r, g, b, a, 770, 771, 0, scaleBase, scaleBase, false);
            currentWidthPosition = (x + firstOffset) - (index * charWidth);
            index++;
            // After every third digit the next digits move left by the group padding.
            if (index % 3 == 0) {
                firstOffset -= horizontalPaddingChars;
            }
            j /= 10;
        } while (j != 0);
        endBatch();
        // Subtracting half a digit width turns the last digit's centre into its left edge, e.g. x
        // - 33 - 10 = x - 43.
        return currentWidthPosition - i;
    }

    public int getOffsetXForCenter(int x) {
        // Layout points right of the 160 centre get offsetX / zoom, others its negation.
        return (int) (x > 160 ? this.offsetX / this.zoom : (-this.offsetX) / this.zoom);
    }
}
