/*
 * Holds the game state every screen, weapon and enemy shares as static fields, plus a lazily
 * created singleton that runs the battle scene. Many statics are aliases: several fields point at
 * one array, or are written together by setScroll and setFighterType, so any name reads the same
 * value. GameScreen calls resetStats on every load tick and applyDefaults afterwards, so the
 * loader's delivery pass fills the sprite, layout and table fields before any battle runs. Each
 * frame, update starts the stage when idle, then scrolls, spawns layout rows, drives Battle and
 * the actors, moves enemy bullets and items, and steps the phase; prepare then draws it. Touches
 * reach the fighter through pointerDown, moveTo and pointerUp, and finishStage records a cleared
 * stage.
 */
package game;

import app.analytics.GameSessionTracker;
import app.asset.Canvas2;
import app.battle.Actor;
import app.data.BitmapFont;
import app.data.ResourceLoader;
import app.data.ViewState;
import app.battle.BonusStage;
import app.battle.Freighter;
import app.game.Shop;
import app.render.BitmapFontRenderer;
import app.audio.SoundPlayer;
import app.core.Clock;
import app.util.RandomSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The battle scene and the game state: the static tables and flags the menus, the fighter, the
 * weapons and the enemies share, and the scene singleton (actor list, enemy bullets, coins and items,
 * scroll and stage progress). It is the scene Battle was written against under the name GameScene.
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
            lastDate, leftHanded, menuSelection, progress, scoreSet, selectedCharacter, selectedFighter,
            shopState, variant, currentFighter, pendingFighter, layoutA, layoutB, selectedSlot;
    /** The selected world and chapter (StageSelectionScene) = currentWorld/currentChapter (WorldMapScreen). */
    public static int selectedWorld, selectedLevel, currentWorld, currentChapter;
    /** The game mode 0/1 of the stage selection (= chapterMode). */
    public static int mode, chapterMode;
    /** Stage selected per world (= currentStage, Battle's stageNumbers). */
    public static int[] selectedStages = new int[WORLDS];
    /**
     * The same array object as selectedStages, not a copy, so a write through either name is seen
     * through the other.
     */
    public static int[] currentStage = selectedStages;
    public static String adCampaignKey = "", kochavaCampaign = "";

    // ---- the current fighter type (Battle's fighterType; the weapons' activeWeapon/stageMode/stageNumber/stage) ----
    public static int fighterType;
    /**
     * setFighterType writes fighterType, activeWeapon, stageMode, stageNumber and currentMode
     * together; startStage calls it with selectedFighter.
     */
    public static int activeWeapon, stageMode, stageNumber, stage, currentMode;
    /** Difficulty mode 0..2 of the enemy balance tables (= speedLevel). */
    public static int gameMode, speedLevel;
    /**
     * startStage sets stageIndex to getStageId() and stageType to the third value of the stage's
     * settings row.
     */
    public static int stageIndex, stageType, stageTimer, nextSerial = 1, lastHitSoundTime, lastAlarmSoundTime;
    /**
     * startNewGame puts loopCount back to 0 along with the scene's score.
     */
    public static int loopCount, startFrame;

    // ---- per-frame scroll in world units (x100); every name holds the same value ----
    public static int scrollSpeed, groundOffset, lanePad, scrollDeltaY, scrollOffset, scrollStep;
    /** Shadow scale 0..100 (= zoom, Battle's shadowScale). */
    public static float shadowAlpha = 100f, zoom = 100f;
    /**
     * drawOverlay multiplies bossHealthRatio by 100 and caps it at 100 for the boss bar;
     * startStage zeroes it, and the bar is drawn only while it is above 0.
     */
    public static float bossHealthRatio, ambientVolume;

    // ---- battle flags ----
    public static boolean bombActive, chaserActive, criticalHit, effectActive, modeOneActive, modeTwoActive,
            pathUpdated, sineActive, spinnerActive, trajectoryActive;
    /**
     * startStage clears the three boss flags; bossExploded must be true before a cleared stage may
     * move on to the end phase.
     */
    public static boolean bossDefeated, bossExploded, bossExploding, invincibleMode, lockAnyHealth;
    public static boolean keepWeapon, rewardsDisabled;
    /**
     * finishStage sets levelCleared and ORs pendingStore when the last stage of a world is
     * cleared; resetStage clears levelCleared again.
     */
    public static boolean debugBuild, endlessMode, levelCleared, pendingReward, pendingStore, reviveSkipped,
            touchLocked, debugFlagN, debugFlagO, debugFlagP, debugMenuUnlocked;
    /**
     * update refreshes these four from Battle's current and last positions every frame, converted
     * to screen units by Clock.
     */
    public static float playerScreenX, playerScreenY, lastScreenX, lastScreenY;

    // ---- tables ----
    public static int[] fighterLevels = new int[13];
    /** fighterLevels under the name Fighter3Weapon reads. */
    public static int[] flags = fighterLevels;
    /**
     * The same array as fighterLevels; getLevel indexes it with selectedCharacter.
     */
    public static int[] characterLevels = fighterLevels;
    /** fighterLevels under the name the server's save (FLV<i>) writes. */
    public static int[] flagLevels = fighterLevels;
    /**
     * clearedStages is counted up in finishStage at index currentSlot, so currentSlot must stay
     * below 16.
     */
    public static int[] clearRecords = new int[3];
    public static int[] clearedStages = new int[16];
    public static int[] levelTimes = new int[16];
    public static int[] playerSlots = {0, 1, 2, 3};
    public static int[] slotOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static int[] spriteIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    public static int[] hintNameIds = new int[0], kindNameIds = new int[0], levelNameIds = new int[0];
    public static int[] pickupCounts = new int[9];
    public static int[] dropItems = {0, 1, 2, 7};
    public static int[] hitColorKeys = {0xFF0000}, alarmColorKeys = {0xFFFF00};
    /**
     * One entry per group for getLevelCount; each group has LEVELS columns.
     */
    public static int[] levelCounts = {LEVELS, LEVELS, LEVELS, LEVELS};
    /**
     * Sized WORLDS * CHAPTERS * STAGES = 42. startStage writes it at getStageId(), which is at
     * most 1 * 7 + 6 = 13, so only the first 14 entries are ever written here.
     */
    public static int[] stageDifficulty = new int[WORLDS * CHAPTERS * STAGES];
    /** Per fighter: [5] charge rate, [6] invincibility time (Battle's fighterStats). */
    public static int[][] statsTable = new int[13][10];
    /** Per upgrade level (rows 0 to 4, 4 is the top): [1] gold cost, [8] item that must be owned. */
    public static int[][] fighterUpgradeTable = {new int[10], {0, 100, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 200, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 300, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 400, 0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * scores holds the best score per world and selectedLevel: finishStage raises an entry only
     * when the stage's score beats it. selectedLevel must therefore stay below 3.
     */
    public static int[][] highScores = new int[WORLDS][3];
    public static int[][] scores = new int[WORLDS][3];
    /** The wing plane collection (ItemGridScreen): row r holds the kinds (UnitCard ids) of rank 5 - r, the stars it draws. */
    public static int[][] itemGroups = new int[5][];
    static {
        // Row 0 takes rank 5 and row 4 takes rank 1. Ids start at 1, so id 0 is never placed in
        // any row.
        for (int row = 0; row < itemGroups.length; row++) {
            // The rank is copied into a final local so the lambda below can capture it.
            final int rank = 5 - row;
            // Each row lists, in ascending order, every UnitCard id whose rankOf matches. For
            // example, if only ids 2 and 7 have rank 5, row 0 becomes {2, 7}. A rank that no id
            // has gives an empty row.
            itemGroups[row] = java.util.stream.IntStream.range(1, UnitCard.unitStats.length).filter(id -> UnitCard.rankOf(id) == rank).toArray();
        }
    }
    /**
     * levelTable is the upgrade table itself, so a change to one is a change to the other.
     */
    public static int[][] levelTable = fighterUpgradeTable;
    /** Per world and level, the last stage unlocked: the server's stage progress (stageData, lastStages). */
    public static int[][] unlockedStages = new int[WORLDS][CHAPTERS], stageData = unlockedStages, lastStages = unlockedStages;
    /**
     * resetStats fills these layouts; hudFrames, menuRects and selectionTiles point at the arrays
     * it loads.
     */
    public static short[][] hudFrames, menuRects, selectionTiles, shieldGlow;
    /**
     * applyDefaults derives these boxes from the fighter and shield sprites' first frames.
     */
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
    /** The fighter's shot is the "bullet" sound. */
    public static final SoundEffect shotSound = bulletSounds;
    /** The sounds of the weapons and the fighter, played when loaded. */
    public static final SoundEffect soundEffects = new SoundEffect(), enemyPool = new SoundEffect(),
            specialPool = new SoundEffect(), bulletPool = new SoundEffect(), launchSound = new SoundEffect(),
            salvoSound = new SoundEffect(), burstSound = new SoundEffect(), swarmSound = new SoundEffect(),
            dropSound = new SoundEffect(), igniteSound = new SoundEffect(), impactSound = new SoundEffect(),
            laserSound = new SoundEffect(), beamSound = new SoundEffect(), missileSound = new SoundEffect(),
            waveSound = new SoundEffect(), pickupSound = new SoundEffect();

    // ---- sprite sets (loaded by resetStats) ----
    public static ViewState aimMarker, chargeMarker, lockSprites, explosionSprites;
    /** The particle sheet (Battle's particleTexture) under the names the weapons use. */
    public static ViewState particleSheet, particleAtlas, viewState;
    /**
     * After resetStats every field in this group points at the one "weapons" sheet, so any name
     * may be used for it.
     */
    public static ViewState atlasA, atlasB, beamGlowSheet, beamSheet, burstSprite, coinSprite, cursorSprite,
            effectSheet, explosionSheet, frameSet, glowView, hitView, markerSprite, pointerSprite, polygonTable,
            polygonView, ribbonSprites, special3, specialTrailSheet, splashSheet, strokeSprites, tickSource,
            trailSheet, trailSprites, trailView, viewSet, effectScaleX, effectScaleY;
    /**
     * Both get the same four-entry array, each entry the weapons sheet.
     */
    public static ViewState[] enemySprites, shotSprites;
    /** Effect sprites by level id (= viewStates). */
    public static ViewState[] effects, viewStates;
    public static ViewState[] turretPaths, variantPaths, unitStates, effectStates, carrierStates, enemyViews;
    /**
     * Bosses 0 to 12 in the order resetStats assigns them; index 4 goes to the field named
     * bossSprites.
     */
    public static ViewState[] bossSprites, caveSprites, chaseSprites, desertSprites, forestSprites, guardSprites,
            iceSprites, patrolSprites, raidSprites, ruinSprites, templeSprites, towerSprites, volcanoSprites;
    /**
     * The attack frame tables of the same 13 bosses, in the same order as the sprite sets above.
     */
    public static short[][][] bossFrames, caveFrames, chaseFrames, desertFrames, forestFrames, guardFrames,
            iceFrames, patrolFrames, raidFrames, ruinFrames, templeFrames, towerFrames, volcanoFrames;
    /**
     * Despite the name, applyDefaults fills these with hit rectangles: eight copies of the first
     * frame's box of each boss, and boxes for the other enemy sets.
     */
    public static int[][][] bossRoutes, caveRoutes, chaseRoutes, desertRoutes, forestRoutes, guardRoutes,
            iceRoutes, patrolRoutes, raidRoutes, ruinRoutes, templeRoutes, towerRoutes, volcanoRoutes,
            enemyRoutes, bonusRoutes, routeTable;
    /** Battle's fighter sprites. */
    public static ViewState entryAnim, fighterAnim, altFighterAnim, shieldAnim, bulletAnim, specialBulletAnim,
            podAnim, glowAnim, particleTexture;
    /**
     * resetStats fills each with one sprite repeated: 35 muzzle, 4 hit, 50 bomb, 2 jet and 2
     * charge entries.
     */
    public static ViewState[] muzzleAnims, hitAnims, bombAnims, jetAnims, chargeAnims;

    // ---- shared emitters ----
    static {
        // The particle pool is built once, when the class is first initialised, and every emitter
        // draws from the same 2500 reused objects.
        ParticleEmitter.particles = new Particle[2500];
        for (int i = 0; i < ParticleEmitter.particles.length; i++)
            ParticleEmitter.particles[i] = new Particle();
    }

    /** The lock-on sparks, ring and beam drawn on a locked enemy. */
    public static final ParticleEmitter sparkEmitter = new ParticleEmitter(0, 1, 0, 0, 255, 255, 255, 0, 150, 200,
            255, 33, 60, 120, 255, 66, 0, 0, 255, 100);
    /**
     * Built with the same arguments as sparkEmitter apart from a few of the middle values.
     */
    public static final ParticleEmitter ringEmitter = new ParticleEmitter(0, 1, 0, 0, 255, 255, 255, 0, 120, 180, 255,
            33, 60, 120, 255, 66, 0, 0, 255, 100);
    public static final ParticleEmitter beamEmitter = new ParticleEmitter(0, 1, 0, 0, 255, 255, 255, 0, 200, 230, 255,
            33, 120, 160, 255, 66, 0, 0, 255, 100);
    /** The same emitters under Actor's names. */
    public static final ParticleEmitter lockSpark = sparkEmitter, lockRing = ringEmitter, lockBeam = beamEmitter;
    /**
     * These three are not set in this class.
     */
    public static ParticleEmitter thrustParticles, thrustColorsLow, thrustColorsHigh;
    /**
     * A single set of lock slots; update releases any slot aimed at an actor as that actor is
     * removed.
     */
    public static final LockOn lockOn = new LockOn();

    /** The fallback homing target (Battle's follower = noTarget). */
    public static Actor dummyTarget, noTarget;

    /**
     * The wing planes the player has; getSelectedCard falls back to its first entry.
     */
    public static final List<UnitCard> wingPlanes = new ArrayList<>();
    /**
     * The shared comparator used to order UnitCards.
     */
    public static final UnitCardComparator wingPlaneOrder = new UnitCardComparator();
    /** The wing plane picked on the wingman screen (HomeScreen); the first one until one is. */
    private UnitCard selectedCard;

    /**
     * Keeps the selection valid: a card that was never chosen, or is no longer in wingPlanes, is
     * replaced by the first wing plane.
     */
    public UnitCard getSelectedCard() {
        // contains compares with equals, so a card equal to one in the list still counts as
        // present.
        if (selectedCard == null || !wingPlanes.contains(selectedCard))
            selectedCard = wingPlanes.isEmpty() ? new UnitCard(0, 0, 0) : wingPlanes.get(0);
        return selectedCard;
    }

    public void selectCard(UnitCard card) {
        selectedCard = card;
    }

    /** The frame of a wing plane kind (UnitCard id) in the wingman sprites: one frame per kind. */
    public int getKindFrame(int kind) {
        // Frame and kind are the same number, one frame per kind.
        return kind;
    }

    /**
     * Created on the first getInstance call. The static objects below exist from class
     * initialisation, before any instance does.
     */
    private static GameData instance;
    private static final PlayerState playerState = new PlayerState();
    private static final Session session = new Session();
    private static final StageLayout stageLayout = new StageLayout();
    private static final Equipment equipment = new Equipment();
    private static final Inventory inventory = new Inventory();

    /**
     * Every static helper that touches the scene (addScore, spawnActor, isOnScreen, hitsActor)
     * goes through this accessor.
     */
    public static GameData getInstance() {
        if (instance == null)
            instance = new GameData();
        return instance;
    }

    // ================= instance: the battle scene =================

    /**
     * Scene phases (getPhase): 0 idle, 1 fighter entering, 2 flying, 5 stage cleared (the coins fly
     * in), 4 over: the end dialog, after a game over or a cleared stage (isCleared).
     */
    public static final int PHASE_IDLE = 0, PHASE_ENTRY = 1, PHASE_FLYING = 2, PHASE_OVER = 4, PHASE_CLEARED = 5;
    /** Frames the cleared stage lets the coins fly, at least, before the result. */
    private static final int CLEAR_FRAMES = 120;
    /** Screen y at which the scroll stops for the boss. */
    private static final int BOSS_STOP_Y = 180;
    /**
     * Size of the actor table; addActor drops any actor that arrives when all 200 slots are taken.
     */
    public static final int MAX_ACTORS = 200;

    /**
     * Battle's HUD hooks for tutorial hints and mode; startStage reads tutorialFlag for the
     * session report.
     */
    public final Hud hud = new Hud();
    public final Fonts fonts = new Fonts();
    /** The battle textures: one solid colour each (battle/cN.png); sprite parts index into it (= sprites). */
    public Canvas2[] textures = new Canvas2[16], sprites = textures;
    /**
     * startStage zeroes earnedCoins, totalCoins, score and bossFlag, and sets gemsLeft to 1;
     * spawnDue sets bossFlag to 1 when a boss spawns.
     */
    public int earnedCoins, gemsLeft, totalCoins, score, bossFlag;
    public boolean freshStart = true, weaponHintPending, overdriveHintPending;
    /** Enemy bullets: [0] x, [1] y, [2] speed, [4] kind (-1 = free), [5] speed step, [6] steps, [7] age, [8] angle. */
    public final int[][] particles = new int[1024][9];
    /** Actors on the field (enemies, bosses, effect markers); null = free slot. */
    public final Actor[] actors = new Actor[MAX_ACTORS];
    /**
     * Works on the particles table of this same instance.
     */
    public final EnemyBullets enemyBullets = new EnemyBullets();
    /** Items and coins on the field: [0] x, [1] y, [2] item (-1 = free), [3] dx, [4] dy, [5] age. */
    public final int[][] items = new int[64][6];
    /** The battle HUD layout (bodyFrames[6], = layout) and the continue dialog layout (bodyFrames[27]). */
    public short[][] frameTilesA, frameTilesB, layout;
    /** Enemy bullet sprites (frame = bullet kind), the background and the item sprites (frame = item). */
    public static ViewState bulletSprites, backgroundSprite, pickupSprites;
    /** The HUD's digits and bomb button (frame = bombs in stock, up to 3), drawn with the battle textures. */
    public static ViewState digitView, hudView;
    /** The equipment items' icons by Shop slot (0 shield, 1 S-attack, 2 coins x2, 3 bomb, 4 magnet). */
    public static ViewState[] equipIcons;
    /**
     * canRevive starts true and finish turns it off; getRevives reads it together with finished.
     */
    public boolean reviveWaiting, canRevive = true, bossNoticeShown, needsRefresh;
    /** finished: the rewarded-ad revive of this stage is used. */
    public boolean finished;
    public int reviveAdCounter, thunderboltLaserMode, auroraLaserMode;

    /**
     * Both are taken when the singleton is built, so Battle and the shop exist before the
     * constructor body runs.
     */
    private final Battle battle = Battle.ref();
    private final Shop wallet = Shop.getInstance();
    private short[][][] stageLayouts;
    /**
     * bossSerial -1 means no boss has spawned, and isBossStage tests for it; lastSpecialTime
     * starts at -1000 until useSpecial first succeeds.
     */
    private int phase, phaseTimer, distance, spawnCursor, lastSpecialTime = -1000, bossSerial = -1;
    /** The coin wallet (blue gems) when the stage's pickups were last reported; coinFactor 2 while coins x2 is used. */
    private int blueGemsBefore, coinFactor = 1;
    /**
     * cleared locks in the win once bossDown has been seen; recorded keeps finishStage from saving
     * the same clear twice; magnetOn pulls coins toward the fighter.
     */
    private boolean cleared, bossDown, recorded, magnetOn;
    /**
     * Per world, the highest stage cleared so far, capped at STAGES - 1 by finishStage.
     */
    private final int[] clearedInWorld = new int[WORLDS];
    /**
     * touchX and touchY stay -1 until a touch arrives. The anchors hold the offset between finger
     * and fighter taken at touch down.
     */
    private float touchX = -1, touchY = -1, anchorX, anchorY;
    private boolean pressed;

    /**
     * New int arrays hold zeros, and 0 is a valid bullet kind and item. Every slot is therefore
     * marked free with -1 before the scene is used, or 1024 bullets and 64 items would appear at
     * (0,0).
     */
    private GameData() {
        for (int[] p : particles)
            p[4] = -1;
        for (int[] it : items)
            it[2] = -1;
        // Battle gets this scene to hand its results back to, and the shop as its source of
        // equipment counts.
        battle.setScene(this);
        battle.setInput(wallet);
    }

    public boolean isAspect4x3() {
        // The renderer decides this from the screen's shape.
        return getRenderer().isAspect4x3();
    }

    /** The stages of the world cleared so far (the next one to play). */
    public int getClearedStage(int world) {
        // This is clearedInWorld, which only finishStage raises; it is not saved anywhere in this
        // class.
        return clearedInWorld[world];
    }

    public int getLevelCount(int group) {
        return levelCounts[group];
    }

    public int getPlayerX() {
        return battle.getPosX();
    }

    public int getPlayerY() {
        return battle.getPosY();
    }

    public boolean isParticlesDisabled() {
        // Simply the inverse of the platform's particle setting.
        return !PlatformChecks.particlesEnabled();
    }

    public boolean isChallengeStage() {
        return false;
    }

    /** A boss (vehicle) has been destroyed: the stage is won. */
    public void onBossDefeated() {
        // Only a flag: the next update turns it into the cleared phase.
        bossDown = true;
    }

    public void onPlayerExploded() {
        // The fighter exploding wipes every enemy bullet on the field.
        enemyBullets.clear();
    }

    // ---------------- loading ----------------

    /**
     * Loads the battle's textures, sprites, attack tables, layouts and balance tables. GameScreen
     * calls it on every tick of its load phase 6: the loader records the paths on the first pass
     * and hands out the data, in the same order, on the delivery pass.
     */
    public void resetStats() {
        // Every load runs in full on both passes, so the recording pass and the delivery pass ask
        // for the same paths in the same order.
        ResourceLoader loader = ResourceLoader.getInstance();
        // Loader state 4 is the delivery pass: only then do the calls below return real data for
        // this method to store.
        boolean deliver = loader.getState() == 4;
        // Sixteen textures, battle/c0.png to battle/c15.png, one per textures entry.
        Canvas2[] tex = new Canvas2[textures.length];
        for (int i = 0; i < tex.length; i++)
            tex[i] = loader.loadFont("battle/c" + i + ".png");
        ViewState[] player = new ViewState[17];
        // The order of these names fixes the player[] indices used below: 0 fighter, 12 particles,
        // 15 items, 16 weapons, and so on.
        String[] playerFiles = {"fighter", "fighter_entry", "shield", "bullets", "bullets_special", "pods", "glow",
                "muzzle", "hit", "bomb", "jet", "charge", "particles", "markers", "lock", "items", "weapons"};
        for (int i = 0; i < player.length; i++)
            player[i] = loader.loadModel("battle/" + playerFiles[i] + ".uif");
        ViewState[] scenery = {loader.loadModel("battle/background.uif"), loader.loadModel("battle/enemy_bullets.uif"),
                loader.loadModel("battle/explosion.uif")};
        // Eight enemy sprite sets, enemy0 to enemy7; the delivery step below shares them out by
        // index.
        ViewState[] enemies = new ViewState[8];
        for (int i = 0; i < enemies.length; i++)
            enemies[i] = loader.loadModel("battle/enemy" + i + ".uif");
        short[][] enemyShots = loader.loadShortArrays("battle/enemy_shots.atk");
        // These locals hide the static bossSprites and bossFrames fields, which is why the static
        // ones are written below as GameData.bossSprites and GameData.bossFrames.
        ViewState[][] bossSprites = new ViewState[13][];
        short[][][][] bossFrames = new short[13][][][];
        ViewState[][] bossExplosions = new ViewState[13][];
        for (int boss = 0; boss < 13; boss++) {
            // The boss's asset names are sorted by their form: ".atk" names are frame tables,
            // names containing "/exp" are explosions, and every other name is a sprite model.
            String[] names = BossAssets.resolveAssets(boss, "battle", "atk");
            java.util.ArrayList<ViewState> sprites = new java.util.ArrayList<>();
            java.util.ArrayList<short[][]> frames = new java.util.ArrayList<>();
            java.util.ArrayList<ViewState> explosions = new java.util.ArrayList<>();
            for (String name : names) {
                // Frame table names get "battle" put in front of them, while the models load under
                // the name as given.
                if (name.endsWith(".atk"))
                    frames.add(loader.loadShortArrays("battle" + name));
                else if (name.contains("/exp"))
                    explosions.add(loader.loadModel(name));
                else
                    sprites.add(loader.loadModel(name));
            }
            // Each list keeps the order of the names, so the first explosion of a boss is the
            // first "/exp" name in its list.
            bossSprites[boss] = sprites.toArray(new ViewState[0]);
            bossFrames[boss] = frames.toArray(new short[0][][]);
            bossExplosions[boss] = explosions.toArray(new ViewState[0]);
        }
        // WORLDS * STAGES = 14 layouts, battle/stage0.ung to battle/stage13.ung, indexed by
        // getStageId.
        short[][][] layouts = new short[WORLDS * STAGES][][];
        for (int i = 0; i < layouts.length; i++)
            layouts[i] = loader.loadShortArrays("battle/stage" + i + ".ung");
        short[][] hud = loader.loadShortArrays("battle/hud.ung");
        short[][] dialog = loader.loadShortArrays("battle/continue.ung");
        short[][] gameOver = loader.loadShortArrays("battle/game_over.ung");
        short[][] glow = loader.loadShortArrays("battle/shield_glow.ung");
        // The three balance tables are loaded as raw bytes; Actor parses them at the end of the
        // delivery pass.
        byte[] bonusTable = loader.loadBytes("battle/bonus.csv");
        byte[] speedTable = loader.loadBytes("battle/speed.csv");
        byte[] chanceTable = loader.loadBytes("battle/chance.csv");
        ViewState[] icons = new ViewState[5];
        for (int i = 0; i < icons.length; i++)
            icons[i] = loader.loadModel("battle/equip" + i + ".uif");
        ViewState digits = loader.loadModel("battle/digits.uif"), bombButton = loader.loadModel("battle/bomb_button.uif");
        // On the recording pass nothing is stored, so every field keeps its earlier value until
        // the delivery pass.
        if (!deliver)
            return;
        // The old texture array is replaced, not refilled, and both names now point at the new
        // one.
        textures = sprites = tex;
        equipIcons = icons;
        // Daily board reward types 0 to 4 show the equipment icons; types 24 and 25 both show the
        // items sheet.
        for (int i = 0; i < icons.length; i++)
            spriteSheet[i] = icons[i];
        spriteSheet[24] = spriteSheet[25] = player[15];
        // The inventory draws its items from the same texture array as the battle.
        getInventory().itemSprites = tex;
        digitView = digits;
        hudView = bombButton;
        // Both fighter animations use the same sprite set.
        fighterAnim = altFighterAnim = player[0];
        entryAnim = player[1];
        shieldAnim = player[2];
        bulletAnim = player[3];
        specialBulletAnim = player[4];
        podAnim = player[5];
        glowAnim = player[6];
        // Each of these arrays repeats one sprite set. For example, all 35 muzzle entries are
        // player[7].
        muzzleAnims = fill(35, player[7]);
        hitAnims = fill(4, player[8]);
        bombAnims = fill(50, player[9]);
        jetAnims = fill(2, player[10]);
        chargeAnims = fill(2, player[11]);
        // Four names for the particle sheet.
        particleTexture = particleSheet = particleAtlas = viewState = player[12];
        aimMarker = chargeMarker = player[13];
        lockSprites = player[14];
        pickupSprites = player[15];
        ViewState sheet = player[16];
        // Every name from here down to effectScaleY is the single "weapons" sheet.
        atlasA = atlasB = beamGlowSheet = beamSheet = burstSprite = coinSprite = cursorSprite = effectSheet = sheet;
        explosionSheet = frameSet = glowView = hitView = markerSprite = pointerSprite = polygonTable = sheet;
        polygonView = ribbonSprites = special3 = specialTrailSheet = splashSheet = strokeSprites = sheet;
        tickSource = trailSheet = trailSprites = trailView = viewSet = effectScaleX = effectScaleY = sheet;
        enemySprites = shotSprites = fill(4, sheet);
        // The homing weapon and unit sprite classes get the same sheet through their own static
        // fields.
        app.effects.HomingWeapon.enemySheet = app.effects.HomingWeapon.effectSheet = app.effects.UnitSprites.sheet = sheet;
        backgroundSprite = scenery[0];
        bulletSprites = scenery[1];
        // The explosion sheet fills all 55 effect slots before the boss explosions are written
        // over some of them below.
        effects = viewStates = fill(55, scenery[2]);
        explosionSprites = scenery[2];
        // fill cycles through the three sets: model 0 is enemy0, 1 is enemy1, 2 is enemy2, 3 is
        // enemy0 again, and so on up to 48.
        Freighter.models = fill(49, enemies[0], enemies[1], enemies[2]);
        enemyViews = fill(70, enemies[3], enemies[4]);
        unitStates = fill(41, enemies[5]);
        effectStates = fill(3, player[8]);
        carrierStates = fill(3, enemies[6]);
        BonusStage.templates = fill(20, enemies[7]);
        turretPaths = variantPaths = fill(41, enemies[5]);
        // Three sets of 49 frame tables each.
        Freighter.frameSets = new short[3][49][][];
        for (short[][][] set : Freighter.frameSets)
            java.util.Arrays.fill(set, enemyShots);
        caveSprites = bossSprites[0];
        templeSprites = bossSprites[1];
        volcanoSprites = bossSprites[2];
        ruinSprites = bossSprites[3];
        // Boss 4 goes to the static field hidden by the local array of the same name.
        GameData.bossSprites = bossSprites[4];
        raidSprites = bossSprites[5];
        towerSprites = bossSprites[6];
        chaseSprites = bossSprites[7];
        guardSprites = bossSprites[8];
        patrolSprites = bossSprites[9];
        forestSprites = bossSprites[10];
        desertSprites = bossSprites[11];
        iceSprites = bossSprites[12];
        caveFrames = bossFrames[0];
        templeFrames = bossFrames[1];
        volcanoFrames = bossFrames[2];
        ruinFrames = bossFrames[3];
        GameData.bossFrames = bossFrames[4];
        raidFrames = bossFrames[5];
        towerFrames = bossFrames[6];
        chaseFrames = bossFrames[7];
        guardFrames = bossFrames[8];
        patrolFrames = bossFrames[9];
        forestFrames = bossFrames[10];
        desertFrames = bossFrames[11];
        iceFrames = bossFrames[12];
        // The boss explosions go to the level ids the boss classes give (bosses 10 to 12 share
        // those of 7 to 9): {boss, level id of its first explosion}.
        int[][] bossEffects = {{0, 34}, {1, 35}, {2, 36}, {3, 37}, {4, 38}, {5, 42}, {6, 44}, {7, 51}, {8, 52}, {9, 54}};
        // For each pair, explosion k of the boss goes to effects[first id + k]. For example, {5,
        // 42} puts boss 5's first two explosions at 42 and 43. Bosses 10 to 12 are not listed, so
        // their loaded explosions are not placed.
        for (int[] e : bossEffects)
            for (int k = 0; k < bossExplosions[e[0]].length; k++)
                effects[e[1] + k] = bossExplosions[e[0]][k];
        // Kept for startStage, which picks one layout by getStageId.
        stageLayouts = layouts;
        // The HUD layout is reachable as frameTilesA, layout and hudFrames; the game over layout
        // as menuRects and selectionTiles.
        frameTilesA = layout = hud;
        frameTilesB = dialog;
        hudFrames = hud;
        menuRects = selectionTiles = gameOver;
        shieldGlow = glow;
        // The balance tables go to Actor last, after every sprite field is set.
        Actor.loadBonusTable(bonusTable);
        Actor.loadSpeedTable(speedTable);
        Actor.loadChanceTable(chanceTable);
    }

    /** An array of n entries cycling through the given sprites. */
    private static ViewState[] fill(int n, ViewState... sprites) {
        // At least one sprite must be given: with none, i % 0 throws ArithmeticException.
        ViewState[] array = new ViewState[n];
        for (int i = 0; i < n; i++)
            array[i] = sprites[i % sprites.length];
        return array;
    }

    /** After loading: hit shapes from the sprite sizes, and the fighter's bullet tables. */
    public void applyDefaults() {
        // Needs resetStats' delivery pass done first: it reads bulletAnim, fighterAnim, shieldAnim
        // and every sprite array set there.
        BitmapFontRenderer r = getRenderer();
        // Battle loads and measures its bullets before the boxes below are built for them.
        battle.load(true);
        battle.measureBullets();
        // One box per bullet frame, taking the sprite's origin x as the number of frames.
        int[][][] boxes = new int[bulletAnim.getOriginX()][][];
        for (int i = 0; i < boxes.length; i++) {
            int w = r.getCharWidth(bulletAnim, i) / 2, h = r.getCharHeight(bulletAnim, i) / 2;
            // A diamond of four points at half the frame's size. For example, a 16 x 12 frame
            // gives {0,-6}, {0,6}, {-8,0}, {8,0}.
            boxes[i] = new int[][] {{0, -h}, {0, h}, {-w, 0}, {w, 0}};
        }
        battle.hitBoxes = boxes;
        // The body box is half the fighter's size, the shield box is the shield sprite's full
        // size, and the pickup box is one and a half times the fighter.
        int[][] body = box(r, fighterAnim, 0.5f);
        bodyHitbox = body;
        shieldHitbox = box(r, shieldAnim, 1f);
        pickupHitbox = box(r, fighterAnim, 1.5f);
        Freighter.hitMaps = shapes(r, Freighter.models);
        enemyRoutes = shapes(r, enemyViews);
        // These tables repeat one box, taken from the first entry of each sprite set, over 7, 4 or
        // 8 entries.
        routeTable = shapes(r, fill(7, unitStates[0]));
        bonusRoutes = shapes(r, fill(4, BonusStage.templates[0]));
        caveRoutes = shapes(r, fill(8, caveSprites[0]));
        templeRoutes = shapes(r, fill(8, templeSprites[0]));
        volcanoRoutes = shapes(r, fill(8, volcanoSprites[0]));
        ruinRoutes = shapes(r, fill(8, ruinSprites[0]));
        bossRoutes = shapes(r, fill(8, bossSprites[0]));
        raidRoutes = shapes(r, fill(8, raidSprites[0]));
        towerRoutes = shapes(r, fill(8, towerSprites[0]));
        chaseRoutes = shapes(r, fill(8, chaseSprites[0]));
        guardRoutes = shapes(r, fill(8, guardSprites[0]));
        patrolRoutes = shapes(r, fill(8, patrolSprites[0]));
        forestRoutes = shapes(r, fill(8, forestSprites[0]));
        desertRoutes = shapes(r, fill(8, desertSprites[0]));
        iceRoutes = shapes(r, fill(8, iceSprites[0]));
    }

    /** A rectangle of the sprite's first frame, scaled, centred on the sprite's origin. */
    private static int[][] box(BitmapFontRenderer r, ViewState sprite, float scale) {
        // Half sizes are truncated to int after scaling. For example, a 20 x 10 frame at 0.5 gives
        // w = 5 and h = 2 (from 2.5).
        int w = (int) (r.getCharWidth(sprite, 0) * scale / 2), h = (int) (r.getCharHeight(sprite, 0) * scale / 2);
        // Corners run clockwise from the top left, around the sprite's origin.
        return new int[][] {{-w, -h}, {w, -h}, {w, h}, {-w, h}};
    }

    /**
     * One box per sprite at full scale, in the same order as the sprite array.
     */
    private static int[][][] shapes(BitmapFontRenderer r, ViewState[] sprites) {
        int[][][] shapes = new int[sprites.length][][];
        for (int i = 0; i < sprites.length; i++)
            shapes[i] = box(r, sprites[i], 1f);
        return shapes;
    }

    // ---------------- the stage ----------------

    /** Index of the stage being played in the stage layouts: world * STAGES + stage. */
    public int getStageId() {
        // The stage is taken modulo STAGES so it stays inside its world. For example, world 1 with
        // stage 9 gives 7 + 2 = 9.
        return selectedWorld * STAGES + selectedStages[selectedWorld] % STAGES;
    }

    /** Starts the selected stage: the layout, the settings, a fresh fighter; the session funnel hears of it. */
    private void startStage() {
        // Every actor, enemy bullet and item from the last stage is cleared before the new layout
        // is read.
        java.util.Arrays.fill(actors, null);
        enemyBullets.clear();
        for (int[] it : items)
            it[2] = -1;
        // Before resetStats has delivered, there is no layout: the stage runs with no spawn rows
        // and the default settings.
        short[][] layout = stageLayouts == null ? null : stageLayouts[getStageId()];
        java.util.ArrayList<int[]> rows = new java.util.ArrayList<>();
        // Default settings: scroll step 100, difficulty base 0, stage type 0.
        int[] settings = {100, 0, 0};
        if (layout != null)
            for (short[] row : layout) {
                int[] values = new int[row.length];
                for (int i = 0; i < row.length; i++)
                    values[i] = row[i];
                // Rows are told apart by length. A 3-value row is the settings (the last one read
                // wins), rows of 5 or more values are spawns, and rows of any other length are
                // skipped.
                if (values.length == 3)
                    settings = values;
                else if (values.length >= 5)
                    rows.add(values);
            }
        // Spawn rows go to StageTables in file order, and spawnDue expects them sorted by
        // distance.
        StageTables.primary = rows.toArray(new int[0][]);
        StageTables.secondary = new int[][] {settings};
        stageIndex = getStageId();
        // The difficulty column is capped at LEVELS - 1. For example, base 2 with selectedLevel 3
        // gives min(8, 6) = 6.
        stageDifficulty[stageIndex] = Math.min(settings[1] + selectedLevel * 2, LEVELS - 1);
        stageType = settings[2];
        // selectedLevel 0 to 2 maps directly to modes 0 to 2; higher levels wrap around, so 4
        // gives mode 1.
        gameMode = speedLevel = selectedLevel % 3;
        setFighterType(selectedFighter);
        setScroll(0);
        distance = 0;
        spawnCursor = 0;
        cleared = bossDown = recorded = false;
        // one of each equipped item the stage uses: the magnet, coins x2
        magnetOn = wallet.useMagnet();
        coinFactor = wallet.useCoinsMultiplier() ? 2 : 1;
        // Snapshot of the coin balance, so getBlueGems counts only the coins picked up in this
        // stage.
        blueGemsBefore = wallet.coinBalance();
        bossSerial = -1;
        bossDefeated = bossExploded = bossExploding = false;
        bossHealthRatio = 0;
        bossNoticeShown = false;
        reviveWaiting = finished = false;
        canRevive = true;
        earnedCoins = totalCoins = score = bossFlag = 0;
        gemsLeft = 1;
        // The camera starts at x 4000 (40 pixels) and y 0.
        Clock.cameraX = 4000;
        setCamera(0);
        // Clock.enabled is turned off here; nothing in this class turns it back on.
        Clock.enabled = false;
        // Battle gets a fresh fighter for the stage; finish uses reset(false) for the revive.
        battle.reset(true);
        setPhase(PHASE_ENTRY);
        // The fighter's level is reported counting from 1, and the tutorial flag is reported as a
        // boolean.
        GameSessionTracker.getInstance().startStage(selectedWorld, selectedStages[selectedWorld], getModeName(),
                fighterType, fighterLevels[fighterType] + 1, hud.tutorialFlag != 0);
    }

    private void setPhase(int phase) {
        // Every phase change restarts the frame count that CLEAR_FRAMES is measured against.
        this.phase = phase;
        phaseTimer = 0;
    }

    private static void setCamera(int y) {
        // The camera and scroll positions always move together.
        Clock.cameraY = Clock.scrollY = y;
    }

    /** One battle frame: scroll, spawn, the fighter, the actors, bullets, items and the stage end. */
    public void update() {
        // An idle scene starts the selected stage on its first frame, so resetStage followed by
        // update plays the stage afresh.
        if (phase == PHASE_IDLE)
            startStage();
        phaseTimer++;
        // In the end phase nothing moves, but phaseTimer still counts.
        if (phase == PHASE_OVER)
            return;
        // The map halts once the boss has come down to its place (the ground boss 3264 starts
        // fighting at screen y 179), and moves on when it is beaten.
        Actor boss = findActor(actors, bossSerial);
        // The scroll runs at the settings step until a boss reaches screen y 180, then stops until
        // the stage is cleared. For example, a boss at y 120 still scrolls at 100; at y 200 the
        // step is 0.
        int step = boss == null || cleared || Clock.toScreenY(boss.posY) < BOSS_STOP_Y ? StageTables.secondary[0][0] : 0;
        setScroll(step);
        // The camera's y drops by the step each frame, and the fighter's y drops with it, so the
        // fighter holds its place on the screen.
        setCamera(Clock.cameraY - step);
        battle.setPosY(battle.getPosY() - step);
        // distance counts update frames, not scrolled units: it keeps rising while the scroll is
        // halted for the boss.
        distance++;
        spawnDue();
        Actor[] targets = actors;
        // Without a touch, Battle gets -1 for both coordinates.
        battle.update(targets, pressed ? touchX : -1, pressed ? touchY : -1, pressed);
        // Once the stage is cleared the fighter stops shooting.
        if (battle.isFlying() && !cleared)
            battle.fire(targets);
        playerScreenX = Clock.toScreenX(battle.getPosX());
        playerScreenY = Clock.toScreenY(battle.getPosY());
        lastScreenX = Clock.toScreenX(battle.getLastPosX());
        lastScreenY = Clock.toScreenY(battle.getLastPosY());
        // Actors in phase 4 are removed right after their tick. Their serial is released from
        // every lock slot first, so no weapon stays locked on an empty slot.
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a == null)
                continue;
            a.tick();
            if (a.phase == 4) {
                lockOn.release(a.serial);
                actors[i] = null;
                continue;
            }
            hitTests(a);
            // A boss's minions are tested too, but they do not take slots of their own.
            if (a.minions != null)
                for (Actor m : a.minions)
                    if (m != null)
                        hitTests(m);
        }
        moveEnemyBullets();
        sparkEmitter.updateWithTwo(ringEmitter, beamEmitter);
        moveItems();
        // Phase order: entry becomes flying once the fighter flies, and a fighter in state 4 ends
        // the battle at once. A defeated boss moves to cleared a single time.
        if (phase == PHASE_ENTRY && battle.isFlying())
            setPhase(PHASE_FLYING);
        if (battle.getState() == 4 && phase != PHASE_OVER)
            setPhase(PHASE_OVER);
        if (bossDown && !cleared) {
            cleared = true;
            setPhase(PHASE_CLEARED);
        }
        // A cleared stage goes to the end dialog only when the boss's explosion is over and more
        // than 120 frames have passed since the clear.
        if (phase == PHASE_CLEARED && bossExploded && phaseTimer > CLEAR_FRAMES)
            setPhase(PHASE_OVER);
    }

    /**
     * The menus' tick (autopilot): the actors and bullets move, nothing new spawns; the fighter
     * shown on the menu flies a quarter of the way to its place (to its start point while held).
     */
    public void tick() {
        // Actors move and dead ones are dropped without releasing lock slots, and nothing spawns.
        for (int i = 0; i < actors.length; i++)
            if (actors[i] != null) {
                actors[i].tick();
                if (actors[i].phase == 4)
                    actors[i] = null;
            }
        moveEnemyBullets();
        // Moves a quarter of the remaining distance each tick. For example, from 100 toward 160 it
        // goes to 115, then 126. Integer division stops it short once the gap is below 4.
        cursorX += ((held ? startX : homeX) - cursorX) / 4;
        cursorY += ((held ? startY : homeY) - cursorY) / 4;
    }

    /** Spawns the layout rows whose distance has been reached; the boss row stops the scroll. */
    private void spawnDue() {
        int[][] rows = StageTables.primary;
        // Row values: [0] distance, [1] x and [2] y in pixels, then two values for the factory.
        // Every row whose distance has been reached spawns this frame, so one frame may spawn
        // several.
        while (spawnCursor < rows.length && rows[spawnCursor][0] <= distance) {
            int[] row = rows[spawnCursor++];
            Actor a = ObjectFactory.create(row[1], row[2], row[3], row[4]);
            // A row the factory cannot build is skipped, but the cursor has already moved past it.
            if (a == null)
                continue;
            a.posX = row[1] * 100;
            // x is absolute and y is relative to the current camera; both are turned from pixels
            // into world units x100.
            a.posY = Clock.cameraY + row[2] * 100;
            addActor(a);
            // A vehicle is the boss: its serial drives the scroll stop, the boss bar and
            // isBossStage.
            if (a.isVehicle()) {
                bossSerial = a.serial;
                bossFlag = 1;
            }
        }
    }

    /** The fighter's shots, weapons and body against one actor. */
    private void hitTests(Actor a) {
        // Only live actors (phase 1, health above 0) that have a shape and are on screen are
        // tested.
        if (a.phase != 1 || a.health <= 0 || a.getRoutes() == null || !isOnScreen(a.posX, a.posY, a.range, a.height))
            return;
        // The box comes from range (width) and height in pixels. For example, height 31 gives a
        // half height of 15 * 100 = 1500 units, truncated before scaling.
        int top = a.posY - a.height / 2 * 100, bottom = a.posY + a.height / 2 * 100;
        int left = a.posX - a.range / 2 * 100, right = a.posX + a.range / 2 * 100;
        battle.checkBulletHits(a, top, bottom, left, right);
        battle.checkWeaponHits(a, top, bottom, left, right, actors);
        // The body test runs only while the fighter is flying.
        if (battle.isFlying())
            battle.checkBodyHit(a, top, bottom, left, right);
    }

    private void moveEnemyBullets() {
        // The screen's bottom in world units; getPageIndex is the height added to the 480-pixel
        // layout.
        int bottom = Clock.cameraY + (480 + getRenderer().getPageIndex()) * 100;
        for (int[] b : particles) {
            if (b[4] == -1)
                continue;
            // The speed grows by the step for the first b[6] frames of a bullet's life. For
            // example, speed 200, step 10 and 5 steps give 250 from the sixth frame on.
            if (b[7] < b[6]) {
                b[2] += b[5];
                b[7]++;
            }
            // b[8] is in degrees, 0 pointing along +x. Subtracting the scroll moves the bullet
            // with the camera, so a bullet at speed 0 holds its screen place.
            double rad = Math.toRadians(b[8]);
            b[0] += (int) (b[2] * Math.cos(rad));
            b[1] += (int) (b[2] * Math.sin(rad)) - scrollSpeed;
            // A bullet more than 20 pixels outside the field is freed; otherwise it is freed when
            // it hits the flying fighter.
            if (b[0] < -2000 || b[0] > 42000 || b[1] < Clock.cameraY - 2000 || b[1] > bottom + 2000)
                b[4] = -1;
            else if (battle.isFlying() && battle.checkCollision(b[0], b[1]))
                b[4] = -1;
        }
    }

    private void moveItems() {
        // Items are culled only below the bottom edge; one that drifts up or sideways stays until
        // it is collected.
        int bottom = Clock.cameraY + (480 + getRenderer().getPageIndex()) * 100;
        for (int[] it : items) {
            if (it[2] == -1)
                continue;
            it[5]++;
            // Items 4 to 6 are coins. With the magnet, they fly to the fighter once they are older
            // than 20 frames, and once the stage is cleared every item does.
            boolean coin = it[2] >= 4 && it[2] <= 6;
            boolean magnet = cleared || coin && it[5] > 20 && magnetOn;
            if (magnet) {
                // The magnet closes a sixth of the gap each frame.
                it[0] += (battle.getPosX() - it[0]) / 6;
                it[1] += (battle.getPosY() - it[1]) / 6;
            } else {
                it[0] += it[3];
                it[1] += it[4] - scrollSpeed;
                // Gravity: dy rises by 15 until it reaches 150. An item dropped at -300 stops
                // rising after 20 frames and falls at full speed after 30.
                if (it[4] < 150)
                    it[4] += 15;
            }
            if (battle.isFlying() && battle.collectItem(it[0], it[1], it[2]))
                it[2] = -1;
            else if (it[1] > bottom + 2000)
                it[2] = -1;
        }
    }

    /** Drops item (0-2 weapons, 4-6 coins, 7 bomb) at (x,y); it floats up, then drifts down. */
    public void spawnItem(int x, int y, int item) {
        // The first free slot takes the item. With all 64 taken the drop is lost.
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
        // Fills one free slot with a coin whose random drift is set below.
        RandomSource r = RandomSource.getInstance();
        for (int[] it : items)
            if (it[2] == -1) {
                it[0] = x;
                it[1] = y;
                it[2] = kind;
                // dx is the random value's remainder by 300, so it lies between -299 and 299.
                it[3] = r.nextSignedInt() % 300;
                // The coin starts by rising at 200 plus a random remainder of up to 299.
                it[4] = -200 - r.nextInt() % 300;
                it[5] = 0;
                return;
            }
    }

    void addActor(Actor a) {
        // A null actor, such as a failed factory build, is ignored.
        if (a == null)
            return;
        // The first free slot is used; with all MAX_ACTORS taken the actor is dropped.
        for (int i = 0; i < actors.length; i++)
            if (actors[i] == null) {
                actors[i] = a;
                return;
            }
    }

    boolean onScreen(int x, int y, int w, int h) {
        // x and y are world units x100; w and h are pixels, and the screen is 320 wide and 480
        // plus the page height tall.
        float sx = Clock.toScreenX(x);
        float sy = Clock.toScreenY(y);
        return sx + w / 2f >= 0 && sx - w / 2f <= 320 && sy + h / 2f >= 0
                && sy - h / 2f <= 480 + getRenderer().getPageIndex();
    }

    boolean hitActor(int x, int y, Actor a, int damage, int kind) {
        // Dead, removed and not yet active actors are never hit.
        if (a == null || a.phase != 1 || a.health <= 0)
            return false;
        // The point is tested against the actor's shape placed at its position.
        if (!containsPoint(x, y, a.posX, a.posY, a.getRoutes()))
            return false;
        a.health -= damage;
        // A hit takes off the damage and calls arm on the actor; the result tells the weapon that
        // the shot has landed.
        a.arm();
        return true;
    }

    // ---------------- the stage's end ----------------

    /** The stage's end goes to the session funnel; a cleared stage is recorded: the next one unlocks, the best score is kept. */
    public void finishStage() {
        // The outcome reported is "complete", "dead" or "abandon", with the frame count divided by
        // 60 and whether the revive was used.
        GameSessionTracker.getInstance().endStage(cleared ? "complete" : isFighterDead() ? "dead" : "abandon",
                distance / 60, finished ? 1 : 0, score, earnedCoins, getBlueGems(), isBossStage());
        // Only a cleared stage is recorded, and only once, however often this is called.
        if (!cleared || recorded)
            return;
        recorded = true;
        int world = selectedWorld, stage = selectedStages[world];
        levelCleared = true;
        // the last stage cleared: the congratulations (26) come before the menus
        pendingStore |= stage + 1 >= STAGES;
        clearCount++;
        clearedStages[currentSlot]++;
        // For example, clearing stage 2 raises the world's cleared count to 3; stage 6 stays
        // capped at 6.
        clearedInWorld[world] = Math.max(clearedInWorld[world], Math.min(stage + 1, STAGES - 1));
        // Unlocks the next stage for the selected level, unless this was the world's last stage.
        if (unlockedStages[world][selectedLevel] <= stage && stage + 1 < STAGES)
            unlockedStages[world][selectedLevel] = stage + 1;
        if (scores[world][selectedLevel] < score)
            scores[world][selectedLevel] = score;
    }

    /** Leaves the stage; the next battle starts the selected stage afresh. */
    public void resetStage() {
        // Actors and bullets go at once; the idle phase makes the next update start the stage
        // again.
        java.util.Arrays.fill(actors, null);
        enemyBullets.clear();
        levelCleared = false;
        setPhase(PHASE_IDLE);
    }

    public int getPhase() {
        return phase;
    }

    /** The overlay page GameScreen draws over the battle: the phase. */
    public int getPage() {
        // Same as getPhase; the page numbers GameScreen draws are the phase numbers.
        return phase;
    }

    public boolean isFinished() {
        // True in both the end phase (4) and the cleared phase (5).
        return phase >= PHASE_OVER;
    }

    public boolean isComplete() {
        // True only once resetStage has put the scene back to idle.
        return phase == PHASE_IDLE;
    }

    public boolean isCleared() {
        return cleared;
    }

    public boolean isFighterDead() {
        // Battle's state 4 is the fallen fighter, the same test update uses to end the battle.
        return battle.getState() == 4;
    }

    /** The battle is over (its end dialog is up): GameScreen's pause button (area 30) pauses only while it is not, as it is drawn. */
    public boolean hasLives() {
        // Returns isFinished, so it is true whenever the end dialog's phases are reached.
        return isFinished();
    }

    public boolean hasNextStage() {
        // False for the world's last stage, even when it is cleared.
        return cleared && selectedStages[selectedWorld] + 1 < STAGES;
    }

    /** The revive granted after a rewarded ad: the fighter comes back with a new set of lives. */
    public void finish() {
        // The revive is used up: canRevive goes off and the fighter enters again without the stage
        // being rebuilt.
        finished = true;
        canRevive = false;
        battle.reset(false);
        setPhase(PHASE_ENTRY);
    }

    /** The scene phase under the name the revive path reads (4 = game over). */
    public int getState() {
        return phase;
    }

    /**
     * 1 while the stage has a result to send (state 14 then saves it through 44): cleared, or
     * fallen with the revive still unused.
     */
    public int getRevives() {
        // For example, a fallen fighter with the revive unused gives 1, and after finish it gives
        // 0 unless the stage was cleared.
        return cleared || canRevive && !finished ? 1 : 0;
    }

    /** How the last battle ended: result code 0 = the fighter fell, 1 = the stage was finished. */
    public Result getLastResult() {
        // A new Result is built on each call, from the cleared flag alone.
        return new Result(cleared ? 1 : 0);
    }

    public static final class Result {
        private final int code;

        Result(int code) {
            this.code = code;
        }

        public int getResultCode() {
            return code;
        }
    }

    /** The saved laser modes of the thunderbolt and aurora fighters. */
    public int getThunderboltLaserMode() {
        return thunderboltLaserMode;
    }

    public void setThunderboltLaserMode(int mode) {
        thunderboltLaserMode = mode;
    }

    public int getAuroraLaserMode() {
        return auroraLaserMode;
    }

    public void setAuroraLaserMode(int mode) {
        auroraLaserMode = mode;
    }

    /** Scrolled distance, in frames of scrolling. */
    public int getDistance() {
        return distance;
    }

    /** Percent of the stage flown. */
    public int getProgress() {
        int[][] rows = StageTables.primary;
        // The last spawn row's distance is taken as the stage's length, and at least 1. For
        // example, a last row at 3000 with distance 1500 gives 50.
        int length = rows.length == 0 ? 1 : Math.max(1, rows[rows.length - 1][0]);
        // Capped at 100, because distance keeps counting after the last row.
        return Math.min(100, distance * 100 / length);
    }

    public boolean isBossStage() {
        // True once a boss has spawned in this stage; startStage resets it.
        return bossSerial != -1;
    }

    public int getBossHealth() {
        Actor boss = findActor(actors, bossSerial);
        // 0 when the boss is gone from the actor table or was never spawned; negative health reads
        // as 0.
        return boss == null ? 0 : Math.max(0, boss.health);
    }

    public int getItemCount() {
        // Item and bomb counts are both the wallet's bomb level.
        return wallet.bombLevel();
    }

    public int getBombCount() {
        return wallet.bombLevel();
    }

    public int getShieldCount() {
        return wallet.shieldLevel();
    }

    public int getCoinCount() {
        return earnedCoins;
    }

    /** The stage's gold coins not yet reported, doubled by coins x2. */
    public int getCoins() {
        // For example, 10 gold coins with coins x2 in use give 20.
        return earnedCoins * coinFactor;
    }

    /** The coins picked up in flight (Battle.collectItem fills the blue-gem wallet) not yet reported, doubled by coins x2. */
    public int getBlueGems() {
        // For example, a balance of 100 at the stage's start and 115 now give 15, or 30 with coins
        // x2.
        return (wallet.coinBalance() - blueGemsBefore) * coinFactor;
    }

    /** The server has the stage's coins and blue gems. */
    public void clearRewards() {
        // Moves the baselines up so the same coins are not reported or paid twice.
        earnedCoins = 0;
        blueGemsBefore = wallet.coinBalance();
    }

    /** The special attack is charged: the power gauge (drawPanel) is full, as overdrive needs. */
    public boolean canSpecialAttack() {
        // The gauge counts as full only at exactly 9000.
        return battle.getPower() == 9000f;
    }

    public int getLastSpecialTime() {
        return lastSpecialTime;
    }

    public boolean isShieldReady() {
        // A shield can be raised only while one is owned and the fighter is flying.
        return wallet.shieldLevel() > 0 && battle.isFlying();
    }

    /** From now on the coins on the field fly to the fighter. */
    public void prepareMagnet() {
        // Turns on the coin magnet for the rest of the stage, whatever the wallet holds.
        magnetOn = true;
    }

    // ---------------- input ----------------

    /** A touch is lifted on the battle (GameScreen's touch up): on a HUD button of touchAreas it presses it. */
    public boolean processTouch(int button, int touchId, int pointerIndex, int x, int y, short[][] touchAreas) {
        // The button and pointer index are not used; a lift goes straight to pointerUp.
        return pointerUp(touchId, 1, 1, x, y, touchAreas);
    }

    public void pointerDown(int id, int flags, int count, int x, int y) {
        // The offset between the fighter and the finger keeps the fighter from jumping under the
        // finger. For example, fighter at 160 and finger at 150 give 10, so dragging to 170 steers
        // it to 180.
        anchorX = Clock.toScreenX(battle.getPosX()) - x;
        anchorY = Clock.toScreenY(battle.getPosY()) - y;
        moveTo(id, flags, count, x, y);
    }

    public void onDrag(int type, int id, int flags, int x, int y) {
        moveTo(id, flags, 1, x, y);
    }

    /**
     * The finger is lifted: the fighter stops following and stops charging. Lifted on a button of
     * the HUD layout (tiles, drawn shifted as TutorialStage hit-tests it): -52 bomb, -51 special
     * attack, -71 the S-attack item. True: the special attack was pressed with no charge and no
     * S-attack item left (GameScreen offers the S-attack rearm).
     */
    public boolean pointerUp(int id, int flags, int count, int x, int y, short[][] tiles) {
        // Every lift stops the steering, whether or not a button was hit.
        pressed = false;
        BitmapFontRenderer r = getRenderer();
        // The touch is moved into layout space: the side offset comes off x, and the HUD's scroll
        // offset goes on y.
        int hx = x - r.getOffsetXForSide(true), hy = y + getScrollOffset();
        if (r.isOverGlyph(tiles, -52, hx, hy))
            useBomb();
        else if (r.isOverGlyph(tiles, -51, hx, hy))
            return !useSpecial() && wallet.sAttackLevel() == 0;
        else if (r.isOverGlyph(tiles, -71, hx, hy))
            useItem(1);
        return false;
    }

    /** The finger touches the battle (GameScreen's touch down). */
    public void onTap(int type, int id, int flags, int x, int y) {
        pointerDown(id, flags, 1, x, y);
    }

    /** Steers the fighter to screen point (x,y) plus the touch anchor, kept on the screen. */
    public void moveTo(int id, int flags, int count, int x, int y) {
        BitmapFontRenderer r = getRenderer();
        // The target is clamped to the renderer's visible edges; the bottom limit is the top edge
        // plus the screen height divided by the zoom.
        touchX = Math.max(r.getLeftEdge(), Math.min(r.getRightEdge(), x + anchorX));
        touchY = Math.max(r.getTopEdge(), Math.min(r.getTopEdge() + r.getScreenHeight() / r.getZoom(), y + anchorY));
        pressed = true;
    }

    /** The bomb button: a bomb on the middle of the screen. */
    public boolean useBomb() {
        // 16000 and 24000 units are 160 and 240 pixels, the middle of the 320 x 480 screen in
        // front of the camera.
        return battle.useBomb(Clock.cameraX + 16000, Clock.cameraY + 24000);
    }

    /** The special attack: overdrive when charged, else the max-charge item. */
    public boolean useSpecial() {
        // A full gauge tries overdrive; otherwise the max-charge item is tried. Only a successful
        // use stamps the time.
        boolean used = canSpecialAttack() ? battle.activateOverdrive() : battle.tryMaxCharge();
        if (used)
            lastSpecialTime = Clock.now();
        return used;
    }

    /** The item bar: 0 shield, 3 bomb (the equipment slots), the others the special attack. */
    public boolean useItem(int item) {
        // Items 0 and 3 have their own actions; any other number, including 1 from the HUD, is the
        // special attack.
        switch (item) {
        case 0:
            return battle.tryShield();
        case 3:
            return useBomb();
        }
        return useSpecial();
    }

    /** Leaves the battle. */
    public void release(boolean stayInMenu) {
        // The stayInMenu flag is not read: the scene goes idle and any touch is dropped.
        resetStage();
        touchX = touchY = -1;
        pressed = false;
    }

    // ---------------- drawing ----------------

    /** Draws the battle: background, shadows, actors, the fighter, enemy bullets, items and HUD. */
    public void prepare(Canvas2[] canvases) {
        // Nothing is drawn until resetStats has delivered the background.
        if (backgroundSprite == null)
            return;
        BitmapFontRenderer r = getRenderer();
        Canvas2[] tex = textures;
        // The background is tiled in 64-pixel rows, with enough rows to cover the screen plus one
        // row above and below.
        int rows = (480 + r.getPageIndex()) / 64 + 2;
        // floorMod keeps the shift between 0 and 63 even when the camera's y is negative. For
        // example, y -6500 gives 65 pixels, which is a shift of 1.
        int shift = Math.floorMod(-Clock.cameraY / 100, 64);
        for (int row = -1; row < rows; row++)
            r.drawGlyph(tex, backgroundSprite, 160, row * 64 + shift, row & 1);
        // The first pass (true) of every actor and of the fighter comes before any second pass, so
        // all first layers lie under all second layers.
        for (Actor a : actors)
            if (a != null)
                a.render(tex, true);
        battle.draw(tex, true, false);
        for (Actor a : actors)
            if (a != null)
                a.render(tex, false);
        battle.draw(tex, false, false);
        // A bullet's kind picks its frame, wrapped around the sheet's frame count.
        for (int[] b : particles)
            if (b[4] != -1)
                r.drawGlyph(tex, bulletSprites, Clock.toScreenX(b[0]), Clock.toScreenY(b[1]),
                        b[4] % bulletSprites.getOriginX());
        for (int[] it : items)
            if (it[2] != -1)
                r.drawGlyph(tex, pickupSprites, Clock.toScreenX(it[0]), Clock.toScreenY(it[1]),
                        it[2] % pickupSprites.getOriginX());
        // The HUD is drawn last, over everything else.
        drawOverlay(canvases);
    }

    /** The HUD: lives, bombs, the bomb button (-52 of the HUD layout), the charge gauge and the boss's health. */
    public void drawOverlay(Canvas2[] canvases) {
        // No HUD is drawn while the scene is idle.
        if (backgroundSprite == null || phase == PHASE_IDLE)
            return;
        BitmapFontRenderer r = getRenderer();
        // One fighter icon per life, 18 pixels apart from x 14.
        for (int i = 0; i < battle.getLives(); i++)
            battle.drawEntryIcon(textures, 14 + i * 18, 14, false);
        // Bomb icons (item frame 7) run leftward from x 306, 16 pixels apart.
        for (int i = 0; i < battle.getBombCount(); i++)
            r.drawGlyph(textures, pickupSprites, 306 - i * 16, 14, 7);
        short[] bombButton = r.findGlyph(layout, -52);
        // The bomb button is drawn at its layout tile's right and bottom, shifted like the touch
        // test in pointerUp but in the other direction.
        r.drawGlyph(textures, hudView, r.getGlyphRight(bombButton) + r.getOffsetXForSide(true),
                r.getGlyphBottom(bombButton) - getScrollOffset(), getHudFrame());
        drawPanel(textures);
        // The boss's health along the top, 200 pixels at full.
        if (isBossStage() && bossHealthRatio > 0)
            r.renderGlyphs(textures, backgroundSprite.layers[3], 60, 34, 255, 255, 255, 255, 770, 771, 0,
                    Math.min(100f, bossHealthRatio * 100f), 100f, false);
    }

    /** The special attack's panel: its charge gauge along the bottom, 200 pixels at full. */
    public void drawPanel(Canvas2[] canvases) {
        BitmapFontRenderer r = getRenderer();
        // The gauge is filled to power * 100 / 9000 percent. For example, 4500 power draws half of
        // it.
        r.renderGlyphs(canvases, backgroundSprite.layers[2], 60, r.getPageIndex() + 470, 255, 255, 255, 255, 770, 771, 0,
                battle.getPower() * 100f / 9000f, 100f, false);
    }

    /**
     * How far the HUD's bottom row sits below its place in the 480-high layout: on a taller screen
     * it keeps to the bottom edge. Drawing subtracts it from y, a touch test adds it.
     */
    public int getScrollOffset() {
        // The renderer's top edge doubles as the HUD's offset.
        return getRenderer().getTopEdge();
    }

    /** The bomb button's frame in hudView: the bombs in stock, up to 3. */
    public int getHudFrame() {
        // For example, 5 bombs show frame 3.
        return Math.min(getBombCount(), 3);
    }

    /** Drops the finger: the fighter stops following it (a tutorial hint takes the screen). */
    public void clearSelection() {
        // Drops only the press flag; the touch target is kept.
        pressed = false;
    }

    /** The tutorial's demo overlay (the demo fighter and finger) is on; a hint over a live battle hides it. */
    public void showOverlay() {
        // Sets the flag for the demo overlay; the scene keeps it but does not draw it.
        overlayShown = true;
    }

    public void hideOverlay() {
        overlayShown = false;
    }

    // ---------------- the fighter shown on the menus: the fighter selection's preview, the tutorial's demo ----------------

    /** The preview is shown (FighterSelectScene); it is on for a trial battle, off for an owned fighter's. */
    public boolean visible;
    /** Where the menus draw the fighter (screen units), its place, and the start point it rises from. */
    private int cursorX = 160, cursorY = 240, homeX = 160, homeY = 240, startX = 160, startY = 240;
    /** The preview's alpha and weapon level (0-2), as the screen sets them. */
    private int previewAlpha = 255, previewLevel;
    /** held: the fighter waits at its start point while the pages scroll. */
    private boolean held, cursorShown, overlayShown;

    public int getCursorX() {
        return cursorX;
    }

    public int getCursorY() {
        return cursorY;
    }

    /** The fighter's place; refreshCursor puts it there at once, tick() flies it there. */
    public void setCursorPos(int x, int y) {
        // Only the target moves; the drawn position follows by tick or jumps there through
        // refreshCursor.
        homeX = x;
        homeY = y;
    }

    public void setPosition(int x, int y, int alpha) {
        // The alpha is used when drawCursor draws the finger.
        setCursorPos(x, y);
        previewAlpha = alpha;
    }

    public void refreshCursor() {
        // Jumps straight to the target instead of easing there.
        cursorX = homeX;
        cursorY = homeY;
    }

    public void setCursorVisible(boolean shown) {
        cursorShown = shown;
    }

    /** Puts the fighter at its start point. */
    public void setAnchor(int x, int y) {
        // Both the start point and the drawn position are set, so the fighter appears there at
        // once.
        cursorX = startX = x;
        cursorY = startY = y;
    }

    /** Moves the start point; while held the fighter goes back to it. */
    public void setAnchorWithInput(boolean held, int x, int y) {
        // While held, tick eases the fighter toward this start point instead of its place.
        this.held = held;
        startX = x;
        startY = y;
    }

    /** Shows the weapon at the level; a new fighter (restart) rises again from its start point. */
    public void setFrame(int level, boolean restart) {
        // Without restart only the level changes; with it the fighter is put back at its start
        // point.
        previewLevel = level;
        if (restart) {
            cursorX = startX;
            cursorY = startY;
        }
    }

    public void reset() {
        // Releases the hold, drops the preview to level 0 and puts the fighter back at its start
        // point.
        held = false;
        previewLevel = 0;
        cursorX = startX;
        cursorY = startY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void show() {
        visible = true;
    }

    // ---------------- GameScreen's hooks ----------------

    private int fpsChanges, lastFpsMode;

    /** Debug overlay: how often the frame-rate mode has changed (counted as it is asked each frame). */
    public int getFpsChangeCount() {
        // The first call only records the mode, because lastFpsMode starts at 0, so the count
        // starts with the second mode seen.
        int mode = RandomSource.getInstance().getFpsMode();
        if (lastFpsMode != 0 && mode != lastFpsMode)
            fpsChanges++;
        lastFpsMode = mode;
        return fpsChanges;
    }

    /** The flash sale's fighter preview: an idle fighter stays at its start point. */
    public void setIdle(boolean idle) {
        // Idle uses the same hold as setAnchorWithInput, so tick keeps the fighter at its start
        // point.
        held = idle;
    }

    /** After a lost GL surface GameScreen has re-created textures[] in place. */
    public void onTexturesReloaded() {
        // Points the sprites alias back at the textures array.
        sprites = textures;
    }

    /** The reload is over: a touch from before it is dropped. */
    public void onReloadFinished() {
        // The stale touch is forgotten, so the fighter does not steer toward it after the reload.
        pressed = false;
        touchX = touchY = -1;
    }

    /** Back on an open prompt: the revive offer is dropped. */
    public void closePrompt() {
        reviveWaiting = false;
    }

    /** The daily board's reward icons by reward type (0..4 the equipment items, 24 gold, 25 gems). */
    public final ViewState[] spriteSheet = new ViewState[26];
    /** Result and shop pages (6, 7): their picture layout and whether it shows a newly unlocked item. */
    public short[][] spriteIndex;
    public boolean unlocked;

    /** The continue dialog (state 27): its layout in the battle textures. */
    public void setFrame(short[][] dialog) {
        // The dialog is drawn centred on the 320 x 480 layout, using the battle textures.
        getRenderer().drawGlyphsDefault(textures, dialog, 160, 240);
    }

    /** Under the pause menu (state 69): the battle HUD layout. */
    public void drawLayers(Canvas2[] canvases, short[][] pauseLayout) {
        // Draws the battle HUD layout centred, moved up by the HUD's offset as drawOverlay does;
        // the given layout is not drawn.
        getRenderer().drawGlyphsDefault(textures, layout, 160, 240 - getScrollOffset());
    }

    /** The demo finger of the tutorial hints, while shown. */
    public void drawCursor(Canvas2[] canvases) {
        // The finger appears only when shown and after its sprite is loaded, with the alpha set
        // through setPosition.
        if (cursorShown && cursorSprite != null)
            getRenderer().drawGlyphAlpha(textures, cursorSprite, cursorX, cursorY, 0, previewAlpha);
    }

    /** Pages 6 and 7 are not shown by this scene (getPage is the phase); nothing is laid over them. */
    public void drawShopOverlay(short[][] page, Canvas2[] canvases) {
    }

    public void drawResultOverlay(short[][] page, Canvas2[] canvases) {
    }

    /** Hands the stage's coins and blue gems to the wallet at once (the loader's reward type 7). */
    public void applyReward() {
        // For example, 10 gold coins with coins x2 pay 20 gold. For 15 picked-up coins,
        // getBlueGems gives 30, and the 15 already in the wallet are taken off, so 15 more are
        // added.
        wallet.addGold(getCoins());
        // the picked-up coins are in the wallet already; coins x2 adds as many again
        wallet.addCoins(getBlueGems() - (wallet.coinBalance() - blueGemsBefore));
        // Resetting the baselines keeps a second call from paying again.
        clearRewards();
    }

    /** Enemy bullets, kept in {@link #particles}. */
    public final class EnemyBullets {
        /** The bomb wipes every enemy bullet. */
        public void clear() {
            // Every slot is freed, the same -1 mark the constructor sets.
            for (int[] p : particles)
                p[4] = -1;
        }

        /** Debris of the player's explosion: an explosion marker beside (x,y). */
        public void spawnDebris(int x, int y, int kind) {
            // Converts the position to pixels and offsets it by kind. For example, kind 0 spawns
            // 12 pixels to the left, and kind 2 spawns 12 to the right and 12 down.
            spawnActor(x / 100 + (kind - 1) * 12, y / 100 + kind * 6, 2688, -1);
        }
    }

    // ================= static helpers =================

    public static void addScore(int points) {
        // Goes through getInstance, so a call before the scene exists creates it.
        getInstance().score += points;
    }

    /** The hardest of the three game modes. */
    public static boolean isHardMode() {
        // gameMode is set by startStage from selectedLevel % 3.
        return gameMode == 2;
    }

    /** The selected fighter: its row of statsTable. */
    public static int index() {
        return selectedFighter;
    }

    /** The level of the selected character (its row of levelTable). */
    public static int getLevel() {
        return characterLevels[selectedCharacter];
    }

    /** The upgrade level of the fighter being upgraded in the shop. */
    public static int currentFighterLevel() {
        return fighterLevels[currentFighter];
    }

    /** The player's progress, in stages cleared: it prices the revive. */
    public static int progressLevel() {
        return clearCount;
    }

    public static String getFighterName(int id) {
        // Ids count from 0 and names from 1: id 0 is "Fighter1".
        return "Fighter" + (id + 1);
    }

    public static String itemName(int id) {
        return getFighterName(id);
    }

    public static String getModeName() {
        // Any mode other than 0 reads as "Hard".
        return mode == 0 ? "Normal" : "Hard";
    }

    public static int getStageBase() {
        // The first layout index of the selected world, matching getStageId.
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

    public static Actor findActor(Actor[] actors, int serial) {
        // A linear search that returns the first actor with the serial, or null.
        for (Actor a : actors)
            if (a != null && a.serial == serial)
                return a;
        return null;
    }

    /** Point-in-polygon test of (x,y) against poly placed at (bx,by). */
    public static boolean containsPoint(int x, int y, int bx, int by, int[][] poly) {
        // Positions are world units x100, as in every hit test here.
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
        // A missing box never hits.
        return box != null && containsPoint(x, y, px, py, box);
    }

    /** Whether a box of w x h centred on (x,y) (world units x100, size in pixels) touches the screen. */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        // Every bounds helper below ends here, on the scene's screen test.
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
        // The other hit names below all lead here.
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
        // Cell coordinates are in pixels; a null build is dropped by addActor.
        getInstance().addActor(ObjectFactory.create(cellX, cellY, typeId, facing));
    }

    public static void startNewGame() {
        // Only the loop count and the scene's score are reset.
        loopCount = 0;
        getInstance().score = 0;
    }

    public static EnemyBullets getEffects() {
        return getInstance().enemyBullets;
    }

    /** Sets the scroll of this frame under every name that reads it. */
    public static void setScroll(int step) {
        // Every per-frame scroll field takes the same value; update calls this once per frame.
        scrollSpeed = groundOffset = lanePad = scrollDeltaY = scrollOffset = scrollStep = step;
    }

    /** Sets the current fighter type under every name that reads it. */
    public static void setFighterType(int type) {
        // Every fighter type field except stage gets the value.
        fighterType = activeWeapon = stageMode = stageNumber = currentMode = type;
    }

    // ================= helper types =================

    /**
     * A sound effect loaded by name (sound/NAME.ogg) and played at a volume 0..100. It plays at most
     * once per frame; reset lets it play again in the same frame.
     */
    public static final class SoundEffect {
        /**
         * Ids run from 100 in the order the effects are constructed, so each effect keeps one
         * fixed id with SoundPlayer.
         */
        private static int nextId = 100;
        private final int id = nextId++;
        private boolean loaded;
        private int lastPlayed = -1;

        public void load(String name) {
            SoundPlayer.getInstance().loadSound(name, id, 0);
            loaded = true;
        }

        public void play(int volume) {
            // An effect not yet loaded is silent, and a second play in the same Clock tick is
            // skipped.
            if (!loaded || lastPlayed == Clock.now())
                return;
            lastPlayed = Clock.now();
            // The volume is scaled by the player's global volume. For example, 80 at a global 50
            // plays at 40.
            SoundPlayer.getInstance().playWithVolume(id, volume * SoundPlayer.volume / 100);
        }

        public void reset() {
            // Forgets the last play, so the effect may sound again in the same tick.
            lastPlayed = -1;
        }
    }

    /** Lock-on slots of the locking weapon: target serial, power and hit offset per slot. */
    public static final class LockOn {
        /**
         * Six slots; a target serial of 0 marks a free slot.
         */
        private final int[] targets = new int[6], powers = new int[6], offsetX = new int[6], offsetY = new int[6];
        private int damage;

        /**
         * The slot must be between 0 and 5.
         */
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
            // Every slot aimed at the serial is freed, not just the first.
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
            // Every world has the same range, from 0 to STAGES.
            return 0;
        }

        public int getRangeEnd(int world) {
            return STAGES;
        }
    }

    public static final class Equipment {
        /**
         * -1 until a slot is set.
         */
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
        /**
         * hint -1 means no hint is shown; showHint replaces it.
         */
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
