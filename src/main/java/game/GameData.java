package game;

import app.asset.Canvas2;
import app.battle.Actor;
import app.data.BitmapFont;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.core.Clock;
import app.util.RandomSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle scene and the game state: the static tables and flags the menus, the fighter, the
 * weapons and the enemies share, and the scene singleton (actor list, enemy bullets, coins and items,
 * scroll and stage progress). Battle calls this class GameScene.
 * Where several files read one value under several names, the names are set together here.
 */
public class GameData {

    /** Worlds, chapters per world, stages per chapter, difficulty columns of the balance tables. */
    public static final int WORLDS = 2, CHAPTERS = 3, STAGES = 7, LEVELS = 7;

    // ---- achievements to report once ----
    public static boolean achievement13Pending, achievement14Pending, achievement16Pending, achievement19Pending,
            achievement20Pending, achievement23Pending, achievement24Pending, achievement25Pending;

    // ---- menu and progress state ----
    public static int activeSlot, chapter, clearCount, cosmosPack, currentSlot, difficulty, fighterIndex,
            lastDate, layout, leftHanded, menuSelection, progress, scoreSet, selectedCharacter, selectedFighter,
            shopState, variant, currentFighter, pendingFighter, layoutA, layoutB, selectedSlot;
    /** The selected world and chapter (StageSelectionScene) = currentWorld/currentChapter (WorldMapScreen). */
    public static int selectedWorld, selectedLevel, currentWorld, currentChapter;
    /** The game mode 0/1 of the stage selection (= chapterMode). */
    public static int mode, chapterMode;
    /** Stage selected per world (= currentStage, Battle's stageNumbers). */
    public static int[] selectedStages = new int[WORLDS];
    public static int[] currentStage = selectedStages;
    public static String adCampaignKey = "", kochavaCampaign = "";

    // ---- the current fighter type (Battle's fighterType; the weapons' activeWeapon/stageMode/stageNumber/stage) ----
    public static int fighterType;
    public static int activeWeapon, stageMode, stageNumber, stage, currentMode;
    /** Difficulty mode 0..2 of the enemy balance tables (= speedLevel). */
    public static int gameMode, speedLevel;
    public static int stageIndex, stageType, stageTimer, nextSerial = 1, lastHitSoundTime, lastAlarmSoundTime;
    public static int loopCount, startFrame;

    // ---- per-frame scroll in world units (x100); every name holds the same value ----
    public static int scrollSpeed, groundOffset, lanePad, scrollDeltaY, scrollOffset, scrollStep;
    /** Shadow scale 0..100 (= zoom, Battle's shadowScale). */
    public static float shadowAlpha = 100f, zoom = 100f;
    public static float bossHealthRatio, ambientVolume, scaleFactor = 1f;

    // ---- battle flags ----
    public static boolean bombActive, chaserActive, criticalHit, effectActive, modeOneActive, modeTwoActive,
            pathUpdated, sineActive, spinnerActive, trajectoryActive;
    public static boolean bossDefeated, bossExploded, bossExploding, invincibleMode, lockAnyHealth;
    public static boolean keepWeapon, rewardsDisabled;
    public static boolean debugBuild, endlessMode, levelCleared, pendingReward, pendingStore, reviveSkipped,
            touchLocked, debugFlagN, debugFlagO, debugFlagP, debugMenuUnlocked;
    public static float playerScreenX, playerScreenY, lastScreenX, lastScreenY;

    // ---- tables ----
    public static int[] fighterLevels = new int[13];
    /** fighterLevels under the name Fighter3Weapon reads. */
    public static int[] flags = fighterLevels;
    public static int[] characterLevels = new int[8];
    public static int[] clearRecords = new int[3];
    public static int[] clearedStages = new int[16];
    public static int[] flagLevels = new int[13];
    public static int[] levelTimes = new int[16];
    public static int[] playerSlots = {0, 1, 2, 3};
    public static int[] slotOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static int[] spriteIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static int[] hintNameIds = new int[0], kindNameIds = new int[0], levelNameIds = new int[0];
    public static int[] pickupCounts = new int[9];
    public static int[] dropItems = {0, 1, 2, 7};
    public static int[] hitColorKeys = {0xFF0000}, alarmColorKeys = {0xFFFF00};
    public static int[] levelCounts = {LEVELS, LEVELS, LEVELS, LEVELS};
    public static int[] stageDifficulty = new int[WORLDS * CHAPTERS * STAGES];
    /** Per fighter: [5] charge rate, [6] invincibility time (Battle's fighterStats). */
    public static int[][] statsTable = new int[13][10];
    public static int[][] fighterUpgradeTable = new int[10][10];
    public static int[][] highScores = new int[3][WORLDS];
    public static int[][] scores = new int[3][WORLDS];
    public static int[][] itemGroups = new int[0][];
    public static int[][] lastStages = new int[3][3];
    public static int[][] levelTable = new int[2][10];
    public static int[][] stageData = new int[0][];
    public static int[][] unlockedStages = new int[WORLDS][CHAPTERS];
    public static short[][] hudFrames, menuRects, selectionTiles, shieldGlow;
    public static int[][] bodyHitbox, shieldHitbox, pickupHitbox;

