/*
 * Runs the player's fighter as one lazily created singleton: steering toward a touch target, the
 * flight state machine, charge power and overdrive, weapon levels, pooled bullets, pods, bombs,
 * hit tests and drawing. Each update the caller runs update, which saves the old position and then
 * calls updateMovement, updateTrail, updateBullets and updateWeapons in that order. fire picks a
 * fighter-specific weapon or the table-driven fireNormal and fireSpecial, which both feed
 * spawnPattern. The weapon number in difficultyPhase and the level in phase rebuild weaponCounts
 * through selectWeapon, and the firing, pod and damage choices read those counts. setScene,
 * setInput and load (or init) have to run before update, fire or draw, because they supply scene,
 * input, bulletTypes and the bullet pools.
 */
package game;

import app.analytics.Analytics;
import app.analytics.GameSessionTracker;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.audio.SoundPlayer;
import app.battle.Actor;
import app.battle.Warship;
import app.core.EquipNames;
import app.core.Clock;
import app.effects.Fighter11SubWeapon;
import app.effects.Fighter12Weapon;
import app.effects.Fighter11Weapon;
import app.effects.Fighter1Weapon;
import app.effects.Fighter3Weapon;
import app.effects.Fighter4Weapon;
import app.effects.Fighter5Weapon;
import app.effects.Fighter6Weapon;
import app.effects.Fighter7Weapon;
import app.effects.HomingWeapon;
import app.effects.SupportWeapon;
import app.render.BitmapFontRenderer;
import app.data.ViewState;
import app.util.RandomSource;
import java.lang.reflect.Array;
import java.util.HashMap;

// Player fighter singleton: movement, charge power, weapons, bullets, pods and bombs.
public final class Battle {
    /**
     * Shared renderer, asset helper and random source; the constructor fetches each one only while
     * its static field is still null.
     */
    private static BitmapFontRenderer graphics;
    private static PlatformUtility assets;
    private static RandomSource random;
    private static Battle instance;
    /**
     * Public table passed to RandomSource.decodeArray by load; nothing in this class reads it
     * afterwards.
     */
    public static final int[] stateMap = {-1, -1, 10, 2, 0, 5, 9, 11, 20, 8, 7, -1, -1, -1, -1, 19, 22, 23, -1, 14,
            -1, -1, 26, 24, 15};
    /**
     * Indexed by fighter type. The constructor stores this same array as bombDamage, so entry n is
     * the total damage a single bomb may deal while flying fighter type n; checkWeaponHits uses
     * entry 0 for types past the end.
     */
    private static final int[] maxHealthTable = {15000, 17000, 25000, 20000, 30000, 40000, 20000, 25000, 35000,
            16000, 50000, 32000, 50000};
    private static final int[] maxPowerTable = {150000, 150000, 175000, 175000, 200000, 225000, 175000, 200000,
            210000, 160000, 300000, 210000, 300000};
    /**
     * Four angles that replace the particle angle for pods 0 to 3 in updateWeapons; pods from 4 on
     * keep the angle derived from their own heading.
     */
    private static final int[] speedScales = {80, 85, 95, 100};
    /**
     * 31 angles indexed by height (0 to 30). updateTrail and drawThrust multiply the thrust spread
     * by the cosine of the entry, so the two exhausts close in as the fighter banks: height 15
     * reads 0 and leaves a spread of 6 at 6, while height 0 reads -36, cos is about 0.81, and the
     * spread becomes (int) 4.85 = 4.
     */
    private static final int[] tiltCosTable = {-36, -36, -35, -34, -33, -31, -29, -26, -23, -20, -17, -14, -11, -7,
            -4, 0, 4, 7, 11, 14, 17, 20, 23, 26, 29, 31, 33, 34, 35, 36, 36};
    /**
     * The weapon number restored after a life is lost, when GameData.keepWeapon is set.
     */
    public static int savedDifficulty = 0;
    /**
     * Counts updates spent in state 7; updateMovement returns to state 1 once it passes 15, and
     * loseLife clears it.
     */
    private int airTimer;
    private int[] weapon37SpecialDamage;
    /**
     * Updates of power boost left. While positive, each updateMovement adds 90 to power and counts
     * down; reaching 9000 clamps power and ends the boost early. selectWeapon sets 30 when the
     * current weapon is picked up again at level 6, worth up to 30 x 90 = 2700 power.
     */
    private int stunTimer;
    private int[] weapon37Damage;
    /**
     * Updates since the fighter exploded (state 3); after 28 of them updateMovement either spends
     * a life and re-enters, or sets state 4 when no lives remain.
     */
    private int runTimer;
    private int[] weapon22SpecialDamage;
    /**
     * Sprite frame of the fighter, 0 to 30, derived from tilt with 15 as the level pose; it also
     * indexes tiltCosTable.
     */
    private int height;
    private int[] weapon22Damage;
    /**
     * World position in hundredths: it is divided by 100 for spawnActor, movement snaps it to
     * multiples of 100, and a screen offset is turned back into world units by multiplying by 100.
     */
    private int posX;
    private int[] weapon4SpecialDamage;
    private int posY;
    private int[] weapon4Damage;
    /**
     * Updates spent in the current state: setState resets it to 0 and updateMovement increments it
     * once per call after its state logic.
     */
    private int animIndex;
    private int[] weapon15SpecialDamage;
    /**
     * Bank value moved 5 per update toward the side the fighter is steering and back toward 0 when
     * it is not; it can reach -40 or 40 before the bounds checks stop it, and height clamps the
     * result.
     */
    private int tilt;
    private int[] weapon15Damage;
    /**
     * Clock time of the last hit absorbed by power in checkBodyHit; further body hits are ignored
     * until 60 ticks have passed.
     */
    private int lastHitTime;
    private int[] weapon16SpecialDamage;
    /**
     * Position at the end of the previous updateTrail, used to space the trail particles over the
     * distance moved since then.
     */
    private int trailLastX;
    private int[] weapon16Damage;
    private int trailLastY;
    // Per bullet type: [2] fire interval, [3] capacity, [6] cycle length, [7] flags, [8] damage,
    // [9] width, [10] height, [11] hit animation, [12] sprite
    private int[][] bulletTypes;
    /**
     * Position saved at the start of update before movement; beam bullets add posX - lastPosX and
     * posY - lastPosY so they travel with the fighter.
     */
    private int lastPosX;
    private int lastPosY;
    /**
     * Weapon level 0 to 6. selectWeapon raises it by one up to 6 and uses it as the number of
     * PowerSequences entries to apply; fireSpecial, several damage tables and the pod muzzle
     * animations index by it.
     */
    private int phase;
    /**
     * Lives left; reset sets 3 and loseLife subtracts one each time the fighter re-enters.
     */
    private int lives;
    private int hitCount;
    /**
     * Updates of invincibility left; maxInvincibleTime keeps the starting value so drawFighter can
     * fade the shield in over the first 10 updates and out over the last 45.
     */
    private int invincibleTime;
    private GameData scene;
    private int fireCount;
    /**
     * Spin of the muzzle flash, raised by 20 per drawn frame and wrapped at 3600 for muzzle
     * animation 32 only; other animations draw with 0. Bullet angles reach the same drawing calls
     * multiplied by 10.
     */
    private int muzzleRotation;
    /**
     * Current frame of the fighter's muzzle flash, or -1 when none is showing; spawnPattern starts
     * it at 0 only from -1, so a flash already playing is not restarted by later shots.
     */
    private int muzzleFrame;
    private int muzzleAnim;
    /**
     * Flight state: 1, 6 and 7 count as flying, 6 is overdrive, 3 is the explosion, 8 and 13 are
     * the respawn and entry sequences run by updateMovement, and 4 is set when the last life runs
     * out. It changes only through setState so animIndex restarts.
     */
    private int state;
    private int maxInvincibleTime;
    public boolean invincible;
    /**
     * Holds the selected weapon number, slot % 3 + fighterType * 3; it picks the PowerSequences
     * row and is restored from savedDifficulty when GameData.keepWeapon is set.
     */
    private int difficultyPhase;
    /**
     * When set, updateMovement ignores the vertical target, useBomb refuses, and activateOverdrive
     * refuses unless Clock.enabled.
     */
    public boolean locked;
    /**
     * Charge gauge for the fighter-specific weapons; updateWeapons moves it toward a per-weapon
     * limit and update zeroes it whenever the button is not pressed.
     */
    private int gauge;
    public int stageIndex;
    /**
     * Falls by 6 per updateWeapons while positive and by 5 per update during the explosion; update
     * and clearGauge zero it.
     */
    private int guard;
    /**
     * Updates spent at full power 9000 in state 1 while pressed, capped one below the frame count
     * of the second charge animation; the full-charge sound plays when it starts from 0.
     */
    public int comboCount;
    private int chargeLevel;
    /**
     * The weapon kind whose count reached 3 in the last selectWeapon, or -1; fireSpecial branches
     * on it and overdrive drains power only while it is set.
     */
    public int skillKind;
    private int energyTimer;
    /**
     * Per bullet sprite, a list of corner points in pixels relative to the bullet. checkBulletHits
     * reads point 0's y and point 1's y as top and bottom, and point 2's x and point 3's x as left
     * and right, for a quick box test before it tests the points one by one.
     */
    public int[][][] hitBoxes;
    private int[] weapon13SpecialDamage;
    private int[] weapon13Damage;
    /**
     * Actors passed to the last fire call; fireNormal, fireSpecial and the pod targeting in
     * spawnPattern read them.
     */
    private Actor[] targetList;
    private int[] weapon35Damage;
    /**
     * Source of bombs, shields, special attacks and coins; set through setInput before useBomb,
     * tryShield, tryMaxCharge or collectItem run.
     */
    private EquipNames input;
    private int[] weapon27SpecialDamage;
    private boolean facingLeft;
    private int[] weapon27Damage;
    private boolean facingRight;
    /**
     * Per bullet type, the current step in its fire cycle; spawnPattern tests flag bit 30 - step
     * and then advances it, while pods.refresh, selectWeapon and clearBullets set it back to 0.
     */
    private int[] patternSteps;
    /**
     * Set when tryShield spends a shield; cleared together with invincible when invincibleTime
     * runs out.
     */
    private boolean shielded;
    private int[] weapon25SpecialDamage;
    /**
     * Set by fire and cleared at the end of update; updateWeapons and the pod update read it to
     * tell whether the player shot since the last update.
     */
    private boolean firedThisFrame;
    private int[] weapon25Damage;
    private int[] weapon19SpecialDamage;
    private int[] weapon19Damage;
    private int[] weapon7SpecialDamage;
    private int[] weapon7Damage;
    private int[] weapon10SpecialDamage;
    private int[] weapon10Damage;
    private int[] weapon29SpecialDamage;
    /**
     * Consecutive overdrive updates with weapon 16 or 37 at count 3 or more; drawBullets uses it
     * to fade the beam sprites in over updates 3 to 7.
     */
    private int overchargeTicks;
    private int[] weapon29Damage;
    /**
     * Frame of the running bomb animation, or -1 when no bomb is active; bomb damage, body hits
     * and useBomb all test it.
     */
    private int bombFrame;
    /**
     * Clock time each bullet type last spawned. Types that have not spawned in the last 150 ticks
     * are skipped by updateBullets, drawBullets and checkBulletHits, which keeps the per-update
     * loops short.
     */
    private int[] lastSpawnFrames;
    /**
     * Bomb damage handed out so far; checkWeaponHits stops once it reaches the fighter's total,
     * and the budget is shared by all enemies the bomb touches.
     */
    private int bombDamageDealt;
    private int[] weapon1SpecialDamage;
    /**
     * Bomb centre in world units, measured against enemy positions for the damage falloff.
     */
    private int bombX;
    private int[] weapon1Damage;
    private int bombY;
    private int[] weapon38Damage;
    private Fighter11SubWeapon fighter11SubWeapon = new Fighter11SubWeapon(this);
    private int speedLevel = 2;
    private int slotIndex = 0;
    /**
     * Count per weapon kind, 50 slots, rebuilt by selectWeapon from the PowerSequences row; a kind
     * at 3 or more is active as a special, and its count (3 to 6) picks the pattern, pod group and
     * damage level.
     */
    private int[] weaponCounts = new int[50];
    /**
     * A 1 x 8 scratch glyph row that drawBullets refills for each beam so one sprite can be
     * stretched over the whole beam.
     */
    private short[][] frameBuffer;
    private SoundPlayer sound;
    /**
     * Total bomb damage per fighter type; the same array as maxHealthTable.
     */
    private int[] bombDamage;
    /**
     * Charge from 0 to 9000; overdrive needs exactly 9000, drains 50 per update, and getPowerUnits
     * divides by 50.
     */
    private float power;
    // Per bullet: [0] status (0 free, 10 flying, 3 hit effect), [1] x, [2] y, [3]/[4] hit effect position,
    // [5] angle, [6] hit extra, [7] hit effect frame
    private int[][][] bullets;
    /**
     * Weapon helpers built around this fighter; update, draw, reset, init and the hit tests call
     * them in turn.
     */
    private Fighter4Weapon fighter4Weapon;
    private Fighter6Weapon fighter6Weapon;
    private Fighter7Weapon fighter7Weapon;
    private Fighter5Weapon fighter5Weapon;
    private Fighter3Weapon fighter3Weapon;
    private Fighter11Weapon fighter11Weapon;
    public SupportWeapon supportWeapon;
    private HomingWeapon homingWeapon;
    private Fighter1Weapon fighter1Weapon;
    private Fighter12Weapon fighter12Weapon;
    /**
     * Starts at -150 so checkBulletHits, which needs a shot within 150 ticks, does nothing before
     * the first bullet spawns.
     */
    private int lastShotTime;
    /**
     * Starts at -1000 so the 90-tick cooldown in tryMaxCharge is already over at the first call.
     */
    private int lastMaxChargeTime;
    /**
     * Holds the 76 pods: updateWeapons updates them, spawnPattern launches pod bullets from them
     * and updatePodModes chooses which ones show.
     */
    private PodManager pods;
    /**
     * Continuous-hit tables, 9 rows of 1 slot each, with row = bullet type - 30; a slot holds the
     * enemy serial, animation frame, largest bullet y, hit animation and whether it was hit since
     * the last update.
     */
    private int[][] hitTargetIds;
    private int[][] hitFrames;
    private int[][] hitPositions;
    private int[][] hitAnims;
    private int[][] hitActive;
    /**
     * Trail particles behind the fighter and particles for pods drawn in front and behind;
     * updateWeapons reconfigures the pod emitters per pod type.
     */
    private ParticleEmitter trailParticles;
    private ParticleEmitter podParticles;
    private ParticleEmitter podBackParticles;

    /**
     * Builds the weapon helpers around this fighter, allocates the scratch and hit tables, and
     * creates the shared thrust emitters in GameData; private because ref creates the only
     * instance.
     */
    private Battle() {
        int[] frameDims = new int[2];
        frameDims[1] = 8;
        frameDims[0] = 1;
        // Same shape as new short[1][8].
        frameBuffer = (short[][]) Array.newInstance(short.class, frameDims);
        sound = SoundPlayer.getInstance();
        if (assets == null) {
            assets = PlatformUtility.getInstance();
        }
        if (graphics == null) {
            graphics = BitmapFontRenderer.getInstance();
        }
        if (random == null) {
            random = RandomSource.getInstance();
        }
        // bombDamage points at the same array as maxHealthTable.
        bombDamage = maxHealthTable;
        power = 0.0F;
        bullets = null;
        fighter4Weapon = new Fighter4Weapon(this);
        fighter6Weapon = new Fighter6Weapon(this);
        fighter7Weapon = new Fighter7Weapon(this);
        fighter5Weapon = new Fighter5Weapon(this);
        fighter3Weapon = new Fighter3Weapon(this);
        fighter11Weapon = new Fighter11Weapon(this);
        supportWeapon = new SupportWeapon(this);
        homingWeapon = new HomingWeapon(this);
        this.fighter1Weapon = new Fighter1Weapon(this);
        fighter12Weapon = new Fighter12Weapon(this);
        lastShotTime = -150;
        lastMaxChargeTime = -1000;
        pods = new PodManager(this);
        int[] targetDims = new int[2];
        targetDims[1] = 1;
        targetDims[0] = 9;
        Class intType = int.class;
        // The five hit tables get the same 9 x 1 shape, so a row and slot index valid in one is
        // valid in all of them.
        hitTargetIds = (int[][]) Array.newInstance(intType, targetDims);
        int[] frameDims2 = new int[2];
        frameDims2[1] = 1;
        frameDims2[0] = 9;
        hitFrames = (int[][]) Array.newInstance(intType, frameDims2);
        int[] positionDims = new int[2];
        positionDims[1] = 1;
        positionDims[0] = 9;
        hitPositions = (int[][]) Array.newInstance(intType, positionDims);
        int[] animDims = new int[2];
        animDims[1] = 1;
        animDims[0] = 9;
        hitAnims = (int[][]) Array.newInstance(intType, animDims);
        int[] activeDims = new int[2];
        activeDims[1] = 1;
        activeDims[0] = 9;
        hitActive = (int[][]) Array.newInstance(intType, activeDims);
        // One Warship is shared as both GameData.dummyTarget and GameData.noTarget; placeFollower
        // moves it.
        GameData.dummyTarget = GameData.noTarget = new Warship(350, 0, 0, -1);
        trailParticles = new ParticleEmitter(0, 1, 6, 6, 255, 255, 255, 0, 255, 255, 255, 33, 255, 255, 255, 66, 255,
                255, 255, 100);
        podParticles = new ParticleEmitter(0, 1, 6, 6, 40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99, 100,
                255, 255, 100);
        podBackParticles = new ParticleEmitter(0, 1, 6, 6, 40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99, 100,
                255, 255, 100);
        // With vivid colours the three thrust emitters are set here and the constructor returns
        // early; otherwise thrustParticles depends on useVividFlame and the low and high colour
        // emitters below are used.
        if (PlatformChecks.useVividColors()) {
            GameData.thrustParticles = new ParticleEmitter(100, 2, 20, 20, 255, 0, 0, 64, 255, 169, 28, 64, 255, 74,
                    0, 40, 0, 0, 0, 0);
            GameData.thrustColorsLow = new ParticleEmitter(100, 3, 20, 20, 0, 0, 0, 0, 0, 0, 0, 102, 40, 40, 40, 130,
                    122, 122, 122, 0);
            GameData.thrustColorsHigh = new ParticleEmitter(100, 2, 20, 20, 255, 121, 122, 0, 255, 118, 109, 255,
                    255, 102, 70, 255, 0, 0, 0, 0);
            return;
        }
        if (PlatformChecks.useVividFlame()) {
            GameData.thrustParticles = new ParticleEmitter(100, 3, 20, 20, 255, 0, 0, 64, 255, 169, 28, 64, 255, 74,
                    0, 40, 0, 0, 0, 0);
        } else {
            GameData.thrustParticles = new ParticleEmitter(100, 3, 20, 20, 110, 10, 10, 0, 70, 30, 30, 102, 70, 30,
                    30, 130, 70, 30, 30, 0);
        }
        GameData.thrustColorsLow = new ParticleEmitter(100, 3, 20, 20, 110, 10, 10, 0, 70, 30, 30, 102, 70, 30, 30,
                130, 70, 30, 30, 0);
        GameData.thrustColorsHigh = new ParticleEmitter(100, 3, 20, 20, 255, 245, 0, 0, 255, 225, 0, 255, 255, 205,
                0, 255, 0, 0, 0, 0);
    }

