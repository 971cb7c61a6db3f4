/*
 * Drives BitmapFontRenderer against a GL10 that records its calls, on a platform opened over a
 * Robolectric activity. The setup points PlatformUtility and the shared BatchRenderer at the same
 * recording GL and resets the cache and render state, because both are singletons that keep their
 * state from test to test. One test draws a glyph layout and checks the quads and textures that
 * reach GL, and what happens when a batch changes texture. The other builds a two-letter font from
 * text and compares where wrapped, unwrapped and shrunk lines end.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.asset.BatchRenderer;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.data.BitmapFont;
import app.data.PointList;
import app.gl.RecordingGL10;
import app.util.RandomSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private final RecordingGL10 gl = new RecordingGL10();
    private final BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
    private PlatformUtility platform;

    @Before
    public void openSurface() {
        platform = PlatformUtility.getInstance();
        // The platform has to be initialized before textures can be loaded or asset bytes read in
        // the tests.
        platform.initialize(Robolectric.buildActivity(Activity.class).setup().get(), 800, 480);
        platform.setGl(gl.gl);
        BatchRenderer.getInstance().setGl(gl.gl);
        // The batcher is a singleton, so its cache is reset here to keep a previous test's
        // textures out of the recorded binds.
        BatchRenderer.getInstance().resetCache();
        BatchRenderer.getInstance().setViewSize(480, 800);
        renderer.setViewport(320, 480, 480, 800, 1.5f, 0, 40, 1);
        renderer.resetRenderState();
        renderer.setScale(1f);
    }

    @Test
    public void aLayoutReachesTheSurfaceAsQuadsOfItsTexture() {
        Canvas2 texture = platform.loadImageFromBytes("/menu/3.png", platform.readAssetBytes("menu/3.png"), false);
        // Each row is {id, x, y, width, height, ?, offsetX, offsetY}, as the battle tests read it:
        // rows 0 and 2 are drawn, and the row with id -5 is skipped, so only two quads are
        // expected.
        short[][] layout = {
                {0, 0, 0, 32, 32, 0, -16, -16},
                {-5, 0, 0, 100, 40, 0, -50, -20}, // an anchor: looked up, not drawn
                {0, 32, 0, 16, 16, 0, 20, 20}};
        gl.endFrame();

        renderer.drawGlyphsDefault(new Canvas2[]{texture}, layout, 160, 240);
        // Quads are batched, so they only reach the recorded GL once the batch is flushed.
        BatchRenderer.getInstance().flushBatch();

        assertEquals(2, gl.quads);
        assertTrue(gl.texturesBound.contains(texture.getHandle()));
        // findGlyph returns the whole row with the given id, so index 3 gives the anchor's width
        // of 100.
        short[] anchor = renderer.findGlyph(layout, -5);
        assertEquals(100, anchor[3]);

        // in one batch, a ribbon on one texture and then a part on another: the part gets its own
        Canvas2 second = platform.loadImageFromBytes("/menu/3.png", platform.readAssetBytes("menu/3.png"), false);
        PointList ribbon = new PointList();
        ribbon.resize(3);
        ribbon.points = new int[][]{{100, 100}, {120, 140}, {140, 180}};
        gl.endFrame();
        renderer.beginBatch();
        // The ribbon has three points on the first texture; the part drawn next uses a different
        // texture in the same open batch, and the assertion only requires that its texture is
        // bound before endBatch returns.
        renderer.drawTransformedQuads(new Canvas2[]{texture}, layout, 6, ribbon, new PointList(), 770, 771);
        renderer.drawGlyphsDefault(new Canvas2[]{second}, new short[][]{layout[0]}, 160, 240);
        renderer.endBatch();
        assertTrue(gl.texturesBound.contains(second.getHandle()));
    }

    @Test
    public void textTooWideForItsBoxWrapsOrShrinks() {
        // a two-letter bitmap font ("a", space, "b"), each glyph 10 units wide
        BitmapFont font = RandomSource.getInstance().createFont(("frame\n0 0 0 8 8 0 0 0\nframe\n0 8 0 1 8 0 0 0\n"
                + "frame\n0 16 0 8 8 0 0 0\nfont\nchars a b\nglyph 0 10 0\nglyph 0 10 0\nglyph 0 10 0\n"
                + "lineHeight 20\nbaseline 16\n").getBytes(), true);
        Canvas2[] pages = {platform.loadImageFromBytes("/menu/3.png", platform.readAssetBytes("menu/3.png"), false)};
        String text = "ab ab ab ab ab";

        // drawn left-aligned from x = 0, each call returns where its last line ends
        int oneLine = renderer.drawWrappedTextLimited(pages, font, 0, 240, text, 20f, 16, 4000);
        int wrapped = renderer.drawWrappedTextLimited(pages, font, 0, 240, text, 20f, 16, 8);
        // Same text and box of 8 as the call above, with four 255 arguments added, but this call
        // is expected to scale the text down to fit the box instead of breaking it into lines.
        int fitted = renderer.drawWrappedTextImpl(pages, font, 0, 240, text, 20f, 255, 255, 255, 255, 16, 8);
        assertTrue("one line ends past the box: " + oneLine, oneLine > 8);
        // wrapped into a box 8 wide, the last line is one "ab" long
        assertTrue("wrapped: " + wrapped, wrapped < oneLine / 3);
        // shrunk to fit, the single line ends inside the box
        assertTrue("fitted: " + fitted, fitted <= 8);
    }
}
