package com.uwan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.ads.Ads;
import app.billing.PlayGamesManager;
import app.game.Shop;
import app.render.BitmapFontRenderer;
import app.server.GameServerStub;

import game.EffectManager;
import game.GameConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in, Play Games, purchases, ads and platform jobs through the Activity, as this host allows them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFlowTest {
    @After
    public void stopServer() throws Exception {
        GameServerStub.stop();
        statics("app.game.MessageState", "showing").set(null, false); // statics outlive a test in this JVM
    }

    /** A new player at the new-login screen (64), or a returning one at the main menu (4). */
    private static GameHarness start(boolean returning) throws Exception {
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        if (returning) {
            assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=serv1&pwd=secret"));
            assertTrue(GameHarness.request(104, 2, "action", "coins=250").startsWith("ACTION_OK")); // not a new player
            RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).edit()
                    .putInt("Data", 77).putString("JSESSIONID", Ads.rewardedAd).commit();
        }
        GameHarness game = new GameHarness();
        assertTrue(game.boot().until(3, 400));
        game.frames(30).tap(160, 240);
        assertTrue(returning ? game.mainMenu(300) : game.until(64, 300));
        return game.frames(4);
    }

    /** Steps frames until done holds, at most max. */
    private static boolean await(GameHarness game, BooleanSupplier done, int max) throws Exception {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            game.frames(1);
        }
        return done.getAsBoolean();
    }

    /** A static field, private ones included. */
    private static Field statics(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The game's one notice (MessageState): its text, code, and whether it is showing. */
    private static Object message(String name) {
        try {
            return statics("app.game.MessageState", name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static GameHarness tapArea(GameHarness game, int id) throws Exception {
        int[] r = ((int[][]) game.field("buttonRects"))[id];
        return game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2).frames(2);
    }

    private static GameHarness tapGlyph(GameHarness game, int state, int id) throws Exception {
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        short[] glyph = renderer.findGlyph(((short[][][]) game.field("bodyFrames"))[state], -id);
        assertNotNull("element -" + id, glyph);
        return game.tap(renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph)).frames(2);
    }

    /** Google sign-in from the new-login screen, and the Settings bind: no credential service here → the sign-in-failed notice. */
    @Test
    public void googleSignInFailsWithTheGamesNotice() throws Exception {
        GameHarness game = start(false);
        tapGlyph(game, 64, 2);
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 60));
        assertEquals("Google Sign In failed!", message("text"));
        assertEquals(true, game.field("isPurchaseBlocked"));
        game.tap(160, 268).frames(2);
        assertEquals(false, game.field("isPurchaseBlocked"));
        assertEquals(64, game.state());

        game = start(true);
        tapArea(game, 21);
        assertTrue(game.until(25, 30));
        tapGlyph(game.frames(4), 25, 8);
        assertTrue(game.until(8, 5));
        tapGlyph(game.frames(4), 8, 14);
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 60));
        assertEquals("Google Sign In failed!", message("text"));
        assertEquals(8, message("code"));
        assertEquals(true, game.field("isPurchaseBlocked"));
    }

    /** Play Games: the silent check at start finds nobody signed in, so achievements are not synced. */
    @Test
    public void playGamesIsNotSignedInAndSyncsNothing() throws Exception {
        start(true);
        PlayGamesManager games = PlayGamesManager.getInstance();
        assertFalse(games.isSignedIn());
        assertEquals(true, GameHarness.get(games, "autoSignIn")); // sync asked for at start ...
        assertEquals("", games.getPlayerId()); // ... and skipped: nobody is signed in
    }

    /** A gem pack from the store (31): billing is unavailable here → purchase-failed dialog, nothing granted. */
    @Test
    public void aPurchaseFailsAndGrantsNothing() throws Exception {
        GameHarness game = start(true);
        tapArea(game, 21);
        assertTrue(game.until(25, 30));
        tapArea(game.frames(4), 51); // the gem button opens the store
        assertTrue(game.until(31, 30));
        Shop shop = Shop.getInstance();
        int slot = 0;
        while (shop.tierAt(slot) != 2 || shop.idAt(slot) == 3001) {
            slot++;
        }
        int gems = shop.getGems(), gold = shop.goldBalance();
        // the list scrolled so that the pack's row is mid-screen
        int[] r = ((int[][]) game.frames(4).field("buttonRects"))[slot + 60];
        Object list = game.field("playerPos");
        GameHarness.set(list, "offset", 240 - r[1] - r[3] / 2);
        GameHarness.set(list, "baseOffset", 240 - r[1] - r[3] / 2);
        game.tap(r[0] + r[2] / 2, 240);
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 300));
        assertTrue(((String) message("text")).startsWith("Google Play purchase is temporarily unavailable"));
        assertEquals(true, game.field("isPurchaseBlocked"));
        assertEquals(gems, shop.getGems());
        assertEquals(gold, shop.goldBalance());
    }

    /** Back at the main menu: with ads on, the interstitial has no fill and nothing opens; with ads blocked, the exit dialog, which "no" dismisses. */
    @Test
    public void backAtTheMainMenuAsksBeforeExiting() throws Exception {
        GameHarness game = start(true);
        GameHarness.set(game.activity.game, "isIapUser", false);
        GameHarness.set(game.activity.game, "verifiedUser", false);
        statics("app.game.ItemMenuScreen", "purchased").set(null, false); // a static another test may have set
        game.key(KeyEvent.KEYCODE_BACK).frames(2);
        assertEquals(true, game.field("exitPending"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, game.state());

        GameHarness.set(game.activity.game, "isIapUser", true);
        game.key(KeyEvent.KEYCODE_BACK).frames(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Really Exit?", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        game.frames(2);
        assertFalse(dialog.isShowing());
        assertFalse(game.activity.isFinishing());
    }

    /** Equip's rewarded video (more gold in the battle): with no fill the offer is not shown and the button goes on to the battle. */
    @Test
    public void aRewardedVideoWithNoFillIsNotOffered() throws Exception {
        GameHarness game = start(true);
        tapArea(game, 21);
        assertTrue(game.until(25, 30));
        tapGlyph(game.frames(4), 25, 4);
        assertTrue(game.until(15, 30));
        tapGlyph(game.frames(4), 15, 35);
        assertTrue(game.until(12, 30));
        // The consent update has answered (the stand-in finds none is required): ads may be shown; none fills.
        EffectManager.getInstance().state.consent.refresh();
        statics("game.GameConfig", "lastConsentCheck").set(null, 0L); // asked now, not 30 s after the last check
        assertTrue(GameConfig.isRewardedEquipEnabled());
        tapGlyph(game.frames(4), 12, 10);
        assertEquals(0, GameHarness.get(game.field("animation"), "popupState"));
        assertTrue(game.until(6, 30)); // through 5, the battle
    }

    /** About's Twitter link fires its web intent; the main menu's mail button opens the feedback mail chooser. */
    @Test
    public void linksAndTheFeedbackMailFireTheirIntents() throws Exception {
        GameHarness game = start(true);
        tapArea(game, 26);
        Intent chooser = Shadows.shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Player ID"));

        tapArea(game, 71);
        assertTrue(game.until(11, 5));
        tapGlyph(game.frames(4), 11, 41);
        Intent link = Shadows.shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().contains("twitter.com"));
    }
}