    /**
     * Starts or extends invincibility. A shorter duration never cuts a running one: with 100
     * updates left, a call for 60 is ignored while a call for 180 restarts at 180. A duration of 0
     * or less sets both timers without setting invincible.
     */
    private void startInvincibility(int duration) {
        if (invincible && duration < invincibleTime) {
            return;
        }
        if (duration > 0) {
            invincible = true;
        }
        maxInvincibleTime = duration;
        invincibleTime = duration;
    }

    /**
     * Fires the table-driven normal shot. Support and homing weapons fire first; then, unless
     * fighter type 10 holds a weapon number divisible by 3, weaponCounts are checked in a fixed
     * order and the first match spawns one pattern with its muzzle animation, e.g. counts[1] == 4
     * spawns pattern 4 with muzzle 2. Because counts[0] is tested before counts[1], the earlier
     * kind wins whenever both are non-zero.
     */
    private void fireNormal() {
        supportWeapon.fireNormal(phase, targetList);
        homingWeapon.fireNormal(phase, targetList);
        if (GameData.fighterType != 10 || difficultyPhase % 3 != 0) {
            int[] counts = weaponCounts;
            int weapon0 = counts[0];
            if (weapon0 >= 5) {
                spawnPattern(9, 6);
                return;
            }
            if (weapon0 >= 1) {
                spawnPattern(8, 7);
                return;
            }
            int weapon1 = counts[1];
            if (weapon1 == 6) {
                spawnPattern(6, 0);
                return;
            }
            if (weapon1 == 5) {
                spawnPattern(5, 1);
                return;
            }
            if (weapon1 == 4) {
                spawnPattern(4, 2);
                return;
            }
            if (weapon1 == 3) {
                spawnPattern(3, 3);
                return;
            }
            if (weapon1 == 2) {
                spawnPattern(2, 4);
                return;
            }
            if (weapon1 == 1) {
                spawnPattern(1, 5);
                return;
            }
            int weapon2 = counts[2];
            if (weapon2 >= 5) {
                spawnPattern(12, 8);
                return;
            }
            if (weapon2 >= 3) {
                spawnPattern(11, 9);
                return;
            }
            if (weapon2 >= 1) {
                spawnPattern(10, 10);
                return;
            }
            int weapon4 = counts[4];
            if (weapon4 == 6) {
                spawnPattern(22, 12);
                return;
            }
            if (weapon4 == 5) {
                spawnPattern(21, 13);
                return;
            }
            if (weapon4 == 4) {
                spawnPattern(20, 14);
                return;
            }
            if (weapon4 == 3) {
                spawnPattern(19, 15);
                return;
            }
            if (weapon4 == 2) {
                spawnPattern(18, 17);
                return;
            }
            if (weapon4 == 1) {
                spawnPattern(17, 17);
                return;
            }
            if (counts[5] > 0) {
                spawnPattern(16, 11);
                return;
            }
            int weapon7 = counts[7];
            if (weapon7 == 6) {
                spawnPattern(31, 21);
                return;
            }
            if (weapon7 == 5) {
                spawnPattern(30, 21);
                return;
            }
            if (weapon7 == 4) {
                spawnPattern(29, 21);
                return;
            }
            if (weapon7 == 3) {
                spawnPattern(28, 21);
                return;
            }
            if (weapon7 == 2) {
                spawnPattern(27, 21);
                return;
            }
            if (counts[8] > 0) {
                spawnPattern(36, 10);
                return;
            }
            int weapon10 = counts[10];
            if (weapon10 == 6) {
                spawnPattern(42, 1);
                return;
            }
            if (weapon10 == 5) {
                spawnPattern(41, 25);
                return;
            }
            if (weapon10 == 4) {
                spawnPattern(40, 25);
                return;
            }
            if (weapon10 == 3) {
                spawnPattern(39, 25);
                return;
            }
            if (weapon10 == 2) {
                spawnPattern(38, 25);
                return;
            }
            if (counts[11] > 0) {
                spawnPattern(37, 16);
                return;
            }
            int weapon22 = counts[22];
            if (weapon22 == 6) {
                spawnPattern(94, 0);
                return;
            }
            if (weapon22 == 5) {
                spawnPattern(93, 1);
                return;
            }
            if (weapon22 == 4) {
                spawnPattern(92, 2);
                return;
            }
            if (weapon22 == 3) {
                spawnPattern(91, 3);
                return;
            }
            // Kind 23 fires pattern 99 only from count 3; counts 1 and 2 fall through to the kinds
            // below.
            if (counts[23] >= 3) {
                spawnPattern(99, 4);
                return;
            }
            int weapon13 = counts[13];
            if (weapon13 == 6) {
                spawnPattern(68, 29);
                return;
            }
            if (weapon13 == 5) {
                spawnPattern(67, 29);
                return;
            }
            if (weapon13 == 4) {
                spawnPattern(66, 29);
                return;
            }
            if (weapon13 == 3) {
                spawnPattern(65, 30);
                return;
            }
            int weapon14 = counts[14];
            // Any count from 3 to 6 of kind 14 uses the same pattern 73.
            if (weapon14 >= 3 && weapon14 <= 6) {
                spawnPattern(73, 27);
                return;
            }
            int weapon16 = counts[16];
            if (weapon16 == 6) {
                spawnPattern(77, 0);
                return;
            }
            if (weapon16 == 5) {
                spawnPattern(76, 1);
                return;
            }
            if (weapon16 == 4) {
                spawnPattern(75, 3);
                return;
            }
            if (weapon16 == 3) {
                spawnPattern(74, 5);
                return;
            }
            int weapon15 = counts[15];
            if (weapon15 == 6) {
                spawnPattern(60, 6);
                return;
            }
            if (weapon15 == 5) {
                spawnPattern(59, 6);
                return;
            }
            if (weapon15 == 4) {
                spawnPattern(58, 6);
                return;
            }
            if (weapon15 == 3) {
                spawnPattern(57, 6);
                return;
            }
            if (weapon15 == 2) {
                spawnPattern(56, 6);
                return;
            }
            int weapon19 = counts[19];
            if (weapon19 == 6) {
                spawnPattern(86, 33);
                return;
            }
            if (weapon19 == 5) {
                spawnPattern(85, 34);
                return;
            }
            if (weapon19 == 4) {
                spawnPattern(84, 34);
                return;
            }
            if (weapon19 == 3) {
                spawnPattern(83, 34);
                return;
            }
            if (counts[20] >= 3) {
                spawnPattern(82, 31);
                return;
            }
            int weapon25 = counts[25];
            if (weapon25 == 6) {
                spawnPattern(103, 1);
                return;
            }
            if (weapon25 == 5) {
                spawnPattern(102, 3);
                return;
            }
            if (weapon25 == 4) {
                spawnPattern(101, 3);
                return;
            }
            if (weapon25 == 3) {
                spawnPattern(100, 3);
                return;
            }
            int weapon24 = counts[24];
            if (weapon24 == 6) {
                spawnPattern(109, 15);
                return;
            }
            if (weapon24 >= 3) {
                spawnPattern(108, 17);
                return;
            }
            // When counts[26] is 3 or more nothing below runs and no pattern is spawned; otherwise
            // the remaining kinds are checked and pattern 0 with muzzle 11 is the fallback when
            // none matched.
            if (counts[26] < 3) {
                int weapon27 = counts[27];
                if (weapon27 == 6) {
                    spawnPattern(51, 24);
                    return;
                }
                if (weapon27 == 5) {
                    spawnPattern(50, 25);
                    return;
                }
                if (weapon27 == 4) {
                    spawnPattern(49, 25);
                    return;
                }
                if (weapon27 == 3) {
                    spawnPattern(48, 25);
                    return;
                }
                if (weapon27 == 2) {
                    spawnPattern(47, 25);
                    return;
                }
                int weapon29 = counts[29];
                if (weapon29 == 6) {
                    spawnPattern(123, 33);
                    return;
                }
                if (weapon29 == 5) {
                    spawnPattern(122, 33);
                    return;
                }
                if (weapon29 == 4) {
                    spawnPattern(121, 34);
                    return;
                }
                if (weapon29 == 3) {
                    spawnPattern(120, 21);
                    return;
                }
                int weapon35 = counts[35];
                if (weapon35 == 6) {
                    spawnPattern(131, 12);
                    return;
                }
                if (weapon35 == 5) {
                    spawnPattern(130, 14);
                    return;
                }
                if (weapon35 == 4) {
                    spawnPattern(129, 14);
                    return;
                }
                if (weapon35 == 3) {
                    spawnPattern(128, 16);
                    return;
                }
                int weapon37 = counts[37];
                if (weapon37 == 6) {
                    spawnPattern(135, 29);
                    return;
                }
                if (weapon37 == 5) {
                    spawnPattern(134, 29);
                    return;
                }
                if (weapon37 == 4) {
                    spawnPattern(133, 29);
                    return;
                }
                if (weapon37 == 3) {
                    spawnPattern(132, 29);
                    return;
                }
                int weapon38 = counts[38];
                if (weapon38 == 6) {
                    spawnPattern(143, 2);
                    return;
                }
                if (weapon38 == 5) {
                    spawnPattern(142, 3);
                    return;
                }
                if (weapon38 == 4) {
                    spawnPattern(141, 3);
                    return;
                }
                if (weapon38 == 3) {
                    spawnPattern(140, 4);
                    return;
                }
                spawnPattern(0, 11);
                return;
            }
        }
    }

    /**
     * Fires the overdrive shot. Support and homing fire first, then skillKind picks a family and
     * phase 3 to 6 picks its pattern and muzzle, e.g. skillKind 4 at phase 5 spawns pattern 25
     * with muzzle 14. Phases below 3 spawn nothing from the tables.
     */
    private void fireSpecial() {
        supportWeapon.fireSpecial(skillKind, phase, targetList);
        homingWeapon.fireSpecial(skillKind, phase, targetList);
        int kind = skillKind;
        if (kind == 1) {
            int level = phase;
            if (level == 3) {
                spawnPattern(7, 3);
                return;
            }
            if (level == 4) {
                spawnPattern(13, 2);
                return;
            }
            if (level == 5) {
                spawnPattern(14, 1);
                return;
            }
            if (level == 6) {
                spawnPattern(15, 0);
                return;
            }
        } else if (kind == 4) {
            int level = phase;
            if (level == 3) {
                spawnPattern(23, 17);
                return;
            }
            if (level == 4) {
                spawnPattern(24, 16);
                return;
            }
            if (level == 5) {
                spawnPattern(25, 14);
                return;
            }
            if (level == 6) {
                spawnPattern(26, 13);
                return;
            }
        } else if (kind == 7) {
            int level = phase;
            if (level == 3) {
                spawnPattern(32, 21);
                return;
            }
            if (level == 4) {
                spawnPattern(33, 21);
                return;
            }
            if (level == 5) {
                spawnPattern(34, 21);
                return;
            }
            if (level == 6) {
                spawnPattern(35, 21);
                return;
            }
        } else if (kind == 10) {
            int level = phase;
            if (level == 3) {
                spawnPattern(43, 27);
                return;
            }
            if (level == 4) {
                spawnPattern(44, 27);
                return;
            }
            if (level == 5) {
                spawnPattern(45, 27);
                return;
            }
            if (level == 6) {
                spawnPattern(46, 27);
                return;
            }
        } else if (kind == 13) {
            int level = phase;
            if (level == 3) {
                spawnPattern(69, 30);
                return;
            }
            if (level == 4) {
                spawnPattern(70, 29);
                return;
            }
            if (level == 5) {
                spawnPattern(71, 29);
                return;
            }
            if (level == 6) {
                spawnPattern(72, 29);
                return;
            }
        } else if (kind == 29) {
            int level = phase;
            if (level == 3) {
                spawnPattern(124, 21);
                return;
            }
            if (level == 4) {
                spawnPattern(125, 34);
                return;
            }
            if (level == 5) {
                spawnPattern(126, 33);
                return;
            }
            if (level == 6) {
                spawnPattern(127, 33);
                return;
            }
        } else if (kind == 16) {
            int level = phase;
            if (level == 3) {
                spawnPattern(78, 32);
                return;
            }
            if (level == 4) {
                spawnPattern(79, 32);
                return;
            }
            if (level == 5) {
                spawnPattern(80, 32);
                return;
            }
            if (level == 6) {
                spawnPattern(81, 32);
                return;
            }
        } else if (kind == 37) {
            int level = phase;
            if (level == 3) {
                spawnPattern(136, 32);
                return;
            }
            if (level == 4) {
                spawnPattern(137, 32);
                return;
            }
            if (level == 5) {
                spawnPattern(138, 32);
                return;
            }
            if (level == 6) {
                spawnPattern(139, 32);
                return;
            }
        } else if (kind == 15) {
            int level = phase;
            if (level == 3) {
                spawnPattern(61, 15);
                return;
            }
            if (level == 4) {
                spawnPattern(62, 14);
                return;
            }
            if (level == 5) {
                spawnPattern(63, 13);
                return;
            }
            if (level == 6) {
                spawnPattern(64, 12);
                return;
            }
        } else if (kind == 19) {
            int level = phase;
            if (level == 3) {
                spawnPattern(87, 34);
                return;
            }
            if (level == 4) {
                spawnPattern(88, 34);
                return;
            }
            if (level == 5) {
                spawnPattern(89, 34);
                return;
            }
            if (level == 6) {
                spawnPattern(90, 33);
                return;
            }
        } else if (kind != 22 && weaponCounts[22] < 3) {
            if (kind == 25) {
                int level = phase;
                if (level == 3) {
                    spawnPattern(104, 3);
                    return;
                }
                if (level == 4) {
                    spawnPattern(105, 2);
                    return;
                }
                if (level == 5) {
                    spawnPattern(106, 1);
                    return;
                }
                if (level == 6) {
                    spawnPattern(107, 0);
                    return;
                }
            } else if (kind == 16) {
                int level = phase;
                if (level == 3) {
                    spawnPattern(78, 32);
                    return;
                }
                if (level == 4) {
                    spawnPattern(79, 32);
                    return;
                }
                if (level == 5) {
                    spawnPattern(80, 32);
                    return;
                }
                if (level == 6) {
                    spawnPattern(81, 32);
                    return;
                }
            } else if (kind == 27) {
                int level = phase;
                if (level == 3) {
                    spawnPattern(52, 27);
                    return;
                }
                if (level == 4) {
                    spawnPattern(53, 27);
                    return;
                }
                if (level == 5) {
                    spawnPattern(54, 27);
                    return;
                }
                if (level == 6) {
                    spawnPattern(55, 27);
                    return;
                }
            }
        } else {
            int level = phase;
            if (level == 3) {
                spawnPattern(95, 3);
                return;
            }
            if (level == 4) {
                spawnPattern(96, 2);
                return;
            }
            if (level == 5) {
                spawnPattern(97, 1);
                return;
            }
            if (level == 6) {
                spawnPattern(98, 0);
                return;
            }
        }
    }

    /**
     * Starts a bomb centred at (x, y) in world units: damage counters reset, effects are cleared,
     * stageIndex 49 selects the bomb animation, a blast actor is spawned at the pixel position x /
     * 100, y / 100, and the fighter gets 60 updates of invincibility.
     */
    private void startBomb(int x, int y) {
        bombFrame = 0;
        bombDamageDealt = 0;
        this.bombX = x;
        this.bombY = y;
        GameData.getEffects().clear();
        stageIndex = 49;
        GameData.spawnActor(this.bombX / 100, this.bombY / 100, 2689, -1);
        sound.play(9);
        startInvincibility(60);
    }