    // ---- sounds ----
    public static final SoundEffect alarmSound = new SoundEffect(), hitSound = new SoundEffect(),
            auroraBall = new SoundEffect(), blizzardIcicleShoot = new SoundEffect(), desertMissile = new SoundEffect(),
            desertSpreadshot = new SoundEffect(), fireTornadoMissile = new SoundEffect(),
            firestormFireBall = new SoundEffect(), lightningLockLaser = new SoundEffect(),
            lightningMissile = new SoundEffect(), lockThunder = new SoundEffect(), tempestMissile = new SoundEffect(),
            tempestPowerShoot = new SoundEffect(), thunderboltLockMissile = new SoundEffect(),
            voidFunnel = new SoundEffect(), bulletSounds = new SoundEffect(),
            smallExplosionSounds = new SoundEffect(), mediumExplosionSounds = new SoundEffect();
    /** The weapon sounds under the names the weapons and Battle use. */
    public static final SoundEffect shotSound = bulletSounds, soundEffects = lightningLockLaser,
            enemyPool = lightningMissile, specialPool = thunderboltLockMissile, bulletPool = lockThunder,
            launchSound = tempestMissile, salvoSound = desertSpreadshot, burstSound = firestormFireBall,
            swarmSound = auroraBall, dropSound = fireTornadoMissile, igniteSound = desertMissile,
            impactSound = smallExplosionSounds, laserSound = tempestPowerShoot, beamSound = voidFunnel,
            missileSound = desertMissile, waveSound = blizzardIcicleShoot, pickupSound = mediumExplosionSounds;

    // ---- sprite sets (loaded by loadSprites) ----
    public static ViewState aimMarker, chargeMarker, lockSprites, explosionSprites;
    /** The particle sheet (Battle's particleTexture) under the names the weapons use. */
    public static ViewState particleSheet, particleAtlas, viewState;
    public static ViewState atlasA, atlasB, beamGlowSheet, beamSheet, burstSprite, coinSprite, cursorSprite,
            effectSheet, explosionSheet, frameSet, glowView, hitView, markerSprite, pointerSprite, polygonTable,
            polygonView, ribbonSprites, special3, specialTrailSheet, splashSheet, strokeSprites, tickSource,
            trailSheet, trailSprites, trailView, viewSet, effectScaleX, effectScaleY;
    public static ViewState[] enemySprites, shotSprites;
    /** Effect sprites by level id (= viewStates). */
    public static ViewState[] effects, viewStates;
    public static ViewState[] turretPaths, variantPaths, unitStates, effectStates, carrierStates, enemyViews;
    public static ViewState[] bossSprites, caveSprites, chaseSprites, desertSprites, forestSprites, guardSprites,
            iceSprites, patrolSprites, raidSprites, ruinSprites, templeSprites, towerSprites, volcanoSprites;
    public static short[][][] bossFrames, caveFrames, chaseFrames, desertFrames, forestFrames, guardFrames,
            iceFrames, patrolFrames, raidFrames, ruinFrames, templeFrames, towerFrames, volcanoFrames;
    public static int[][][] bossRoutes, caveRoutes, chaseRoutes, desertRoutes, forestRoutes, guardRoutes,
            iceRoutes, patrolRoutes, raidRoutes, ruinRoutes, templeRoutes, towerRoutes, volcanoRoutes,
            enemyRoutes, bonusRoutes, routeTable;
    /** Battle's fighter sprites. */
    public static ViewState entryAnim, fighterAnim, altFighterAnim, shieldAnim, bulletAnim, specialBulletAnim,
            podAnim, glowAnim, particleTexture;
    public static ViewState[] muzzleAnims, hitAnims, bombAnims, jetAnims, chargeAnims;

