/*
 * Drives the sign-in, Play Games, purchase, ad and link flows through the real Activity in
 * Robolectric against GameServerStub. Assertions read the game's state numbers, private fields
 * read by reflection, and the static MessageState notice. Every test begins with start(), which
 * boots the stub server and the harness. For a returning player it first signs up, gives coins on
 * the server and stores the session in preferences. Tap points come either from buttonRects
 * rectangles or from layout elements in bodyFrames, located through BitmapFontRenderer. stopServer
 * runs after each test and puts back the statics the tests change.
 */
package com.uwan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ads.Ads;
import app.analytics.Analytics;
import app.billing.PlayGamesManager;
import app.game.DebugScreen;
import app.game.GameScreen;
import app.game.Shop;
import app.render.BitmapFontRenderer;
import app.server.GameServerStub;

import game.EffectManager;
import game.GameConfig;
import game.GameData;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;

/** Sign-in, Play Games, purchases, ads and platform jobs through the Activity, as this host allows them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFlowTest {
    /**
     * After each test the stub server is stopped and the flipped statics are put back, so the next
     * test starts with no notice showing, tester mode off and no pending consent reset.
     */
    @After
    public void stopServer() throws Exception {
        GameServerStub.stop();
        statics("app.game.MessageState", "showing").set(null, false); // statics outlive a test in this JVM
        Analytics.isTester = false;
        DebugScreen.consentReset = false;
    }

    /** A new player at the new-login screen (64), or a returning one at the main menu (4). */
    private static GameHarness start(boolean returning) throws Exception {
        // Port 0 lets the stub pick a free port; the harness is pointed at it before boot, so
        // every request made while booting reaches this stub.
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        if (returning) {
            // For a returning player the account is made on the server first; the coins added next
            // make the server treat it as an existing player.
            assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=serv1&pwd=secret"));
            assertTrue(GameHarness.request(104, 2, "action", "coins=250").startsWith("ACTION_OK")); // not a new player
            // The stored "Data" value and the session the signup left in Ads.rewardedAd give the
            // boot a saved login, so it goes to the main menu instead of the new-login screen.
            RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).edit()
                    .putInt("Data", 77).putString("JSESSIONID", Ads.rewardedAd).commit();
        }
        GameHarness game = new GameHarness();
        // Boot must reach state 3 within 400 frames; the tap at the centre of the 320-wide screen
        // then moves past it.
        assertTrue(game.boot().until(3, 400));
        game.frames(30).tap(160, 240);
        assertTrue(returning ? game.mainMenu(300) : game.until(64, 300));
        // Four settle frames so the screen's layout is in place before the caller taps.
        return game.frames(4);
    }

    /** Steps frames until done holds, at most max. */
    private static boolean await(GameHarness game, BooleanSupplier done, int max) throws Exception {
        // The condition is checked before each frame, so one that already holds costs no frames;
        // the final check reports whether it held within max frames.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            game.frames(1);
        }
        return done.getAsBoolean();
    }

    /** A static field, private ones included. */
    private static Field statics(String type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The game's one notice (MessageState): its text, code, and whether it is showing. */
    private static Object message(String name) {
        try {
            // Reflection failures become AssertionError so this can be called from BooleanSupplier
            // lambdas, which cannot throw checked exceptions.
            return statics("app.game.MessageState", name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the centre of buttonRects[id], read as x, y, width, height: a rect {100, 200, 80, 40}
     * is tapped at (140, 220), then two frames let the game react.
     */
    private static GameHarness tapArea(GameHarness game, int id) throws Exception {
        int[] r = ((int[][]) game.field("buttonRects"))[id];
        return game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2).frames(2);
    }

    /** From the main menu through the fighter selection (25) to the stage selection (15). */
    private static GameHarness stageSelection(GameHarness game) throws Exception {
        assertTrue(game.fighterSelection());
        // Element -4 of fighter selection's layout leads to stage selection.
        tapGlyph(game.frames(4), 25, 4);
        assertTrue(game.until(15, 30));
        return game;
    }

    private static GameHarness tapGlyph(GameHarness game, int state, int id) throws Exception {
        // bodyFrames holds one layout per game state, indexed by the state number.
        return tapGlyph(game, ((short[][][]) game.field("bodyFrames"))[state], id);
    }

    private static GameHarness tapGlyph(GameHarness game, short[][] layout, int id) throws Exception {
        int[] point = point(layout, id);
        return game.tap(point[0], point[1]).frames(2);
    }

    /** Where element -id of a layout lies on the logical 320x480 screen. */
    private static int[] point(short[][] layout, int id) {
        // The tap lands on the glyph's right and bottom edge as the renderer reports them; a
        // missing element fails the test and names its id.
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        short[] glyph = renderer.findGlyph(layout, -id);
        assertNotNull("element -" + id, glyph);
        return new int[] {renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph)};
    }

    /** From the main menu through fighter selection (25) to Settings (8). */
    private static GameHarness settings(GameHarness game) throws Exception {
        assertTrue(game.fighterSelection());
        // Element -8 of fighter selection's layout opens Settings.
        tapGlyph(game.frames(4), 25, 8);
        assertTrue(game.until(8, 5));
        return game.frames(4);
    }

    /** The web page the game opened last. */
    private static void assertLink(GameHarness game, String page) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in order.
        Intent link = Shadows.shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().contains(page));
    }

    /** Google sign-in from the new-login screen, and the Settings bind: no credential service here → the sign-in-failed notice. */
    @Test
    public void googleSignInFailsWithTheGamesNotice() throws Exception {
        GameHarness game = start(false);
        tapGlyph(game, 64, 2);
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 60));
        assertEquals("Google Sign In failed!", message("text"));
        // While the notice shows, isPurchaseBlocked is true; tapping (160, 268) dismisses it,
        // clears the block and leaves the player on the new-login screen.
        assertEquals(true, game.field("isPurchaseBlocked"));
        game.tap(160, 268).frames(2);
        assertEquals(false, game.field("isPurchaseBlocked"));
        assertEquals(64, game.state());

        // The same failure for a returning player, started from Settings' account tile -14; the
        // notice then carries code 8, the Settings state the bind began in.
        game = start(true);
        tapGlyph(settings(game), 8, 14);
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
        assertTrue(game.fighterSelection());
        tapArea(game.frames(4), 51); // the gem button opens the store
        assertTrue(game.until(31, 30));
        Shop shop = Shop.getInstance();
        // Walks the shop slots to the first of tier 2 whose id is not 3001; such a slot must exist
        // or the loop runs past the shop's slots.
        int slot = 0;
        while (shop.tierAt(slot) != 2 || shop.idAt(slot) == 3001) {
            slot++;
        }
        // Both balances are read before the tap so the failed purchase can be shown to leave them
        // unchanged.
        int gems = shop.getGems(), gold = shop.goldBalance();
        // the list scrolled so that the pack's row is mid-screen
        int[] r = ((int[][]) game.frames(4).field("buttonRects"))[slot + 60];
        Object list = game.field("playerPos");
        // Scrolling by 240 - top - height/2 moves the row's centre to y 240, the middle of the
        // 480-high logical screen: a row at top 400 and 60 high centres at 430 and gets offset
        // -190. Both offsets get the same value so the tap at 240 lands on the row.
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
        // With isIapUser and verifiedUser false and no ItemMenuScreen purchase, ads count as on,
        // so back goes to the interstitial path: exitPending is set, no dialog appears and the
        // state stays 4.
        GameHarness.set(game.activity.game, "isIapUser", false);
        GameHarness.set(game.activity.game, "verifiedUser", false);
        statics("app.game.ItemMenuScreen", "purchased").set(null, false); // a static another test may have set
        game.key(KeyEvent.KEYCODE_BACK).frames(2);
        assertEquals(true, game.field("exitPending"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, game.state());

        // Setting isIapUser alone is enough for the second back to show the exit dialog.
        GameHarness.set(game.activity.game, "isIapUser", true);
        game.key(KeyEvent.KEYCODE_BACK).frames(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Really Exit?", Shadows.shadowOf(dialog).getTitle().toString());
        // The negative button answers "no"; two frames later the dialog is closed and the activity
        // is not finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        game.frames(2);
        assertFalse(dialog.isShowing());
        assertFalse(game.activity.isFinishing());
    }

    /** Equip's rewarded video (more gold in the battle): with no fill the offer is not shown and the button goes on to the battle. */
    @Test
    public void aRewardedVideoWithNoFillIsNotOffered() throws Exception {
        GameHarness game = stageSelection(start(true));
        // Element -35 of stage selection leads to Equip, state 12.
        tapGlyph(game.frames(4), 15, 35);
        assertTrue(game.until(12, 30));
        // The consent update has answered (the stand-in finds none is required): ads may be shown; none fills.
        EffectManager.getInstance().state.consent.refresh();
        statics("game.GameConfig", "lastConsentCheck").set(null, 0L); // asked now, not 30 s after the last check
        assertTrue(GameConfig.isRewardedEquipEnabled());
        // With the rewarded equip enabled but no fill, tapping -10 leaves popupState at 0, so no
        // offer opens.
        tapGlyph(game.frames(4), 12, 10);
        assertEquals(0, GameHarness.get(game.field("animation"), "popupState"));
        assertTrue(game.until(6, 30)); // through 5, the battle
    }

    /** About's Twitter and Facebook links and Settings' terms and privacy links fire their web intents; the main menu's mail button opens the feedback mail chooser. */
    @Test
    public void linksAndTheFeedbackMailFireTheirIntents() throws Exception {
        GameHarness game = start(true);
        // Area 26 on the main menu is the mail button; its chooser wraps an ACTION_SEND whose text
        // carries the player id line.
        tapArea(game, 26);
        Intent chooser = Shadows.shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Player ID"));

        // Area 71 opens About (11); -41 and -40 are its Twitter and Facebook tiles, and -9 goes
        // back to the main menu.
        tapArea(game, 71);
        assertTrue(game.until(11, 5));
        tapGlyph(game.frames(4), 11, 41);
        assertLink(game, "twitter.com");
        tapGlyph(game, 11, 40); // a short press: the page, not tester mode
        assertLink(game, "facebook.com");
        tapGlyph(game, 11, 9);
        assertTrue(game.until(4, 5));
        // Settings' areas 56 and 57 are the terms and privacy links.
        tapArea(settings(game.frames(4)), 56);
        assertLink(game, "terms_of_service");
        tapArea(game, 57);
        assertLink(game, "privacy_policy");
    }

    /** Settings' account tile for a player without Google: the credential is cleared and asked for again; the account chosen is bound to the player's data, and switching to one that other data holds gets the game's conflict notice. */
    @Test
    public void settingsBindsOrSwitchesTheGoogleAccount() throws Exception {
        GameHarness game = start(true);
        // The session is saved before the second signup replaces it, and restored afterwards. The
        // game then keeps acting for serv1, while serv2 holds the token-t binding.
        String session = Ads.rewardedAd;
        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=serv2&pwd=secret"));
        assertTrue(GameHarness.request(110, 2, "bind_account", "identityVersion=2&idToken=token-t").startsWith("GOOGLE_PLUS_BIND_TWO"));
        Ads.rewardedAd = session; // the game's own session again
        settings(game);
        // With the credential service available, the account tile waits for the picker instead of
        // failing at once; the test calls onSignedIn itself in the picker's place.
        ShadowServiceManager.setServiceAvailability("credential", true); // the account picker waits for the player
        tapGlyph(game, 8, 14);
        assertEquals(true, game.field("musicOn"));
        game.activity.game.onSignedIn("token-s"); // the test plays the account picker
        // The bind passes through state 49 and returns to Settings, after which plusBindToken
        // holds serv1, the player's own name.
        assertTrue(game.until(49, 5));
        assertTrue(game.until(8, 300));
        assertEquals("serv1", game.field("plusBindToken"));

        // A second bind with token-t, already held by serv2's data, ends in the conflict notice
        // instead of a switch.
        tapGlyph(game.frames(4), 8, 14);
        game.activity.game.onSignedIn("token-t");
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 300));
        assertEquals("This Google account is already linked to different game data.", message("text"));
        assertEquals(8, message("code"));
    }

    /** The server's replies to a Google token handed to the sign-in callback: bound by an older client → legacy recovery asks for authorization (unavailable here → the game's notice); known → that account's data; none → sign-up with the server's ticket. A Google player's account tile in Settings opens About, and back returns to Settings. */
    @Test
    public void googleIdentityRepliesTakeTheGamesBranches() throws Exception {
        GameHarness game = start(false);
        GameScreen screen = game.activity.game;
        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=old1&pwd=secret"));
        // A bind without identityVersion is the older client's form. Signing in with that token
        // sends the game to legacy recovery, which can't get authorization here, so the notice
        // shows with code 64 and a recovery attempt id is kept.
        assertTrue(GameHarness.request(110, 2, "bind_account", "idToken=token-b").startsWith("GOOGLE_PLUS_BIND_TWO")); // an older client's bind
        screen.onSignedIn("token-b");
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 300));
        assertEquals("Google account recovery is temporarily unavailable.", message("text"));
        assertEquals(64, message("code"));
        assertFalse(((String) game.field("legacyRecoveryAttemptId")).isEmpty());
        game.tap(160, 268).frames(2);

        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=serv1&pwd=secret"));
        // A version-2 binding on an account with coins is a known account: signing in with token-a
        // loads it and lands on the main menu with bindEmail set.
        assertTrue(GameHarness.request(110, 2, "bind_account", "identityVersion=2&idToken=token-a").startsWith("GOOGLE_PLUS_BIND_TWO"));
        assertTrue(GameHarness.request(104, 2, "action", "coins=250").startsWith("ACTION_OK"));
        screen.onSignedIn("token-a");
        assertTrue(game.mainMenu(300));
        assertEquals("token-a", game.field("bindEmail"));
        // For a Google player the Settings account tile -14 opens About (11) instead of binding;
        // About's -9 then returns to Settings.
        tapGlyph(settings(game), 8, 14);
        assertTrue(game.until(11, 5));
        tapGlyph(game.frames(4), 11, 9);
        assertTrue(game.until(8, 5));

        // Settings' -4 leads to fighter selection, and back from there to the main menu.
        tapGlyph(game.frames(4), 8, 4);
        assertTrue(game.until(25, 30));
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.until(4, 30));
        // After logging out, token-c has no binding on the server, so the game signs up through
        // state 40 with the server's ticket and reaches the menu with loginMethod 1.
        tapArea(game.frames(4), 69); // log out
        assertTrue(game.until(64, 5));
        screen.onSignedIn("token-c");
        assertTrue(game.until(40, 300)); // GOOGLE_IDENTITY_NO_EXISTING_ACCOUNT: sign up with the ticket
        assertTrue(game.until(4, 300));
        assertEquals(1, game.field("loginMethod"));
        assertEquals("token-c", game.field("bindEmail"));
    }

    /** The activity pack from a locked stage's popup: billing is unavailable here → purchase-failed dialog, nothing granted, the stage stays locked. */
    @Test
    public void theActivityPackFailsAndGrantsNothing() throws Exception {
        GameHarness game = stageSelection(start(true));
        // Element -37 of stage selection opens the locked stage's popup, shown by hasItem.
        tapGlyph(game.frames(4), 15, 37);
        assertEquals(true, game.field("hasItem"));
        int gems = Shop.getInstance().getGems(), unlocked = GameData.unlockedStages[0][0];
        // The popup's button is element -1 of the layout held in unlockedTiles, not of bodyFrames.
        tapGlyph(game, (short[][]) game.field("unlockedTiles"), 1);
        assertTrue(await(game, () -> Boolean.TRUE.equals(message("showing")), 300));
        assertTrue(((String) message("text")).startsWith("Google Play purchase is temporarily unavailable"));
        assertEquals(gems, Shop.getInstance().getGems());
        assertEquals(unlocked, GameData.unlockedStages[0][0]);
    }

    /** About's Facebook tile held over 5 s turns on tester mode; its digit combinations then simulate the EU and reset the consent, which the EU then requires (the consent check ends false), and turn the simulation off (the check ends true). */
    @Test
    public void aboutsTesterCombinationsSimulateTheEuAndResetConsent() throws Exception {
        GameHarness game = start(true);
        // Consent is refreshed first so the test starts with consent held.
        EffectManager.getInstance().state.consent.refresh();
        assertTrue(EffectManager.getInstance().state.consent.hasConsent());
        tapArea(game, 71);
        assertTrue(game.until(11, 5));
        int[] facebook = point(((short[][][]) game.frames(4).field("bodyFrames"))[11], 40);
        // 6 * 60 frames is six seconds at sixty frames a second, past the 5 s hold; the release
        // then opens no page, and tester mode is on.
        game.touch(MotionEvent.ACTION_DOWN, facebook[0], facebook[1]).frames(6 * 60);
        game.touch(MotionEvent.ACTION_UP, facebook[0], facebook[1]).frames(2);
        assertNull(Shadows.shadowOf(game.activity).getNextStartedActivity());
        assertTrue(Analytics.isTester);

        // Digit d is element -(30 + d); each six-digit combination is tapped in order.
        for (int digit : new int[] {8, 1, 4, 7, 2, 6}) {
            tapGlyph(game, 11, 30 + digit);
        }
        assertTrue(DebugScreen.simulateEU);
        for (int digit : new int[] {7, 3, 1, 9, 5, 4}) {
            tapGlyph(game, 11, 30 + digit);
        }
        assertFalse(EffectManager.getInstance().state.consent.hasConsent());
        assertFalse(consentCheck()); // the reset: asked again, from the EU
        assertFalse(consentCheck());
        for (int digit : new int[] {5, 9, 3, 1, 8, 2}) {
            tapGlyph(game, 11, 30 + digit);
        }
        assertFalse(DebugScreen.simulateEU);
        assertFalse(consentCheck()); // the EU's answer, asked again from elsewhere
        assertTrue(consentCheck());
    }

    /** GameConfig's consent check, asked now rather than 30 s after the last one. */
    private static boolean consentCheck() throws Exception {
        statics("game.GameConfig", "lastConsentCheck").set(null, 0L);
        return GameConfig.refreshConsent();
    }

    /** About's second tester entry: a second finger laid on its tile -22 turns tester mode on. */
    @Test
    public void aSecondFingerOnAboutsTileTurnsOnTesterMode() throws Exception {
        GameHarness game = start(true);
        tapArea(game, 71);
        assertTrue(game.until(11, 5));
        int[] tile = point(((short[][][]) game.frames(4).field("bodyFrames"))[11], 22);
        // The second pointer is laid on tile -22 at its right and bottom edge; two frames are
        // enough for tester mode to turn on.
        game.secondFinger(tile[0], tile[1]).frames(2);
        assertTrue(Analytics.isTester);
    }

    /** The consent step of account recovery (request 503498) comes back through the Activity: declined, the game shows its notice. */
    @Test
    public void aDeclinedRecoveryConsentShowsTheNotice() throws Exception {
        GameHarness game = start(false);
        // The result comes with no data intent; RESULT_CANCELED alone makes the notice show at
        // once, with no frames stepped.
        game.activity.onActivityResult(503498, Activity.RESULT_CANCELED, null);
        assertEquals(true, message("showing"));
        assertEquals("Google account recovery is temporarily unavailable.", message("text"));
    }
}
