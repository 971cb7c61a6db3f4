/*
 * Plays whole battles through the game's Activity via GameHarness, against a local game server
 * started for each test, by touches, keys and taps on layout elements found by their negative ids.
 * toBattle signs a player up on the server, stores a session in the preferences and flies from the
 * boot through the menus into a stage, stopping once the fighter is flying. From there the tests
 * edit shared game state (StageTables, Shop levels, GameData fields, actor health, bullet slots)
 * to reach the parts under test quickly, and check game states, server profiles and the Analytics
 * log. Statics survive between Robolectric tests, so teardown stops the server and puts the
 * equipment, cleared stages and analytics switch back.
 */
package com.uwan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ads.Ads;
import app.analytics.Analytics;
import app.asset.Canvas2;
import app.battle.Actor;
import app.core.Clock;
import app.game.Shop;
import app.server.GameServerStub;
import game.Battle;
import game.GameData;
import game.StageTables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The battle through the Activity: main menu, fighter selection (25), stage selection (15), equip
 * (12), state 5, battle (6), played by touches and keys, to its end and the server's save. A
 * stage is shortened only once the game's states have entered it: no more layout spawns, the
 * boss's row next, the boss's health cut.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleFlowTest {
    /**
     * Built fresh in each test; holds the running Activity, its state number and access to its
     * fields by name.
     */
    private GameHarness game;
    private GameData scene;
    /**
     * The fighter of the running battle, taken after the battle state is reached, because screenX
     * and screenY read its position.
     */
    private Battle fighter;

    /** Robolectric keeps statics from test to test: the equipment and the guides' switch go back as they were. */
    @After
    public void stopServer() {
        GameServerStub.stop();
        // Equipment levels 0 to 4 go back to 0, because tests set the shield (0), S-attack (1) and
        // bomb (3) levels directly.
        for (int item = 0; item < 5; item++)
            Shop.getInstance().setLevel(item, 0);
        GameData.clearedStages[GameData.currentSlot] = 0;
        Analytics.enabled = true;
    }

    /** Signs a returning player in (a saved session on the stand-in) and flies from the main menu into a stage of world 1. */
    private void toBattle(int stage) throws Exception {
        // start(0) returns the port the server is listening on, which goes into the URL the
        // harness uses.
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        assertEquals("SIGN_UP_OK", GameHarness.request(101, 2, "signup", "name=pilot&pwd=secret"));
        // a stage of the second world cleared before: the in-battle guides of the first battle stay away
        String progress = "&stageProgress=" + stage + "yy0yy0zzz1yy0yy0zzz";
        // The saved progress marks a stage of the second world as cleared, which keeps the first
        // battle's guides from showing, as noted above.
        assertTrue(GameHarness.request(104, 2, "action", "coins=250" + progress).startsWith("ACTION_OK"));
        // With a stored session in the "lfs" preferences the boot treats the player as returning
        // and goes to the main menu instead of sign-up.
        RuntimeEnvironment.getApplication().getSharedPreferences("lfs", Context.MODE_PRIVATE).edit()
                .putInt("Data", 77).putString("JSESSIONID", Ads.rewardedAd).commit();
        // Pickup counts are static and would otherwise carry over from an earlier test's battle.
        Arrays.fill(GameData.pickupCounts, 0);
        game = new GameHarness();
        assertTrue(game.boot().until(3, 400));
        game.frames(30).tap(160, 240);
        assertTrue(game.mainMenu(300));
        assertTrue(game.fighterSelection());
        // Element -4 of the fighter selection layout (25) leads to the stage selection (15).
        tapGlyph(25, 4);
        assertTrue(game.until(15, 60));
        // Stage buttons start at element -35, so stage 0 taps -35 and stage 1 taps -36, as the
        // test of the next stage does.
        tapGlyph(15, 35 + stage);
        assertTrue(game.until(12, 60));
        tapGlyph(12, 10);
        assertTrue(game.until(6, 10));
        // prevLevel records the state left, so 5 shows that the flow passed through state 5 before
        // the battle.
        assertEquals("through state 5", 5, game.field("prevLevel"));
        scene = GameData.getInstance();
        fighter = Battle.ref();
        // The battle state is reached before the fighter is in flight, so frames are stepped one
        // at a time, at most 200, until the flying phase.
        for (int i = 0; i < 200 && scene.getPhase() != GameData.PHASE_FLYING; i++)
            game.frames(1);
        assertEquals(GameData.PHASE_FLYING, scene.getPhase());
        assertNotNull("the battle's track started with the stage", game.field("battleMusic"));
        assertEquals(0, GameData.selectedWorld);
        assertEquals(stage, GameData.selectedStages[0]);
    }

    private void toBattle() throws Exception {
        toBattle(0);
    }

    private void tapGlyph(int layout, int id) throws Exception {
        // Layout coordinates are relative to the point (160, 240), so the tap lands on the
        // element's centre: for offsets (-16, -16) and size 32 by 32 it is (160, 240).
        short[] g = glyph(((short[][][]) game.field("bodyFrames"))[layout], id);
        game.tap(160 + g[6] + g[3] / 2, 240 + g[7] + g[4] / 2);
    }

    private static short[] glyph(short[][] layout, int id) {
        // Only the first row whose id is the negated id counts; none at all fails the test instead
        // of tapping anywhere.
        for (short[] g : layout)
            if (g[0] == -id)
                return g;
        throw new AssertionError("no element -" + id);
    }

    private void tapBox(int id) throws Exception {
        // Each rectangle is {x, y, width, height} in screen coordinates, so the tap is its centre
        // with no layout origin added.
        int[] r = ((int[][]) game.field("buttonRects"))[id];
        game.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    private int screenX() {
        return (int) Clock.toScreenX(fighter.getPosX());
    }

    private int screenY() {
        return (int) Clock.toScreenY(fighter.getPosY());
    }

    /** A finger put down on the fighter and dragged by (dx, dy), in steps; it stays down. */
    private void drag(int dx, int dy) throws Exception {
        // The finger starts on the fighter, so the drag measures how the fighter follows a finger
        // that moves, not where it first touched.
        int x = screenX(), y = screenY();
        game.touch(MotionEvent.ACTION_DOWN, x, y).frames(1);
        // Ten moves of a tenth each: for dx = -60 the finger goes to x - 6, x - 12 and so on to x
        // - 60, one frame apart.
        for (int i = 1; i <= 10; i++)
            game.touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10).frames(1);
        // Twenty more frames let the fighter catch up with the finger before the position is read;
        // the finger is still down, so the caller lifts it.
        game.frames(20);
    }

    private Actor enemyAbove(int health) {
        // After spawning, the actor with the highest serial is taken as the one just made and
        // given the requested health.
        GameData.spawnActor(0, 0, 128, 0);
        Actor newest = null;
        for (Actor a : scene.actors)
            if (a != null && (newest == null || a.serial > newest.serial))
                newest = a;
        newest.health = health;
        return newest;
    }

    private int bulletsInFlight() {
        int n = 0;
        // A particle whose slot 4 is -1 is free; every other one counts as a bullet in flight.
        for (int[] b : scene.particles)
            if (b[4] != -1)
                n++;
        return n;
    }

    /** An enemy bullet on the fighter once its invincibility is over. */
    private void hitFighter() throws Exception {
        // A hit during invincibility or outside state 1 would not count, so up to 400 frames are
        // stepped until both hold.
        for (int i = 0; i < 400 && (fighter.invincible || fighter.getState() != 1); i++)
            game.frames(1);
        for (int[] b : scene.particles)
            if (b[4] == -1) {
                // Zeroing the free slot sets its slot 4 to 0, which makes it a live bullet, and it
                // is then put on the fighter's position.
                Arrays.fill(b, 0);
                b[0] = fighter.getPosX();
                b[1] = fighter.getPosY();
                break;
            }
        game.frames(30);
    }

    @Test
    public void aScriptedBattleDragFireBombPauseAndTextureReload() throws Exception {
        toBattle();
        // With no rows left, no more layout spawns come, so the fighter's flight is not disturbed
        // by the stage's own enemies.
        StageTables.primary = new int[0][];

        // the fighter follows a drag, from where the finger went down
        int x = screenX(), y = screenY();
        drag(-60, -40);
        // A tolerance of 2 allows for rounding between world and screen coordinates.
        assertEquals(x - 60, screenX(), 2);
        assertEquals(y - 40, screenY(), 2);
        game.touch(MotionEvent.ACTION_UP, screenX(), screenY()).frames(1);
        // a finger put down up-left of it and slid into the bottom-right corner: it stops at the screen's edge
        int bottom = GameHarness.HEIGHT * 2 / 3;
        game.touch(MotionEvent.ACTION_DOWN, screenX() - 100, screenY() - 100).frames(1);
        game.touch(MotionEvent.ACTION_MOVE, 320, bottom).frames(30);
        assertEquals(320, screenX(), 2);
        assertEquals(bottom, screenY(), 2);
        game.touch(MotionEvent.ACTION_UP, 320, bottom).frames(1);

        // it fires on its own: an enemy in its line of fire takes the shots
        Actor enemy = enemyAbove(1000000);
        // The enemy is moved back every frame to 15000 world units above the fighter, because it
        // would otherwise fly out of the line of fire.
        for (int i = 0; i < 60; i++) {
            enemy.posX = fighter.getPosX();
            enemy.posY = fighter.getPosY() - 15000;
            game.frames(1);
        }
        assertTrue("shots hit", enemy.health < 1000000);

        // the HUD's bomb button (-52) spends a bomb of the equipment and clears the enemy bullets
        Shop.getInstance().setLevel(3, 1);
        // The first three particle slots are zeroed and placed near the top of the camera's view,
        // which makes exactly three bullets for the bomb to clear.
        for (int i = 0; i < 3; i++) {
            Arrays.fill(scene.particles[i], 0);
            scene.particles[i][0] = Clock.cameraX + (60 + i * 80) * 100;
            scene.particles[i][1] = Clock.cameraY + 6000;
        }
        game.frames(1);
        assertEquals(3, bulletsInFlight());
        short[] bomb = glyph(scene.layout, 52);
        // The HUD layout is drawn shifted by the renderer's side offset and the scroll offset, so
        // the tap adds both to the element's centre.
        int offset = GameData.getRenderer().getOffsetXForSide(true);
        game.tap(160 + bomb[6] + bomb[3] / 2 + offset, 240 + bomb[7] + bomb[4] / 2 - scene.getScrollOffset());
        assertEquals(0, Shop.getInstance().bombLevel());
        assertEquals(0, bulletsInFlight());

        // keys 1 and 3, each held 20 frames, steer up and left, as onKeyDown says
        x = screenX();
        y = screenY();
        // Raw key codes 1 and 3 are passed straight to onKeyDown and onKeyUp; each is released
        // with one frame after, before the next key.
        for (int key : new int[] {1, 3}) {
            game.activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            game.frames(20);
            game.activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
            game.frames(1);
        }
        assertTrue(screenY() < y - 10 && screenX() < x - 10);

        // back pauses (69): the battle stands still; the pause menu's resume button goes back to 6
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(69, game.state());
        // The distance flown only stands still while the pause menu is open; after resume it grows
        // within 10 frames.
        int distance = scene.getDistance();
        game.frames(30);
        assertEquals(distance, scene.getDistance());
        tapGlyph(69, 4);
        assertEquals(6, game.state());
        game.frames(10);
        assertTrue(scene.getDistance() > distance);
        // so does the HUD's pause button (area 30), on the screen
        int[] pause = ((int[][]) game.field("buttonRects"))[30];
        // The pause button's lower edge must be within the screen's bottom used above, or the tap
        // on it could not land.
        assertTrue(pause[1] + pause[3] <= bottom);
        tapBox(30);
        assertEquals(69, game.state());
        tapGlyph(69, 4);

        // a new GL surface mid-battle: the textures reload (29), then the battle goes on
        Canvas2 before = scene.textures[0];
        game.recreateSurface();
        assertEquals(29, game.state());
        assertTrue(game.until(6, 300));
        assertNotSame(before, scene.textures[0]);
        distance = scene.getDistance();
        game.frames(10);
        assertTrue(scene.getDistance() > distance);
    }

    /** The boss's row (the last of the stage's rows) comes next; its arrival saves the progress first (47); shot down, the stage is clear. */
    private void downTheBoss(int[][] rows) throws Exception {
        // The boss's row is copied and given a distance one past the current one, so it is the
        // next and only row to trigger.
        int[] bossRow = rows[rows.length - 1].clone();
        bossRow[0] = scene.getDistance() + 1;
        StageTables.primary = new int[][] {bossRow};
        assertTrue(game.until(47, 30));
        assertTrue(game.until(6, 120));
        assertTrue(scene.isBossStage());
        Actor boss = null;
        for (Actor a : scene.actors)
            if (a != null && a.isVehicle())
                boss = a;
        // The boss is only hit once it reaches phase 1, so up to 600 frames are stepped before its
        // health is cut to at most 500.
        for (int i = 0; i < 600 && boss.phase != 1; i++)
            game.frames(1);
        boss.health = Math.min(boss.health, 500);
        // A horizontal drag puts the fighter under the boss, where its own fire brings the boss
        // down within 300 frames.
        drag((int) Clock.toScreenX(boss.posX) - screenX(), 0);
        for (int i = 0; i < 300 && !scene.isCleared(); i++)
            game.frames(1);
        assertTrue("boss down, stage clear", scene.isCleared());
        // The drag left the finger down, so it is lifted here.
        game.touch(MotionEvent.ACTION_UP, screenX(), screenY());
    }

    /** The boss shot down, the stage ends. */
    private void beatTheBoss() throws Exception {
        downTheBoss(StageTables.primary);
        stageEnds();
    }

    /** Steps frames until the stage's end dialog is up (PHASE_OVER), at most 600. */
    private void stageEnds() throws Exception {
        for (int i = 0; i < 600 && scene.getPhase() != GameData.PHASE_OVER; i++)
            game.frames(1);
        assertEquals(GameData.PHASE_OVER, scene.getPhase());
    }

    @Test
    public void aWonStageIsSavedOnTheServerAndUnlocksTheNextStage() throws Exception {
        toBattle();
        // a coin of 10 picked up in flight: the boss's arrival (47) and the stage's end save it
        int blue = Shop.getInstance().coinBalance();
        scene.spawnItem(fighter.getPosX(), fighter.getPosY(), 5);
        beatTheBoss();
        // Stage coins and gold are read once the stage is over, because the save is expected to
        // move the coins into gold.
        int coins = scene.getCoins(), gold = Shop.getInstance().goldBalance();

        // the end dialog's next-stage button (-8): teardown (14), the server's save (44), fighter selection
        short[] next = glyph(GameData.menuRects, 8);
        game.tap(160 + next[6] + next[3] / 2, 240 + next[7] + next[4] / 2);
        assertEquals(14, game.state());
        assertTrue(game.until(44, 300));
        // The message includes the state, the purchase block flag and the server's response, to
        // show why the fighter selection was not reached.
        assertTrue("state " + game.state() + " " + game.field("isPurchaseBlocked") + " " + GameHarness.get(game.field("actionHandler"), "response"), game.until(25, 300));
        assertEquals(1, GameData.unlockedStages[0][0]);
        // The stage's coins have moved into the gold balance and the stage counter is back to 0.
        assertEquals(gold + coins, Shop.getInstance().goldBalance());
        assertEquals(0, scene.getCoins());
        // The server's profile must agree with the local balances, so the save reached it rather
        // than only the local state.
        String profile = GameHarness.request(106, 2, "load-game-data", "");
        assertTrue(profile, profile.contains("LastStageEasy:1"));
        assertTrue(profile, profile.contains("GoldenCoins:" + (gold + coins)));
        assertTrue(Shop.getInstance().coinBalance() >= blue + 10);
        assertTrue(profile, profile.contains("BlueGems:" + Shop.getInstance().coinBalance()));

        // the stage selection now offers stage 2
        tapGlyph(25, 4);
        assertTrue(game.until(15, 60));
        tapGlyph(15, 36);
        assertEquals(12, game.state());
        assertEquals(1, GameData.selectedStages[0]);
    }

    /** The world's last stage won: its end dialog's button (-7), the save, the congratulations (26), the main menu. */
    @Test
    public void theLastStageWonEndsInTheCongratulations() throws Exception {
        // The last stage of the world has no next stage, so its end dialog shows -7 instead of the
        // next-stage button.
        toBattle(GameData.STAGES - 1);
        beatTheBoss();
        assertFalse(scene.hasNextStage());
        short[] end = glyph(GameData.menuRects, 7);
        game.tap(160 + end[6] + end[3] / 2, 240 + end[7] + end[4] / 2);
        assertEquals(14, game.state());
        assertTrue(game.until(44, 300));
        assertTrue(game.until(26, 300));
        // The 62 frames pass before the tap that leaves the congratulations for the main menu (4).
        game.frames(62).tap(160, 240);
        assertEquals(4, game.state());
    }

    /**
     * A new player's first battle (sign-up goes straight into it): the help pages, then the
     * in-battle guides as their conditions come, each dismissed only by the button it points at.
     */
    @Test
    public void theFirstBattleShowsTheGuides() throws Exception {
        // No session is stored in the preferences here, so the boot shows the sign-up screen (64)
        // and play-now goes straight into a battle.
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        GameData.clearedStages[GameData.currentSlot] = 0;
        game = new GameHarness();
        assertTrue(game.boot().until(3, 400));
        game.frames(30).tap(160, 240);
        assertTrue(game.until(64, 300));
        game.tap(BootFlowTest.PLAY_NOW_X, BootFlowTest.PLAY_NOW_Y);
        assertTrue(game.until(6, 600));
        scene = GameData.getInstance();
        fighter = Battle.ref();
        // The stage's rows are kept before being cleared, so downTheBoss can still find the boss's
        // row later.
        int[][] rows = StageTables.primary;
        StageTables.primary = new int[0][];

        // distance 55: the help pages 16 to 19 (-2 turns the page), the battle waiting
        assertTrue(game.until(16, 200));
        int distance = scene.getDistance();
        for (int page = 17; page <= 19; page++) {
            // Each page is dismissed by element -2 of its own layout, whose index equals the
            // page's state; the distance stays put while the pages are open.
            tapGlyph(page - 1, 2);
            assertEquals(page, game.state());
        }
        game.frames(10);
        assertEquals(distance, scene.getDistance());
        tapGlyph(19, 2);
        assertEquals(6, game.state());
        // After the last help page the bonus timer is 1.
        assertEquals(1, game.field("bonusTimer"));

        // a shield in the equipment: the shield guide (36), once
        Shop.getInstance().setLevel(0, 1);
        assertTrue(game.until(36, 10));
        // The shield guide is dismissed by element -2 of layout 16, and does not come back in the
        // next 10 frames.
        tapGlyph(16, 2);
        assertEquals(6, game.state());
        game.frames(10);
        assertEquals(6, game.state());
        assertTrue(scene.getDistance() > distance);

        // bombs equipped, at distance 857 (the flight there skipped): the bomb guide (33); a tap beside the bomb button leaves it, the button drops a bomb
        Shop.getInstance().setLevel(3, 1);
        // The distance is set just below the bomb guide's point, so the guide comes within 20
        // frames instead of after a long flight.
        GameHarness.set(scene, "distance", 850);
        assertTrue(game.until(33, 20));
        // A tap away from the bomb button leaves the guide open; only the button it points at
        // closes it.
        game.tap(160, 240);
        assertEquals(33, game.state());
        tapHud(52);
        assertEquals(6, game.state());
        assertEquals(0, Shop.getInstance().bombLevel());

        // an S-attack item equipped, from distance 1013 (skipped to): its guide (35); the item's button (-71) spends it, overdrive
        Shop.getInstance().setLevel(1, 1);
        GameHarness.set(scene, "distance", 1012);
        assertTrue(game.until(35, 20));
        tapHud(71);
        assertEquals(6, game.state());
        assertEquals(0, Shop.getInstance().sAttackLevel());
        assertTrue(fighter.isOverdrive());

        // overdrive over, the charge full again (held 1800 frames in play): the special-attack guide (34), its button (-51)
        for (int i = 0; i < 400 && fighter.getState() != 1; i++)
            game.frames(1);
        fighter.setPower(9000f);
        assertTrue(game.until(34, 10));
        tapHud(51);
        assertEquals(6, game.state());
        assertTrue(fighter.isOverdrive());

        // the boss down: the magnet guide (37); its button (-1) returns to the battle, which ends
        downTheBoss(rows);
        assertTrue(game.until(37, 30));
        short[] ok = glyph((short[][]) game.field("tutorialMap"), 1);
        game.tap(160 + ok[6] + ok[3] / 2, 240 + ok[7] + ok[4] / 2);
        assertEquals(6, game.state());
        stageEnds();
    }

    /** The session funnel of a battle (stage start, deaths, the stage's end) reaches Analytics's log while it is enabled, nothing while not. */
    @Test
    public void theBattleFunnelReachesAnalyticsOnlyWhileEnabled() throws Exception {
        toBattle();
        StageTables.primary = new int[0][];
        // Exactly one stage start is logged, with the first stage counted as 1 although the stage
        // index is 0.
        List<String> start = funnel("stage_attempt_start");
        assertEquals(1, start.size());
        assertTrue(start.get(0), start.get(0).contains("stage_number=1"));

        Analytics.enabled = false;
        // The first death happens while analytics is off and is not logged, yet it still counts:
        // the death logged next is number 2.
        hitFighter();
        assertTrue(funnel("player_death").isEmpty());
        Analytics.enabled = true;
        hitFighter();
        List<String> deaths = funnel("player_death");
        assertEquals(1, deaths.size());
        assertTrue(deaths.get(0), deaths.get(0).contains(":death:2"));

        // quit from the pause menu (69, its result button -3, then 27's -5): the stage ends abandoned
        game.key(KeyEvent.KEYCODE_BACK);
        // The pause menu's -3 opens the continue dialog (27), and its -5 ends the stage (14),
        // which is logged as abandoned with both deaths.
        tapGlyph(69, 3);
        assertEquals(27, game.state());
        tapGlyph(27, 5);
        assertEquals(14, game.state());
        game.frames(2);
        List<String> end = funnel("stage_attempt_end");
        assertEquals(1, end.size());
        assertTrue(end.get(0), end.get(0).contains("result=abandon") && end.get(0).contains("death_count=2"));
    }

    /** The messages of one funnel event in Analytics's log. */
    private static List<String> funnel(String event) {
        List<String> found = new ArrayList<>();
        // Only messages of the form "track <event> " in the Analytics tag count, so an event name
        // that starts another one is not mixed in.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            if (item.msg.startsWith("track " + event + " "))
                found.add(item.msg);
        return found;
    }

    @Test
    public void aLostStageEndsInTheResultAfterTheReviveOfferIsDeclined() throws Exception {
        toBattle();
        StageTables.primary = new int[0][];
        // Without a shield, three hits end the stage with the fighter dead.
        Shop.getInstance().setLevel(0, 0);
        for (int i = 0; i < 3; i++)
            hitFighter();
        assertEquals(GameData.PHASE_OVER, scene.getPhase());
        assertTrue(scene.isFighterDead());

        // the end dialog's revive button (-7) opens the continue dialog (27); its back (-6) returns
        short[] revive = glyph(GameData.menuRects, 7);
        // The revive button is tapped twice: the first continue dialog is closed by its back
        // button (-6), to show the battle returns to state 6 in between.
        game.tap(160 + revive[6] + revive[3] / 2, 240 + revive[7] + revive[4] / 2);
        assertEquals(27, game.state());
        tapGlyph(27, 6);
        assertEquals(6, game.state());
        game.tap(160 + revive[6] + revive[3] / 2, 240 + revive[7] + revive[4] / 2);
        assertEquals(27, game.state());
        // declined (-5): the stage ends, its result goes to the server, then the fighter selection
        tapGlyph(27, 5);
        assertEquals(14, game.state());
        assertTrue(game.until(44, 300));
        assertTrue(game.until(25, 300));
        // A lost stage unlocks nothing; stage 1 of world 0 stays locked.
        assertEquals(0, GameData.unlockedStages[0][0]);
        // After the result the battle is no longer in the dead, over phase.
        assertFalse(scene.isFighterDead() && scene.getPhase() == GameData.PHASE_OVER);
    }
    /** A tap on an element of the battle HUD (its layout drawn shifted, as the bomb button above). */
    private void tapHud(int id) throws Exception {
        // Same offset rules as the bomb tap above: layout centre, plus the side offset, minus the
        // scroll offset.
        short[] g = glyph(scene.layout, id);
        int offset = GameData.getRenderer().getOffsetXForSide(true);
        game.tap(160 + g[6] + g[3] / 2 + offset, 240 + g[7] + g[4] / 2 - scene.getScrollOffset());
    }

    private void tapDialog(int id) throws Exception {
        // Dialog elements are laid out from the point (160, 240) with no HUD offsets.
        short[] g = glyph((short[][]) game.field("dialogLayout"), id);
        game.tap(160 + g[6] + g[3] / 2, 240 + g[7] + g[4] / 2);
    }

    /** The HUD's special-attack button (-51) spends the equipped S-attack item: full charge, overdrive. */
    @Test
    public void theSpecialAttackButtonSpendsTheEquippedItem() throws Exception {
        toBattle();
        StageTables.primary = new int[0][];
        // One S-attack item is equipped before the tap, and the button spends it.
        Shop.getInstance().setLevel(1, 1);
        tapHud(51);
        assertEquals(0, Shop.getInstance().sAttackLevel());
        assertTrue(fighter.isOverdrive());
        assertEquals(6, game.state());
    }

    /** With no charge and no S-attack left, the button offers the rearm (69): closed, bought for 20 gems, refused for fewer (the shortfall dialog, shut by its close). */
    @Test
    public void theSpecialAttackRearmIsBoughtWithGems() throws Exception {
        toBattle();
        StageTables.primary = new int[0][];
        Shop shop = Shop.getInstance();
        // With no item and no charge the tap opens the rearm dialog in state 69, with gameOver set
        // to true.
        tapHud(51);
        assertEquals(69, game.state());
        assertEquals(true, game.field("gameOver"));
        tapDialog(3);
        assertEquals(6, game.state());

        // Adding the difference to 20 leaves exactly 20 gems, the rearm's price, so buying it
        // leaves 0.
        shop.addGems(20 - shop.getGems());
        tapHud(51);
        assertEquals(69, game.state());
        tapDialog(1);
        assertEquals(6, game.state());
        // The bought rearm gives an S-attack level of 3.
        assertEquals(3, shop.sAttackLevel());
        assertEquals(0, shop.getGems());

        // The item is emptied again while the balance is 0, so the next buy falls short and opens
        // the shortfall dialog instead.
        shop.setLevel(1, 0);
        tapHud(51);
        assertEquals(69, game.state());
        tapDialog(1);
        assertEquals(true, game.field("dialogOpen"));
        assertEquals(0, shop.sAttackLevel());
        assertEquals(0, shop.getGems());
        tapDialog(3); // the shortfall's dialog closes, the rearm stays
        assertEquals(false, game.field("dialogOpen"));
        assertEquals(69, game.state());
    }
}