    // ---- shared emitters ----
    static {
        ParticleEmitter.particles = new Particle[2500];
        for (int i = 0; i < ParticleEmitter.particles.length; i++)
            ParticleEmitter.particles[i] = new Particle();
    }

    /** The lock-on sparks, ring and beam drawn on a locked enemy. */
    public static final ParticleEmitter sparkEmitter = new ParticleEmitter(1, 1, 10, 10, 255, 255, 255, 0, 150, 200,
            255, 33, 60, 120, 255, 66, 0, 0, 255, 100);
    public static final ParticleEmitter ringEmitter = new ParticleEmitter(1, 1, 0, 0, 255, 255, 255, 0, 120, 180, 255,
            33, 60, 120, 255, 66, 0, 0, 255, 100);
    public static final ParticleEmitter beamEmitter = new ParticleEmitter(0, 1, 0, 0, 255, 255, 255, 0, 200, 230, 255,
            33, 120, 160, 255, 66, 0, 0, 255, 100);
    /** The same emitters under Actor's names. */
    public static final ParticleEmitter lockSpark = sparkEmitter, lockRing = ringEmitter, lockBeam = beamEmitter;
    public static ParticleEmitter thrustParticles, thrustColorsLow, thrustColorsHigh;
    public static final LockOn lockOn = new LockOn();

    /** The fallback homing target (Battle's follower = noTarget). */
    public static Actor dummyTarget, noTarget;

    public static final List<UnitCard> wingPlanes = new ArrayList<>();
    public static final UnitCardComparator wingPlaneOrder = new UnitCardComparator();

    private static GameData instance;
    private static final PlayerState playerState = new PlayerState();
    private static final Session session = new Session();
    private static final StageLayout stageLayout = new StageLayout();
    private static final Equipment equipment = new Equipment();
    private static final Inventory inventory = new Inventory();

    public static GameData getInstance() {
        if (instance == null)
            instance = new GameData();
        return instance;
    }

    // ================= instance: the battle scene =================

    public final Hud hud = new Hud();
    public final Fonts fonts = new Fonts();
    public Canvas2[] textures;
    public int earnedCoins, gemsLeft, totalCoins, score, bossFlag;
    public boolean freshStart = true, weaponHintPending, overdriveHintPending;
    /** Enemy bullets: [0] x, [1] y, [2] speed, [4] kind (-1 = free), [5] speed step, [6] steps, [7] age, [8] angle. */
    public final int[][] particles = new int[1024][9];

    /** Actors on the field (enemies, bosses, effect markers); null = free slot. */
    public final Actor[] actors = new Actor[MAX_ACTORS];
    public final EnemyBullets enemyBullets = new EnemyBullets();
    /** Items and coins on the field: [0] x, [1] y, [2] item (-1 = free), [3] dx, [4] dy, [5] age. */
    public final int[][] items = new int[64][6];
    public static final int MAX_ACTORS = 128;

    private GameData() {
        for (int[] p : particles)
            p[4] = -1;
        for (int[] it : items)
            it[2] = -1;
    }

    public boolean isAspect4x3() {
        return getRenderer().isAspect4x3();
    }

    public int getClearedStage(int world) {
        return clearedStages[world];
    }

    public int getLevelCount(int group) {
        return levelCounts[group];
    }

    public int getPlayerX() {
        return Battle.ref().getPosX();
    }

    public int getPlayerY() {
        return Battle.ref().getPosY();
    }

    public boolean isParticlesDisabled() {
        return false;
    }

    public boolean isChallengeStage() {
        return false;
    }

    public void onBossDefeated() {
        bossDefeated = true;
        bossFlag = 1;
    }

    public void onPlayerExploded() {
        enemyBullets.clear();
    }

    /** Drops item (0-2 weapons, 4-6 coins, 7 bomb) at (x,y); it drifts down until picked or gone. */
    public void spawnItem(int x, int y, int item) {
        for (int[] it : items)
            if (it[2] == -1) {
                it[0] = x;
                it[1] = y;
                it[2] = item;
                it[3] = 0;
                it[4] = -300;
                it[5] = 0;
                return;
            }
    }

