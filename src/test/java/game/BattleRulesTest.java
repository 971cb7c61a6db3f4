/*
 * Plays the battle model without GameScreen: a plain Activity with the platform and a recording
 * GL, the loader run to the end of phase 6, then the selections, unlocks, pickups and item levels
 * reset before the scene is released. Tests step frames and place actors and bullets straight into
 * the scene's arrays. Positions are world units, 100 per screen pixel, measured from Clock's
 * camera. flyAlone removes the stage's own spawns, so only the test's actors are about.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.asset.PlatformUtility;
import app.battle.Actor;
import app.battle.Freighter;
import app.core.Clock;
import app.data.ResourceLoader;
import app.game.Shop;
import app.gl.RecordingGL10;
import app.render.BitmapFontRenderer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The battle rules, played through the battle model the way GameScreen drives it: the load phase 6
 * (resetStats on both loader passes, then applyDefaults), one GameData.update() per frame in state
 * 6, touches through pointerDown, the item bar through useItem, and the stage teardown of state 14.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {

    /**
     * The GL handed to the platform; the scene's draw calls go to it.
     */
    private final RecordingGL10 gl = new RecordingGL10();
    /**
     * Item levels go through the Shop: index 0 is the shield and 3 the bomb, and 2 and 4 are the
     * magnet and coins x2.
     */
    private final Shop wallet = Shop.getInstance();
    private GameData scene;
    private Battle fighter;

    @Before
    public void openBattle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformUtility.getInstance().initialize(activity, 800, 480);
        PlatformUtility.getInstance().setGl(gl.gl);
        // GameScreen's drawScene sets the 320 x 480 view each frame
        BitmapFontRenderer.getInstance().setViewport(320, 480, 480, 720, 1.5f, 0, 0, 0);
        scene = GameData.getInstance();
        fighter = Battle.ref();
        ResourceLoader loader = ResourceLoader.getInstance();
        // The loader is pumped until its state reaches 0; passes not for state 6 only pump loads.
        loader.start(6);
        while (loader.getState() != 0) {
            loader.pumpLoads();
            if (!loader.isLoadingFor(6))
                continue;
            // resetStats runs on every phase-6 pass. State 1 moves the loader on to its command
            // step, and any other state resets the loader and applies the defaults.
            scene.resetStats();
            if (loader.getState() == 1)
                loader.toCommand();
            else {
                loader.reset();
                scene.applyDefaults();
            }
        }
        // the stage picked on the map: world 0, stage 0, level 0, fighter 0; no items equipped
        GameData.selectedWorld = GameData.selectedLevel = GameData.selectedFighter = 0;
        GameData.selectedStages[0] = 0;
        GameData.invincibleMode = GameData.keepWeapon = GameData.rewardsDisabled = false;
        for (int[] row : GameData.unlockedStages)
            Arrays.fill(row, 0);
        Arrays.fill(GameData.pickupCounts, 0);
        for (int item = 0; item < 5; item++)
            wallet.setLevel(item, 0);
        // release(false) leaves the scene ready for the selected stage; the first frames then
        // start it.
        scene.release(false);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The Clock advances before each update, so every update sees a new frame.
            Clock.advance();
            scene.update();
        }
    }

    /** Starts the selected stage and flies until the fighter's entry is over. */
    private void fly() {
        // Up to 200 frames for the fighter's entry; the assert fails if the flying phase never
        // comes.
        for (int i = 0; i < 200 && scene.getPhase() != GameData.PHASE_FLYING; i++)
            frames(1);
        assertEquals(GameData.PHASE_FLYING, scene.getPhase());
    }

    /** Flies with no more spawns from the stage layout, so only the test's own actors are about. */
    private void flyAlone() {
        fly();
        // Emptying the primary table after the entry stops further layout spawns; actors already
        // spawned stay.
        StageTables.primary = new int[0][];
    }

    private Actor spawn(int screenX, int screenY, int typeId) {
        // The spawn position is overwritten: screen (160, 100) becomes cameraX + 16000, cameraY +
        // 10000 world units.
        GameData.spawnActor(0, 0, typeId, 0);
        Actor a = newest();
        a.posX = Clock.cameraX + screenX * 100;
        a.posY = Clock.cameraY + screenY * 100;
        return a;
    }

    private Actor newest() {
        Actor newest = null;
        // Serials grow with each spawn, so the highest is the newest; null when no actor is alive.
        for (Actor a : scene.actors)
            if (a != null && (newest == null || a.serial > newest.serial))
                newest = a;
        return newest;
    }

    /** An enemy bullet standing on screen point (x,y). */
    private int[] enemyBullet(int screenX, int screenY) {
        // A slot whose b[4] is -1 is free; zero-filling sets b[4] to 0, which bulletsInFlight
        // counts as in flight. Throws when every slot is in use.
        for (int[] b : scene.particles)
            if (b[4] == -1) {
                Arrays.fill(b, 0);
                b[0] = Clock.cameraX + screenX * 100;
                b[1] = Clock.cameraY + screenY * 100;
                return b;
            }
        throw new AssertionError("no free bullet");
    }

    private int bulletsInFlight() {
        int n = 0;
        for (int[] b : scene.particles)
            if (b[4] != -1)
                n++;
        return n;
    }

    /** Waits out the fighter's invincibility, then puts an enemy bullet on it. */
    private void hitFighter() {
        // Waits, at most 400 frames, until the fighter is flying (state 1) and no longer
        // invincible, so the bullet lands as a hit.
        for (int i = 0; i < 400 && (fighter.invincible || fighter.getState() != 1); i++)
            frames(1);
        enemyBullet((int) Clock.toScreenX(fighter.getPosX()), (int) Clock.toScreenY(fighter.getPosY()));
        frames(1);
    }

    @Test
    public void theStageScrollsAndSpawnsItsFirstEnemiesOnSchedule() {
        // One frame first so the camera is read after the stage has begun moving; 58 more frames
        // lower cameraY by 5800.
        frames(1);
        int camera = Clock.cameraY;
        frames(58);
        assertEquals("100 world units a frame", camera - 58 * 100, Clock.cameraY);
        assertNull("nothing before frame 60", newest());
        // The 60th frame spawns the layout's first row.
        frames(1);
        Actor first = newest();
        // the layout's first row: a type 128 at x 100 (world pixels)
        assertTrue(first instanceof Freighter);
        assertEquals(10000, first.posX, 1000);
        frames(10);
        assertNotNull(newest());
        assertTrue(newest().serial > first.serial);
    }

    @Test
    public void shotsHitDestroyAndScore() {
        fly();
        Actor target = null;
        // The target is any actor within 2000 world units (20 screen pixels) of the fighter's x,
        // searched for up to 60 frames.
        for (int i = 0; i < 60 && target == null; i++) {
            frames(1);
            for (Actor a : scene.actors)
                if (a != null && Math.abs(a.posX - fighter.getPosX()) < 2000)
                    target = a;
        }
        assertNotNull("an enemy comes down the fighter's line", target);
        assertEquals(0, scene.score);
        int health = target.health;
        // Frames run until the target leaves scene.actors, at most 300.
        for (int i = 0; i < 300 && Arrays.asList(scene.actors).contains(target); i++)
            frames(1);
        assertTrue(health > 0 && target.health <= 0);
        // destroying it scores its max health (another enemy may fall meanwhile)
        assertTrue("score " + scene.score, scene.score >= target.maxHealth);
    }

    @Test
    public void eachFightersWeaponDamagesAnEnemyAhead() {
        // Fighter types 0 to 12, each released and flown anew so every one starts a fresh stage.
        for (int type = 0; type < 13; type++) {
            scene.release(false);
            GameData.selectedFighter = type;
            flyAlone();
            assertEquals(type, GameData.fighterType);
            Actor target = spawn(160, 100, 128);
            // Health high enough to outlast 90 frames of fire, so the damage is 1000000 minus what
            // remains.
            target.health = 1000000;
            // the finger holds the fighter where it is: the weapons charge while it is down
            scene.pointerDown(0, 1, 1, 160, 400);
            for (int i = 0; i < 90; i++) {
                // Re-pinned every frame 15000 units (150 px) straight above the fighter.
                target.posX = fighter.getPosX();
                target.posY = fighter.getPosY() - 15000;
                frames(1);
            }
            assertTrue("fighter " + type + " deals damage", 1000000 - target.health > 2000);
        }
    }

    @Test
    public void aBombClearsEnemyBulletsAndDamagesEnemies() {
        flyAlone();
        Actor enemy = spawn(40, 240, 128);
        enemy.health = 100000;
        // Five bullets at screen y 60, x from 60 to 260 in steps of 50.
        for (int i = 0; i < 5; i++)
            enemyBullet(60 + i * 50, 60);
        frames(1);
        assertEquals(5, bulletsInFlight());
        assertEquals(100000, enemy.health);
        assertFalse("no bomb in stock", scene.useItem(3));

        wallet.setLevel(3, 1);
        assertTrue(scene.useItem(3));
        // One use spends one bomb level, 1 to 0, and clears every enemy bullet at once.
        assertEquals(0, wallet.bombLevel());
        assertEquals(0, bulletsInFlight());
        for (int i = 0; i < 20; i++) {
            // The enemy is held at screen (40, 240) for 20 frames while the bomb acts.
            enemy.posX = Clock.cameraX + 4000;
            enemy.posY = Clock.cameraY + 24000;
            frames(1);
        }
        assertTrue(enemy.health < 100000);
    }

    @Test
    public void theShieldAbsorbsAHit() {
        flyAlone();
        wallet.setLevel(0, 1);
        hitFighter();
        assertEquals(0, bulletsInFlight());
        assertEquals("flying on", 1, fighter.getState());
        assertTrue(fighter.isShielded() && fighter.invincible);
        assertEquals(0, wallet.shieldLevel());
        // The lives stay at their starting 2 because the shield took the hit.
        assertEquals(2, fighter.getLives());
    }

    @Test
    public void itemsAreCollectedAndCounted() {
        flyAlone();
        int coins = wallet.coinBalance();
        // Four items on the fighter's position: two of type 5, one of type 4 and one of type 1.
        // One frame collects them all, and every item slot's [2] is back to -1.
        scene.spawnItem(fighter.getPosX(), fighter.getPosY(), 5);
        scene.spawnItem(fighter.getPosX(), fighter.getPosY(), 5);
        scene.spawnItem(fighter.getPosX(), fighter.getPosY(), 4);
        scene.spawnItem(fighter.getPosX(), fighter.getPosY(), 1);
        assertEquals(0, fighter.getWeaponCount(1));
        frames(1);
        for (int[] item : scene.items)
            assertEquals(-1, item[2]);
        assertEquals(2, GameData.pickupCounts[5]);
        assertEquals(1, GameData.pickupCounts[4]);
        // Together the pickups add 21 coins.
        assertEquals(coins + 21, wallet.coinBalance());
        assertEquals("weapon item 1 arms the fighter's second weapon", 1, GameData.pickupCounts[1]);
        assertTrue(fighter.getWeaponCount(1) > 0 && fighter.getWeaponCount(0) == 0);
    }

    /** The stage start uses one magnet and one coins x2 of the equipment: coins fly to the fighter and count twice. */
    @Test
    public void theStageStartUsesTheMagnetAndCoinsX2() {
        // Two of each; the stage start spends one of each, leaving 1.
        wallet.setLevel(2, 2);
        wallet.setLevel(4, 2);
        flyAlone();
        assertEquals(1, wallet.coinsMultiplierLevel());
        assertEquals(1, wallet.magnetLevel());
        // A type-5 coin 8000 units (80 px) to the side reaches the fighter within 60 frames
        // through the magnet; its 20 blue gems are that coin counted twice.
        scene.spawnItem(fighter.getPosX() + 8000, fighter.getPosY(), 5);
        frames(60);
        assertEquals(20, scene.getBlueGems());
    }

    @Test
    public void eachHitCostsALifeAndTheLastOneEndsTheBattle() {
        flyAlone();
        assertEquals(2, fighter.getLives());
        // Each of the first two hits puts the fighter in state 3 and, 30 frames later, leaves it
        // with 1 life and then 0, with the battle still running.
        for (int lives = 1; lives >= 0; lives--) {
            hitFighter();
            assertEquals(3, fighter.getState());
            frames(30);
            assertEquals(lives, fighter.getLives());
            assertFalse(scene.isFinished());
        }
        hitFighter();
        frames(30);
        assertEquals(GameData.PHASE_OVER, scene.getPhase());
        assertTrue(scene.isFighterDead() && !scene.isCleared());
        assertEquals("the revive offer", 1, scene.getRevives());
        // Result code 0 marks the loss; theBossEndsTheStage sees 1 for a win.
        assertEquals(0, scene.getLastResult().getResultCode());
    }

    /** Plays the stage's boss row alone and shoots the boss down. */
    private void beatTheBoss() {
        fly();
        int[][] rows = StageTables.primary;
        // The last layout row is the boss row; its copy, with its first field set to distance + 1,
        // is the only row left, so the next frame spawns the boss.
        int[] bossRow = rows[rows.length - 1].clone();
        bossRow[0] = scene.getDistance() + 1;
        StageTables.primary = new int[][] {bossRow};
        frames(1);
        Actor boss = newest();
        assertTrue(scene.isBossStage() && boss.isVehicle());
        for (int i = 0; i < 600 && boss.phase != 1; i++)
            frames(1);
        // Waits up to 600 frames for boss phase 1, then caps its health at 500 so the shots finish
        // it within 300 frames.
        boss.health = Math.min(boss.health, 500);
        scene.pointerDown(0, 1, 1, 160, 400);
        for (int i = 0; i < 300 && !scene.isCleared(); i++) {
            // The finger follows the boss's screen x at y 400 each frame, keeping the fighter
            // under it.
            scene.moveTo(0, 1, 1, (int) Clock.toScreenX(boss.posX), 400);
            frames(1);
        }
    }

    @Test
    public void theBossEndsTheStage() {
        beatTheBoss();
        assertTrue(scene.isCleared());
        assertEquals("the coins fly in", GameData.PHASE_CLEARED, scene.getPhase());
        // PHASE_CLEARED lasts while the coins fly in; up to 1000 frames are allowed for
        // PHASE_OVER.
        for (int i = 0; i < 1000 && scene.getPhase() != GameData.PHASE_OVER; i++)
            frames(1);
        assertEquals(GameData.PHASE_OVER, scene.getPhase());
        assertEquals(1, scene.getLastResult().getResultCode());
        assertTrue(scene.hasNextStage());
    }

    @Test
    public void theNextStageUnlocksAfterAWinOnly() {
        // a lost stage unlocks nothing
        flyAlone();
        // Three hits spend both lives and end the battle.
        for (int i = 0; i < 3; i++) {
            hitFighter();
            frames(30);
        }
        assertTrue(scene.isFinished());
        // finishStage then resetStage, the same pair after the loss and after the win; only the
        // win raises unlockedStages[0][0] to 1.
        scene.finishStage();
        scene.resetStage();
        assertEquals(0, GameData.unlockedStages[0][0]);

        beatTheBoss();
        // GameScreen's state 14 teardown
        scene.finishStage();
        scene.resetStage();
        assertEquals(1, GameData.unlockedStages[0][0]);
        assertEquals(1, scene.getClearedStage(0));
    }
}