    /**
     * Advances one update of movement and of the flight state machine. targetX and targetY are
     * screen coordinates, with -1 meaning no target on that axis; pressed tells whether the fire
     * button is held, which drives charging in state 1.
     */
    private void updateMovement(float targetX, float targetY, boolean pressed) {
        facingLeft = false;
        facingRight = false;
        // Counts invincibility down, with hitCount going down alongside; hitCount is reset to 0
        // whenever no invincibility is running. At zero both invincible and shielded end.
        int timer = invincibleTime;
        if (timer > 0) {
            hitCount--;
            if ((invincibleTime = timer - 1) <= 0) {
                invincible = false;
                shielded = false;
            }
        } else {
            hitCount = 0;
        }
        int movementState = state;
        // Only flying states steer toward the target and bank.
        if (movementState == 1 || movementState == 6 || movementState == 7) {
            float dx = targetX - Clock.toScreenX(posX);
            float dy = targetY - Clock.toScreenY(posY);
            double distance = Math.sqrt(dx * dx + dy * dy);
            if (distance > 0.0) {
                if (targetX != -1.0F) {
                    facingRight = targetX > Clock.toScreenX(posX);
                    facingLeft = Clock.toScreenX(posX) > targetX;
                    // Steps 4000 world units along the direction to the target, snapped down to a
                    // multiple of 100. If the step would carry the fighter past the target, it
                    // moves by dx * 100 instead, converting the screen offset straight to world
                    // units so it lands on the target; a target 20 screen units to the right then
                    // moves posX by 2000.
                    if ((!(dx > 0.0F) || !(targetX - Clock.toScreenX((int) (posX + dx * 4000.0F / distance)) < 0.0F))
                            && (!(dx < 0.0F)
                                    || !(targetX - Clock.toScreenX((int) (posX + dx * 4000.0F / distance)) > 0.0F))) {
                        int nextX = (int) (posX + dx * 4000.0F / distance);
                        posX = nextX - nextX % 100;
                    } else {
                        posX = (int) (posX + dx * 100.0F);
                    }
                }
                // The camera follows the fighter unless Clock.enabled: cameraX = (posX - 2100) *
                // 80 / 358, clamped to margin..8000 - margin and snapped down to a multiple of
                // 100. posX 20000 gives 17900 * 80 / 358 = 4000, which needs no clamping or
                // snapping when the margin is 0.
                if (!Clock.enabled) {
                    Clock.cameraX = (posX - 2100) * 80 / 358;
                    int margin;
                    // Only layout mode 3 reserves a margin: the screen width divided by the zoom,
                    // rounded up and scaled by 100.
                    if (Battle.graphics.getLayoutMode() == 3) {
                        margin = (int) Math.ceil(Battle.graphics.getScreenWidth() / Battle.graphics.getZoom()) * 100;
                    } else {
                        margin = 0;
                    }
                    int cameraX = Clock.cameraX;
                    if (cameraX < margin) {
                        Clock.cameraX = margin;
                    } else {
                        int limit = 8000 - margin;
                        if (cameraX > limit) {
                            Clock.cameraX = limit;
                        }
                    }
                    int clampedX = Clock.cameraX;
                    Clock.cameraX = clampedX - clampedX % 100;
                }
                // Vertical steering mirrors the horizontal step but is skipped while locked.
                if (targetY != -1.0F && !locked) {
                    if (dy > 0.0F && targetY - Clock.toScreenY((int) (posY + dy * 4000.0F / distance)) < 0.0F
                            || dy < 0.0F && targetY - Clock.toScreenY((int) (posY + dy * 4000.0F / distance)) > 0.0F) {
                        posY = (int) (posY + dy * 100.0F);
                    } else {
                        int nextY = (int) (posY + dy * 4000.0F / distance);
                        posY = nextY - nextY % 100;
                    }
                }
            }
            // Banks 5 per update toward the steering side; with no side it steps back toward 0 and
            // stops once within 4 of it, so multiples of 5 settle exactly on 0.
            if (facingLeft) {
                int currentTilt = tilt;
                if (currentTilt > -36) {
                    tilt = currentTilt - 5;
                }
            } else if (facingRight) {
                int currentTilt = tilt;
                if (currentTilt < 36) {
                    tilt = currentTilt + 5;
                }
            } else {
                int currentTilt = tilt;
                if (currentTilt >= 5) {
                    tilt = currentTilt - 5;
                } else if (currentTilt <= -5) {
                    tilt = currentTilt + 5;
                }
            }
            // height = 15 + (tilt - 1) / 2 or 15 + (tilt + 1) / 2, clamped to 0..30: tilt -20
            // gives -21 / 2 = -10 and height 5, tilt 40 gives 41 / 2 = 20 and 35 clamped to 30.
            height = 15;
            int currentTilt = tilt;
            if (currentTilt <= -1) {
                if ((height = (currentTilt - 1) / 2 + 15) < 0) {
                    height = 0;
                }
            } else if (currentTilt >= 1 && (height = (currentTilt + 1) / 2 + 15) > 30) {
                height = 30;
            }
        }
        // Applies the pickup power boost: +90 per update until stunTimer ends or power reaches
        // 9000.
        int boostTimer = stunTimer;
        if (boostTimer > 0) {
            float boosted = power += 90.0F;
            stunTimer = boostTimer - 1;
            if (boosted > 9000.0F) {
                power = 9000.0F;
                stunTimer = 0;
            }
        }
        int currentState = state;
        if (currentState != 1) {
            if (currentState != 3) {
                if (currentState != 13) {
                    if (currentState != 6) {
                        if (currentState != 7) {
                            // State 8 respawn: when animIndex reads 1, pods, bullets and hits are
                            // cleared, a life is spent, invincibility of (stat[6] + 5) * 30
                            // updates starts and the fighter is placed where the entry animation's
                            // last frame leaves it; after 30 updates invincibility is refreshed
                            // and flying resumes.
                            if (currentState == 8) {
                                int elapsed = animIndex;
                                if (elapsed == 1) {
                                    pods.clear();
                                    clearAll();
                                    loseLife();
                                    startInvincibility((GameData.statsTable[GameData.index()][6] + 5) * 30);
                                    if (!Clock.enabled) {
                                        posX = Clock.cameraX + 16000;
                                        int cameraY = Clock.cameraY;
                                        int top = Battle.graphics.getTopMargin() + 240;
                                        ViewState entry = GameData.entryAnim;
                                        int baseY = cameraY + (top
                                                + Battle.graphics.getMinYOffset(entry.layers[entry.getOriginX() - 1])) * 100;
                                        ViewState body = GameData.fighterAnim;
                                        posY = baseY - Battle.graphics.getMinYOffset(body.layers[body.getOriginX() / 2]);
                                    }
                                    GameData.playerScreenX = Clock.toScreenX(posX);
                                    GameData.playerScreenY = Clock.toScreenY(posY);
                                    GameData.lastScreenX = GameData.playerScreenX;
                                    GameData.lastScreenY = GameData.playerScreenY;
                                } else if (elapsed > 30) {
                                    startInvincibility((GameData.statsTable[GameData.index()][6] + 5) * 30);
                                    setState(1);
                                }
                            }
                        } else if (++airTimer > 15) {
                            setState(1);
                        }
                    } else {
                        // State 6, overdrive: while a skill is set each update costs 50 power, so
                        // full power lasts 9000 / 50 = 180 updates, and invincibility is kept at
                        // no less than 30. When power drops below 0 it is clamped and the fighter
                        // enters state 7.
                        if (skillKind != -1) {
                            power -= 50.0F;
                            int[] counts = weaponCounts;
                            if (counts[16] <= 2 && counts[37] <= 2) {
                                overchargeTicks = 0;
                            } else {
                                overchargeTicks++;
                            }
                            startInvincibility(30);
                        }
                        if (power < 0.0F) {
                            power = 0.0F;
                            setState(7);
                            airTimer = 0;
                        }
                    }
                } else if (animIndex == GameData.entryAnim.getOriginX() - 1) {
                    startInvincibility((GameData.statsTable[GameData.index()][6] + 5) * 30);
                    updatePodModes();
                    pods.onEntered();
                    setState(1);
                } else {
                    // During the entry animation the fighter follows the animation's layer offsets
                    // relative to the camera, and the current and last screen positions in
                    // GameData are set to the same point.
                    int cameraX = Clock.cameraX;
                    int offsetX = Battle.graphics.getMinXOffset(GameData.entryAnim.layers[animIndex]) + 160;
                    ViewState body = GameData.fighterAnim;
                    posX = cameraX + (offsetX - Battle.graphics.getMinXOffset(body.layers[body.getOriginX() / 2])) * 100;
                    int cameraY = Clock.cameraY;
                    int offsetY = Battle.graphics.getTopMargin() + 240
                            + Battle.graphics.getMinYOffset(GameData.entryAnim.layers[animIndex]);
                    ViewState body2 = GameData.fighterAnim;
                    posY = cameraY + (offsetY - Battle.graphics.getMinYOffset(body2.layers[body2.getOriginX() / 2])) * 100;
                    GameData.playerScreenX = Clock.toScreenX(posX);
                    GameData.playerScreenY = Clock.toScreenY(posY);
                    GameData.lastScreenX = GameData.playerScreenX;
                    GameData.lastScreenY = GameData.playerScreenY;
                }
            } else {
                // State 3, explosion: gauge and guard drain by 5 per update; after 28 updates the
                // fighter re-enters through state 13 if lives remain, otherwise state 4 is set.
                if ((gauge -= 5) < 0) {
                    gauge = 0;
                }
                if ((guard -= 5) < 0) {
                    guard = 0;
                }
                if (++runTimer > 28) {
                    if (lives > 0) {
                        pods.clear();
                        loseLife();
                        setState(13);
                    } else {
                        setState(4);
                    }
                }
            }
        } else {
            // State 1: overdrive ticks reset. Holding fire with a skill charges power by (stat[5]
            // + 100) * 5 / 100 per update, capped at 9000; stat 0 gives 5 per update and 1800
            // updates to full, stat 20 gives 6 and 1500 updates.
            overchargeTicks = 0;
            if (skillKind != -1 && pressed) {
                if ((power += (GameData.statsTable[GameData.index()][5] + 100) * 5 / 100.0F) > 9000.0F) {
                    power = 9000.0F;
                }
                // comboCount counts updates at full charge and returns to 0 when power is below
                // full; the full-charge sound plays only on the first such update.
                if (power == 9000.0F) {
                    if (comboCount == 0) {
                        sound.play(0);
                    }
                    if (comboCount < GameData.chargeAnims[1].getOriginX() - 1) {
                        comboCount++;
                    }
                } else {
                    comboCount = 0;
                }
            }
        }
        // Counted after the state logic, so a state set by setState outside update reads 0 on its
        // first update and 1 on the next; the state 8 branch acts on that second update.
        animIndex++;
    }

    /**
     * Moves the live bullets of recently used types, frees those that left the screen, advances
     * hit effects, and advances the fighter's muzzle flash.
     */
    private void updateBullets() {
        for (int type = 0; type < bulletTypes.length; type++) {
            if (Clock.now() - lastSpawnFrames[type] < 150) {
                int index = 0;
                while (true) {
                    int[] typeData = bulletTypes[type];
                    if (index >= typeData[3]) {
                        break;
                    }
                    int[] bullet = bullets[type][index];
                    int status = bullet[0];
                    if (status == 10) {
                        // Angled bullets move |speed [5]| along the angle in degrees; bullets at
                        // exactly 270 move by the type's x speed [4] and by its y speed [5] minus
                        // the scroll speed.
                        if (bullet[5] != 270) {
                            bullet[1] = (int) (bullet[1]
                                    + RandomSource.abs(typeData[5]) * Math.cos(bullets[type][index][5] * 3.141592653589793 / 180.0));
                            int[] moved = bullets[type][index];
                            moved[2] = (int) (moved[2] + RandomSource.abs(bulletTypes[type][5])
                                    * Math.sin(bullets[type][index][5] * 3.141592653589793 / 180.0));
                        } else {
                            bullet[1] += typeData[4];
                            bullet[2] += typeData[5] - GameData.scrollSpeed;
                        }
                        int[] data = bulletTypes[type];
                        // Beam bullets follow the fighter
                        if ((data[7] & 0xff) == 170) {
                            int[] follow = bullets[type][index];
                            follow[1] += posX - lastPosX;
                            follow[2] += posY - lastPosY;
                        }
                        // Frees a bullet once it is wholly above the camera top or below the
                        // screen bottom (screen height / zoom, in world units), or wholly outside
                        // x 0 to 40000; a 20 pixel tall bullet counts 1000 units above and below
                        // its centre.
                        int bulletY = bullets[type][index][2];
                        int bulletHeight = data[10];
                        int bottom = bulletHeight / 2 * 100 + bulletY;
                        int cameraY = Clock.cameraY;
                        if (bottom >= cameraY && !(bulletY - bulletHeight / 2 * 100 > cameraY
                                + Math.ceil(graphics.getScreenHeight() / graphics.getZoom()) * 100.0)) {
                            int bulletX = bullets[type][index][1];
                            int bulletWidth = bulletTypes[type][9];
                            if (bulletWidth / 2 * 100 + bulletX < 0 || bulletX - bulletWidth / 2 * 100 > 40000) {
                                bullets[type][index][0] = 0;
                            }
                        } else {
                            bullets[type][index][0] = 0;
                        }
                    } else if (status == 3) {
                        if (Clock.getTicks() % 2 == 0) {
                            bullets[type][index][7]++;
                        }
                        if (bullets[type][index][7] == GameData.hitAnims[bulletTypes[type][11]].getOriginX()) {
                            bullets[type][index][0] = 0;
                        }
                    }
                    index++;
                }
            }
        }
        // The muzzle flash stops (-1) after the last frame of its animation.
        int frame = muzzleFrame;
        if (frame != -1) {
            int nextFrame = muzzleFrame = frame + 1;
            ViewState anim = GameData.muzzleAnims[muzzleAnim];
            if (anim != null && nextFrame >= anim.getOriginX()) {
                muzzleFrame = -1;
            }
        }
    }