    /** Drops a coin of kind 4 (small) or 5 (large) scattered around (x,y). */
    public void spawnCoins(int x, int y, int kind, int spread, int count) {
        RandomSource r = RandomSource.getInstance();
        for (int[] it : items)
            if (it[2] == -1) {
                it[0] = x;
                it[1] = y;
                it[2] = kind;
                it[3] = r.nextSignedInt() % 300;
                it[4] = -200 - r.nextInt() % 300;
                it[5] = 0;
                return;
            }
    }

    void addActor(Actor a) {
        if (a == null)
            return;
        for (int i = 0; i < actors.length; i++)
            if (actors[i] == null) {
                actors[i] = a;
                return;
            }
    }

    boolean onScreen(int x, int y, int w, int h) {
        float sx = Clock.toScreenX(x);
        float sy = Clock.toScreenY(y);
        return sx + w / 2f >= 0 && sx - w / 2f <= 320 && sy + h / 2f >= 0
                && sy - h / 2f <= 480 + getRenderer().getPageIndex();
    }

    boolean hitActor(int x, int y, Actor a, int damage, int kind) {
        if (a == null || a.phase != 1 || a.health <= 0 || a.layer == 1234566)
            return false;
        if (!containsPoint(x, y, a.posX, a.posY, a.getRoutes()))
            return false;
        a.health -= damage;
        a.arm();
        return true;
    }

    /** Enemy bullets, kept in {@link #particles}. */
    public final class EnemyBullets {
        /** The bomb wipes every enemy bullet. */
        public void clear() {
            for (int[] p : particles)
                p[4] = -1;
        }

        /** Debris of the player's explosion: an explosion marker at (x,y). */
        public void spawnDebris(int x, int y, int kind) {
            spawnActor(x / 100 + kind * 4, y / 100, 2688, -1);
        }
    }

    // ================= static helpers =================

    public static void addScore(int points) {
        getInstance().score += points;
    }

    public static boolean isHardMode() {
        return gameMode == 2;
    }

    public static int index() {
        return fighterType;
    }

    public static int getLevel() {
        return index();
    }

    public static int currentFighterLevel() {
        return fighterLevels[currentFighter];
    }

    public static int progressLevel() {
        return currentFighterLevel();
    }

    public static String getFighterName(int id) {
        return "Fighter" + (id + 1);
    }

    public static String itemName(int id) {
        return getFighterName(id);
    }

    public static String getModeName() {
        return mode == 0 ? "Normal" : "Hard";
    }

    public static int getStageBase() {
        return selectedWorld * STAGES;
    }

    public static BitmapFontRenderer getRenderer() {
        return BitmapFontRenderer.getInstance();
    }

    public static PlayerState getPlayerState() {
        return playerState;
    }

    public static Session getSession() {
        return session;
    }

    public static StageLayout getStageLayout() {
        return stageLayout;
    }

    public static Equipment getEquipment() {
        return equipment;
    }

    public static Inventory getInventory() {
        return inventory;
    }

    public static Battle getBattle() {
        return Battle.ref();
    }

    public static Actor findActor(Actor[] actors, int serial) {
        for (Actor a : actors)
            if (a != null && a.serial == serial)
                return a;
        return null;
    }

    /** Point-in-polygon test of (x,y) against poly placed at (bx,by). */
    public static boolean containsPoint(int x, int y, int bx, int by, int[][] poly) {
        return PolygonHitTest.containsPoint(x, y, bx, by, poly);
    }

    public static boolean isClearPath(int x, int y, int bx, int by, int[][] poly) {
        return containsPoint(x, y, bx, by, poly);
    }

    public static boolean isClearSpot(int x, int y, int bx, int by, int[][] poly) {
        return containsPoint(x, y, bx, by, poly);
    }

    /** Battle's test of a point against a hit box placed at (px,py). */
    public static boolean hitsBox(int x, int y, int px, int py, int[][] box) {
        return box != null && containsPoint(x, y, px, py, box);
    }

