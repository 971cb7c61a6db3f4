/*
 * Walks the menu screens reached from the main menu, checking the states they pass through and
 * what they leave in Shop, GameData, the preferences and the server's profile. Each test starts
 * from mainMenu, which creates a server account through the transport, saves its session so the
 * boot takes the returning-player path, and lands on state 4; the helpers fighterSelection,
 * wingmen and store go deeper. Taps are aimed either at the centre of a rect in buttonRects
 * (tapArea, which first asserts the area is registered in buttonLocked) or at a point taken from
 * an element of a layout the game holds (tapGlyph). Helpers step a few frames after a state change
 * before the next tap.
 */
package com.uwan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.ads.Ads;
import app.audio.SoundPlayer;
import app.data.EdgeScroller;
import app.data.PageScroller;
import app.data.ViewState;
import app.game.Shop;
import app.game.ShopMenu;
import app.render.BitmapFontRenderer;
import app.server.GameServerStub;
import app.util.RandomSource;

import game.GameConfig;
import game.GameData;
import game.UnitCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu screens reached from the main menu (state 4) by taps, with the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Every test starts a server, through mainMenu or itself; stopping it here keeps each test on
     * its own port.
     */
    @After
    public void stopServer() {
        GameServerStub.stop();
    }

    /** A returning player, whose profile the server action (e.g. coins=250) changed first, at the main menu. */
    private static GameHarness mainMenu(String action) throws Exception {
        // No planes are drawn first.
        return mainMenu(action, 0);
    }

    /** The same, with wing planes drawn from the server's lottery first (20 blue gems each). */
    private static GameHarness mainMenu(String action, int planes) throws Exception {
        // A fresh port per call; the address is set before the requests below, which use the
        // game's transport.
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        // The sign-up leaves its session in Ads.rewardedAd, which is saved below; the action
        // string then changes the account before the game loads it.
        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=menu1&pwd=secret"));
        assertTrue(GameHarness.request(104, 2, "action", action).startsWith("ACTION_OK"));
        // One lottery request per plane; with planes at 0 the loop draws nothing.
        for (int i = 0; i < planes; i++)
            assertTrue(GameHarness.request(111, 1, "lottery", "method=silver").startsWith("ACTION_OK"));
        // "Data" 77 together with the session makes the boot take the returning-player path, as in
        // BootFlowTest.
        RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).edit()
                .putInt("Data", 77).putString("JSESSIONID", Ads.rewardedAd).commit();
        GameData.selectedFighter = GameData.selectedLevel = 0; // statics outlive a test in this JVM
        GameHarness game = new GameHarness();
        assertTrue(game.boot().until(3, 400));
        // The same title tap as BootFlowTest's pastTheTitle.
        game.frames(30).tap(160, 240);
        assertTrue(game.mainMenu(300));
        // A few frames on the menu before the first tap.
        return game.frames(4);
    }

    /** Taps the centre of the touch area the current screen registered under id. */
    private static GameHarness tapArea(GameHarness game, int id) throws Exception {
        // Asserting the area first makes a missing one fail with its id, instead of a tap that
        // lands on nothing.
        assertTrue("area " + id, ((boolean[]) game.field("buttonLocked"))[id]);
        int[] r = ((int[][]) game.field("buttonRects"))[id];
        return game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2).frames(2);
    }

    /** Taps the centre of element -id of the layout the game holds for state. */
    private static GameHarness tapGlyph(GameHarness game, int state, int id) throws Exception {
        // bodyFrames holds one layout per state, indexed by the state number.
        return tapGlyph(game, ((short[][][]) game.field("bodyFrames"))[state], id);
    }

    private static GameHarness tapGlyph(GameHarness game, short[][] layout, int id) throws Exception {
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        // Elements are looked up under negative ids; a null result fails with the element's
        // number.
        short[] glyph = renderer.findGlyph(layout, -id);
        assertNotNull("element -" + id, glyph);
        return game.tap(renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph)).frames(2);
    }

    /** Steps frames until the carousel rests on the page of fighter, at most 300. */
    private static boolean page(GameHarness game, int fighter) throws Exception {
        // The carousel's scroller belongs to effectPlayer.
        Object scroller = GameHarness.get(game.field("effectPlayer"), "scroller");
        // Waits for the selected fighter and for a snapIndex other than -1, the carousel at rest;
        // the result checks only the fighter.
        for (int i = 0; i < 300 && !(GameData.selectedFighter == fighter && ((PageScroller) scroller).snapIndex() != -1); i++) {
            game.frames(1);
        }
        return GameData.selectedFighter == fighter;
    }

    /** Main menu: the activity (28, its reward not yet earned), About and back, then log out to the new-login screen (64), which drops the saved session. */
    @Test
    public void mainMenuOpensActivityAboutAndLogsOut() throws Exception {
        // Saved before mainMenu boots the game, so the game finds it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).edit()
                .putString("activityInfo", "event1").commit();
        GameHarness game = mainMenu("coins=250");
        tapArea(game, 28);
        assertTrue(game.until(28, 5));
        // The page object is kept so its dialogOpen can be read as areas 76 and 77 open and shut
        // the dialog.
        Object activity = game.field("menuPage");
        // Two frames first, so the new page has registered area 76.
        tapArea(game.frames(2), 76);
        assertEquals(true, GameHarness.get(activity, "dialogOpen"));
        tapArea(game, 77);
        assertEquals(false, GameHarness.get(activity, "dialogOpen"));
        // Area 75 leads back to state 4.
        tapArea(game, 75);
        assertTrue(game.until(4, 5));
        // Area 71 leads to state 11, whose element -9 leads back.
        tapArea(game.frames(4), 71);
        assertTrue(game.until(11, 5));
        tapGlyph(game.frames(4), 11, 9);
        assertTrue(game.until(4, 5));
        // Area 69 logs out.
        tapArea(game.frames(4), 69);
        assertTrue(game.until(64, 5));
        assertEquals(0, game.field("loginMethod"));
        game.controller.pause(); // the saved session is gone: the next start asks for a login
        // A default of "" makes a removed key and an emptied one read the same, and either counts.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).getString("JSESSIONID", ""));
    }

    /** An owned fighter goes on to the stages: difficulty up and down; a locked stage opens the unlock popup, stage 1 goes to equip. */
    @Test
    public void stageSelectionRefusesALockedStage() throws Exception {
        GameHarness game = mainMenu("coins=250");
        assertTrue(game.fighterSelection());
        // Element -4 of fighter selection (25) leads to the stages (15) for fighter 0.
        tapGlyph(game.frames(4), 25, 4);
        assertTrue(game.until(15, 30));
        tapGlyph(game.frames(4), 15, 21); // difficulty up, then down again
        // mainMenu zeroed selectedLevel, so one step up gives 1.
        assertEquals(1, GameData.selectedLevel);
        tapGlyph(game, 15, 22);
        assertEquals(0, GameData.selectedLevel);
        // Element -37 leaves the state at 15 and sets hasItem.
        tapGlyph(game, 15, 37);
        assertEquals(15, game.state());
        assertEquals(true, game.field("hasItem"));
        // hasItem is cleared by reflection before the next tap.
        GameHarness.set(game.activity.game, "hasItem", false);
        // Element -35 leads to state 12.
        tapGlyph(game, 15, 35);
        assertTrue(game.until(12, 30));
    }

    /** The play button answers a tap near its left end; page 1 (fighter 1, 5000 gold) is bought through the server; page 2 (15000) opens the store prompt. */
    @Test
    public void fighterSelectionBuysAFighterOrPromptsTheStore() throws Exception {
        GameHarness game = mainMenu("coins=250");
        int[] play = ((int[][]) game.field("buttonRects"))[21];
        int width = BitmapFontRenderer.getInstance().getCharWidth((ViewState) game.field("coinSprite"), 0);
        // The tap lands 4 px right of the left end of a span width wide centred on the button:
        // with centre x 160 and width 100, x = 160 - 50 + 4 = 114.
        game.tap(play[0] + play[2] / 2 - width / 2 + 4, play[1] + play[3] / 2).frames(2);
        assertTrue(game.until(25, 30));
        // Area 111 moves the carousel; page then waits until it rests on fighter 1.
        tapArea(game.frames(4), 111);
        assertTrue(page(game, 1));
        tapGlyph(game, 25, 4);
        // The game passes state 45 and returns to 25; 300 frames allow for the server round trip.
        assertTrue(game.until(45, 5));
        assertTrue(game.until(25, 300));
        assertTrue(Shop.getInstance().isOwned(1));
        assertEquals(1250, Shop.getInstance().goldBalance()); // 5250 and the daily reward board's 1000, less 5000

        // Area 112 moves the carousel until it rests on fighter 3.
        tapArea(game.frames(4), 112);
        assertTrue(page(game, 3));
        tapGlyph(game, 25, 4);
        // With too little gold, element -4 opens a dialog instead of changing state.
        assertEquals(true, game.field("dialogOpen"));
        // (160, 268) is the dialog's button, the same point as BootFlowTest's OK.
        game.tap(160, 268).frames(2);
        // The button leads to the store (31) when GameConfig.isAdsEnabled, otherwise to state 24.
        assertEquals(GameConfig.isAdsEnabled() ? 31 : 24, game.state());
    }

    /** A returning player's daily reward board: the first reward (1000 gold) sent to the server (46); taps wait for button 87. */
    @Test
    public void dailyRewardBoardGrantsGoldOnce() throws Exception {
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=board1&pwd=secret"));
        assertTrue(GameHarness.request(104, 2, "action", "coins=250").startsWith("ACTION_OK"));
        RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).edit()
                .putInt("Data", 77).putString("JSESSIONID", Ads.rewardedAd).commit();
        GameHarness game = new GameHarness();
        assertTrue(game.boot().until(3, 400));
        game.frames(30).tap(160, 240);
        // Passing 46 shows the reward went to the server before the main menu appeared.
        assertTrue(game.until(46, 300));
        assertTrue(game.until(4, 300));
        // 6250 is the 5250 the account holds after coins=250 plus the 1000 reward.
        assertEquals(6250, Shop.getInstance().goldBalance());
        // An action of coins=0 is sent here only to fetch the server's profile text.
        String profile = GameHarness.request(104, 2, "action", "coins=0");
        assertTrue(profile, profile.contains("DailyRewardCounter:1") && profile.contains("GoldenCoins:6250"));
        tapArea(game.frames(4), 21);
        assertEquals(4, game.state()); // the board holds the taps
        // mainMenu(5) closes the board with button 87, after which fighter selection opens as
        // usual.
        assertTrue(game.mainMenu(5));
        assertTrue(game.fighterSelection());
    }

    /** Fighter 0 at the server's level 3 goes up to the top level (4) through the server, at its price; then the upgrade is refused. */
    @Test
    public void fighterUpgradeRaisesALevelUntilTheTop() throws Exception {
        GameHarness game = mainMenu("coins=250&upgradefighter=0yy0yy3");
        assertTrue(game.fighterSelection());
        // The level the server set is the one the game loaded.
        assertEquals(3, GameData.fighterLevels[0]);
        // Read before the upgrade so its cost can be checked exactly.
        int gold = Shop.getInstance().goldBalance();
        // Area 60 opens state 7, whose area 76 confirms; the game passes 48 while the server
        // handles the upgrade.
        tapArea(game.frames(4), 60);
        assertTrue(game.until(7, 5));
        tapArea(game.frames(2), 76);
        assertTrue(game.until(48, 5));
        assertTrue(game.until(25, 300));
        assertEquals(4, GameData.fighterLevels[0]);
        // The price charged is column 1 of row 4, the new level, of fighterUpgradeTable.
        assertEquals(gold - GameData.fighterUpgradeTable[4][1], Shop.getInstance().goldBalance());
        // The server's profile records the new level as FLV0:4.
        assertTrue(GameHarness.request(104, 2, "action", "coins=0").contains("FLV0:4"));

        tapArea(game.frames(4), 60);
        // At the top level, area 60 no longer opens state 7.
        assertEquals(25, game.state());
    }

    /** From the stage, equip: a special attack bought with one gem is reported to the server before the battle. */
    @Test
    public void equipBuysAnItemWithGemsBeforeTheBattle() throws Exception {
        GameHarness game = mainMenu("coins=250");
        assertTrue(game.fighterSelection());
        tapGlyph(game.frames(4), 25, 4);
        assertTrue(game.until(15, 30));
        tapGlyph(game.frames(4), 15, 35);
        assertTrue(game.until(12, 30));
        assertTrue(((boolean[]) game.field("buttonLocked"))[51]); // the gem counter's way to the store
        Shop shop = Shop.getInstance();
        // Read before the purchase, so the purchase shows as level + 1.
        int level = shop.sAttackLevel();
        tapGlyph(game.frames(4), 12, 22);
        // The sign-up's 40 gems less the one spent.
        assertEquals(39, shop.getGems());
        assertEquals(level + 1, shop.sAttackLevel());

        shop.setGems(0);
        tapGlyph(game, 12, 22); // the gem dialog, shut by its close (-3)
        assertEquals(true, game.field("retryDialogShown"));
        // The open dialog has its own layout, dialogLayout, so its element -3 is looked up there
        // rather than in bodyFrames.
        tapGlyph(game, (short[][]) game.field("dialogLayout"), 3);
        assertEquals(false, game.field("retryDialogShown"));
        // Gems are set to 39 again, so the check after the battle start shows no further charge.
        shop.setGems(39);
        // Element -10 starts the battle.
        tapGlyph(game, 12, 10);
        assertTrue(game.until(43, 5));
        assertTrue(game.until(6, 300)); // through 5, the battle's start
        // The item was paid for when bought; going on to the battle takes nothing more.
        assertEquals(39, shop.getGems());
    }

    /** From the main menu through fighter selection to the wingmen (51). */
    private static GameHarness wingmen(GameHarness game) throws Exception {
        assertTrue(game.fighterSelection());
        tapGlyph(game.frames(4), 25, 7);
        assertTrue(game.until(51, 5));
        return game.frames(4);
    }

    /** Taps wing card i of the wingman grid (two rows of 69 px cells from element -17). */
    private static GameHarness tapCard(GameHarness game, int i) throws Exception {
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        short[] tile = renderer.findGlyph(((short[][][]) game.field("bodyFrames"))[51], -17);
        // Cards fill columns of two: i / 2 is the column, i % 2 the row, so card 3 is tapped 69 px
        // right of and 69 px below -17's point.
        return game.tap(renderer.getGlyphRight(tile) + i / 2 * 69, renderer.getGlyphBottom(tile) + i % 2 * 69).frames(2);
    }

    private static int card(int id, boolean owned) {
        // With owned set, id is ignored and the first card whose id is neither 0 nor 999 matches;
        // otherwise the first card with that id does. The result is -1 when none matches.
        for (int i = 0; i < GameData.wingPlanes.size(); i++) {
            int card = GameData.wingPlanes.get(i).getId();
            if (owned ? card != 0 && card != 999 : card == id) {
                return i;
            }
        }
        return -1;
    }

    /** Wingmen (from fighter selection): the collection opens and shows every kind, the cards sort; a plane is sold, and the server drops it and pays its price when the screen is left. */
    @Test
    public void wingmenSellAPlane() throws Exception {
        // One plane is drawn first, so there is a card to sell.
        GameHarness game = mainMenu("coins=250", 1);
        tapGlyph(wingmen(game), 51, 27); // the collection (54), its 24 kinds drawn (icon and cell each), and back
        assertTrue(game.until(54, 5));
        ((UwanActivity.Renderer) GameHarness.get(game.frames(30), "renderer")).onDrawFrame(game.gl.gl);
        // The renderer was driven directly once after the 30 frames, so the count read here comes
        // from the collection screen.
        assertTrue("quads " + game.gl.quads, game.gl.quads > 2 * 24);
        // Back from the collection is element -46, looked up in layout 25.
        tapGlyph(game.frames(4), 25, 46);
        assertTrue(game.until(51, 5));
        // Element -34 sets sortMode to 1.
        tapGlyph(game, 51, 34); // sort by the second key
        assertEquals(1, UnitCard.sortMode);
        Shop shop = Shop.getInstance();
        // The expected balance is the current one plus levelMultiplier of the card's rank, what
        // the sale pays.
        int gold = shop.goldBalance() + shop.levelMultiplier(GameData.wingPlanes.get(card(0, true)).getRank());
        tapCard(game.frames(4), card(0, true));
        // Element -6 sells the chosen card; the confirmation's -5 sits in the dialog's
        // altSpriteSheet.
        tapGlyph(game, 51, 6);
        tapGlyph(game, (short[][]) GameHarness.get(game.field("dialog"), "altSpriteSheet"), 5);
        // The card leaves the local list at once, before the server hears of the sale.
        assertEquals(-1, card(0, true));
        tapGlyph(game, 25, 46);
        // Leaving passes 57 while the sale goes to the server, then returns to 25; only then is
        // the gold paid.
        assertTrue(game.until(57, 5));
        assertTrue(game.until(25, 300));
        assertEquals(-1, card(0, true));
        assertEquals(gold, shop.goldBalance());
    }

    /** Every slot full: a plane sold, then capsules; the sale goes to the server first (57), so a draw gets the freed slot. */
    @Test
    public void capsulesAfterASaleSendTheSaleFirst() throws Exception {
        // Six draws beforehand, with enough gems and blue gems for the capsule draw below.
        GameHarness game = mainMenu("coins=250&gems=60&blueGemsGot=50", 6);
        tapCard(wingmen(game), card(0, true));
        tapGlyph(game, 51, 6);
        tapGlyph(game, (short[][]) GameHarness.get(game.field("dialog"), "altSpriteSheet"), 5);
        // Element -4 goes to capsules; the game first stops at 57 to send the sale, then reaches
        // 52.
        tapGlyph(game, 51, 4);
        assertTrue(game.until(57, 5));
        assertTrue(game.until(52, 300));
        // The draw passes 55 and ends at 53.
        tapGlyph(game.frames(4), 52, 4);
        assertTrue(game.until(55, 5));
        assertTrue(game.until(53, 300));
    }

    /** Too few gems for two more slots (50, 40 held): the gem dialog, which draws no store button (88), only its close (-3). */
    @Test
    public void aGemShortfallShowsTheGemDialogWhichItsCloseShuts() throws Exception {
        GameHarness game = mainMenu("coins=250");
        // The first card with id 999 is tapped; element -1 of textTiles asks for the two slots.
        tapCard(wingmen(game), card(999, false));
        tapGlyph(game, (short[][]) game.field("textTiles"), 1);
        assertEquals(true, game.field("retryDialogShown"));
        int[] r = ((int[][]) game.field("buttonRects"))[88]; // where another dialog's store button lay
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2).frames(2);
        // The tap on the old rect of 88 changes nothing: the state and the dialog stay.
        assertEquals(51, game.state());
        assertEquals(true, game.field("retryDialogShown"));
        tapGlyph(game, (short[][]) game.field("dialogLayout"), 3);
        assertEquals(false, game.field("retryDialogShown"));
    }

    /** Capsules (from the wingmen): a draw through the server's lottery gives a plane; with full slots 50 gems buy two more. */
    @Test
    public void capsuleDrawGivesAPlaneAndFullSlotsOfferMore() throws Exception {
        GameHarness game = mainMenu("coins=250&gems=60");
        tapGlyph(wingmen(game), 51, 4);
        assertTrue(game.until(52, 5));
        tapGlyph(game.frames(4), 52, 4);
        assertTrue(game.until(55, 5));
        assertTrue(game.until(53, 300));
        // The draw added a card that card(0, true) counts.
        assertTrue(card(0, true) >= 0);
        // 200 frames before area 10 leads back to 52.
        game.frames(200);
        tapArea(game, 10);
        assertTrue(game.until(52, 5));

        // Every card with id 0 is replaced by UnitCard(1, 0, 0), so none is left with that id
        // before the next draw.
        for (int i = 0; i < GameData.wingPlanes.size(); i++) {
            if (GameData.wingPlanes.get(i).getId() == 0) {
                GameData.wingPlanes.set(i, new UnitCard(1, 0, 0));
            }
        }
        // Counts taken before the purchase, for the +2 slots and -50 gems checked at the end.
        int slots = GameData.wingPlanes.size(), gems = Shop.getInstance().getGems();
        tapGlyph(game.frames(4), 52, 4);
        assertEquals(52, game.state());
        // The state stays 52 and flipped turns true: the offer is shown instead of a draw.
        assertEquals(true, game.field("flipped"));
        // (160, 268) accepts the offer; the game passes 56 and returns to 52.
        game.tap(160, 268);
        assertTrue(game.until(56, 5));
        assertTrue(game.until(52, 300));
        assertEquals(slots + 2, GameData.wingPlanes.size());
        assertEquals(gems - 50, Shop.getInstance().getGems());
    }

    /** A finger pressed at one logical point, moved to another and lifted, mapped as GameHarness.tap maps. */
    private static void drag(GameHarness game, int x0, int y0, int x1, int y1) throws Exception {
        java.lang.reflect.Method offsetMode = game.activity.game.getClass().getDeclaredMethod("isOffsetMode");
        offsetMode.setAccessible(true);
        float scale = game.activity.game.scale, left = game.activity.game.offsetX2;
        float top = (Boolean) offsetMode.invoke(game.activity.game) ? game.activity.game.offsetY : 0;
        int[][] moves = {{MotionEvent.ACTION_DOWN, x0, y0}, {MotionEvent.ACTION_MOVE, x1, y1}, {MotionEvent.ACTION_UP, x1, y1}};
        for (int[] move : moves) {
            long now = SystemClock.uptimeMillis();
            // Each point is mapped as GameHarness.screen maps it: x * scale + offsetX2, y * scale
            // + the offset-mode top.
            MotionEvent event = MotionEvent.obtain(now, now, move[0], move[1] * scale + left, move[2] * scale + top, 0);
            UwanActivity.glView.onTouchEvent(event);
            event.recycle();
            // One frame after each event, so down, move and up reach the game on separate frames.
            game.frames(1);
        }
    }

    /** Settings (from fighter selection): the sound knob dragged to half saves the volume; left hand; help pages; a new language reloads (10). */
    @Test
    public void settingsSaveTheVolumeAndChangeTheLanguage() throws Exception {
        GameHarness game = mainMenu("coins=250");
        assertTrue(game.fighterSelection());
        tapGlyph(game.frames(4), 25, 8);
        assertTrue(game.until(8, 5));
        game.frames(4);
        BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
        // Element -5 of the settings layout (8) is where the knob's drag starts.
        short[] glyph = renderer.findGlyph(((short[][][]) game.field("bodyFrames"))[8], -5);
        ViewState track = (ViewState) GameHarness.get(game.field("settingsScene"), "sliderTrack");
        SoundPlayer.volume = 100; // the knob then sits at the track's right end
        // The start x is the element's x plus half of width, and the drag moves it left by half of
        // width: with width 200 and element x 60, from 160 to 60.
        int width = renderer.getCharHeight(track, 1), knob = renderer.getGlyphRight(glyph) + width / 2;
        drag(game, knob, renderer.getGlyphBottom(glyph), knob - width / 2, renderer.getGlyphBottom(glyph));
        assertEquals(50, SoundPlayer.volume);
        // Element -19 sets leftHanded to 1, saved as "layout".
        tapGlyph(game, 8, 19);
        assertEquals(1, GameData.leftHanded);
        // Pausing saves the settings; resume brings the activity back for the rest of the test.
        game.controller.pause();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE);
        assertEquals(50, prefs.getInt("SoundVolume", -1));
        assertEquals(1, prefs.getInt("layout", -1));
        game.controller.resume();

        tapGlyph(game.frames(2), 8, 13); // help: four pages, then back to the settings
        // Pages 16 to 19, each left through its element -2; after page 19 the game is back at 8.
        for (int page = 16; page <= 19; page++) {
            assertTrue(game.until(page, 5));
            tapGlyph(game.frames(2), page, 2);
        }
        assertTrue(game.until(8, 5));
        tapGlyph(game.frames(2), 8, 12);
        assertEquals(true, GameHarness.get(game.field("settingsScene"), "languageMenuOpen"));
        int language = RandomSource.getInstance().getLanguageIndex();
        // Element -72 is chosen when the current language index is 0, otherwise -71.
        tapGlyph(game, (short[][]) GameHarness.get(game.field("settingsScene"), "languageSprites"), language == 0 ? 72 : 71);
        assertTrue(game.until(10, 5));
    }

    /** From the main menu, the not-enough-gold prompt of fighter 3 (15000 gold) to the store (31). */
    private static GameHarness store(GameHarness game) throws Exception {
        assertTrue(game.fighterSelection());
        tapArea(game.frames(4), 112);
        // Area 112 moves the carousel to fighter 3, whose element -4 opens the not-enough-gold
        // prompt.
        assertTrue(page(game, 3));
        tapGlyph(game, 25, 4);
        // The prompt's button, at the same point the fighter test taps.
        game.tap(160, 268);
        assertTrue(game.until(31, 5));
        return game.frames(4);
    }

    /** Steps frames until billing's failure reaches the game's dialog (isPurchaseBlocked), at most 300; true if it did. */
    private static boolean failureDialog(GameHarness game) throws Exception {
        // Up to 300 frames (5 s) for the failure to reach the game.
        for (int i = 0; i < 300 && !(Boolean) game.field("isPurchaseBlocked"); i++)
            game.frames(1);
        return (Boolean) game.field("isPurchaseBlocked");
    }

    /** Store: prices from the pack table without billing; the list scrolls to its last rows, whose gem pack goes to billing, which fails (the game's dialog) and grants nothing unpaid; back returns. */
    @Test
    public void storeListsPricesAndGrantsNothingUnpaid() throws Exception {
        GameHarness game = store(mainMenu("coins=250"));
        // priceOf answers from the pack table, so a price is shown with no billing connected.
        assertEquals("$0.99", ShopMenu.priceOf("lf2.new.smallgemspack"));
        Shop shop = Shop.getInstance();
        int gems = shop.getGems();
        drag(game, 160, 450, 160, 100);
        drag(game, 160, 450, 160, 100); // past the end: the list settles on its last rows
        // 30 frames let the list come to rest before its offset is read.
        int offset = ((EdgeScroller) game.frames(30).field("playerPos")).getOffset();
        // At rest, the offset is at the list's lower bound.
        assertEquals(((ShopMenu) game.field("inputHandler")).getLowerBound(), offset);
        int[] r = ((int[][]) game.field("buttonRects"))[61]; // row 1: the small gem pack, a store product
        // The rect is in unscrolled coordinates, so the current offset is added to its centre's y.
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2 + offset);
        assertTrue(failureDialog(game));
        // The failed purchase leaves the gem count unchanged.
        assertEquals(gems, shop.getGems());
        // Area 88 shuts the failure dialog; element -40 of the store (31) leads back to 25.
        tapArea(game, 88);
        tapGlyph(game, 31, 40);
        assertTrue(game.until(25, 5));
    }

    /** A pack the server offers for a time (from the account's creation) opens its panel; buy goes to billing, which fails and grants nothing unpaid. */
    @Test
    public void storeSellsAPackFromItsPanelAndGrantsNothingUnpaid() throws Exception {
        GameHarness game = store(mainMenu("coins=250"));
        int gems = Shop.getInstance().getGems();
        tapArea(game, 17); // pack 7, the list's first row
        ShopMenu store = (ShopMenu) game.field("inputHandler");
        // confirming is true while the pack's panel is open.
        assertTrue(store.confirming);
        // The panel's buy is element -5 of its imageGrid.
        tapGlyph(game, (short[][]) GameHarness.get(store, "imageGrid"), 5);
        assertTrue(failureDialog(game));
        assertEquals(gems, Shop.getInstance().getGems());
    }
}