    /**
     * Per-update weapon work: restarts fire cycles when the pod layout changes, updates pods and
     * their particles, ages continuous hit effects, updates each weapon helper and moves the gauge
     * toward the current charge limit.
     */
    private void updateWeapons(float targetX, float targetY, Actor[] actors) {
        patternReset: {
            // pods.refresh returning true restarts all fire cycles; with weapon 15 at count 3 or
            // more the pattern 64 types start at step 7 in overdrive, or the pattern 60 types
            // start at step 4, and the labelled break skips the second loop in overdrive.
            if (pods.refresh(isOverdrive())) {
                resetPatternSteps();
                if (weaponCounts[15] >= 3) {
                    if (isOverdrive()) {
                        int i = 0;
                        while (true) {
                            int[] slots = FirePatterns.slots[64];
                            if (i >= slots.length) {
                                break patternReset;
                            }
                            int type = slots[i];
                            patternSteps[type] = 7;
                            i++;
                        }
                    }
                    int i = 0;
                    while (true) {
                        int[] slots = FirePatterns.slots[60];
                        if (i >= slots.length) {
                            break;
                        }
                        int type = slots[i];
                        patternSteps[type] = 4;
                        i++;
                    }
                }
            }
        }
        // Pods aim at 270 plus the fighter-4 weapon's angle offset, except with weapon 17 at 3 or
        // more when they aim straight at 270.
        int podAngle = weaponCounts[17] < 3 ? 270 + fighter4Weapon.getAngleOffset() : 270;
        PodManager podManager = pods;
        boolean flying = isFlying();
        boolean fired = firedThisFrame;
        ViewState[] muzzles = GameData.muzzleAnims;
        int cameraY = Clock.cameraY;
        boolean overdrive = isOverdrive();
        boolean spread;
        if (weaponCounts[15] >= 3) {
            spread = true;
        } else {
            spread = false;
        }
        podManager.update(flying, fired, muzzles, cameraY, actors, overdrive, spread, podAngle, (int) (power / 50.0F));
        // Pod exhaust particles: reach is 600 for skillKind 7, 200 for 25 and 300 otherwise. For
        // each pod the tip lies reach away along its angle turned by 180, and the span follows the
        // pod's length and direction; an angle of 90 turns to 270, radians is 180 degrees, tipX =
        // 0 and tipY = -reach.
        if (PlatformChecks.particlesEnabled()) {
            podParticles.updateAll();
            podBackParticles.updateAll();
            if (isFlying()) {
                int kind = skillKind;
                int reach;
                if (kind != 7) {
                    if (kind != 25) {
                        reach = 300;
                    } else {
                        reach = 200;
                    }
                } else {
                    reach = 600;
                }
                int offsetX = 0;
                for (int pod = 0; pod < 76; pod++) {
                    int segments;
                    if (isOverdrive() && skillKind == 15) {
                        segments = 7;
                    } else {
                        segments = 4;
                    }
                    int angle = (pods.getAngle(pod) + 180) % 360;
                    double length = reach;
                    double radians = (angle - 90) * 3.141592653589793 / 180.0;
                    int tipX = -(int) (length * Math.sin(radians));
                    int tipY = (int) (length * Math.cos(radians));
                    int spanX = (int) (pods.getLength(pod) * Math.cos(pods.getDirection(pod) * 3.141592653589793 / 180.0));
                    int spanY = (int) (pods.getLength(pod) * Math.sin(pods.getDirection(pod) * 3.141592653589793 / 180.0));
                    // Colours are chosen for pod types 6, 7, 10 and 11 and go to the back or front
                    // emitter by layer; other types keep whatever colours were set last.
                    if (!pods.isFading(pod) && !pods.isHidden(pod)) {
                        int podType = pods.getType(pod);
                        if (podType != 6) {
                            if (podType != 7) {
                                if (podType != 10) {
                                    if (podType == 11) {
                                        if (pods.isBackLayer(pod)) {
                                            podBackParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255,
                                                    255, 99, 100, 255, 255, 100);
                                        } else {
                                            podParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255,
                                                    99, 100, 255, 255, 100);
                                        }
                                    }
                                } else if (pods.isBackLayer(pod)) {
                                    podBackParticles.configure(30, 255, 30, 0, 100, 220, 100, 98, 250, 120, 1, 99, 250,
                                            120, 1, 100);
                                } else {
                                    podParticles.configure(30, 255, 30, 0, 100, 220, 100, 98, 250, 120, 1, 99, 250, 120,
                                            1, 100);
                                }
                            } else if (pods.isBackLayer(pod)) {
                                podBackParticles.configure(200, 50, 255, 0, 200, 50, 168, 98, 100, 255, 255, 99, 100,
                                        255, 255, 100);
                            } else {
                                podParticles.configure(200, 50, 255, 0, 200, 50, 168, 98, 100, 255, 255, 99, 100, 255,
                                        255, 100);
                            }
                        } else if (pods.isBackLayer(pod)) {
                            podBackParticles.configure(187, 91, 50, 0, 250, 120, 1, 98, 250, 120, 1, 99, 250, 120, 1,
                                    100);
                        } else {
                            podParticles.configure(187, 91, 50, 0, 250, 120, 1, 98, 250, 120, 1, 99, 250, 120, 1, 100);
                        }
                    }
                    // Pods 0 to 3 take their particle angle from speedScales.
                    if (pod < 4) {
                        angle = speedScales[pod];
                        if (pod < 3) {
                            offsetX = 100;
                        }
                    }
                    // Spreads segments particles along the span so the last one lands on the tip:
                    // with 4 segments they sit at 1/4, 1/2, 3/4 and all of the span measured from
                    // tip - span.
                    for (int segment = 0; segment < segments; segment++) {
                        if (!pods.isFading(pod) && !pods.isHidden(pod)) {
                            if (pods.isBackLayer(pod)) {
                                ParticleEmitter system = podBackParticles;
                                int baseX = pods.getX(pod) + offsetX + tipX - spanX;
                                int step = segment + 1;
                                system.spawnParticles(10, 1, baseX + spanX * step / segments,
                                        pods.getY(pod) + tipY - spanY + step * spanY / segments, 300, 0, 0, 0, 0, 20, 1,
                                        0, 255, 0, 7, 12, angle, angle, 0, 0, 100, 0);
                            } else {
                                ParticleEmitter system = podParticles;
                                int baseX = pods.getX(pod) + offsetX + tipX - spanX;
                                int step = segment + 1;
                                system.spawnParticles(10, 1, baseX + spanX * step / segments,
                                        pods.getY(pod) + tipY - spanY + step * spanY / segments, 300, 0, 0, 0, 0, 20, 1,
                                        0, 255, 0, 7, 12, angle, angle, 0, 0, 100, 0);
                            }
                        }
                    }
                }
            }
        }
        // Ages the continuous hit effects: slots not re-marked by checkBulletHits since the last
        // update are emptied, active ones advance their frame and scroll with the world. All flags
        // are then cleared, so a slot survives only while its target keeps getting hit.
        for (int row = 0; row < hitPositions.length; row++) {
            int slot = 0;
            while (true) {
                int[] positions = hitPositions[row];
                if (slot >= positions.length) {
                    break;
                }
                if (hitActive[row][slot] == 0) {
                    hitTargetIds[row][slot] = -1;
                    hitFrames[row][slot] = -1;
                    positions[slot] = -1;
                    hitAnims[row][slot] = -1;
                } else {
                    int[] frames = hitFrames[row];
                    frames[slot] = (frames[slot] + 1) % GameData.hitAnims[hitAnims[row][slot]].getOriginX();
                    hitPositions[row][slot] -= GameData.scrollSpeed;
                }
                slot++;
            }
            for (int i = 0; i < hitPositions[row].length; i++) {
                hitActive[row][i] = 0;
            }
        }
        fighter4Weapon.update(targetX, targetY, actors);
        fighter6Weapon.update(targetX, targetY, actors);
        fighter7Weapon.update(targetX, targetY, actors);
        fighter3Weapon.update(targetX, targetY, actors);
        fighter11Weapon.update(targetX, targetY, actors);
        fighter5Weapon.update(targetX, targetY, actors);
        supportWeapon.update(targetX, targetY, actors);
        homingWeapon.update(targetX, targetY, actors);
        fighter1Weapon.update(targetX, targetY, actors);
        fighter12Weapon.update(targetX, targetY, actors);
        fighter11SubWeapon.update(targetX, targetY, actors);
        // Charge limit for the gauge: the fighter type picks the weapon helper's table, phase
        // picks the row and overdrive picks column 1. Types 7 and 10 share fighter7Weapon and type
        // 9 uses the alternate fighter-1 table.
        int currentType = GameData.fighterType;
        int limit;
        if (currentType == 2) {
            limit = fighter1Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        } else if (currentType == 3) {
            limit = fighter3Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        } else if (currentType == 11) {
            limit = fighter11Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        } else if (currentType == 5) {
            limit = fighter5Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        } else if (currentType == 4) {
            limit = fighter4Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        } else if (currentType == 6) {
            limit = fighter6Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        } else if (currentType != 7 && currentType != 10) {
            if (currentType == 9) {
                limit = fighter1Weapon.chargeLimitsAlt[phase][isOverdrive() ? 1 : 0];
            } else if (currentType == 12) {
                limit = fighter12Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
            } else if (currentType == 11) {
                limit = fighter11SubWeapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
            } else {
                limit = fighter1Weapon.chargeLimitsDefault[phase][isOverdrive() ? 1 : 0];
            }
        } else {
            limit = fighter7Weapon.chargeLimits[phase][isOverdrive() ? 1 : 0];
        }
        // guard climbs by 1 up to 46 while chargeLevel is 6 and otherwise falls by 6 while
        // positive.
        int guardValue;
        if (chargeLevel == 6 && (guardValue = this.guard) < 46) {
            guardValue++;
            this.guard = guardValue;
        } else {
            int currentGuard = this.guard;
            if (currentGuard > 0) {
                this.guard = currentGuard - 6;
            }
        }
        // Gauge drain: when the current fighter type has a kind listed here and that kind's count
        // is 0 (for example type 4 with counts[12] == 0, or type 11 with both 33 and 34 at 0),
        // control leaves this block and the gauge falls by 6 per update (5 for type 3); reaching 0
        // resets all weapon helpers.
        int[] counts = weaponCounts;
        drain: {
            if ((counts[3] != 0 || GameData.fighterType != 1) && (counts[28] != 0 || GameData.fighterType != 9)
                    && (counts[18] != 0 || GameData.fighterType != 6)) {
                if (counts[21] == 0) {
                    int fighter = GameData.fighterType;
                    if (fighter == 7 || fighter == 10) {
                        break drain;
                    }
                }
                if ((counts[6] != 0 || GameData.fighterType != 2) && (counts[9] != 0 || GameData.fighterType != 3)
                        && (counts[33] != 0 || counts[34] != 0 || GameData.fighterType != 11)
                        && (counts[12] != 0 || GameData.fighterType != 4)
                        && (counts[36] != 0 || GameData.fighterType != 12)
                        && (counts[17] != 0 || GameData.fighterType != 5)) {
                    fall: {
                        // Below the limit the gauge only charges while the fighter-1 weapon is
                        // active or the player fired with one of the listed kinds at 3 or more.
                        // Overdrive adds 12 (2 for type 5) and clamps to the limit; otherwise it
                        // adds 1 except during the explosion.
                        if (this.gauge < limit) {
                            if (!fighter1Weapon.isActive()) {
                                boolean firing = firedThisFrame;
                                if ((!firing || weaponCounts[6] < 3) && (!firing || weaponCounts[9] < 3)
                                        && (!firing || weaponCounts[33] < 3) && (!firing || weaponCounts[36] < 3)
                                        && (!firing || weaponCounts[18] < 3) && (!firing || weaponCounts[21] < 3)
                                        && (!firing || weaponCounts[12] < 3) && (!firing || weaponCounts[34] < 3)
                                        && (!firing || weaponCounts[17] < 3)) {
                                    break fall;
                                }
                            }
                            if (isOverdrive()) {
                                if (GameData.fighterType == 5) {
                                    this.gauge += 2;
                                } else {
                                    this.gauge += 12;
                                }
                                if (this.gauge > limit) {
                                    this.gauge = limit;
                                    return;
                                }
                                return;
                            }
                            if (state != 3) {
                                this.gauge++;
                                return;
                            }
                            return;
                        }
                    }
                    // Above the limit, for example when overdrive ends and the limit drops, the
                    // gauge comes down: type 5 by 5 on even ticks, type 3 by 1, other types by 2
                    // per update.
                    int currentGauge = this.gauge;
                    if (currentGauge > limit) {
                        int fighter = GameData.fighterType;
                        if (fighter == 5) {
                            if (Clock.now() % 2 == 0) {
                                this.gauge -= 5;
                                return;
                            }
                            return;
                        }
                        if (fighter == 3) {
                            currentGauge--;
                            this.gauge = currentGauge;
                            return;
                        }
                        this.gauge = currentGauge - 2;
                    }
                    return;
                }
            }
        }
        int remaining = this.gauge;
        if (remaining > 0) {
            if (GameData.fighterType == 3) {
                this.gauge = remaining - 5;
            } else {
                this.gauge = remaining - 6;
            }
            if (this.gauge <= 0) {
                this.gauge = 0;
                resetWeapons();
                return;
            }
        }
    }

    /**
     * Thrust shows while flying and during the last 10 frames of the entry animation.
     */
    private boolean showsThrust() {
        if (isFlying()) {
            return true;
        }
        if (state == 13) {
            ViewState entry = GameData.entryAnim;
            if (entry != null && animIndex > entry.getOriginX() - 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the per-level damage tables, each with 7 entries indexed by weapon count or phase 0 to
     * 6, passes each through RandomSource.decodeArray, and initializes all eleven weapon helpers.
     * spawnPattern copies the entry for the current level into the bullet type's damage field [8].
     */
    private void initDamageTables() {
        RandomSource.decodeArray(weapon1SpecialDamage = new int[]{100, 100, 100, 144, 107, 95, 89});
        RandomSource.decodeArray(weapon1Damage = new int[]{100, 100, 100, 61, 64, 62, 64});
        RandomSource.decodeArray(weapon4SpecialDamage = new int[]{100, 100, 100, 452, 187, 140, 119});
        RandomSource.decodeArray(weapon4Damage = new int[]{100, 100, 100, 159, 136, 117, 112});
        RandomSource.decodeArray(weapon7SpecialDamage = new int[]{100, 100, 100, 547, 678, 508, 608});
        RandomSource.decodeArray(weapon7Damage = new int[]{100, 100, 100, 176, 185, 159, 169});
        RandomSource.decodeArray(weapon10SpecialDamage = new int[]{100, 100, 100, 467, 438, 438, 374});
        RandomSource.decodeArray(weapon10Damage = new int[]{100, 100, 100, 201, 153, 125, 119});
        RandomSource.decodeArray(weapon13SpecialDamage = new int[]{100, 100, 100, 565, 350, 291, 262});
        RandomSource.decodeArray(weapon13Damage = new int[]{100, 100, 100, 303, 255, 176, 175});
        RandomSource.decodeArray(weapon29SpecialDamage = new int[]{100, 100, 100, 603, 374, 311, 279});
        RandomSource.decodeArray(weapon29Damage = new int[]{100, 100, 100, 323, 273, 187, 186});
        RandomSource.decodeArray(weapon27SpecialDamage = new int[]{100, 100, 100, 1680, 2084, 2601, 3117});
        RandomSource.decodeArray(weapon27Damage = new int[]{100, 100, 100, 724, 917, 1052, 1256});
        RandomSource.decodeArray(weapon15SpecialDamage = new int[]{100, 100, 100, 2267, 1378, 932, 779});
        RandomSource.decodeArray(weapon15Damage = new int[]{100, 100, 100, 450, 354, 222, 193});
        RandomSource.decodeArray(weapon16SpecialDamage = new int[]{100, 100, 100, 598, 247, 308, 222});
        RandomSource.decodeArray(weapon16Damage = new int[]{100, 100, 100, 809, 341, 234, 200});
        RandomSource.decodeArray(weapon19SpecialDamage = new int[]{100, 100, 100, 966, 1216, 759, 727});
        RandomSource.decodeArray(weapon19Damage = new int[]{100, 100, 100, 524, 665, 381, 364});
        RandomSource.decodeArray(weapon22SpecialDamage = new int[]{100, 100, 100, 542, 508, 507, 529});
        RandomSource.decodeArray(weapon22Damage = new int[]{100, 100, 100, 278, 206, 185, 181});
        RandomSource.decodeArray(weapon25SpecialDamage = new int[]{100, 100, 100, 614, 386, 321, 329});
        RandomSource.decodeArray(weapon25Damage = new int[]{100, 100, 100, 296, 225, 184, 185});
        RandomSource.decodeArray(weapon35Damage = new int[]{100, 100, 100, 443, 337, 193, 178});
        RandomSource.decodeArray(weapon37Damage = new int[]{100, 100, 100, 413, 358, 284, 276});
        RandomSource.decodeArray(weapon37SpecialDamage = new int[]{100, 100, 100, 604, 259, 194, 170});
        RandomSource.decodeArray(weapon38Damage = new int[]{100, 100, 100, 494, 209, 240, 172});
        fighter4Weapon.init();
        fighter11SubWeapon.init();
        fighter6Weapon.init();
        fighter7Weapon.init();
        fighter3Weapon.init();
        fighter11Weapon.init();
        fighter5Weapon.init();
        supportWeapon.init();
        homingWeapon.init();
        fighter1Weapon.init();
        fighter12Weapon.init();
    }

    /**
     * Rebuilds the bullet type table on each call but allocates the pools only once: each type
     * gets capacity [3] bullets of 8 ints, plus lastSpawnFrames and patternSteps sized by the
     * number of types. A later call keeps the existing pools.
     */
    private void initBullets() {
        int[][] types = BulletTable.create();
        RandomSource.decodeTable(types);
        bulletTypes = types;
        if (bullets == null) {
            bullets = new int[types.length][][];
            lastSpawnFrames = new int[types.length];
            int type = 0;
            while (true) {
                int[][][] allBullets = bullets;
                if (type >= allBullets.length) {
                    break;
                }
                int capacity = bulletTypes[type][3];
                int[] dims = new int[2];
                dims[1] = 8;
                dims[0] = capacity;
                allBullets[type] = (int[][]) Array.newInstance(int.class, dims);
                type++;
            }
            patternSteps = new int[bulletTypes.length];
            return;
        }
    }

    /**
     * Draws the muzzle flash, then the fighter or its shadow, the shield while invincible, and the
     * jet animation on top.
     */
    private void drawFighter(Canvas2[] canvases, boolean shadow) {
        int frame = muzzleFrame;
        int jetIndex = 0;
        if (frame != -1) {
            int anim = muzzleAnim;
            int offsetY;
            if (anim == 32) {
                muzzleRotation = (muzzleRotation + 20) % 3600;
                offsetY = -4;
            } else {
                muzzleRotation = 0;
                offsetY = 0;
            }
            graphics.drawGlyphScaled(canvases, GameData.muzzleAnims[anim], Clock.toScreenX(posX),
                    Clock.toScreenY(posY) + offsetY, muzzleFrame, 255, 255, 255, 255, 1, 1, muzzleRotation, 100.0F);
        }
        // The shadow offset factor is sqrt(100 / shadowAlpha) * 5/3, fixed at sqrt(8/3) * 5/3
        // below 37.5 where both expressions meet: shadowAlpha 100 gives 1.67 and shifts the shadow
        // about 33 left and 33 down, drawn black at alpha 120 and scale 60.
        if (shadow) {
            float scale = GameData.shadowAlpha;
            float ratio = scale / 100.0F;
            float offset = (float) Math.sqrt(scale < 37.5 ? 2.6666666666666665 : 1.0F / ratio) * 1.6666666F;
            graphics.drawGlyphScaled(canvases, GameData.fighterAnim, (int) (Clock.toScreenX(posX) + -20.0F * offset),
                    (int) (Clock.toScreenY(posY) + offset * 20.0F), height, 0, 0, 0, (int) (120.0F * ratio), 770,
                    771, 0, ratio * 60.0F);
        } else {
            graphics.drawGlyph(canvases, GameData.fighterAnim, Clock.toScreenX(posX), Clock.toScreenY(posY), height);
            // Shield alpha fades out over the last 45 updates and in over the first 10: with a
            // 180-update shield, 175 left gives 5 * 255 / 10 = 127 and 30 left gives 30 * 255 / 45
            // = 170.
            if (GameData.invincibleMode || invincible) {
                int timer = invincibleTime;
                int alpha;
                if (timer < 45) {
                    alpha = timer * 255 / 45;
                } else {
                    int duration = maxInvincibleTime;
                    if (duration - timer < 10) {
                        alpha = (duration - timer) * 255 / 10;
                    } else {
                        alpha = 255;
                    }
                }
                graphics.drawGlyphScaled(canvases, GameData.shieldAnim, Clock.toScreenX(posX),
                        Clock.toScreenY(posY) - 4.0F, Clock.now() % GameData.shieldAnim.getOriginX(), alpha,
                        alpha * 134 / 255, alpha, alpha, 1, 1, 0, 100.0F);
                graphics.renderGlyphs(canvases, GameData.shieldGlow, Clock.toScreenX(posX),
                        Clock.toScreenY(posY) - 4.0F, alpha, alpha, alpha, alpha, 1, 1, 0, 100.0F, 100.0F, false);
            }
        }
        int fighter = GameData.fighterType;
        // Fighter types 3 and 10 use the second jet animation.
        if (fighter == 3 || fighter == 10) {
            jetIndex = 1;
        }
        graphics.drawGlyphScaled(canvases, GameData.jetAnims[jetIndex], Clock.toScreenX(posX), Clock.toScreenY(posY),
                Clock.now() / 3 % GameData.jetAnims[jetIndex].getOriginX(), 255, 255, 255, 255, 1, 1, 0,
                110.0F);
    }

    /**
     * Draws live bullets of recently used types inside one render batch, except for fighter type 5
     * in overdrive with weapon 16 at 3 or more, where neither beginBatch nor endBatch is called.
     */
    private void drawBullets(Canvas2[] canvases) {
        if (GameData.fighterType != 5 || weaponCounts[16] < 3 || !isOverdrive()) {
            graphics.beginBatch();
        }
        for (int type = 0; type < bulletTypes.length; type++) {
            if (Clock.now() - lastSpawnFrames[type] < 150) {
                int flags = bulletTypes[type][7];
                int alpha = 255;
                // Beam bullets are drawn as one stretched sprite
                if ((flags & 0xff) == 170) {
                    // Scans on-screen beam pieces: segments starts at 1 and counts one more per
                    // piece, and the piece lowest on screen (largest y) sets the anchor point and
                    // rotation of the stretched sprite.
                    float topY = 1.2345678E07F;
                    float beamX = 0.0F;
                    float beamY = -1.2345678E07F;
                    int rotation = 270;
                    int segments = 1;
                    int index = 0;
                    while (true) {
                        int[] typeData = bulletTypes[type];
                        if (index >= typeData[3]) {
                            break;
                        }
                        int[] bullet = bullets[type][index];
                        if (bullet[0] == 10 && GameData.isOnScreen(bullet[1], bullet[2], typeData[9], typeData[10])) {
                            segments++;
                            if (beamY < Clock.toScreenY(bullets[type][index][2])) {
                                beamY = Clock.toScreenY(bullets[type][index][2]);
                                beamX = Clock.toScreenX(bullets[type][index][1]);
                                rotation = (bullets[type][index][5] - 270) * 10;
                            }
                            if (topY > Clock.toScreenY(bullets[type][index][2])) {
                                topY = Clock.toScreenY(bullets[type][index][2]);
                            }
                        }
                        index++;
                    }
                    // Beam alpha from overchargeTicks: 0 below 3, fading in as (ticks - 3) * 255 /
                    // 5 for 3 to 7, then following power units below 5 (4 units give 204), else
                    // 255 only when the weapon number % 3 is 1 and 0 otherwise.
                    if (segments > 1) {
                        int ticks = this.overchargeTicks;
                        if (ticks >= 3) {
                            if (ticks < 8) {
                                ticks -= 3;
                                alpha = ticks * 255 / 5;
                            } else if (getPowerUnits() < 5) {
                                alpha = getPowerUnits() * 255 / 5;
                            } else if (difficultyPhase % 3 != 1) {
                                alpha = 0;
                            }
                        } else {
                            alpha = 0;
                        }
                        // The glow layer is copied into the scratch row with its length set to 60
                        // per segment and its origin moved up so it ends at the anchor: 3 pieces
                        // give segments 4, length 240 and offset -30 - 3 * 60 = -210. Skill 37
                        // drops the glow except for type 238.
                        short[][] glowFrame = GameData.bulletAnim.layers[93];
                        if (skillKind == 37 && type != 238) {
                            glowFrame = null;
                        }
                        if (glowFrame != null) {
                            short[] glowSource = glowFrame[0];
                            short glowHeight = glowSource[3];
                            short[][] glowBuffer = frameBuffer;
                            short[] glowTarget = glowBuffer[0];
                            glowTarget[0] = glowSource[0];
                            glowTarget[1] = glowSource[1];
                            glowTarget[2] = glowSource[2];
                            glowTarget[3] = (short) glowHeight;
                            glowTarget[4] = (short) (60 * segments);
                            glowTarget[5] = 1;
                            glowTarget[6] = (short) (-glowHeight / 2);
                            glowTarget[7] = (short) (-30 - (segments - 1) * 60);
                            graphics.renderGlyphs(canvases, glowBuffer, beamX, beamY, alpha, alpha, alpha, alpha, 1, 1,
                                    rotation, 100.0F, 100.0F, false);
                        }
                        // The body layer uses the same geometry; its third field is advanced by
                        // Clock.now() % 10 * 20 so it cycles through ten values, and skill 37
                        // swaps in a special sprite for types other than 238. segments is
                        // decremented first so field [7] matches the glow's offset.
                        short[][] bodyFrame = GameData.bulletAnim.layers[92];
                        if (skillKind == 37 && type != 238) {
                            bodyFrame = type != 234 && type != 235 ? GameData.specialBulletAnim.layers[1]
                                    : GameData.specialBulletAnim.layers[0];
                        }
                        short[] bodySource = bodyFrame[0];
                        short bodyHeight = bodySource[3];
                        short[] bodyTarget = frameBuffer[0];
                        bodyTarget[0] = bodySource[0];
                        bodyTarget[1] = bodySource[1];
                        bodyTarget[2] = (short) (bodySource[2] + Clock.now() % 10 * 20);
                        short[][] bodyBuffer = frameBuffer;
                        short[] bodyRow = bodyBuffer[0];
                        bodyRow[3] = (short) bodyHeight;
                        bodyRow[4] = (short) (60 * segments);
                        bodyRow[5] = 0;
                        bodyRow[6] = (short) (-bodyHeight / 2);
                        segments--;
                        bodyRow[7] = (short) (-30 - segments * 60);
                        graphics.renderGlyphs(canvases, bodyBuffer, beamX, beamY, alpha, alpha, alpha, alpha, 1, 1,
                                rotation, 100.0F, 100.0F, false);
                    }
                    continue;
                }
                int index = 0;
                while (true) {
                    int[] typeData = bulletTypes[type];
                    if (index >= typeData[3]) {
                        break;
                    }
                    int[] bullet = bullets[type][index];
                    int status = bullet[0];
                    // Regular bullets draw sprite [12] rotated by (angle - 270) * 10; sprite 81 is
                    // tinted, others are drawn in full white.
                    if (status == 10) {
                        if (GameData.isOnScreen(bullet[1], bullet[2], typeData[9], typeData[10])) {
                            if (bulletTypes[type][12] == 81) {
                                graphics.drawGlyphScaled(canvases, GameData.bulletAnim,
                                        Clock.toScreenX(bullets[type][index][1]),
                                        Clock.toScreenY(bullets[type][index][2]), bulletTypes[type][12], 137, 255,
                                        161, 255, 1, 1, (bullets[type][index][5] - 270) * 10, 100.0F);
                            } else {
                                graphics.drawGlyphScaled(canvases, GameData.bulletAnim,
                                        Clock.toScreenX(bullets[type][index][1]),
                                        Clock.toScreenY(bullets[type][index][2]), bulletTypes[type][12], 255, 255,
                                        255, 255, 1, 1, (bullets[type][index][5] - 270) * 10, 100.0F);
                            }
                        }
                    } else if (status == 3 && (typeData[7] & 0xff) != 254) {
                        graphics.drawGlyphScaled(canvases, GameData.hitAnims[typeData[11]], Clock.toScreenX(bullet[3]),
                                Clock.toScreenY(bullets[type][index][4]) - 12.0F, bullets[type][index][7], 255, 255,
                                255, 255, 1, 1, 0, 100.0F);
                    }
                    index++;
                }
            }
        }
        if (GameData.fighterType == 5 && weaponCounts[16] >= 3 && isOverdrive()) {
            return;
        }
        graphics.endBatch();
    }

    /**
     * Handles the fighter's death: logs analytics, enters state 3, sends all 76 pods to mode 2,
     * resets some weapon helpers, spawns the blast actor and random.nextInt() % 3 + 2 debris
     * pieces (2 to 4 when nextInt is non-negative), then tells the scene.
     */
    private void explode() {
        // Stage, boss and tutorial flags plus the fighter name and level go into the analytics
        // event; the session tracker gets the distance divided by 60.
        HashMap map = new HashMap<>();
        map.put("DifficultyStage", GameData.getStageBase() + GameData.selectedStages[GameData.selectedWorld]);
        StringBuilder builder = new StringBuilder();
        int bossFlag = scene.bossFlag;
        int piece = 0;
        map.put("isBoss", builder.append(bossFlag != 0).append("").toString());
        map.put("isTutorial", new StringBuilder().append(scene.hud.tutorialFlag != 0).append("").toString());
        map.put("Fighter", GameData.getFighterName(GameData.fighterType) + " LV"
                + (GameData.fighterLevels[GameData.fighterType] + 1));
        Analytics.logEvent("Fighter Explode", map);
        GameSessionTracker.getInstance().onPlayerDeath(scene.getDistance() / 60, bossFlag != 0 ? "boss" : "before_boss",
                bossFlag != 0, scene.finished ? 1 : 0, scene.hud.tutorialFlag != 0, GameData.fighterType,
                GameData.fighterLevels[GameData.fighterType] + 1);
        setState(3);
        stunTimer = 0;
        runTimer = 0;
        for (int pod = 0; pod < 76; pod++) {
            pods.setMode(pod, 2);
        }
        fighter4Weapon.reset();
        fighter11SubWeapon.reset();
        fighter6Weapon.reset();
        fighter7Weapon.reset();
        fighter5Weapon.reset();
        if (GameData.fighterType == 8) {
            homingWeapon.reset();
        }
        GameData.spawnActor(posX / 100, posY / 100, 2688, -1);
        int pieces = random.nextInt() % 3 + 2;
        for (; piece < pieces; piece++) {
            GameData.getEffects().spawnDebris(posX, posY, random.nextInt() % 3);
        }
        scene.onPlayerExploded();
    }

    /**
     * The shadow pass draws only the homing and support weapons; the full pass draws all eleven
     * helpers.
     */
    private void drawWeapons(Canvas2[] canvases, boolean shadow, boolean overlay) {
        homingWeapon.draw(graphics, canvases, shadow, overlay);
        supportWeapon.draw(graphics, canvases, shadow, overlay);
        if (!shadow) {
            fighter4Weapon.draw(graphics, canvases, shadow, overlay);
            fighter11SubWeapon.draw(graphics, canvases, shadow, overlay);
            fighter6Weapon.draw(graphics, canvases, shadow, overlay);
            fighter7Weapon.draw(graphics, canvases, shadow, overlay);
            fighter3Weapon.draw(graphics, canvases, shadow, overlay);
            fighter11Weapon.draw(graphics, canvases, shadow, overlay);
            fighter5Weapon.draw(graphics, canvases, shadow, overlay);
            fighter1Weapon.draw(graphics, canvases, shadow, overlay);
            fighter12Weapon.draw(graphics, canvases, shadow, overlay);
        }
    }

    /**
     * Spends a life and resets the loadout: counts are cleared, the weapon number becomes 0 or the
     * saved one with keepWeapon, phase is 5 with Clock.enabled or 2 otherwise, and selectWeapon
     * then raises it by one and refills the counts, so the fighter returns at level 6 or 3.
     */
    private void loseLife() {
        lives--;
        airTimer = 0;
        stunTimer = 0;
        height = 15;
        tilt = 0;
        for (int i = 0; i < 50; i++) {
            weaponCounts[i] = 0;
        }
        difficultyPhase = 0;
        if (GameData.keepWeapon) {
            difficultyPhase = Battle.savedDifficulty;
        }
        phase = Clock.enabled ? 5 : 2;
        selectWeapon(difficultyPhase, false);
    }

    private void resetPatternSteps() {
        int i = 0;
        while (true) {
            int[] steps = this.patternSteps;
            if (i >= steps.length) {
                return;
            }
            steps[i] = 0;
            i++;
        }
    }

    /**
     * Frees each bullet and restarts each fire cycle.
     */
    private void clearBullets() {
        for (int type = 0; type < bulletTypes.length; type++) {
            patternSteps[type] = 0;
            for (int index = 0; index < bulletTypes[type][3]; index++) {
                bullets[type][index][0] = 0;
            }
        }
    }

    /**
     * Clears pods, empties each continuous-hit slot and resets the weapon helpers.
     */
    private void clearHits() {
        pods.clear();
        for (int row = 0; row < hitPositions.length; row++) {
            int slot = 0;
            while (true) {
                int[] positions = hitPositions[row];
                if (slot >= positions.length) {
                    break;
                }
                hitTargetIds[row][slot] = -1;
                hitFrames[row][slot] = -1;
                positions[slot] = -1;
                hitAnims[row][slot] = -1;
                hitActive[row][slot] = 0;
                slot++;
            }
        }
        resetWeapons();
    }

    private void resetWeapons() {
        fighter4Weapon.reset();
        fighter11SubWeapon.reset();
        fighter6Weapon.reset();
        fighter7Weapon.reset();
        fighter3Weapon.reset();
        fighter11Weapon.reset();
        fighter5Weapon.reset();
        supportWeapon.reset();
        homingWeapon.reset();
        fighter1Weapon.reset();
        fighter12Weapon.reset();
    }

    /**
     * Power in units of 50, from 0 to 180.
     */
    private int getPowerUnits() {
        return (int) (power / 50);
    }

    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    public static Battle ref() {
        if (instance == null) {
            instance = new Battle();
        }
        return instance;
    }

    public int getLives() {
        return lives;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public PodManager getPods() {
        return pods;
    }

    public int getFireCount() {
        return fireCount;
    }

    /**
     * Entry point for one shot. The fighter type's own weapon fires first; if its count is 3 or
     * more it takes over (handled = 1) and the table patterns stay silent, otherwise handled = 0
     * and fireNormal or fireSpecial add the pattern shot. fighter11SubWeapon fires on each call.
     * Type 4 with counts[12] == 2 fires fighter4Weapon(2) plus the normal patterns, while
     * counts[12] == 3 fires only fighter4Weapon.
     */
    public void fire(Actor[] actors) {
        targetList = actors;
        int fighter = GameData.fighterType;
        int handled;
        done: {
            special: {
                normal: {
                    // Types 1, 9 and 2 use fighter1Weapon at level 6 whenever one of their kinds
                    // is at 3 or the gauge is still charged.
                    if (fighter == 1 || fighter == 9 || fighter == 2) {
                        int[] counts = weaponCounts;
                        if (counts[3] >= 3 || counts[28] >= 3 || counts[6] >= 3 || gauge > 0) {
                            fighter1Weapon.fire(6, actors);
                            int[] after = weaponCounts;
                            if (after[3] < 3 && after[28] < 3 && after[6] < 3) {
                                break normal;
                            }
                            break special;
                        }
                    }
                    if (fighter == 12) {
                        int level = weaponCounts[36];
                        if (level >= 3 || gauge > 0) {
                            fighter12Weapon.fire(level, actors);
                            if (weaponCounts[36] >= 3) {
                                break special;
                            }
                            break normal;
                        }
                    }
                    if (fighter == 4) {
                        fighter4Weapon.fire(weaponCounts[12], actors);
                        if (weaponCounts[12] >= 3) {
                            break special;
                        }
                    } else {
                        if (fighter == 6) {
                            int level = weaponCounts[18];
                            if (level >= 3 || gauge > 0) {
                                fighter6Weapon.fire(level, actors);
                                if (weaponCounts[18] >= 3) {
                                    break special;
                                }
                                break normal;
                            }
                        }
                        // Types 7 and 10 share fighter7Weapon, but type 10 always goes on to the
                        // table patterns.
                        if (fighter == 7 || fighter == 10) {
                            int level = weaponCounts[21];
                            if (level >= 3 || gauge > 0) {
                                fighter7Weapon.fire(level, actors);
                                if (weaponCounts[21] >= 3 && GameData.fighterType != 10) {
                                    break special;
                                }
                                break normal;
                            }
                        }
                        if (fighter == 5) {
                            fighter5Weapon.fire(weaponCounts[17], actors);
                            if (weaponCounts[17] >= 3) {
                                break special;
                            }
                        } else if (fighter == 3 && (weaponCounts[9] >= 3 || gauge > 0)) {
                            fighter3Weapon.fire(6, actors);
                            if (weaponCounts[9] >= 3) {
                                break special;
                            }
                        } else if (fighter == 11 && weaponCounts[33] >= 3) {
                            fighter11Weapon.fire(6, actors);
                            if (weaponCounts[33] >= 3) {
                                break special;
                            }
                        }
                    }
                }
                handled = 0;
                break done;
            }
            handled = 1;
        }
        fighter11SubWeapon.fire(weaponCounts[34], actors);
        if (GameData.fighterType == 11) {
            int level = weaponCounts[34];
            // For type 11 the sub weapon takes over once counts[34] reaches 3.
            if ((level >= 3 || gauge > 0) && level >= 3) {
                handled = 1;
            }
        }
        if (handled == 0) {
            if (isOverdrive()) {
                fireSpecial();
            } else {
                fireNormal();
            }
        }
        // firedThisFrame is read and cleared by the next update.
        fireCount++;
        firedThisFrame = true;
    }

    public int getState() {
        return state;
    }

    /**
     * Spawns at most one bullet per type listed in FirePatterns.slots[pattern], only on ticks
     * divisible by the type's interval [2]. It takes the first free slot; if bit 30 - step of the
     * flags is set the bullet launches with damage and position set, and in either case the step
     * advances. With a cycle of 4 and bits 30 and 28 set, steps 0 and 2 fire and steps 1 and 3
     * skip. A pattern number past the table does nothing.
     */
    public void spawnPattern(int pattern, int muzzle) {
        if (pattern < FirePatterns.slots.length) {
            int slot = 0;
            int soundPlayed = 0;
            while (true) {
                int[] types = FirePatterns.slots[pattern];
                if (slot >= types.length) {
                    return;
                }
                int type = types[slot];
                if (type != -1 && Clock.now() % bulletTypes[type][2] == 0) {
                    int index = 0;
                    while (true) {
                        int[] typeData = bulletTypes[type];
                        if (index >= typeData[3]) {
                            break;
                        }
                        int[] bullet = bullets[type][index];
                        if (bullet[0] == 0) {
                            // Bit (30 - step) of the flags tells whether this step of the cycle fires
                            if ((typeData[7] >> 30 - this.patternSteps[type] & 1) != 0) {
                                bullet[0] = 10;
                                bullet[6] = 0;
                                lastSpawnFrames[type] = Clock.now();
                                lastShotTime = Clock.now();
                                // Damage [8] is copied from the table for the pattern's family at
                                // the current weapon count (or at phase for the later families),
                                // with some types scaled: pattern 4 on type 6 at counts[1] = 4
                                // gets weapon1Damage[4] doubled.
                                if (pattern >= 1 && pattern <= 6) {
                                    int[] data = bulletTypes[type];
                                    int damage = data[8] = weapon1Damage[weaponCounts[1]];
                                    if (type >= 5 && type <= 9) {
                                        data[8] = damage * 2;
                                    }
                                } else if (pattern != 7 && pattern != 13 && pattern != 14 && pattern != 15) {
                                    if (pattern >= 17 && pattern <= 22) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon4Damage[weaponCounts[4]];
                                        if (type == 39) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 23 && pattern <= 26) {
                                        bulletTypes[type][8] = weapon4SpecialDamage[weaponCounts[4]];
                                    } else if (pattern >= 27 && pattern <= 31) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon7Damage[weaponCounts[7]];
                                        if (type == 19) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 32 && pattern <= 35) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon7SpecialDamage[weaponCounts[7]];
                                        if (type == 24) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 38 && pattern <= 42) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon10Damage[weaponCounts[10]];
                                        if (type == 71 || type == 72) {
                                            data[8] = damage * 150 / 100;
                                        }
                                    } else if (pattern >= 43 && pattern <= 46) {
                                        bulletTypes[type][8] = weapon10SpecialDamage[weaponCounts[10]];
                                    } else if (pattern >= 47 && pattern <= 51) {
                                        bulletTypes[type][8] = weapon27Damage[weaponCounts[27]];
                                    } else if (pattern >= 52 && pattern <= 55) {
                                        bulletTypes[type][8] = weapon27SpecialDamage[weaponCounts[27]];
                                    } else if (pattern >= 56 && pattern <= 60) {
                                        if (type != 110) {
                                            bulletTypes[type][8] = weapon15Damage[weaponCounts[15]];
                                        }
                                        // Patterns 56 to 64 also set the bullet's hit extra [6] to
                                        // 106, which checkBulletHits passes to hitsActor.
                                        bullets[type][index][6] = 106;
                                    } else if (pattern >= 61 && pattern <= 64) {
                                        bulletTypes[type][8] = weapon15SpecialDamage[weaponCounts[15]];
                                        bullets[type][index][6] = 106;
                                    } else if (pattern >= 65 && pattern <= 68) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon13Damage[weaponCounts[13]];
                                        if (type == 94) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 69 && pattern <= 72) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon13SpecialDamage[weaponCounts[13]];
                                        if (type == 100) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 120 && pattern <= 123) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon29Damage[weaponCounts[29]];
                                        if (type == 205) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 124 && pattern <= 127) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon29SpecialDamage[weaponCounts[29]];
                                        if (type == 211) {
                                            data[8] = damage * 2;
                                        }
                                    } else if (pattern >= 74 && pattern <= 77) {
                                        bulletTypes[type][8] = weapon16Damage[weaponCounts[16]];
                                    } else if (pattern >= 78 && pattern <= 81) {
                                        bulletTypes[type][8] = weapon16SpecialDamage[weaponCounts[16]];
                                    } else if (pattern >= 83 && pattern <= 86) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon19Damage[phase];
                                        if (type == 133 || type == 134) {
                                            data[8] = damage / 2;
                                        }
                                    } else if (pattern >= 87 && pattern <= 90) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon19SpecialDamage[phase];
                                        if (type == 139 || type == 140) {
                                            data[8] = damage / 2;
                                        }
                                    } else if (pattern >= 91 && pattern <= 94) {
                                        int[] data = bulletTypes[type];
                                        int damage = data[8] = weapon22Damage[phase];
                                        if (type == 150) {
                                            data[8] = damage * 3;
                                        }
                                    } else if (pattern >= 95 && pattern <= 98) {
                                        bulletTypes[type][8] = weapon22SpecialDamage[phase];
                                    } else if (pattern >= 100 && pattern <= 103) {
                                        bulletTypes[type][8] = weapon25Damage[phase];
                                    } else if (pattern >= 104 && pattern <= 107) {
                                        bulletTypes[type][8] = weapon25SpecialDamage[phase];
                                    } else if (pattern >= 128 && pattern <= 131) {
                                        bulletTypes[type][8] = weapon35Damage[phase];
                                    } else if (pattern >= 132 && pattern <= 135) {
                                        bulletTypes[type][8] = weapon37Damage[phase];
                                    } else if (pattern >= 136 && pattern <= 139) {
                                        bulletTypes[type][8] = weapon37SpecialDamage[phase];
                                    } else if (pattern >= 140 && pattern <= 143) {
                                        bulletTypes[type][8] = weapon38Damage[phase];
                                    }
                                } else {
                                    bulletTypes[type][8] = weapon1SpecialDamage[weaponCounts[1]];
                                }
                                int[] data = bulletTypes[type];
                                int flags = data[7];
                                // Pod bullets start at the pod, rotated to its angle
                                if ((flags & 0xff) == 238) {
                                    // For pod bullets the x offset [0] also names the pod, |[0]| %
                                    // 100; the offset (x [0], y [1]) is rotated by angle - 270
                                    // degrees, so a pod at 270 uses it unchanged. The pod's muzzle
                                    // flash starts if none is showing, and its muzzle time is
                                    // stamped.
                                    int podIndex = RandomSource.abs(data[0]) % 100;
                                    bullets[type][index][5] = pods.getAngle(podIndex);
                                    int rotation = bullets[type][index][5] - 270;
                                    int[] offsets = bulletTypes[type];
                                    int offsetX = offsets[0];
                                    int offsetY = offsets[1];
                                    double dx = offsetX;
                                    double radians = rotation * 3.141592653589793 / 180.0;
                                    double rotatedX = Math.cos(radians) * dx;
                                    double dy = offsetY;
                                    int rx = (int) (rotatedX - Math.sin(radians) * dy);
                                    int ry = (int) (dx * Math.sin(radians) + dy * Math.cos(radians));
                                    bullets[type][index][1] = pods.getX(podIndex) + rx;
                                    bullets[type][index][2] = pods.getY(podIndex) + ry;
                                    if (pods.getMuzzleFrame(podIndex) == -1) {
                                        pods.setMuzzleFrame(podIndex, 0);
                                    }
                                    pods.setMuzzleTime(podIndex, Clock.now());
                                } else {
                                    // Other bullets start at the fighter plus the type's offset,
                                    // heading 270, and start the fighter's muzzle flash only if
                                    // none is playing.
                                    int[] placed = bullets[type][index];
                                    int originX = posX;
                                    int offsetX = data[0];
                                    placed[1] = originX + offsetX;
                                    placed[2] = posY + data[1];
                                    placed[5] = 270;
                                    if (muzzleFrame == -1) {
                                        muzzleFrame = 0;
                                        muzzleAnim = muzzle;
                                    }
                                    // Beams get a fixed heading per type and a y speed [5] of
                                    // -6000. Types 232 to 237 launch from pod |[0]| % 100 at
                                    // offset (0, -3300) rotated by their heading: type 235 at 280
                                    // turns 10 degrees, giving about (573, -3250).
                                    if ((flags & 0xff) == 170) {
                                        if (type == 124) {
                                            placed[5] = 230;
                                        } else if (type == 125) {
                                            placed[5] = 310;
                                        } else if (type == 126) {
                                            placed[5] = 255;
                                        } else if (type == 127) {
                                            placed[5] = 285;
                                        } else if (type == 128) {
                                            placed[5] = 270;
                                        } else if (type >= 232 && type <= 238) {
                                            if (type == 232) {
                                                placed[5] = 265;
                                            } else if (type == 233) {
                                                placed[5] = 275;
                                            } else if (type == 234) {
                                                placed[5] = 260;
                                            } else if (type == 235) {
                                                placed[5] = 280;
                                            } else if (type == 236) {
                                                placed[5] = 255;
                                            } else if (type == 237) {
                                                placed[5] = 285;
                                            } else if (type == 238) {
                                                placed[5] = 270;
                                            }
                                            if (type != 238) {
                                                int podIndex = RandomSource.abs(offsetX) % 100;
                                                int rotation = bullets[type][index][5] - 270;
                                                double dx = 0;
                                                double radians = rotation * 3.141592653589793 / 180.0;
                                                double rotatedX = Math.cos(radians) * dx;
                                                double dy = -3300;
                                                int rx = (int) (rotatedX - Math.sin(radians) * dy);
                                                int ry = (int) (Math.sin(radians) * dx + dy * Math.cos(radians));
                                                bullets[type][index][1] = pods.getX(podIndex) + rx;
                                                bullets[type][index][2] = pods.getY(podIndex) + ry;
                                                if (pods.getMuzzleFrame(podIndex) == -1) {
                                                    pods.setMuzzleFrame(podIndex, 0);
                                                }
                                                pods.setMuzzleTime(podIndex, Clock.now());
                                            }
                                        }
                                        bulletTypes[type][5] = -6000;
                                    }
                                }
                                // Special sounds come first: the laser on step 1 of type 88, the
                                // beam for types 111 to 116 (on each shot below 1100 power,
                                // otherwise on step 1), and missiles for type 150 or patterns 95
                                // to 98. soundPlayed then suppresses the default shot sound for
                                // the rest of this call.
                                if (this.patternSteps[type] == 1 && type == 88) {
                                    GameData.laserSound.play(50);
                                    soundPlayed = 1;
                                }
                                if (type >= 111 && type <= 116) {
                                    if (getPower() < 1100.0F) {
                                        GameData.beamSound.play(100);
                                        soundPlayed = 1;
                                    } else if (this.patternSteps[type] == 1) {
                                        GameData.beamSound.play(100);
                                        soundPlayed = 1;
                                    }
                                }
                                if (type == 150) {
                                    GameData.missileSound.play(50);
                                    soundPlayed = 1;
                                } else if (pattern >= 95 && pattern <= 98) {
                                    GameData.missileSound.play(100);
                                    soundPlayed = 1;
                                }
                                // Default sound by pattern: 7 and 13 to 15 play the shot at 100,
                                // 16 at 40, 23 to 26 play nothing, 32 to 35 play sound 15 at
                                // volume 70, 83 to 90 the wave at 30, types 71 and 72 within 39 to
                                // 46 stay silent, fighter 12 in overdrive with counts[37] at 3
                                // stays silent, and the rest play the shot at 30.
                                if (soundPlayed == 0) {
                                    playSound: {
                                        if (pattern != 7) {
                                            switch (pattern) {
                                                case 13:
                                                case 14:
                                                case 15:
                                                    break;
                                                case 16:
                                                    GameData.shotSound.play(40);
                                                    break playSound;
                                                default:
                                                    switch (pattern) {
                                                        case 23:
                                                        case 24:
                                                        case 25:
                                                        case 26:
                                                            break;
                                                        default:
                                                            switch (pattern) {
                                                                case 28:
                                                                case 29:
                                                                case 30:
                                                                case 31:
                                                                    GameData.shotSound.play(30);
                                                                    break;
                                                                case 32:
                                                                case 33:
                                                                case 34:
                                                                case 35:
                                                                    sound.playWithVolume(15, 70);
                                                                    break;
                                                                default:
                                                                    switch (pattern) {
                                                                        case 39:
                                                                        case 40:
                                                                        case 41:
                                                                        case 42:
                                                                        case 43:
                                                                        case 44:
                                                                        case 45:
                                                                        case 46:
                                                                            if (type != 71 && type != 72) {
                                                                                GameData.shotSound.play(30);
                                                                            }
                                                                            break;
                                                                        default:
                                                                            switch (pattern) {
                                                                                case 83:
                                                                                case 84:
                                                                                case 85:
                                                                                case 86:
                                                                                case 87:
                                                                                case 88:
                                                                                case 89:
                                                                                case 90:
                                                                                    GameData.waveSound.play(30);
                                                                                    break;
                                                                                default:
                                                                                    if (GameData.fighterType == 12 && isOverdrive()
                                                                                            && weaponCounts[37] >= 3) {
                                                                                        break;
                                                                                    }
                                                                                    GameData.shotSound.play(30);
                                                                                    break;
                                                                            }
                                                                            break;
                                                                    }
                                                                    break;
                                                            }
                                                            break playSound;
                                                    }
                                                    break;
                                            }
                                        }
                                        GameData.shotSound.play(100);
                                    }
                                    soundPlayed = 1;
                                }
                            }
                            // Pod bullets report their step and interval to the pod.
                            int[] typeInfo = bulletTypes[type];
                            if ((typeInfo[7] & 0xff) == 238) {
                                int podIndex = RandomSource.abs(typeInfo[0]) % 100;
                                pods.setFireStep(podIndex, this.patternSteps[type], bulletTypes[type][2]);
                            }
                            // Overdrive with skill 15 uses the pod's own cycle length when it has
                            // one; otherwise the type's cycle length [6] wraps the step.
                            int podIndex = RandomSource.abs(bulletTypes[type][0]) % 100;
                            if (isOverdrive() && skillKind == 15 && pods.hasCustomCycle(podIndex)) {
                                int[] steps = this.patternSteps;
                                steps[type] = (steps[type] + 1) % pods.getCycleLength(podIndex);
                            } else {
                                int[] steps = this.patternSteps;
                                steps[type] = (steps[type] + 1) % bulletTypes[type][6];
                            }
                            // On step 10 in overdrive or step 3 otherwise, pods 10 to 15 lock onto
                            // the homing weapon's first target, or -1 when it has none with a
                            // positive x.
                            if ((bulletTypes[type][7] & 0xff) == 238) {
                                int targetStep = isOverdrive() ? 10 : 3;
                                if (this.patternSteps[type] == targetStep && podIndex >= 10 && podIndex <= 15) {
                                    Actor target = homingWeapon.findTarget(targetList, 0);
                                    int targetId = target != null && target.posX > 0 ? target.serial : -1;
                                    pods.setTarget(podIndex, targetId);
                                }
                            }
                            // Only the first free slot per type is used in one call.
                            break;
                        }
                        index++;
                    }
                }
                slot++;
            }
        }
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public int getPowerLevel() {
        return phase;
    }

    public int getWeaponCount(int weapon) {
        return weaponCounts[weapon];
    }

    /**
     * Fires a bomb at (x, y) in state 1, 6 or 8 when a bomb is in stock, none is running and the
     * fighter is not locked; it spends one bomb and shows hint 4.
     */
    public boolean useBomb(int x, int y) {
        int bombs = input.bombLevel();
        int current = state;
        if (current != 1 && current != 6 && current != 8 || bombs <= 0 || bombFrame != -1 || locked) {
            return false;
        }
        input.useBomb();
        startBomb(x, y);
        scene.hud.showHint(4);
        return true;
    }

    public int getDifficultyPhase() {
        return difficultyPhase;
    }

    public int getGauge() {
        return gauge;
    }

    /**
     * One update of the fighter. The order matters: lastPos is saved before movement so beams can
     * follow, the trail reads the new position, bullets move before weapons and pods, and
     * firedThisFrame is cleared only after updateWeapons has read it. Releasing the button zeroes
     * gauge and guard.
     */
    public void update(Actor[] actors, float targetX, float targetY, boolean pressed) {
        lastPosX = posX;
        lastPosY = posY;
        updateMovement(targetX, targetY, pressed);
        updateTrail();
        updateBullets();
        updateWeapons(targetX, targetY, actors);
        if (!pressed) {
            gauge = 0;
            guard = 0;
        }
        // The bomb animation advances one frame per update and ends (-1) after its last frame.
        int frame = this.bombFrame;
        if (frame > -1) {
            frame++;
            this.bombFrame = frame;
            if (frame > GameData.bombAnims[stageIndex].getOriginX() - 1) {
                this.bombFrame = -1;
            }
        }
        firedThisFrame = false;
        // Thrust particles update with the low and high colour emitters.
        GameData.thrustParticles.updateWithTwo(GameData.thrustColorsLow, GameData.thrustColorsHigh);
    }

    public int getGuard() {
        return guard;
    }

    public void idle() {}

    public int getChargeLevel() {
        return chargeLevel;
    }

    public int getEnergyTimer() {
        return energyTimer;
    }

    /**
     * Spawns engine trail particles when particles are enabled and the thrust is showing, choosing
     * colours, particle type, vertical offset, spread and per-side offsets by fighter type, then
     * remembers the position for the next call.
     */
    public void updateTrail() {
        int deltaX = posX - trailLastX;
        int deltaY = posY - trailLastY;
        if (PlatformChecks.particlesEnabled()) {
            trailParticles.updateAll();
            if (showsThrust()) {
                int fighter = GameData.fighterType;
                int offsetY = 10;
                int spread = 6;
                int leftOffset = -1;
                int step = 0;
                int particleType;
                int rightOffset;
                // The labelled breaks share tails: singleLeft sets spread 5 and leftOffset 0
                // (types 0 and 1); orange sets particle type 20 and falls into narrow, which sets
                // offsetY 9, spread 5 and rightOffset 0 with leftOffset kept at -1 (types 2, 4, 6
                // and the default); a plain break sets both offsets to 0.
                resolved: {
                    singleLeft: {
                        narrow: {
                            orange: {
                                switch (fighter) {
                                    case 0:
                                        trailParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99,
                                                100, 255, 255, 100);
                                        offsetY = 11;
                                        particleType = 18;
                                        rightOffset = -1;
                                        break singleLeft;
                                    case 1:
                                        trailParticles.configure(30, 255, 30, 0, 100, 220, 100, 98, 250, 120, 1, 99,
                                                250, 120, 1, 100);
                                        particleType = 16;
                                        rightOffset = -1;
                                        offsetY = 9;
                                        break singleLeft;
                                    case 2:
                                        trailParticles.configure(187, 91, 50, 0, 250, 120, 1, 98, 250, 120, 1, 99, 250,
                                                120, 1, 100);
                                        break orange;
                                    case 3:
                                        trailParticles.configure(187, 91, 50, 0, 255, 246, 20, 98, 255, 246, 20, 99,
                                                255, 246, 20, 100);
                                        particleType = 20;
                                        offsetY = 9;
                                        spread = 5;
                                        break;
                                    case 4:
                                        trailParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99,
                                                100, 255, 255, 100);
                                        particleType = 19;
                                        break narrow;
                                    case 6:
                                        trailParticles.configure(187, 91, 50, 0, 250, 120, 1, 98, 250, 120, 1, 99, 250,
                                                120, 1, 100);
                                        break orange;
                                    case 7:
                                        trailParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99,
                                                100, 255, 255, 100);
                                        spread = 8;
                                        offsetY = 12;
                                        particleType = 19;
                                        break;
                                    case 8:
                                    case 9:
                                    case 12:
                                        trailParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99,
                                                100, 255, 255, 100);
                                        particleType = 17;
                                        break;
                                    case 11:
                                        trailParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99,
                                                100, 255, 255, 100);
                                        particleType = 19;
                                        break;
                                    default:
                                        trailParticles.configure(40, 200, 251, 0, 100, 255, 255, 98, 100, 255, 255, 99,
                                                100, 255, 255, 100);
                                        particleType = 19;
                                        break narrow;
                                }
                                rightOffset = 0;
                                leftOffset = 0;
                                break resolved;
                            }
                            particleType = 20;
                        }
                        offsetY = 9;
                        spread = 5;
                        rightOffset = 0;
                        break resolved;
                    }
                    spread = 5;
                    leftOffset = 0;
                }
                // Banking narrows the spread by the cosine from tiltCosTable unless Clock.enabled.
                if (!Clock.enabled) {
                    int frame = height;
                    int[] table = Battle.tiltCosTable;
                    if (frame < table.length) {
                        spread = (int) (spread * Math.cos(table[frame] * 3.141592653589793 / 180.0));
                    }
                }
                // Four pairs of particles, left at posX + leftOffset * 100 - spread * 100 and
                // right at posX + rightOffset * 100 + (spread + 1) * 100, each pair shifted by a
                // further quarter of the last move: a move of 800 gives shifts 200, 400, 600 and
                // 800; with spread 5 and both offsets 0 the sides sit at -500 and +600.
                while (step < 4) {
                    ParticleEmitter system = trailParticles;
                    int leftX = posX + leftOffset * 100 - RandomSource.abs(spread) * 100;
                    step++;
                    int shiftX = deltaX * step / 4;
                    int baseY = posY;
                    int dropY = offsetY * 100;
                    int shiftY = deltaY * step / 4;
                    system.spawnParticles(10, 1, leftX + shiftX, baseY + dropY + shiftY, 300, 0, 0, 0, 0, particleType, 4, 0, 255,
                            0, 6, 11, 90, 90, 0, 0, 100, 0);
                    trailParticles.spawnParticles(10, 1, posX + rightOffset * 100 + (RandomSource.abs(spread) + 1) * 100 + shiftX,
                            posY + dropY + shiftY, 300, 0, 0, 0, 0, particleType, 4, 0, 255, 0, 6, 11, 90, 90, 0, 0, 100,
                            0);
                }
            }
        }
        trailLastX = posX;
        trailLastY = posY;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    /**
     * Prepares the fighter for a new run or stage: clears timers, level, counts and flags, keeps
     * the saved weapon when keepWeapon is set, then either enters state 8 (Clock.enabled, where
     * the respawn spends the life) or spends a life now and enters through state 13. loseLife runs
     * on both paths, so three lives become two before flying. Requires setScene and init first.
     */
    public void reset(boolean newGame) {
        firedThisFrame = false;
        invincible = false;
        bombFrame = -1;
        skillKind = -1;
        stunTimer = 0;
        height = 15;
        tilt = 0;
        GameData.startFrame = Clock.now();
        phase = 0;
        lives = 3;
        muzzleFrame = -1;
        fireCount = 0;
        difficultyPhase = 0;
        gauge = 0;
        guard = 0;
        muzzleRotation = 0;
        lastHitTime = 0;
        for (int i = 0; i < 50; i++) {
            weaponCounts[i] = 0;
        }
        if (GameData.keepWeapon) {
            difficultyPhase = Battle.savedDifficulty;
        }
        if (newGame) {
            scene.freshStart = false;
        }
        if (Clock.enabled) {
            setState(8);
        } else {
            pods.clear();
            loseLife();
            // A new game or a later stage re-enters at phase 5, which selectWeapon raises to 6,
            // replacing the level loseLife has just set.
            if (newGame || GameData.selectedStages[GameData.selectedWorld] > 0) {
                phase = 5;
                selectWeapon(difficultyPhase, false);
            }
            setState(13);
        }
        if (newGame) {
            GameData.startNewGame();
        }
        // clearAll needs the bullet tables from init.
        clearAll();
    }

    /**
     * Switches to weapon slot % 3 of the current fighter type and raises the level. Passing a
     * stored weapon number back in yields the same number because fighterType * 3 is a multiple of
     * 3: type 4 with weapon 13 gives 13 % 3 + 12 = 13. A helper whose kind has count 0 is reset
     * first, and the challenge stage always resets fighter12Weapon for weapon 36.
     */
    public void selectWeapon(int slot, boolean pickedUp) {
        int weapon = slot % 3 + GameData.fighterType * 3;
        if (weapon == 3 && weaponCounts[3] == 0 || weapon == 28 && weaponCounts[28] == 0
                || weapon == 6 && weaponCounts[6] == 0) {
            fighter1Weapon.reset();
        } else if (weapon == 18 && weaponCounts[18] == 0) {
            fighter6Weapon.reset();
        } else if (weapon == 21 && weaponCounts[21] == 0) {
            fighter7Weapon.reset();
        } else if (weapon == 12 && weaponCounts[12] == 0) {
            fighter4Weapon.reset();
        } else if (weapon == 34 && weaponCounts[34] == 0) {
            fighter11SubWeapon.reset();
        } else if (weapon == 17 && weaponCounts[17] == 0) {
            fighter5Weapon.reset();
        } else if (weapon == 36 && weaponCounts[36] == 0) {
            fighter12Weapon.reset();
        }
        if (scene.isChallengeStage() && weapon == 36) {
            fighter12Weapon.reset();
        }
        int level = phase;
        int index = 0;
        // Below level 6 the level rises and fire cycles restart, with the support pattern too if
        // the weapon changes. At level 6 with the same weapon nothing restarts and a pickup starts
        // the power boost instead. At level 6 with another weapon the cycles restart without a
        // level change.
        levelUp: {
            if (level < 6) {
                level++;
                phase = level;
            } else if (difficultyPhase == weapon) {
                if (pickedUp) {
                    stunTimer = 30;
                }
                break levelUp;
            }
            if (difficultyPhase != weapon) {
                supportWeapon.resetPattern();
            }
            int i = 0;
            while (true) {
                int[] steps = this.patternSteps;
                if (i >= steps.length) {
                    break;
                }
                steps[i] = 0;
                i++;
            }
        }
        // Counts are rebuilt from the first phase entries of the weapon's PowerSequences row
        // (phase * 2 for type 10, stopping at the row's end); each entry adds one to its kind, and
        // the latest kind at 3 or more becomes skillKind. Phase 4 with a row starting 1, 1, 1, 4
        // gives counts[1] = 3, counts[4] = 1 and skillKind 1.
        difficultyPhase = weapon;
        for (int i = 0; i < 50; i++) {
            weaponCounts[i] = 0;
        }
        skillKind = -1;
        if (GameData.fighterType == 10) {
            for (; index < phase * 2; index++) {
                int[] sequence = PowerSequences.table[difficultyPhase];
                if (index >= sequence.length) {
                    return;
                }
                int[] counts = weaponCounts;
                counts[sequence[index]]++;
                int kind = sequence[index];
                if (counts[kind] >= 3) {
                    skillKind = kind;
                }
            }
            return;
        }
        for (; index < phase; index++) {
            int[] counts = weaponCounts;
            int[] sequence = PowerSequences.table[difficultyPhase];
            counts[sequence[index]]++;
            int kind = sequence[index];
            if (counts[kind] >= 3) {
                skillKind = kind;
            }
        }
    }

    public boolean isFlying() {
        int current = state;
        return current == 1 || current == 6 || current == 7;
    }

    public boolean isExploding() {
        return state == 3;
    }

    public boolean isOverdrive() {
        return state == 6;
    }

    /**
     * Collects an item touching the pickup box and returns true whatever the item. Items 0 to 8
     * are counted; 0 to 2 pick a weapon slot, playing sound 4 if it is the current weapon and
     * sound 0 otherwise, then pods are reset; 4, 5 and 6 add 1, 10 and 5 coins unless rewards are
     * disabled; 7 drops a bomb at a fixed point ahead of the camera.
     */
    public boolean collectItem(int x, int y, int item) {
        if (!GameData.hitsBox(x, y, posX, posY, GameData.pickupHitbox)) {
            return false;
        }
        if (item > -1 && item < 9) {
            GameData.pickupCounts[item]++;
        }
        int currentWeapon = this.difficultyPhase;
        if (item != 0 && item != 1 && item != 2) {
            if (item != 4) {
                if (item != 5) {
                    if (item != 6) {
                        if (item == 7) {
                            // The bomb point is cameraX + 16000 and cameraY + (topMargin + 480) /
                            // 3 * 100; with topMargin 0 that is 160 * 100 = 16000 below the camera
                            // top.
                            startBomb(Clock.cameraX + 16000, Clock.cameraY + (graphics.getTopMargin() + 480) / 3 * 100);
                        }
                    } else {
                        GameData.pickupSound.play(20);
                        if (!GameData.rewardsDisabled) {
                            input.addCoins(5);
                        }
                    }
                } else {
                    GameData.pickupSound.play(20);
                    if (!GameData.rewardsDisabled) {
                        input.addCoins(10);
                    }
                }
            } else {
                GameData.pickupSound.play(20);
                if (!GameData.rewardsDisabled) {
                    input.addCoins(1);
                }
            }
        } else {
            scene.weaponHintPending = false;
            if (currentWeapon != item % 3 + GameData.fighterType * 3) {
                sound.play(0);
            } else {
                sound.play(4);
            }
            selectWeapon(item, true);
            scene.hud.showHint(1);
        }
        if (item == 0 || item == 1 || item == 2) {
            updatePodModes();
        }
        return true;
    }

    /**
     * Tests a point against the shield hitbox while invincible or the body hitbox otherwise,
     * returning true on any contact. In invincible mode contact only refreshes 60 updates of
     * invincibility; otherwise an unprotected fighter spends a shield or explodes.
     */
    public boolean checkCollision(int x, int y) {
        if (GameData.hitsBox(x, y, posX, posY, invincible ? GameData.shieldHitbox : GameData.bodyHitbox)) {
            if (GameData.invincibleMode) {
                startInvincibility(60);
            } else if (!invincible && !tryShield()) {
                explode();
            }
            return true;
        }
        return false;
    }

    public boolean isFacingLeft() {
        return facingLeft;
    }

    public boolean isFacingRight() {
        return facingRight;
    }

    public boolean isShielded() {
        return shielded;
    }

    /**
     * True when weapon kind 12 or 3 is at count 3 or more.
     */
    public boolean hasFullSpecial() {
        int[] counts = weaponCounts;
        return counts[12] >= 3 || counts[3] >= 3;
    }

    /**
     * Enters overdrive when in state 1 at exactly 9000 power and not locked (the lock is ignored
     * with Clock.enabled), with 180 updates of invincibility and a weapon-specific sound. Returns
     * true if already in overdrive.
     */
    public boolean activateOverdrive() {
        int current = state;
        if (current == 6) {
            return true;
        }
        if (locked && !Clock.enabled || power != 9000.0F || current != 1) {
            return false;
        }
        scene.overdriveHintPending = false;
        setState(6);
        startInvincibility(180);
        int fighter = GameData.fighterType;
        if (fighter == 5 && weaponCounts[17] >= 3) {
            sound.play(11);
        } else if (fighter == 5 && weaponCounts[16] >= 3) {
            sound.play(10);
        } else if (fighter == 12 && weaponCounts[37] >= 3) {
            sound.play(10);
        } else if (fighter == 6 && weaponCounts[18] >= 3) {
            sound.play(21);
        }
        return true;
    }

    /**
     * Picks which pods show: all 76 start in mode 3 and the first matching weapon in a fixed order
     * switches its group to mode 1, mostly one pod per count above 2. Weapon 15 at 5 enables pods
     * 10 to 13; weapon 7 at 3 or 4 enables pods 1 and 2 and at 5 or more pods 0 to 3; weapon 37
     * needs count 4.
     */
    public void updatePodModes() {
        int[] modes = new int[76];
        int pod = 0;
        for (int i = 0; i < 76; i++) {
            modes[i] = 3;
        }
        int[] counts = weaponCounts;
        int weapon7 = counts[7];
        if (weapon7 != 3 && weapon7 != 4) {
            if (weapon7 > 4) {
                modes[0] = 1;
                modes[1] = 1;
                modes[2] = 1;
                modes[3] = 1;
            } else if (counts[10] > 2) {
                modes[4] = 1;
                modes[5] = 1;
            } else {
                int weapon27 = counts[27];
                if (weapon27 == 6) {
                    modes[6] = 1;
                    modes[7] = 1;
                    modes[8] = 1;
                    modes[9] = 1;
                } else if (weapon27 == 5) {
                    modes[6] = 1;
                    modes[7] = 1;
                    modes[8] = 1;
                } else if (weapon27 == 4) {
                    modes[6] = 1;
                    modes[7] = 1;
                } else if (weapon27 == 3) {
                    modes[6] = 1;
                } else {
                    int weapon15 = counts[15];
                    if (weapon15 == 6) {
                        modes[10] = 1;
                        modes[11] = 1;
                        modes[12] = 1;
                        modes[13] = 1;
                        modes[14] = 1;
                        modes[15] = 1;
                    } else if (weapon15 == 5) {
                        modes[10] = 1;
                        modes[11] = 1;
                        modes[12] = 1;
                        modes[13] = 1;
                    } else if (weapon15 == 4) {
                        modes[10] = 1;
                        modes[11] = 1;
                    } else if (weapon15 == 3) {
                        modes[10] = 1;
                    } else {
                        int weapon12 = counts[12];
                        if (weapon12 == 6) {
                            modes[16] = 1;
                            modes[17] = 1;
                            modes[18] = 1;
                            modes[19] = 1;
                        } else if (weapon12 == 5) {
                            modes[16] = 1;
                            modes[17] = 1;
                            modes[18] = 1;
                        } else if (weapon12 == 4) {
                            modes[16] = 1;
                            modes[17] = 1;
                        } else if (weapon12 == 3) {
                            modes[16] = 1;
                        } else {
                            int weapon17 = counts[17];
                            if (weapon17 == 6) {
                                modes[20] = 1;
                                modes[21] = 1;
                                modes[22] = 1;
                                modes[23] = 1;
                            } else if (weapon17 == 5) {
                                modes[20] = 1;
                                modes[21] = 1;
                                modes[22] = 1;
                            } else if (weapon17 == 4) {
                                modes[20] = 1;
                                modes[21] = 1;
                            } else if (weapon17 == 3) {
                                modes[20] = 1;
                            } else {
                                int weapon25 = counts[25];
                                if (weapon25 == 4) {
                                    modes[24] = 1;
                                    modes[25] = 1;
                                } else if (weapon25 > 4) {
                                    modes[24] = 1;
                                    modes[25] = 1;
                                    modes[26] = 1;
                                    modes[27] = 1;
                                } else {
                                    int weapon34 = counts[34];
                                    if (weapon34 == 6) {
                                        modes[28] = 1;
                                        modes[29] = 1;
                                        modes[30] = 1;
                                        modes[31] = 1;
                                    } else if (weapon34 == 5) {
                                        modes[28] = 1;
                                        modes[29] = 1;
                                        modes[30] = 1;
                                    } else if (weapon34 == 4) {
                                        modes[28] = 1;
                                        modes[29] = 1;
                                    } else if (weapon34 == 3) {
                                        modes[28] = 1;
                                    } else {
                                        int weapon37 = counts[37];
                                        if (weapon37 == 6) {
                                            modes[32] = 1;
                                            modes[33] = 1;
                                            modes[34] = 1;
                                            modes[35] = 1;
                                            modes[36] = 1;
                                            modes[37] = 1;
                                        } else if (weapon37 == 5) {
                                            modes[32] = 1;
                                            modes[33] = 1;
                                            modes[34] = 1;
                                            modes[35] = 1;
                                        } else if (weapon37 == 4) {
                                            modes[32] = 1;
                                            modes[33] = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            modes[1] = 1;
            modes[2] = 1;
        }
        for (; pod < 76; pod++) {
            pods.setMode(pod, modes[pod]);
        }
    }

    /**
     * Spends a special attack for instant full power and overdrive, at most once per 90 ticks and
     * only in state 1.
     */
    public boolean tryMaxCharge() {
        if (Clock.now() - lastMaxChargeTime > 90 && state == 1 && input.useSAttack()) {
            power = 9000.0F;
            activateOverdrive();
            lastMaxChargeTime = Clock.now();
            return true;
        }
        return false;
    }

    public void setScene(GameData scene) {
        this.scene = scene;
    }

    /**
     * Spends a shield if one is in stock: sets shielded, shows hint 3, grants (stat[6] + 6) * 30
     * updates of invincibility, 30 more than a respawn, and logs an analytics event with the stage
     * number selectedStages + loopCount * 7 + 1.
     */
    public boolean tryShield() {
        if (input.useShield()) {
            shielded = true;
            scene.hud.showHint(3);
            startInvincibility((GameData.statsTable[GameData.index()][6] + 6) * 30);
            HashMap map = new HashMap<>();
            map.put("Stage", "" + (GameData.selectedStages[GameData.selectedWorld] + GameData.loopCount * 7 + 1));
            Analytics.logEvent("Example.LF2015 - Shield", map);
            return true;
        }
        return false;
    }

    public void setInput(EquipNames input) {
        this.input = input;
    }

    /**
     * Initializes the fighter, then passes stateMap and the stage and power-sequence tables
     * through RandomSource's decode calls.
     */
    public void load(boolean clear) {
        init(clear);
        RandomSource.decodeArray(stateMap);
        RandomSource.decodeTable(StageTables.primary);
        RandomSource.decodeTable(StageTables.secondary);
        RandomSource.decodeTable(PowerSequences.table);
    }

    /**
     * State changes go through here so animIndex restarts at 0.
     */
    public void setState(int state) {
        this.state = state;
        animIndex = 0;
    }

    /**
     * Rebuilds bullet types and pools, damage tables and pods; clear also empties bullets, hits
     * and weapons.
     */
    public void init(boolean clear) {
        initBullets();
        initDamageTables();
        pods.init();
        if (clear) {
            clearAll();
        }
    }

    /**
     * Body collision with an enemy whose box is top, bottom, left, right in world units. It is
     * skipped for 60 ticks after an absorbed hit, while invincible or during a bomb. A quick box
     * 2100 to either side and 2700 above and below the fighter comes first, then each body hitbox
     * point is tested with 3000 damage.
     */
    public void checkBodyHit(Actor enemy, int top, int bottom, int left, int right) {
        if (Clock.now() - lastHitTime >= 60 && !GameData.invincibleMode && !invincible && bombFrame <= -1) {
            int edgeY = posY;
            if (bottom >= edgeY - 2700) {
                int edgeX = posX;
                if (left <= edgeX + 2100) {
                    edgeX -= 2100;
                    if (right >= edgeX) {
                        edgeY += 2700;
                        if (top <= edgeY) {
                            int box = 0;
                            while (true) {
                                int[][] hitbox = GameData.bodyHitbox;
                                if (box >= hitbox.length) {
                                    return;
                                }
                                int originX = posX;
                                int[] point = hitbox[box];
                                if (GameData.hitsActor(originX + point[0] * 100, posY + point[1] * 100, enemy, 3000, 0)) {
                                    float currentPower = this.power;
                                    // Enough charge absorbs the hit instead of destroying the fighter
                                    if (currentPower > 3000.0F) {
                                        // Power above 3000 pays 3000 to survive, so 4500 leaves
                                        // 1500, and spawns a hit effect; otherwise a shield is
                                        // spent or the fighter explodes.
                                        this.power = currentPower - 3000.0F;
                                        lastHitTime = Clock.now();
                                        GameData.spawnActor(posX / 100, posY / 100, 2690, -1);
                                        return;
                                    }
                                    if (!tryShield()) {
                                        explode();
                                        return;
                                    }
                                    return;
                                }
                                box++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws in layers: bullets, weapons, pod particles, pods, thrust, then the fighter as the
     * state allows; the shadow pass skips bullets, particles and thrust and draws pods and fighter
     * darkened and offset.
     */
    public void draw(Canvas2[] canvases, boolean shadow, boolean overlay) {
        if (!shadow) {
            drawBullets(canvases);
        }
        drawWeapons(canvases, shadow, overlay);
        if (!shadow && PlatformChecks.particlesEnabled()) {
            Battle.graphics.beginBatch();
            podParticles.render(canvases, GameData.particleTexture);
            podBackParticles.render(canvases, GameData.particleTexture);
            Battle.graphics.endBatch();
        }
        for (int pod = 0; pod < 76; pod++) {
            if (!pods.isHidden(pod)) {
                // Pod rotation uses the same (angle - 270) * 10 units as bullets.
                int rotation = (pods.getAngle(pod) - 270) * 10;
                if (pods.isFading(pod)) {
                    Battle.graphics.drawGlyphScaled(canvases, GameData.podAnim, Clock.toScreenX(pods.getX(pod)),
                            Clock.toScreenY(pods.getY(pod)), pods.getFrame(pod), 255, 255, 255, pods.getAlpha(pod),
                            770, 771, rotation, 100.0F);
                } else if (shadow) {
                    float scale = GameData.shadowAlpha;
                    float ratio = scale / 100.0F;
                    double root = Math.sqrt(scale < 37.5 ? 2.6666666666666665 : 1.0F / ratio);
                    float offset = (float) root * 1.6666666F;
                    Battle.graphics.drawGlyphScaled(canvases, GameData.podAnim,
                            (int) (Clock.toScreenX(pods.getX(pod)) + offset * -20.0F),
                            (int) (Clock.toScreenY(pods.getY(pod)) + offset * 20.0F), pods.getFrame(pod), 0, 0, 0,
                            (int) (120.0F * ratio), 770, 771, rotation, ratio * 60.0F);
                } else {
                    // Pod muzzle animation 26 becomes 27 at phase 5 and 28 at phase 6; with weapon
                    // 25 above 3 the flash is drawn at scale 70.
                    if (pods.getMuzzleFrame(pod) != -1) {
                        int anim = pods.getMuzzleAnim(pod);
                        if (anim == 26) {
                            int level = phase;
                            if (level == 5) {
                                anim = 27;
                            } else if (level == 6) {
                                anim = 28;
                            }
                        }
                        int scale = weaponCounts[25] > 3 ? 70 : 100;
                        Battle.graphics.drawGlyphScaled(canvases, GameData.muzzleAnims[anim], Clock.toScreenX(pods.getX(pod)),
                                Clock.toScreenY(pods.getY(pod)), pods.getMuzzleFrame(pod), 255, 255, 255, 255, 1, 1,
                                rotation, scale);
                    }
                    // Without particles the pod gets an extra layer chosen by pod type that bobs
                    // one pixel every other tick.
                    if (!PlatformChecks.particlesEnabled()) {
                        float screenX = Clock.toScreenX(pods.getX(pod));
                        float screenY = Clock.toScreenY(pods.getY(pod));
                        Battle.graphics.drawGlyphScaled(canvases, GameData.podAnim, screenX,
                                Clock.now() / 2 % 2 + screenY, pods.getType(pod), 255, 255, 255, 255, 1, 1,
                                rotation, 100.0F);
                    }
                    Battle.graphics.drawGlyphScaled(canvases, GameData.podAnim, Clock.toScreenX(pods.getX(pod)),
                            Clock.toScreenY(pods.getY(pod)), pods.getFrame(pod), 255, 255, 255, 255, 770, 771,
                            rotation, 100.0F);
                }
            }
        }
        if (!shadow) {
            drawThrust(canvases);
        }
        // Unless Clock.enabled, the fighter shows in states 1, 6 and 7, for the first 2 updates of
        // the explosion, and after 30 updates of respawn; state 13 draws the entry animation at a
        // fixed screen point instead. With Clock.enabled only the muzzle flash is drawn.
        if (!Clock.enabled) {
            int current = state;
            if (current != 1) {
                if (current == 3) {
                    if (runTimer < 2) {
                        drawFighter(canvases, shadow);
                    }
                    return;
                }
                if (current == 13) {
                    if (shadow) {
                        float scale = GameData.shadowAlpha;
                        float ratio = scale / 100.0F;
                        double root = Math.sqrt(scale < 37.5F ? 2.6666667461395264 : 1.0F / ratio);
                        float offset = (float) root * 1.6666666F;
                        ViewState entry = GameData.entryAnim;
                        float shadowX = (int) (offset * -20.0F + 160.0F);
                        // The entry shadow sits 138 below the entry point when shadowAlpha is not
                        // 100 and 70 when it is, plus the usual offset.
                        float shadowY = (int) (Battle.graphics.getTopMargin() + 240 + offset * 20.0F
                                + (GameData.shadowAlpha != 100.0F ? 138 : 70));
                        Battle.graphics.drawGlyphScaled(canvases, entry, shadowX, shadowY, animIndex, 0, 0, 0,
                                (int) (120.0F * ratio), 770, 771, 0, ratio * 60.0F);
                        return;
                    }
                    Battle.graphics.drawGlyph(canvases, GameData.entryAnim, 160.0F, Battle.graphics.getTopMargin() + 240,
                            animIndex);
                    return;
                }
                if (current != 6 && current != 7) {
                    if (current != 8 || animIndex <= 30) {
                        return;
                    }
                    drawFighter(canvases, shadow);
                    return;
                }
            }
            drawFighter(canvases, shadow);
            return;
        }
        if (muzzleFrame != -1) {
            Battle.graphics.drawGlyphScaled(canvases, GameData.muzzleAnims[muzzleAnim], Clock.toScreenX(posX),
                    Clock.toScreenY(posY), muzzleFrame, 255, 255, 255, 255, 1, 1, 0, 100.0F);
            return;
        }
    }

    /**
     * Tests live bullets against one enemy's box, and does nothing if no bullet spawned in the
     * last 150 ticks. Each bullet first passes a box test from its sprite's hitbox, then its
     * points are rotated by angle - 270 and tested in turn; the first hit handles the bullet and
     * moves on to the next bullet, or returns once the enemy's health is 0 or below.
     */
    public void checkBulletHits(Actor enemy, int top, int bottom, int left, int right) {
        if (Clock.now() - lastShotTime <= 150) {
            for (int type = 0; type < bulletTypes.length; type++) {
                if (Clock.now() - lastSpawnFrames[type] < 150) {
                    int index = 0;
                    while (true) {
                        int[] typeData = bulletTypes[type];
                        if (index >= typeData[3]) {
                            break;
                        }
                        int[] bullet = bullets[type][index];
                        if (bullet[0] == 10) {
                            int beam;
                            if ((typeData[7] & 0xff) == 170) {
                                beam = 1;
                            } else {
                                beam = 0;
                            }
                            int sprite = typeData[12];
                            int bulletX = bullet[1];
                            int bulletY = bullet[2];
                            int[][] box = hitBoxes[sprite];
                            if (bulletY + box[0][1] * 100 <= bottom && box[2][0] * 100 + bulletX <= right
                                    && box[3][0] * 100 + bulletX >= left && box[1][1] * 100 + bulletY >= top) {
                                int point = 0;
                                while (true) {
                                    int[][][] boxes = hitBoxes;
                                    if (point >= boxes[bulletTypes[type][12]].length) {
                                        break;
                                    }
                                    int[] corner = boxes[sprite][point];
                                    int cornerX = corner[0] * 100;
                                    int cornerY = corner[1] * 100;
                                    int rotation = bullets[type][index][5] - 270;
                                    double dx = cornerX;
                                    double radians = rotation * 3.141592653589793 / 180.0;
                                    double rotatedX = bulletX + Math.cos(radians) * dx;
                                    double dy = cornerY;
                                    int hitX = (int) (rotatedX - Math.sin(radians) * dy);
                                    int hitY = (int) (bulletY + Math.sin(radians) * dx + dy * Math.cos(radians));
                                    int damage = bulletTypes[type][8];
                                    // Beams deal 90% of the type damage per point, so 500 becomes
                                    // 450.
                                    if (beam != 0) {
                                        damage = damage * 90 / 100;
                                    }
                                    if (GameData.hitsActor(hitX, hitY, enemy, damage, bullets[type][index][6])) {
                                        int[] hitType = bulletTypes[type];
                                        // Continuous hit effects are tracked per target in the hit tables
                                        if ((hitType[7] & 0xf00) == 768) {
                                            // Continuous types keep one slot per enemy in row type
                                            // - 30, so only types 30 to 38 fit the 9 rows. An
                                            // enemy already in the row keeps its largest hit y;
                                            // otherwise the first empty slot is taken, and if none
                                            // is free the hit is not tracked.
                                            int row = type - 30;
                                            int slot = 0;
                                            while (true) {
                                                int[] positions = hitPositions[row];
                                                if (slot >= positions.length) {
                                                    slot = -1;
                                                    break;
                                                }
                                                if (hitTargetIds[row][slot] != enemy.serial) {
                                                    slot++;
                                                    continue;
                                                }
                                                if (positions[slot] < bulletY) {
                                                    positions[slot] = bulletY;
                                                }
                                                break;
                                            }
                                            if (slot == -1) {
                                                int free = 0;
                                                while (true) {
                                                    int[] positions = hitPositions[row];
                                                    if (free >= positions.length) {
                                                        break;
                                                    }
                                                    int[] ids = hitTargetIds[row];
                                                    if (ids[free] == -1) {
                                                        ids[free] = enemy.serial;
                                                        hitFrames[row][free] = 0;
                                                        positions[free] = bulletY;
                                                        slot = free;
                                                        break;
                                                    }
                                                    free++;
                                                }
                                            }
                                            if (slot != -1) {
                                                hitAnims[row][slot] = bulletTypes[type][11];
                                                int[] active = hitActive[row];
                                                if (active[slot] == 0) {
                                                    active[slot] = 1;
                                                }
                                            }
                                        } else if (beam != 0) {
                                            hitType[8] = hitType[8] * 30 / 100;
                                        } else {
                                            // Other bullets become a hit effect (status 3, frame
                                            // 0) at the bullet position plus random jitter within
                                            // 500 units; sprites 24 to 28 also move halfway toward
                                            // the hit point.
                                            if (sprite >= 24 && sprite <= 28) {
                                                bullets[type][index][3] = bulletX + hitBoxes[sprite][point][0] * 100 / 2
                                                        + random.nextValue() % 500;
                                                bullets[type][index][4] = bulletY + hitBoxes[sprite][point][1] * 100 / 2
                                                        + random.nextValue() % 500;
                                            } else {
                                                bullets[type][index][3] = bulletX + random.nextValue() % 500;
                                                bullets[type][index][4] = bulletY + random.nextValue() % 500;
                                            }
                                            int[] spent = bullets[type][index];
                                            spent[0] = 3;
                                            spent[7] = 0;
                                        }
                                        if (enemy.health <= 0) {
                                            return;
                                        }
                                        break;
                                    }
                                    point++;
                                }
                            }
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Runs the weapon helpers' hit tests against an enemy with routes, then applies bomb damage if
     * a bomb is running and its budget is not spent.
     */
    public void checkWeaponHits(Actor enemy, int top, int bottom, int left, int right, Actor[] actors) {
        if (enemy.getRoutes() != null) {
            fighter4Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter6Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter7Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter3Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter11Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter5Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter1Weapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter12Weapon.checkHit(enemy, top, bottom, left, right, actors);
            supportWeapon.checkHit(enemy, top, bottom, left, right, actors);
            homingWeapon.checkHit(enemy, top, bottom, left, right, actors);
            fighter11SubWeapon.checkHit(enemy, top, bottom, left, right, actors);
            int fighter = GameData.fighterType;
            int[] damageTable = this.bombDamage;
            if (fighter >= damageTable.length) {
                fighter = 0;
            }
            // Each call deals total / (frames / 3): a total of 15000 over a 30-frame bomb is 1500
            // per call, trimmed so the sum stays within the total. Inside the radius (half the
            // larger side of the current bomb frame) damage is full, up to 3 radii it falls
            // linearly to half, beyond that it is halved: radius 40 at distance 80 loses 40 * 1500
            // / 80 / 2 = 375, leaving 1125.
            if (bombFrame != -1 && this.bombDamageDealt < damageTable[fighter]) {
                int dx = (bombX - enemy.posX) / 100;
                int dy = (bombY - enemy.posY) / 100;
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                int damage = this.bombDamage[fighter] / (GameData.bombAnims[stageIndex].getOriginX() / 3);
                int dealt = this.bombDamageDealt;
                int total = this.bombDamage[fighter];
                if (dealt + damage > total) {
                    damage = total - dealt;
                }
                this.bombDamageDealt = dealt + damage;
                short[][] bombGlyphs = GameData.bombAnims[stageIndex].layers[bombFrame];
                int radius = Math.max(graphics.getGlyphSpanWidth(bombGlyphs), graphics.getGlyphSpanHeight(bombGlyphs)) / 2;
                // Damage falls off outside the bomb radius
                if (distance > radius * 3) {
                    damage /= 2;
                } else if (distance > radius) {
                    damage -= (distance - radius) * damage / (radius * 2) / 2;
                }
                enemy.health -= damage;
            }
        }
    }

    /**
     * With particles the trail emitter is rendered; otherwise two glow sprites sit either side of
     * the fighter in a colour per fighter type, bobbing one pixel every other tick. Types 2 and 6
     * read blue from spread before it is narrowed, so blue is 8.
     */
    public void drawThrust(Canvas2[] canvases) {
        if (PlatformChecks.particlesEnabled()) {
            Battle.graphics.beginBatch();
            trailParticles.render(canvases, GameData.particleTexture);
            Battle.graphics.endBatch();
            return;
        }
        if (showsThrust()) {
            int fighter = GameData.fighterType;
            int spread = 8;
            int offsetY = 22;
            int extraX = 0;
            int red;
            int green;
            int blue;
            switch (fighter) {
                case 1:
                    blue = 96;
                    red = 109;
                    green = 255;
                    spread = 5;
                    break;
                case 2:
                case 6:
                    green = 224;
                    blue = spread;
                    red = 255;
                    spread = 5;
                    break;
                case 3:
                    green = 230;
                    spread = 48;
                    blue = spread;
                    red = 255;
                    spread = 5;
                    break;
                case 7:
                case 11:
                    offsetY = 24;
                    red = 102;
                    green = 255;
                    blue = 255;
                    break;
                case 9:
                    extraX = 1;
                    red = 102;
                    green = 255;
                    blue = 255;
                    spread = 5;
                    break;
                default:
                    red = 102;
                    green = 255;
                    blue = 255;
                    spread = 5;
                    break;
            }
            if (!Clock.enabled) {
                int frame = height;
                int[] table = Battle.tiltCosTable;
                if (frame < table.length) {
                    spread = (int) (spread * Math.cos(table[frame] * 3.141592653589793 / 180.0));
                }
            }
            float leftX = Clock.toScreenX(posX) - RandomSource.abs(spread);
            float screenY = Clock.toScreenY(posY);
            float dropY = offsetY;
            Battle.graphics.drawGlyphScaled(canvases, GameData.glowAnim, leftX, screenY + dropY + Clock.now() / 2 % 2,
                    0, red, green, blue, 255, 1, 1, 0, 100.0F);
            Battle.graphics.drawGlyphScaled(canvases, GameData.glowAnim, Clock.toScreenX(posX) + RandomSource.abs(spread)
                    + extraX, Clock.toScreenY(posY) + dropY + Clock.now() / 2 % 2, 0, red, green, blue, 255,
                    1, 1, 0, 100.0F);
        }
    }

    public void clearGauge() {
        gauge = 0;
        guard = 0;
    }

    /**
     * Draws the last frame of the entry animation as an icon centred on (x, y - 4), using the
     * frame's field [7] and its height to centre it, with the shield on top when asked.
     */
    public void drawEntryIcon(Canvas2[] canvases, int x, int y, boolean withShield) {
        ViewState entry = GameData.entryAnim;
        short[] lastFrame = entry.layers[entry.getOriginX() - 1][0];
        ViewState anim = GameData.entryAnim;
        float drawX = x;
        int baseY = y - 4;
        Battle.graphics.drawGlyph(canvases, anim, drawX,
                baseY - lastFrame[7] - Battle.graphics.getCharHeight(anim, anim.getOriginX() - 1) / 2,
                GameData.entryAnim.getOriginX() - 1);
        if (withShield) {
            float drawY = baseY;
            Battle.graphics.drawGlyphScaled(canvases, GameData.shieldAnim, drawX, drawY,
                    Clock.now() % GameData.shieldAnim.getOriginX(), 255, 134, 255, 255, 1, 1, 0, 100.0F);
            Battle.graphics.renderGlyphs(canvases, GameData.shieldGlow, drawX, drawY, 255, 255, 255, 255, 1, 1, 0,
                    100.0F, 100.0F, false);
        }
    }

    /**
     * Sets the level through selectWeapon, which adds one: level 4 stores phase 3, which becomes
     * 4, so levels 1 to 6 end with phase equal to the level. Pods are reset afterwards.
     */
    public void setPowerLevel(int level) {
        phase = level - 1;
        selectWeapon(difficultyPhase, false);
        updatePodModes();
    }

    public void drawAltIcon(Canvas2[] canvases, int x, int y, boolean withShield) {
        ViewState alt = GameData.altFighterAnim;
        short[] lastFrame = alt.layers[alt.getOriginX() - 1][0];
        ViewState anim = GameData.altFighterAnim;
        float drawX = x;
        int baseY = y - 4;
        Battle.graphics.drawGlyph(canvases, anim, drawX,
                baseY - lastFrame[7] - Battle.graphics.getCharHeight(anim, anim.getOriginX() - 1) / 2,
                GameData.altFighterAnim.getOriginX() - 1);
        if (withShield) {
            float drawY = baseY;
            Battle.graphics.drawGlyphScaled(canvases, GameData.shieldAnim, drawX, drawY,
                    Clock.now() % GameData.shieldAnim.getOriginX(), 255, 134, 255, 255, 1, 1, 0, 100.0F);
            Battle.graphics.renderGlyphs(canvases, GameData.shieldGlow, drawX, drawY, 255, 255, 255, 255, 1, 1, 0,
                    100.0F, 100.0F, false);
        }
    }

    /**
     * Fills each bullet type's width [9] and height [10] from its sprite [12]; initBullets
     * replaces bulletTypes, so this has to run again after each init.
     */
    public void measureBullets() {
        int type = 0;
        while (true) {
            int[][] types = bulletTypes;
            if (type >= types.length) {
                return;
            }
            int[] data = types[type];
            data[9] = graphics.getCharWidth(GameData.bulletAnim, data[12]);
            int[] sameData = bulletTypes[type];
            sameData[10] = graphics.getCharHeight(GameData.bulletAnim, sameData[12]);
            type++;
        }
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public int getBombFrame() {
        return bombFrame;
    }

    /**
     * Bombs in stock, read from input.
     */
    public int getBombCount() {
        return input.bombLevel();
    }

    public int getSkillKind() {
        return skillKind;
    }

    public void clearPods() {
        pods.clear();
    }

    public float getScreenX() {
        return Clock.toScreenX(posX);
    }

    public float getScreenY() {
        return Clock.toScreenY(posY);
    }

    public float getPower() {
        return power;
    }

    /**
     * Requires init: frees bullets, then clears pods, hits and weapon helpers.
     */
    public void clearAll() {
        clearBullets();
        clearHits();
    }

    public int getStunTimer() {
        return stunTimer;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    /**
     * Maps the weapon number to a category: 3 for 2, 5, 11, 20 and 23; 2 for 6, 8 and 9; 1 for 17,
     * 21 and 33 to 35; 0 for 3, 12, 14, 15, 26, 36 and 38; -1 for any other number.
     */
    public int getWeaponCategory() {
        int weapon = getDifficultyPhase();
        if (weapon != 2) {
            if (weapon != 3) {
                if (weapon == 5) {
                    return 3;
                }
                if (weapon == 6 || weapon == 8 || weapon == 9) {
                    return 2;
                }
                if (weapon == 11) {
                    return 3;
                }
                if (weapon != 12 && weapon != 14 && weapon != 15) {
                    if (weapon != 17) {
                        if (weapon == 23) {
                            return 3;
                        }
                        if (weapon == 26 || weapon == 38) {
                            return 0;
                        }
                        if (weapon == 20) {
                            return 3;
                        }
                        if (weapon != 21) {
                            switch (weapon) {
                                case 33:
                                case 34:
                                case 35:
                                    break;
                                case 36:
                                    return 0;
                                default:
                                    return -1;
                            }
                        }
                    }
                    return 1;
                }
            }
            return 0;
        }
        return 3;
    }

    /**
     * Places the shared dummy target 23000 world units above the fighter.
     */
    public void placeFollower() {
        GameData.dummyTarget.placeAt(posX, posY - 23000);
    }

    /**
     * Turning on fills power and enters overdrive through activateOverdrive, which still checks
     * state and lock; turning off sets state 1 directly.
     */
    public void setOverdrive(boolean enabled) {
        if (enabled) {
            power = 9000.0F;
            activateOverdrive();
            return;
        }
        setState(1);
    }

    public void setPodParam(int pod, int value) {
        pods.setParam(pod, value);
    }

    public int getLastMaxChargeTime() {
        return lastMaxChargeTime;
    }

    /**
     * Stores power without clamping; activateOverdrive needs exactly 9000.
     */
    public void setPower(float power) {
        this.power = power;
    }

    public int getLastPosX() {
        return lastPosX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }
}
