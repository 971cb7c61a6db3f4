/*
 * Drives the game under Robolectric from boot to the main menu through GameHarness, against a
 * GameServerStub that each test starts on a free port and stopStop shuts after it. The server
 * address is handed to the game with useServer before boot, because RandomSource reads it only
 * once. pastTheTitle boots to state 3 and taps the screen centre, and each test then waits for the
 * states the login flow passes through. Results are checked through the Shop singleton and through
 * the "lfs" preferences, which tests read only after pausing the activity controller.
 */
package com.uwan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.Ads;
import app.audio.AchievementUtil;
import app.audio.SoundPlayer;
import app.game.Shop;
import app.server.GameServerStub;

import game.PlatformChecks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the start to the main menu: boot, logo, loading, title, tap, server login, game data. */
@RunWith(RobolectricTestRunner.class)
public class BootFlowTest {
    // Logical positions: Play Now (-1 of scene_new_login) and button 88, which changeState queues for dialogs.
    static final int PLAY_NOW_X = 82, PLAY_NOW_Y = 240, OK_X = 160, OK_Y = 268;

    /**
     * Runs after every test, so a server started partway through a test, as in the retry test,
     * does not carry over into the next one.
     */
    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    /**
     * The same "lfs" file the game uses, read from the Robolectric application, so the test sees
     * what the activity saved.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE);
    }

    /** Boots and taps the title once it takes taps (after ten game ticks, two frames each). */
    private static GameHarness pastTheTitle() throws Exception {
        GameHarness game = new GameHarness();
        // Up to 400 frames, about 6.7 s at 60 frames per second; the assert fails the test here
        // rather than leaving a harness stuck at an earlier state.
        assertTrue(game.boot().until(3, 400));
        // 30 frames are half a second of wall-clock pacing; tap then steps one more frame itself.
        return game.frames(30).tap(160, 240);
    }

    /** A new player signs up with Play Now; with the game data loaded, a new player goes on to the first battle. */
    @Test
    public void aNewPlayerSignsUpLoadsTheGameDataAndKeepsTheSession() throws Exception {
        // Port 0 makes start choose a free port, which it returns; the address is set before boot
        // so the booted game connects there.
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        GameHarness game = pastTheTitle();
        // 64 is the new-login screen, where a player without a saved session lands.
        assertTrue(game.until(64, 300));
        // Gems are zeroed so that the 40 checked below can only have come from the sign-up.
        Shop.getInstance().setGems(0);

        game.tap(PLAY_NOW_X, PLAY_NOW_Y);
        // The flow passes 40 on its way to 6; waiting for 40 first proves that step happened
        // instead of a jump straight to 6.
        assertTrue(game.until(40, 300));
        assertTrue(game.until(6, 300));
        assertEquals(40, Shop.getInstance().getGems());
        // The pause makes the game save; the saved JSESSIONID must equal the session the transport
        // holds in Ads.rewardedAd.
        game.controller.pause();
        assertEquals(Ads.rewardedAd, prefs().getString("JSESSIONID", ""));
    }

    /** A returning player's saved session goes from the title straight to loading and the main menu. */
    @Test
    public void aReturningPlayerReachesTheMainMenu() throws Exception {
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        // The account is made through the transport before the game boots, so the sign-up's
        // session is in Ads.rewardedAd when it is saved below.
        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=back1&pwd=secret"));
        assertTrue(GameHarness.request(104, 2, "action", "coins=250").startsWith("ACTION_OK"));
        // What the game saved when it last paused: "Data" 77 marks saved preferences.
        prefs().edit().putInt("Data", 77).putString("JSESSIONID", Ads.rewardedAd).commit();

        GameHarness game = pastTheTitle();
        // mainMenu also closes the daily reward board that a returning player meets first.
        assertTrue(game.mainMenu(300));
        // 30 more frames make sure the game stays in state 4 rather than only passing through it.
        game.frames(30);
        assertEquals(4, game.state());
        assertEquals(6250, Shop.getInstance().goldBalance()); // 250 and the daily reward board's first 1000
    }

    /** A first session's settings of 0 (music and sound off, plain rendering) are saved at the pause like any other value. */
    @Test
    public void aFirstSessionSavesSettingsOfZero() throws Exception {
        GameHarness game = new GameHarness();
        // No server is set: this test only needs the game booted far enough to save on pause.
        assertTrue(game.boot().until(3, 400));
        AchievementUtil.volume = SoundPlayer.volume = PlatformChecks.forcedMode = 0; // as the settings set them
        // The pause saves whatever the statics hold at that moment, so they must already be 0.
        game.controller.pause();
        AchievementUtil.volume = SoundPlayer.volume = 100; // statics outlive a test in this JVM
        // Restored before the asserts, so a failing assert still leaves the defaults in place for
        // later tests.
        PlatformChecks.forcedMode = 1;
        // A default of -1 tells a missing key apart from a saved 0, the value this test is about.
        assertEquals(0, prefs().getInt("MusicVolume", -1));
        assertEquals(0, prefs().getInt("SoundVolume", -1));
        assertEquals(0, prefs().getInt("highQualityRendering", -1));
    }

    /** With no server the login shows the game's "network not available" dialog; its button retries. */
    @Test
    public void withTheServerDownTheLoginOffersARetry() throws Exception {
        // Starting and at once stopping the stub gives a port that was just free and now refuses
        // connections.
        int port = GameServerStub.start(0);
        GameServerStub.stop();
        GameHarness.useServer("http://127.0.0.1:" + port + "/");
        GameHarness game = pastTheTitle();
        assertTrue(game.until(64, 300));
        game.tap(PLAY_NOW_X, PLAY_NOW_Y);
        // the refused connection comes back on the transport's own thread
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(game.field("isPurchaseBlocked")); i++) {
            // One frame at a time, up to 300 frames (5 s), since the result arrives off the frame
            // loop and each frame idles the main looper.
            game.frames(1);
        }
        // The game stays in state 39 while the dialog is up; its text is read from actionHandler's
        // response field.
        assertEquals(39, game.state());
        assertEquals(true, game.field("isPurchaseBlocked"));
        assertEquals("Network not available", GameHarness.get(game.field("actionHandler"), "response"));

        // A new server on a new port is set before the retry, so the retried request has something
        // to reach.
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        game.tap(OK_X, OK_Y);
        // The flag clears at the tap itself, before the retried login reaches 40.
        assertEquals(false, game.field("isPurchaseBlocked"));
        assertTrue(game.until(40, 300));
    }
}