    /** Whether a box of w x h centred on (x,y) (world units x100, size in pixels) touches the screen. */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        return getInstance().onScreen(x, y, w, h);
    }

    public static boolean isInView(int x, int y, int w, int h) {
        return isOnScreen(x, y, w, h);
    }

    public static boolean checkBoundsHit(int x, int y, int w, int h) {
        return isOnScreen(x, y, w, h);
    }

    public static boolean isFree(int x, int y, int w, int h) {
        return isOnScreen(x, y, w, h);
    }

    /** A player shot at (x,y) against actor a: damages it and returns true on a hit. */
    public static boolean hitsActor(int x, int y, Actor a, int damage, int kind) {
        return getInstance().hitActor(x, y, a, damage, kind);
    }

    public static boolean hitTest(int x, int y, Actor a, int damage, int kind) {
        return hitsActor(x, y, a, damage, kind);
    }

    public static boolean applyHit(int x, int y, Actor a, int damage, int kind) {
        return hitsActor(x, y, a, damage, kind);
    }

    public static boolean canHit(int x, int y, Actor a, int damage, int kind) {
        return hitsActor(x, y, a, damage, kind);
    }

    public static boolean checkHitAt(int x, int y, Actor a, int damage, int kind) {
        return hitsActor(x, y, a, damage, kind);
    }

    public static boolean checkBulletHit(int x, int y, Actor a, int damage, int kind) {
        return hitsActor(x, y, a, damage, kind);
    }

    public static boolean hitsTarget(int x, int y, Actor a, int damage, int kind) {
        return hitsActor(x, y, a, damage, kind);
    }

    /** Adds the actor built by ObjectFactory at cell (cellX, cellY) (pixels) to the scene. */
    public static void spawnActor(int cellX, int cellY, int typeId, int facing) {
        getInstance().addActor(ObjectFactory.create(cellX, cellY, typeId, facing));
    }

    public static void startNewGame() {
        loopCount = 0;
        getInstance().score = 0;
    }

    public static EnemyBullets getEffects() {
        return getInstance().enemyBullets;
    }

    /** Sets the scroll of this frame under every name that reads it. */
    public static void setScroll(int step) {
        scrollSpeed = groundOffset = lanePad = scrollDeltaY = scrollOffset = scrollStep = step;
    }

    /** Sets the current fighter type under every name that reads it. */
    public static void setFighterType(int type) {
        fighterType = activeWeapon = stageMode = stageNumber = currentMode = type;
    }

    public static void setShadow(float scale) {
        shadowAlpha = zoom = scale;
    }

    // ================= helper types =================

    /** A sound loaded by name and played at a volume 0..100. */
    public static final class SoundEffect {
        private String name;

        public void load(String name) {
            this.name = name;
        }

        public int volume;

        public void play(int volume) {
            this.volume = volume;
        }

        public void reset() {
            volume = 0;
        }
    }

    /** Lock-on slots of the locking weapon: target serial, power and hit offset per slot. */
    public static final class LockOn {
        private final int[] targets = new int[6], powers = new int[6], offsetX = new int[6], offsetY = new int[6];
        private int damage;

        public void lock(int slot, int serial, int power, int dx, int dy) {
            targets[slot] = serial;
            powers[slot] = power;
            offsetX[slot] = dx;
            offsetY[slot] = dy;
        }

        public void setDamage(int damage) {
            this.damage = damage;
        }

        public boolean isLocked(int slot) {
            return targets[slot] != 0;
        }

        public int getTarget(int slot) {
            return targets[slot];
        }

        public int getDamage() {
            return damage;
        }

        public int getPower(int slot) {
            return powers[slot];
        }

        public int getOffsetX(int slot) {
            return offsetX[slot];
        }

        public int getOffsetY(int slot) {
            return offsetY[slot];
        }

        public void release(int serial) {
            for (int i = 0; i < targets.length; i++)
                if (targets[i] == serial)
                    targets[i] = 0;
        }
    }

    public static final class PlayerState {
        public int gold, goldEarned;
    }

    public static final class Session {
        public boolean invincible;

        public boolean isInvincible() {
            return invincible;
        }
    }

    /** First and last stage number of each world. */
    public static final class StageLayout {
        public int getRangeStart(int world) {
            return 0;
        }

        public int getRangeEnd(int world) {
            return STAGES;
        }
    }

    public static final class Equipment {
        public int slot = -1;

        public int getSlot() {
            return slot;
        }
    }

    public static final class Inventory {
        public Canvas2[] itemSprites;
    }

    public static final class Fonts {
        public BitmapFont main;
    }

    /** Battle's HUD hooks: tutorial hints and the boss warning mode. */
    public static final class Hud {
        public int tutorialFlag, mode, hint = -1;
        public boolean active = true;

        public void showHint(int hint) {
            this.hint = hint;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public boolean isActive() {
            return active;
        }
    }
}
