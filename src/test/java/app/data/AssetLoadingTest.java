/*
 * Covers loading and reading assets. ResourceLoader makes two passes with the same calls: the
 * first records the paths and leaves null, and the second, after pumping, hands back a texture, a
 * table and a sprite, with null for a missing file. Saved preferences survive a new initialize.
 * The text parsers read good input, and a bad token makes the whole parse return null. The string
 * table loader handles CRLF line ends and blank rows.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.gl.RecordingGL10;
import app.util.RandomSource;

import game.StringTable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetLoadingTest {

    /**
     * Records the GL calls so the test can count how many textures were created.
     */
    private final RecordingGL10 gl = new RecordingGL10();
    private Activity activity;

    @Before
    public void openPlatform() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformUtility.getInstance().initialize(activity, 800, 480);
        PlatformUtility.getInstance().setGl(gl.gl);
    }

    @Test
    public void twoPassLoadDeliversTextureTableAndSpriteAndANullSlotForAMissingFile() {
        ResourceLoader loader = ResourceLoader.getInstance();
        // Loads are grouped under tag 7, and isLoadingFor checks the same tag on both passes.
        loader.start(7);
        Canvas2[] texture = new Canvas2[1];
        short[][][] table = new short[1][][];
        ViewState[] sprite = new ViewState[2];
        // the request pass records the paths; the delivery pass makes the same calls in the same order
        for (int pass = 0; pass < 2; pass++) {
            assertTrue(loader.isLoadingFor(7));
            texture[0] = loader.loadFont("menu/3.png");
            table[0] = loader.loadShortArrays("menu/scene_main_menu.ung");
            sprite[0] = loader.loadModel("menu/volume_button.uif");
            sprite[1] = loader.loadModel("menu/no_such_sprite.uif");
            // State 1 means the first pass has queued requests. The test then switches to command
            // mode and pumps for at most 20 frames until state 4, when everything is loaded. On
            // the second pass the state is no longer 1, so the same calls return the loaded
            // results.
            if (loader.getState() == 1) {
                loader.toCommand();
                for (int frame = 0; frame < 20 && loader.getState() != 4; frame++) {
                    loader.pumpLoads();
                }
                assertEquals(4, loader.getState());
            }
        }
        loader.reset();

        assertNotNull(texture[0]);
        assertNotEquals(0, texture[0].getHandle());
        // Only one texture is created: the png is uploaded once even though both passes asked for
        // it.
        assertEquals(1, gl.texturesCreated);
        assertTrue(table[0].length > 0);
        assertTrue(sprite[0].layers.length > 0);
        // A missing file yields a null slot and does not stop the other loads.
        assertNull(sprite[1]);
    }

    @Test
    public void preferencesSavedAndReadBack() {
        PlatformUtility platform = PlatformUtility.getInstance();
        platform.saveInt("MusicVolume", 7);
        platform.saveBoolean("isGPGSConnected", true);
        platform.saveString("Nickname", "Ace");
        platform.commitPrefs();

        // a new start opens the "lfs" preferences again
        platform.initialize(Robolectric.buildActivity(Activity.class).setup().get(), 800, 480);
        assertEquals(7, platform.getSavedInt("MusicVolume"));
        assertTrue(platform.getSavedBoolean("isGPGSConnected", false));
        assertEquals("Ace", platform.getSavedString("Nickname"));
        // A key that was never saved reads back as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, platform.getSavedInt("NeverSaved"));
    }

    @Test
    public void parsersReadAGoodFileAndRefuseAMalformedOne() {
        RandomSource source = RandomSource.getInstance();
        // A comment line and a blank line are skipped, and values may be separated by spaces or
        // commas, so two rows of eight values remain.
        short[][] rows = source.parseShortArrays(bytes("# a layout\n3 0 0 32 16 0 -16 -8\n\n-5, 0, 0, 100, 40, 0, -50, -20\n"));
        assertEquals(2, rows.length);
        assertEquals(-5, rows[1][0]);
        assertEquals(-20, rows[1][7]);

        ViewState sprite = source.parseViewState("/x.uif",
                bytes("frame\n0 0 0 16 16 0 -8 -8\nframe\n0 16 0 16 16 0 -8 -8\n1 0 0 4 4 0 0 0\ntiles\n5 6 0 900\nflags 1 0 1\n"));
        assertEquals(2, sprite.layers.length);
        assertEquals(2, sprite.layers[1].length);
        assertEquals(900, sprite.tiles[0][3]);
        // The two frame blocks make getOriginX() return 2.
        assertEquals(2, sprite.getOriginX());
        assertTrue(sprite.dirty && !sprite.ready && sprite.enabled);

        // One non-numeric token makes the whole parse return null.
        assertNull(source.parseShortArrays(bytes("3 0 0 thirty-two 16 0 0 0\n")));
        assertNull(source.parseViewState("/bad.uif", bytes("frame\n0 0 zero\n")));
        assertNull(source.parseShortArrays(null));

        // a string table saved with CRLF line ends, with a blank line between its rows
        int language = source.getLanguageIndex();
        // The language index and current strings are saved so the finally block can restore them
        // for other tests.
        ArrayList<?> strings = new ArrayList<Object>(StringTable.strings);
        try {
            source.setLanguage(0);
            // With language 0 the "en" column is read. The header and the blank row are not
            // counted, and a "$" in a cell becomes a comma, so row 1 reads "Shop, now".
            StringTable.loadStringTable(bytes("id,en,de\r\n1,Play,Spielen\r\n\r\n2,Shop$ now,Laden\r\n"));
            assertEquals(2, StringTable.strings.size());
            assertEquals("Shop, now", StringTable.getString(1));
        } finally {
            source.setLanguage(language);
            StringTable.strings.clear();
            StringTable.strings.addAll(strings);
        }
    }

    private static byte[] bytes(String text) {
        // The parsers take raw bytes, so the text is encoded as UTF-8 before it is passed in.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
