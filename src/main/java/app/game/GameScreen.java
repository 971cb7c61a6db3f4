package app.game;

import app.ui.OfferButton;

import app.ads.AdMobAdController;
import app.ads.Ads;
import app.analytics.Analytics;
import app.analytics.AnalyticsBootstrap;
import app.analytics.GameSessionTracker;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.audio.AchievementUtil;
import app.audio.SoundPlayer;
import app.billing.CredentialSignInManager;
import app.billing.PlayGamesManager;
import app.config.RemoteConfig;
import app.core.Clock;
import app.data.BitmapFont;
import app.data.EdgeScroller;
import app.data.ImageRegistry;
import app.data.PageScroller;
import app.data.ResourceLoader;
import app.data.TextureInfo;
import app.data.ViewState;
import app.input.InputState;
import app.platform.Browser;
import app.render.BitmapFontRenderer;
import app.store.FreeGemsPanel;
import app.store.PaymentFacade;
import app.util.RandomSource;
import com.uwan.game.lf2.LF2JsonData;
import game.AchievementTable;
import game.AiFlags;
import game.GameConfig;
import game.GameData;
import game.HudRenderer;
import game.PlatformChecks;
import game.ShopPacks;
import game.StringTable;
import game.UnitCard;
import input.SoundManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import status.ServiceFlags;

/**
 * Main game screen managing all UI and game states.
 * Handles menu navigation, gameplay, and various overlays.
 */
public class GameScreen extends app.core.BaseScreen {
    /**
     * Shop menu screen, registered in stageList like the other sub-screens. While its confirming
     * flag is set, state 31 takes touches on its imageGrid (getActiveTiles) and canPlace tests
     * only that grid. Its upper and lower bounds replace the fixed camera offsets in
     * resetScrollUpper, resetScrollLower and handleScrollTouch when the experiment flag is on.
     */
    public ShopMenu inputHandler = new ShopMenu(this);
    /**
     * Saved under firstRunVersion. On a first launch readString neither reads nor writes, so the
     * literal set in loadPreferences stays and the first save stores it; each later start reads
     * the stored value back. The field therefore holds the version the preferences were first
     * written with, not the running one.
     */
    public String version = "2.86.1.7";
    // Rendering
    private BitmapFontRenderer renderer;
    /**
     * RandomSource singleton. Here it serves the file loads (synchronous through loadFiles,
     * asynchronous by slot: 2 for the texts, 4 and 5 for the texture reload), the language and
     * locale, the fps mode and frame-time samples, the server URL and the random numbers.
     */
    private RandomSource assetLoader;
    /**
     * Staged loader for the menu groups. A group starts with start(n) and isLoadingFor(n) stays
     * true while it runs. Each tick the caller polls getState(): 1 asks for toCommand(), 4 means
     * the group has finished and needs reset(), and any other value means it is still loading.
     */
    private ResourceLoader loader;
    /**
     * Shop singleton holding gold, gems, the coin capacity, the item levels 0 to 4 and the fighter
     * ownership. Both loadPreferences and applySaveData write into it, so the later of the two
     * wins.
     */
    Shop inputHandler2;
    /**
     * GameData singleton, the battle model. Its phase, page and flags decide most of what states 6
     * and 69 draw and which layout takes touches there.
     */
    GameData battleState2;
    private PlatformUtility platform;
    // Animation and display
    ExitConfirmScreen menuPage;
    /**
     * Same object as rankScene. While its active flag is set, changeState turns any request for
     * the main menu (4) into state 58.
     */
    RankScene animator;
    FighterSelectScene effectPlayer;
    BattleStage menuScene;
    // HUD components
    HudRenderer buttonD;
    /**
     * Its order array maps the hardware keys 5 to 12 to item indices (see onKeyDown), and
     * drawState shows that mapping on the stage-55 key guide. loadPreferences saves the array
     * entry by entry as iCadeCommands0, iCadeCommands1 and so on.
     */
    PuzzleScreen itemBar;
    // Asset resources
    private AchievementUtil fontBundle;
    /** The battle's track (playMusic(1)); fontBundle is the menu's. */
    private AchievementUtil battleMusic;
    /**
     * Sound and achievement player. The sound ids used across this class come from
     * loadMenuResources, where "button" is loaded as 17 and "button_back" as 18; updateBadges
     * drives its achievement tracking.
     */
    private SoundPlayer achieveManager;
    /**
     * Runs the server request of each server state (39 to 59) through dispatchStateAction and
     * draws their status. Its response text also decides which message handleTouchEvent shows and
     * how it reacts while a purchase is blocked.
     */
    private ServerCalls actionHandler;
    // Sprite collections
    ViewState backgroundImage2;
    private ViewState loadingSprite;
    ViewState bombSprite, iconSprite, menuSprite;
    public ViewState attackSprite;
    public ViewState gemIcon;
    ViewState[] hitSprites, characterSprites;
    // Character and items
    private int characterId;
    /**
     * Press animation per button id, from 0 to 6. markTile starts it at 1, updateTileAnimations
     * moves it by 2 per logic step, and the draw helpers scale by 100 minus this value. A held
     * button therefore settles at 94 percent and springs back to 100 within three steps of
     * release. changeState zeroes all 200 entries.
     */
    public int[] itemCounts;
    // Frame data
    short[][][] bodyFrames;
    short[][] spriteFrames;
    short[][] hpBarFrames, rankFrames;
    short[][] backSprites, touchAreas;
    private short[][] specialIcon, specialIconAlt;
    private short[][] weaponIcon6, weaponIcon7;
    private short[][] bombIcon;
    private short[][] rearmFrames;
    public short[][] overlayFrames;
    /**
     * Scratch row holding the last findGlyph result. Every lookup overwrites it, so a draw method
     * must read an element's position before looking up the next one.
     */
    private short[] currentFrame;
    short[][] digitFrames, counterFrames;
    short[][] spawnTiles, altTiles, overlayTilesTwo;
    public short[][] frames;
    private short[][] markerFrames;
    // Strings and activity info
    String activityInfo, completedActivityInfo;
    /**
     * Milliseconds from startTime to the moment state 2 opens the logo screen.
     */
    public long elapsedTime;
    public String errorText;
    // Input and state flags
    public boolean active, busy, debugMode;
    boolean dirty, confirmed, bossDefeated;
    boolean hasItem, isPlaying;
    private boolean gameOver, bgmPlaying, menuOpened;
    private boolean menuMusicLoaded;
    /**
     * True once a hit rectangle for that button id is stored in buttonRects for the current state.
     * changeState clears all 200 entries, so every state registers its buttons again, and
     * isHitAreaTouched only hits registered ones.
     */
    private boolean[] buttonLocked;
    // Navigation state
    int state, nextState2, nextLevelId, lives;
    int menuX, cursorX, leftEdge, cellFlag;
    /**
     * Fade value per state, from 0 to 100, kept by updateCooldowns and read through getSavedValue.
     * refreshScreens keeps drawing a sub-screen while its value is above 0.
     */
    private int[] cooldowns;
    int animTick;
    private int scrollTick;
    /**
     * Seconds timestamp set when loadInitAssets leaves state 1. State 2 waits until fadeDuration
     * seconds have passed since it before opening the logo screen.
     */
    private double lastTapTime;
    private long lastTapTime2;
    // Animation and timing
    public static long startTime;
    /**
     * Seconds. drawLogoFade shows the publisher logo for this long, and state 2 waits at least
     * this long before state 3.
     */
    public static float fadeDuration = 1.5f;
    private boolean wasAllIdle;
    private int idleStartTick;
    /**
     * Clock tick of the last bought rearm. drawState fades the battle overlay by the ticks passed
     * since it.
     */
    private int rearmCount;
    /**
     * Logic step counter returned by getMode. releaseResources2 and update each add 1 per logic
     * step, so it grows by 2 per step; updateCooldowns and drawLoadingProgress read it with that
     * in mind.
     */
    private int frameCounter2;
    // Dialog and pause flags
    boolean locked, saveRequested, menuOpen;
    boolean promptVisible, retryDialogShown;
    // Tutorial guide counters, saved under "GuideBomb", "GuideMagnet" and so on
    int guideBomb, guideMagnet, guideSpecialAttack, guideSpecialAttackItem, guideShield;
    /**
     * Starts as an empty array, so getActiveTiles returns a layout even before the menus load.
     * loadMenuResources then points it at the revive dialog layout.
     */
    short[][] blankTiles, unlockedTiles;
    HudRenderer storeRenderer;
    // Read and set by the sub-screens and the server requests
    int itemListReturnScreen, progressStage;
    boolean lockedNotice, showSelection;
    /** The WorldMapScreen-side HUD button over area 86 while the activity is available. */
    HudRenderer activeButtonC;
    String legacyRecoveryAttemptId = "", plusBindToken = "", bindFailDetail = "";
    int accountStatValue, pendingHudRefresh, goldTotal;
    /** Daily reward per day: {reward type, amount}. Types 0 to 4 are items, 24 gold, 25 gems. */
    static final int[][] STAGE_CONFIG = {
            {24, 1000}, {0, 1}, {24, 1500}, {1, 1}, {25, 5},
            {24, 2000}, {2, 1}, {24, 2500}, {3, 1}, {25, 10},
            {24, 3000}, {4, 1}, {24, 3500}, {0, 2}, {25, 15},
            {24, 4000}, {1, 2}, {24, 4500}, {3, 2}, {25, 20}};
    /** Language indices in the order the settings menu lists them. */
    static final int[] MENU_ORDER = {0, 1, 2, 3, 4, 5};
    /**
     * Log buffer shared by log() and drawDebugInfo2, which shows it while
     * DebugScreen.combo666669Entered is set.
     */
    private static String debugText = "";
    /**
     * Shows the message dialog with string 83 (drawStage). onConfirmTap clears it on button 88,
     * and changeState clears it on any state change.
     */
    boolean checkTimeout;
    ViewState footerImage;
    boolean noticeVisible;
    boolean popupVisible;
    boolean tutorialVisible;
    boolean promptPending;
    short[][] menuLayout;
    Date closeDate;
    short[][] shopLayout;
    ViewState cursorSprite;
    Date startDate;
    short[][] stageLayout;
    ViewState medalSprite;
    Date firstDate;
    short[][] hangarLayout;
    ViewState badgeSprite;
    short[][] rankLayout;
    ViewState frameSprite;
    public short[][] mainLayout;
    short[][] optionsLayout;
    ViewState animSprite;
    short[][] loginLayout;
    private double lastSwitchTime;
    short[][] dialogLayout;
    private float price;
    short[][] resultLayout;
    public boolean noExistingGrant;
    short[][] pauseLayout;
    int scrollX;
    int scrollY;
    private String activityInfoText;
    short[][] helpLayout;
        /**
         * State to return to once the texture reload in state 29 finishes. onSurfaceLost sets it
         * only outside state 29.
         */
        int prevState;
    private short[][] backgroundTexture;
    public boolean adShown;
    PageScroller pageScroller;
    private String priceText;
    public ViewState coinIcon;
    int selectedIndex;
    int pageIndex;
    private Canvas2 paymentTexture;
    ViewState panelSprite;
    private int touchCount;
    int previousState;
    private ViewState arrowImage;
    int stateTimer;
    int cursorY;
    int menuOffset;
    /**
     * True while the preference "Data" is not 77, that is before the first save. readInt,
     * readCount and readString then keep their defaults instead of reading.
     */
    public boolean isFirstLaunch;
    public boolean soundMuted;
    /**
     * When true, drawServerLabels draws nothing.
     */
    public boolean releaseMode;
    boolean introShown;
    boolean syncPending;
    boolean isPurchaseBlocked;
    public String nameTag = "";
    ArrayList menuItems;
    boolean[] tileFlags;
    boolean[] markedTiles;
    HudRenderer hudRenderer;
    int itemCount;
    int bonusCount;
    int[] heights;
    ShopMenu shopMenu;
    public String statusText = "";
    String accountId;
    String serverMessage;
    ResponseParser saveData;
    /**
     * Positions for the five server labels, picked once in loadInitAssets from nextRandom() % 320
     * and % 480.
     */
    private int[] betaLabelX;
    private int[] betaLabelY;
    /**
     * Tutorial screen for the guide states 16 to 19 and 33 to 37. handleTouchAction and drawState
     * send those states to it, and state 16's update moves its cursor.
     */
    private TutorialStage battleState;
    /**
     * Saved as stage789NewCounter. loadInitAssets adds 1 to it on each start.
     */
    int initStep;
    boolean loginPending;
    boolean uploadPending;
    boolean alertShown;
    /**
     * Shows the payment chooser (drawHud2, onPaymentTap). handleBack closes it before any other
     * overlay.
     */
    private boolean backConsumed;
    /**
     * Holds the publisher logo texture. loadMenuResources deletes it once the first menu group is
     * in.
     */
    Canvas2[] buttons;
	public int offsetY;
	public int screenWidth;
	private boolean assetsLoaded;
	boolean handleTapOnGrid;
	private boolean isFrozen;
	private boolean isLevelStarting;
	private boolean isPlayerDead;
	short[][] mainSprites;
	int nextState;
	/**
	 * Picks which recovery request applyPendingResize resets (110 when set, 100 otherwise) and
	 * where a failed authorization returns (8 or 64).
	 */
	public boolean isWide;
	int stageIndex;
	short[][] highTiles;
	/**
	 * Horizontal scroller of the stage map. canPlace adds its position to x for elements 35 to 50
	 * in state 15.
	 */
	PageScroller cameraOffset;
	/**
	 * Saved under "Tutorial". A 0 means the move guide is still due (update) and, with gold at
	 * exactly 5000, marks a new player (isNewPlayer). applySaveData raises it once the server gold
	 * differs from 5000.
	 */
	int bonusTimer;
	public ViewState bannerImage;
	int cooldown;
	private int pointerX;
	private int pointerY;
	int comboCount;
	ViewState backgroundImage3;
	private int rawX;
	private int rawY;
	boolean flipped;
	/**
	 * Position of the next preference read or write. readInt and readCount each take the next
	 * position; it indexes storageCache and restarts at 0 in every loadPreferences call.
	 */
	private int startupDone;
	String nameText;
	/**
	 * 0 while loadPreferences reads, 1 while it writes back.
	 */
	private int launchMode;
	boolean isAdShown;
	int pendingCount;
	String infoText;
	boolean bossActive;
	String hintText;
	boolean bonusState;
	int health;
	/**
	 * Screen pixels per layout unit. updateScreenSize sets it together with offsetX2 and offsetY,
	 * and toGridPoint and the viewport use all three.
	 */
	public float scale;
	public int screenHeight;
	public int offsetX2;
	public EquipScene animation = new EquipScene(this);
	int scrollOffset;
	SettingsScene settingsScene;
	HomeScreen dialog;
	/**
	 * Store scrollers: canPlace subtracts playerPos's offset from y in state 31 and cameraPos's
	 * offset from x in state 24, so touches follow the scrolled content.
	 */
	EdgeScroller playerPos;
	EdgeScroller cameraPos;
	    public String title;
	String achievementId;
	String noticeText;
	OfferButton achievements = new OfferButton();
	/**
	 * Sub-screens by id. currentState() looks up the one for the current state, and refreshScreens
	 * walks all of them.
	 */
	private ScreenStack stageList;
	/**
	 * Value last read or written at each preference position, so a write-back skips values that
	 * did not change. There are 256 positions; later ones are always written.
	 */
	private int[] storageCache;
	private Ads network;
	private boolean guideActive;
	boolean dialogOpen;
	boolean isSettingsOpen;
	private boolean gameActive;

	public static boolean isFromChina = false;
	public int loginMethod;
	/**
	 * Revive ads skipped, saved as totalReviveADSkips. At 3 or more isAdRequired turns true, and
	 * onVideoFinished resets it to 0.
	 */
	public int reviveAdSkips;
	boolean confirmed2;
	boolean dirty2;
	int stageIndex2;
	private int walletCount;
	private int newbieTokens;

	public boolean isIapUser;
	public boolean isRewardedUser;
	public boolean isAiVerifiedUser;
	public boolean verifiedUser;
	private String lastActivityFlashDate;
	int flashCounter;
	private int localeDetected;

	private String firstDateString;
	String lastDate;
	private String[] dayStrings;
	private int trialResetCount;

	/**
	 * frameCounter is saved as "PT". dailyRewardCounter is the next STAGE_CONFIG day to give and
	 * dailyRewardDate the date one was last given; both are saved locally and also overwritten
	 * from the server save.
	 */
	public static int frameCounter;
	public static int dailyRewardCounter;
	public static String dailyRewardDate;
	boolean resumePending;
	ViewState titleView;
	ViewState logoView;
	ViewState menuView;
	boolean overlayVisible;
	ViewState pauseView;
	ViewState resultView;
	ViewState shopView;
	ViewState loadingView;
	short[][] backgroundImage;
	short[][] overlayLayout;
	public boolean ready;
	int menuCursor;
	String messageText;
	String promptText;
	boolean needsRedraw;
	boolean touchLocked;
	boolean isLevelComplete;
	boolean transitionActive;
	ViewState settingsView;
	ViewState helpView;
	ViewState rankView;
	ViewState rewardView;
	ViewState bannerView;
	ArrayList pendingItems;
	boolean[] itemFlags;
	HudRenderer buttonA;
	HudRenderer buttonB;
	HudRenderer buttonC;
	HudRenderer buttonE;
	int tabIndex;
	int[] slotValues;
	int[] counts;
	String bonusActivityInfo;
	private HudRenderer pauseButton;
	boolean infoDialogShown;
    short[][] mapTiles;
    private short[] nextTileRow;
    private short[][] bottomTiles;
    private short[][] topTiles;
    private short[][] altBackground;
    ViewState backButton;
    int baseY;
    int progress;
    public ViewState coverImage;
    int prevLevel;
    String lastMessage;
    ViewState counterImage;
        ViewState arrowRightButton;
    private int rotation;
    boolean bonusGiven;
    boolean hasPendingMove;
    private boolean active2;
    private ViewState bubbleImage;
    boolean hasMapResult;
    /**
     * Server time from the save (UnixEpoch). checkMapTrigger compares its date with
     * dailyRewardDate and gives nothing while this is 0.
     */
    private long touchKey;
    int mainIndex;
    String seedText;
    int mapRows;
    private int downCount;
    private ViewState storeButton;
    ViewState connectingIcon;
    ViewState equipmentSprites;
    ViewState isOwnedIcon;
    public long elapsedTime2;
    ViewState exitButton;
    ViewState flashButtonSprite;
    ViewState selectedSprite;
    short[][] panelTiles;
    ViewState gameServiceIcon;
    ViewState backToLoginButton;
    short[][] alternateTiles;
    ViewState iconSprite2;
    short[][] layerTiles;
    ViewState comboSprite;
    short[][] tutorialBackdrop;
    short[][] tutorialMap;
    ViewState levelButton;
    private short[][] newbiePackBack;
    public short[][] newLoginRamadanScene;
    private short[][] onePixel;
    public short[][] starThunderPromoteDialog;
    private short[][] vipPackBack;
    ViewState bannerSprite;
    ViewState mailIcon;
    short[][] gameCenterErrorScene;
    ViewState pauseSprite;
    private short[][] valuePackBack;
    short[][] iconFrames;
    ViewState statBars;
    short[][] scoreBar;
    ViewState premiumPack;
    ViewState redNumber;
    ViewState selectSprite;
    ViewState confirmButton;
    ViewState cornerIcon;
    ViewState stageSprite;
    ViewState selectBar;
    private short[][] upgradeWingmanTiles;
    short[][] dotFrames;
    ViewState optionIcons;
    short[][] textTiles;
    ViewState viewState;
    ViewState stageNew;
    ViewState stageOthers;
    ViewState packSuperValue;
    ViewState unlockImage;
    public ViewState videoIcon;
    ViewState altBar;
    ViewState whiteNumber;
    ViewState iconBImage;
    ViewState battleState2Image;
    ViewState coinDigits;
    /** The iCade screen's piece-3 icon; that screen is not reached (see the README). */
    ViewState kindIcon;
    ViewState wingmanButton;
    int itemIndex;
    int menuIndex;
    int frameIndex;
    ViewState achievementIcon;
    ViewState arrowDownButton;
    ViewState arrowLeftButton;
    private ViewState iconHelp;
    private ViewState packNewbie;
    ViewState altImage;
    ViewState panelFrame;
    boolean menuActive;
    ViewState buffBar;
    ViewState tileAlt2;
    HudRenderer selectButton;
    HudRenderer newbiePackButton;
    HudRenderer premiumPackButton;
    HudRenderer flashButton;
    HudRenderer superValueButton;
    ItemShopScreen capsuleScene;
    ChallengeStage dailyMissionScene;
    ShopStage dailyRewardScene;
    RankScene rankScene;
    FreeGemsPanel freeGemsPanel;
    ViewState[] selectionIcons;
    ViewState[] fighterIcons;
    private HudRenderer wingmanMenuButton;
    private DebugScreen aboutScene;
    private LevelInfoScene upgradeScene;
    public StageSelectionScene stageSelectScene;
    /** The stage map, the other screen for state 15; StageSelectionScene holds that id. */
    WorldMapScreen worldMapScreen;
    public int viewportWidth;
    public int viewportHeight;
    public LF2JsonData levelData;
    boolean hasDragged;
    public long pauseTime;
    public long lastTickTime;
    ViewState buttonSprite;
    private boolean hintShown;
    private short[][] backgroundFrames;
    ViewState labelSprite;
    public short[][] layoutFrames;
    ViewState coinSprite;
    int levelIndex;
    ViewState altCounter;
    private int tickCounter;
    int counterValue;
    public String accountName;
    private int cursorX2;
    /**
     * Ad controller, null until loadRemoteConfig(true) creates it.
     */
    public AdMobAdController chatHandler;
    public ViewState logoSprite;
    private int downX;
    public ViewState shadowSprite;
    private int touchX;
    private int touchY;
    ViewState markerSprite;
    private int rawTouchX;
    private int rawTouchY;
        ViewState overlayImage;
    private ViewState headSprite;
    String message;
    /**
     * True when the width limits the scale, as on tall screens. The layout is then centred
     * vertically by offsetY, and the bound and height helpers widen the visible area upward and
     * downward.
     */
    private boolean isScaledToHeight;
    boolean showGrid;
    boolean showHint;
    private int savedVolume;
    int lastScore;
    boolean autoPlay;
    ViewState barSprite;
    ViewState tileSprite;
    ViewState glowSprite;
    ViewState borderSprite;
    private boolean key2Down;
    ViewState titleSprite;
    private boolean key1Down;
    /**
     * Purchase count and expiry time for each shop pack, filled by applySaveData and refreshed
     * after.
     */
    public CooldownTracker keyState = new CooldownTracker();
    HudRenderer fontRenderer2;
    HudRenderer fontRenderer;
    HudRenderer pauseBtn;
    HudRenderer tickBtn;
    /** Logical pixels a held direction key (1-4) moves the battle pointer each frame. */
    int moveStep = 5;
    /**
     * Per button id: {left, top, width, height, label flag}, written by queueBox. Hit tests and
     * getCenterX/getCenterY use the rectangle's centre.
     */
    private int[][] buttonRects;
    public static String clientCountry = "";
    boolean stopRequested;
    ViewState secondaryScreen;
    private double foregroundSince;
    public String playerName;
    short[][] mapData;
    int cameraYMax;
    short[][] mapBottom;
    int cameraXMax;
    short[][] obstacleData;
    int flipX;
    short[][] mapTop;
    short[][] contextButtons;
    int mapX;
    short[][] mapMiddle;
    private int savedState;
    short[][] rewardData;
    private int currentIndex;
    boolean restartRequested;
    String bindEmail;
    String label;
    String campaignInfo;
    private ViewState modeImage4;
    public boolean musicOn;
    private ViewState modeImage6;
    private boolean appLovinEnabled;
    private ViewState modeImage5;
    private ViewState defaultModeImage;
    public boolean adDismissed;
    boolean touchDown;
    /**
     * Set once the ad setup has run, so loadRemoteConfig creates the controller at most once.
     */
    private boolean adLoadStarted;
    boolean touchMoved;
    public int adCampaign;
    private boolean inputFinished;
    private long unixEpoch;
    private boolean resumeHandled;
    public String serverAuthCode = "";
    public String pendingNonce = "";
    public String pendingSignature = "";
    public String purchaseAccountId = "";
    /**
     * State that startPurchase left for the account refresh. resumePendingPurchase returns there.
     */
    private int pendingReturnState;
    int bottomPad;
    StageMenu stageMenu;
    AchievementUtil audioClip;
    private ItemMenuScreen itemMenu;
    /**
     * RandomSource session id at the last pause. onResume counts a return to the foreground only
     * while it still matches, or was never set.
     */
    private int pauseSessionId;

    public boolean disableAutoControlList;
    public int offsetX;
    public boolean debugEnabled;
    private ViewState defaultImage;
    ViewState counterIcon;
    private ViewState optionImageA;
    private ViewState optionImageB;
    private ViewState optionImageC;
    private boolean interactionOpen;
    int buttonState;
    private int startOffset;
    private boolean exitPending;
    boolean downHeld;
    boolean key3Down;
    boolean key4Down;


    /**
     * Grid point returned by the touch routing. onTouchUp hands it on to the sound manager.
     */
    private static final class Point {
        final int x;
        final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

	/**
	 * Two unit ids and a placement id, chosen by getAdUnitIds and passed to the ad controller in
	 * that order.
	 */
	private static final class AdConfig {
		final String first;
		final String second;
		final String appId;

		AdConfig(String first, String second, String appId) {
			this.first = first;
			this.second = second;
			this.appId = appId;
		}
	}

    public GameScreen() {
        // Shared singletons come first; the sub-screens built below reach them through this
        // screen.
        renderer = BitmapFontRenderer.getInstance();
        platform = PlatformUtility.getInstance();
        assetLoader = RandomSource.getInstance();
        achieveManager = SoundPlayer.getInstance();
        network = Ads.getInstance();
        loader = ResourceLoader.getInstance();
        inputHandler2 = Shop.getInstance();
        battleState2 = GameData.getInstance();

        // Per-state tables are indexed by state (0 to 69); button tables by button id, and the
        // button scans run up to 199.
        bodyFrames = new short[70][][];
        cooldowns = new int[70];
        buttonLocked = new boolean[200];
        buttonRects = new int[200][5];
        itemCounts = new int[200];
        tileFlags = new boolean[200];
        markedTiles = new boolean[200];
        heights = new int[200];
        betaLabelX = new int[5];
        betaLabelY = new int[5];
        storageCache = new int[256];
        // No value is cached before the first read, so a first session saves even a 0.
        java.util.Arrays.fill(storageCache, Integer.MIN_VALUE);
        dayStrings = new String[7];
        firstDateString = activityInfo = "";
        counts = new int[64];
        // The menus' fighter sprites by level: hitSprites (fighter.uif) and characterSprites (fighter_selection.uif).
        hitSprites = fighterIcons = new ViewState[5];
        characterSprites = selectionIcons = new ViewState[5];
        buttons = new Canvas2[1];
        blankTiles = new short[0][];
        menuItems = new ArrayList();
        playerPos = new EdgeScroller();
        cameraPos = new EdgeScroller();

        // HUD buttons that all draw through this screen. releaseResources2 refreshes them each
        // logic step, and loadMenuResources binds their sprites.
        buttonA = new HudRenderer(this);
        buttonB = new HudRenderer(this);
        buttonC = new HudRenderer(this);
        buttonD = new HudRenderer(this);
        buttonE = new HudRenderer(this);
        activeButtonC = new HudRenderer(this);
        pauseButton = new HudRenderer(this);
        selectButton = new HudRenderer(this);
        newbiePackButton = new HudRenderer(this);
        premiumPackButton = new HudRenderer(this);
        flashButton = new HudRenderer(this);
        superValueButton = new HudRenderer(this);
        wingmanMenuButton = new HudRenderer(this);
        storeRenderer = new HudRenderer(this);

        // Each sub-screen keeps this screen. They must exist before registerStage, and before
        // loadPreferences, which reads and writes fields of effectPlayer, itemBar and
        // battleState2.
        actionHandler = new ServerCalls(this);
        battleState = new TutorialStage(this);
        menuPage = new ExitConfirmScreen(this);
        effectPlayer = new FighterSelectScene(this);
        menuScene = new BattleStage(this);
        itemBar = new PuzzleScreen(this);
        settingsScene = new SettingsScene(this);
        dialog = new HomeScreen(this);
        capsuleScene = new ItemShopScreen(this);
        dailyMissionScene = new ChallengeStage(this);
        dailyRewardScene = new ShopStage(this);
        aboutScene = new DebugScreen(this);
        stageSelectScene = new StageSelectionScene(this);
        worldMapScreen = new WorldMapScreen(this);
        itemMenu = new ItemMenuScreen(this);
        upgradeScene = new LevelInfoScene(this);
        // One object under two names; changeState reads animator.active.
        rankScene = animator = new RankScene(this);
        freeGemsPanel = new FreeGemsPanel();
        stageMenu = new StageMenu();

        // Sub-screens are found by their id, which is the state that shows them. The first screen
        // registered for an id keeps it, so StageSelectionScene holds 15.
        stageList = new ScreenStack(70);
        registerStage(new MainMenuScene(this));
        registerStage(upgradeScene);
        registerStage(settingsScene);
        registerStage(aboutScene);
        registerStage(animation);
        registerStage(stageSelectScene);
        registerStage(itemMenu);
        registerStage(effectPlayer);
        registerStage(menuPage);
        registerStage(itemBar);
        registerStage(inputHandler);
        registerStage(dialog);
        registerStage(capsuleScene);
        registerStage(menuScene);
        registerStage(new ItemGridScreen(this));
        registerStage(dailyRewardScene);
        registerStage(dailyMissionScene);
        registerStage(new NewLoginScene(this));
        registerStage(new ShopScreen(this));
        registerStage(rankScene);

        // The saved preferences (account, session cookie, settings) are read once at start; pause
        // and exit write them back.
        loadPreferences(0);

        // The game boots in state 1: the publisher logo, then the texts and the menu resources.
        state = 1;
    }

    /**
     * State 5 starts the battle picked on the fighter, equipment or map screen: the game session
     * opens here and closes in the stage teardown of state 14.
     */
    private void updateRevive() {
        // Only the first tick of state 5 acts, so one session opens per battle. changeState(6)
        // then lets the updateState loop run the battle state in the same frame.
        if (animTick == 0) {
            GameSessionTracker.getInstance().startGameSession();
            battleState2.release(false);
            changeState(6);
        }
    }

    /** Nothing runs here per frame: the battle model moves itself (battleState2.update) and the pause menu only waits for taps. */
    private void updateBonus() {
    }

    /** Starts track 0, the menu's, or 1, the battle's; onResume resumes the one of the part that is up. */
    private void playMusic(int track) {
        // Loaded synchronously (loadFiles with false) and kept in the field of its part, replacing
        // the earlier reference so onResume resumes the newest track.
        AchievementUtil music = new AchievementUtil(track);
        music.load(assetLoader.loadFiles(new String[] {track == 0 ? "/menu/main_menu" + RandomSource.getVariant() : "/battle/music"}, false)[0]);
        if (track == 0)
            fontBundle = music;
        else
            battleMusic = music;
        music.show();
    }

    /** No hint is drawn: hintText, the one hint the screen holds, is never set. */
    private void drawLoadingHints() {
    }

    /** The overlays left empty: the only unreached overlay was drawPaymentBusy; the other uncalled hooks are empty. */
    private void initSceneBackgrounds() {
    }

    private void initGradientBars() {
    }

    /**
     * Button 87 of the daily reward board closes it.
     */
    private void touchBonus(int x, int y) {
        // isButtonHit needs both the registered rectangle and the press still being over it, so a
        // drag off the button does not close the board.
        if (isButtonHit(x, y, 87)) {
            achieveManager.play(17);
            gameActive = false;
        }
    }

    /**
     * A tap on the congratulations screen (26) leaves it as a key press does.
     */
    private void handleTimeout() {
        selectItem(0);
    }

    /**
     * States 20 to 23 have no page of their own; a tap returns to the state they came from.
     */
    private void handleTapOnGrid(int x, int y) {
        // prevLevel is the state changeState left last, so this returns to the screen that opened
        // the page.
        changeState(prevLevel);
    }

    /**
     * The retry dialog has only its close element, -3.
     */
    private void handleRetryTouch(int x, int y) {
        if (hitTest(dialogLayout, -3, x, y)) {
            retryDialogShown = false;
        }
    }

    private void closeDialog() {
        dialogOpen = false;
    }

    private void initDailyRewards() {
    }

    /**
     * Loads all text strings and fonts.
     */
    private void loadTexts() {
        // Tick 1 frees the old text textures, except on the first pass from boot (nextState2 13)
        // when none exist yet, and requests the files as asynchronous load 2.
        if (animTick == 1) {
            if (nextState2 != 13) {
                platform.deleteTexture(textCanvases[0]);
                platform.deleteTexture(canvases[6]);
                platform.deleteTexture(canvases[7]);
                platform.deleteTexture(canvases[8]);
                platform.deleteTexture(canvases[9]);
            }
            platform.runGc();
            String[] stringTable = {"/texts.csv",
                    "/font_0.png", "/font.uif",
                    "/text.png", "/text2.png", "/text3.png","/text4.png",
                    "/text_flash_sale_0.ung", "/text_flash_sale_1.ung",
                    "/text_sale_intro_0.ung", "/text_sale_intro_1.ung",
                    "/text_sale_buy.ung", "/text_sale_price_desert.ung",
                    "/text_sale_price_tempest.ung", "/text_sale_price_crimson.ung",
                    "/text_sale_intro_2.ung", "/text_sale_intro_3.ung",
                    "/text_sale_price_desert1.ung", "/text_sale_price_tempest1.ung"};

            // The two font files become /0/font_0.png and /0/font.uif; every other entry gets the
            // language folder, for example /menu/<language code>/text.png.
            for (int i = 1; i < 3; i++) {
                stringTable[i] = "/0" + stringTable[i];
            }
            for (int i = 3; i < stringTable.length; i++) {
                stringTable[i] = "/menu/" + assetLoader.getLanguageCode() + stringTable[i];
            }
            assetLoader.startLoading(2, stringTable);
            // The renderer stays disabled from the request until the new font and texts are set.
            renderer.enabled = false;
            Analytics.logEvent("Init2LoadLanguageTexts");
        } else if (animTick > 1) {
            // data[i] follows stringTable[i]: data[7] is text_flash_sale_0, data[11] text_sale_buy
            // and data[18] text_sale_price_tempest1. Reordering the list must move these
            // assignments with it.
            if (assetLoader.isReady(2)) {
                String[] paths = assetLoader.getPaths();
                byte[][] data = assetLoader.data;
                StringTable.loadStringTable(data[0]);
                textCanvases[0] = platform.loadImageWithScale(paths[1], data[1]);
                font = assetLoader.createFont(data[2], true);
                renderer.initFont(textCanvases, font);
                renderer.flush();
                canvases[6] = platform.loadImageWithScale(paths[3], data[3]);
                canvases[7] = platform.loadImageWithScale(paths[4], data[4]);
                canvases[8] = platform.loadImageWithScale(paths[5], data[5]);
                canvases[9] = platform.loadImageWithScale(paths[6], data[6]);
                weaponIcon6 = assetLoader.loadShorts(data[7]);
                weaponIcon7 = assetLoader.loadShorts(data[8]);
                rearmFrames = assetLoader.loadShorts(data[9]);
                specialIcon = assetLoader.loadShorts(data[10]);
                overlayFrames = assetLoader.loadShorts(data[11]);
                altTiles = assetLoader.loadShorts(data[12]);
                rankFrames = assetLoader.loadShorts(data[13]);
                spawnTiles = assetLoader.loadShorts(data[14]);
                bombIcon = assetLoader.loadShorts(data[15]);
                specialIconAlt = assetLoader.loadShorts(data[16]);
                digitFrames = assetLoader.loadShorts(data[17]);
                counterFrames = assetLoader.loadShorts(data[18]);
                // Dropping the raw buffers and collecting before the next state keeps the file
                // data from lingering next to the decoded textures.
                assetLoader.data = null;
                platform.runGc();
                renderer.enabled = true;
                changeState(nextState2);
            }
        }
    }

    /**
     * Moves on to state 50 once the screen has been shown for more than ten ticks.
     */
    private void handleSkip(int touchId, int touchType) {
        // Taps in the first ten ticks are ignored, so a tap carried over from the previous screen
        // does not skip this one. State 50 is the region check request (dispatchStateAction).
        if (animTick > 10) {
            achieveManager.play(17);
            changeState(50);
        }
    }

    /**
     * Loads the menu assets and enters the pending menu state once they are ready.
     */
    private void updateGameOver() {
        // Runs for states 2, 9 and 14. Tick 1 marks the menus as up (Clock.enabled) and starts
        // menu group 3.
        if (animTick == 1) {
            Clock.enabled = true;
            loader.start(3);
            Analytics.logEvent("Init4LoadMenu");
        } else if (animTick > 1 && loader.isLoadingFor(3)) {
            boolean menuReady = true;
            // The menu textures are requested only while texture 3 is missing or has no handle;
            // textures 11, 12 and 14 are requested only when each one is missing.
            if (canvases[3] == null || canvases[3].getHandle() == 0) {
                canvases[0] = loader.loadFont("menu/0a.png");
                canvases[2] = loader.loadFont(GameFlags.enabled ? "menu/1.png" : "menu/2.png");
                canvases[3] = loader.loadFont("menu/3.png");
                canvases[10] = loader.loadFont("menu/z8.png");
                if (canvases[11] == null || canvases[11].getHandle() == 0) {
                    canvases[11] = loader.loadFont("menu/z81.png");
                }
                if (canvases[12] == null || canvases[12].getHandle() == 0) {
                    canvases[12] = loader.loadFont("menu/z82.png");
                }
                if (canvases[14] == null || canvases[14].getHandle() == 0) {
                    canvases[14] = loader.loadFont("menu/z84.png");
                }
                if (!menuMusicLoaded) {
                    fontBundle = loader.loadImage("menu/main_menu" + RandomSource.getVariant(), -1);
                }
                // getState 1 hands over and waits; 4 means the group is done, so the menu music
                // starts unless it is already loaded; any other value means the group is still
                // loading.
                if (loader.getState() == 1) {
                    loader.toCommand();
                    menuReady = false;
                } else if (loader.getState() == 4) {
                    loader.reset();
                    if (!menuMusicLoaded) {
                        fontBundle.load();
                        fontBundle.show();
                    }
                } else {
                    menuReady = false;
                }
            }
            // Menu assets are in place: enter the pending state
            if (menuReady) {
                // State 2 only notes that the menus are ready. State 9 goes to the logo. State 14
                // goes to the progress save (44) when the battle left revives, otherwise to
                // openShop.
                if (state == 2) {
                    menuOpened = true;
                } else if (state == 9) {
                    changeState(3);
                } else if (state != 14) {
                    changeState(4);
                } else if (battleState2.getRevives() > 0) {
                    changeState(44);
                } else {
                    openShop();
                }
            }
        }

        // State 2 opens the logo once fadeDuration seconds (1.5 by default) have passed since
        // lastTapTime, and stores the time since startTime in elapsedTime.
        if (state == 2) {
            if (menuOpened && PlatformUtility.currentTimeSeconds() - lastTapTime > (double) fadeDuration) {
                changeState(3);
                elapsedTime = System.currentTimeMillis() - startTime;
            }
        }
    }

    /**
     * Handles rearm operation in menu.
     */
    private void handleAttackTouch(int x, int y) {
        if (platform.isRotating() && !renderer.isWideScreen()) {
            renderer.isAspect4x3();
        }
        // Pause screen touches. The bomb rearm dialog (bgmPlaying) and the special-attack rearm
        // dialog (gameOver) come first, then the notice, then the pause elements: -2 opens
        // settings (8), -3 the retry screen (27), and -4 or button 30 returns to battle.
        if (bgmPlaying) {
            // Close (-3) drops button 3's press count and resumes. Buy (-1) pays 20 through the
            // shop's booster path while promo is active, or starts a store payment by product id
            // otherwise.
            if (hitTest(dialogLayout, -3, x, y)) {
                itemCounts[3] = 0;
                changeState(6);
                return;
            }
            if (hitTest(dialogLayout, -1, x, y)) {
                if (inputHandler2.isPromoActive()) {
                    if (inputHandler2.tryBuyBoosters(3, 20)) {
                        // Stamps the rearm time that drawState's overlay fade counts from; a
                        // failed booster buy opens the gem dialog instead.
                        rearmCount = Clock.getTicks();
                        changeState(6);
                    } else {
                        dialogOpen = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.RearmBombs", null);
                }
                return;
            }
        } else if (gameOver) {
            if (hitTest(dialogLayout, -3, x, y)) {
                itemCounts[3] = 0;
                changeState(6);
                return;
            }
            if (hitTest(dialogLayout, -1, x, y)) {
                if (inputHandler2.isPromoActive()) {
                    if (inputHandler2.tryBuyBoosters(1, 20)) {
                        rearmCount = Clock.getTicks();
                        changeState(6);
                    } else {
                        dialogOpen = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.RearmSAttack", null);
                }
                return;
            }
        } else if (noticeVisible) {
            if (isHitAreaTouched(x, y, 24)) {
                noticeVisible = false;
                achieveManager.play(17);
                changeState(6);
            }
            return;
        } else if (hitTest(bodyFrames[state], -2, x, y)) {
            achieveManager.play(17);
            changeState(8);
            return;
        } else if (hitTest(bodyFrames[state], -3, x, y)) {
            achieveManager.play(17);
            changeState(27);
            return;
        } else if (isHitAreaTouched(x, y, 30) || hitTest(bodyFrames[state], -4, x, y)) {
            achieveManager.play(17);
            changeState(6);
            return;
        }
    }

    /**
     * Draws the spinning loading indicator and its animated sprite.
     */
    private void drawLoadingProgress() {
        // The spinner angle grows by 300 for each step of scrollTick, which advances when
        // getMode() is a multiple of 3. The sprite frame is scrollTick modulo getOriginX().
        int angle = scrollTick * 300;
        // Placed from computeViewHeight() rather than 480, so on tall screens it sits 10 units
        // above the visible bottom.
        renderer.drawGlyphsFlagged(canvases, spriteFrames,
                293 - renderer.getCharWidth(loadingSprite, loadingSprite.getOriginX() - 1) + renderer.getOffsetXForSide(false),
                computeViewHeight() - renderer.getCharHeight(loadingSprite, 0) - 10, angle, 80.0F);
        renderer.drawGlyph(canvases, loadingSprite,
                310 - renderer.getCharWidth(loadingSprite, loadingSprite.getOriginX() - 1) / 2 + renderer.getOffsetXForSide(false),
                computeViewHeight() - renderer.getCharHeight(loadingSprite, 0) - 10,
                scrollTick % loadingSprite.getOriginX());
        if (getMode() % 3 == 0) {
            scrollTick++;
        }
        drawLoadingHints();
    }

    /**
     * Handles fighter touch during gameplay.
     */
    private Point handleFighterTouch(int button, int touchId, int pointerIndex, int x, int y) {
        // Touching area 30 (the pause button) while the battle is not over takes precedence over
        // the revive prompt and normal touch processing.
        if (isHitAreaTouched(x, y, 30) && !battleState2.hasLives()) {
            achieveManager.play(17);
            changeState(69);
        } else if (battleState2.reviveWaiting) {
            if (!buttonLocked[76]) {
                menuPage.addButtons();
            }
            if (isButtonHit(x, y, 76)) {
                menuPage.dialogOpen = false;
                battleState2.reviveWaiting = false;
            }
        } else if (battleState2.processTouch(button, touchId, pointerIndex, x, y, touchAreas)) {
            onBack();
        }

        // Phase 4 unless waiting. The boss-defeated dialog closes on -3 or sends the activation
        // payment on -1. Otherwise menu element -7, when a revive is allowed or consent is
        // missing, leaves for the retry screen (27) if the fighter died or ends the stage (14) if
        // no stage follows; -8 skips the revive and ends the stage.
        if (battleState2.getPhase() == 4 && !battleState2.reviveWaiting) {
            if (bossDefeated) {
                if (hitTest(dialogLayout, -3, x, y)) {
                    bossDefeated = false;
                } else if (hitTest(dialogLayout, -1, x, y)) {
                    sendActivation();
                }
            } else {
                if (hitTest(GameData.menuRects, -7, x, y) && (battleState2.canRevive || !GameConfig.isConsentGranted())) {
                    achieveManager.play(17);
                    if (battleState2.isFighterDead()) {
                        changeState(27);
                    } else if (!battleState2.hasNextStage()) {
                        changeState(14);
                    }
                } else if (battleState2.hasNextStage() && hitTest(GameData.menuRects, -8, x, y)) {
                    achieveManager.play(17);
                    GameData.reviveSkipped = true;
                    changeState(14);
                }
            }
        } else if (battleState2.getPhase() == 6) {
            // Phase 6: while rotating, y gets 11 added on wide screens, 30 on 4:3 and 50 otherwise
            // before button 77 is tested. A hit opens the recharge store from its top part and
            // keeps the state to return to.
            if (isHitAreaTouched(x, y - (platform.isRotating() ? renderer.isWideScreen() ? -11 : renderer.isAspect4x3() ? -30 : -50 : 0), 77)) {
                resetScrollUpper();
                lives = state;
                changeState(24);
            }
        } else if (battleState2.getPhase() == 8 && isHitAreaTouched(x, y, 89)) {
            // Phase 8: button 89 starts the platform and logs the prompt, with "FighterDead" as
            // origin when the last result code is 0 and "StageFinish" otherwise.
            platform.onStart();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("appVersion", "2.86.1.7");
            if (battleState2.getLastResult().getResultCode() == 0) {
                map.put("from", "FighterDead");
            } else {
                map.put("from", "StageFinish");
            }
            Analytics.logEventWith("showInstallPrompt", map);
        }
        // The point is returned unchanged.
        return new Point(x, y);
    }

    /**
     * Draws renderer counters, frame times and the FPS graph.
     */
    private void drawDebugStats() {
        // Vertex, index and texture counts at x 30; the measured fps turns red when it is below
        // the fps mode.
        renderer.drawNumberWithOptions(canvases, gemIcon, renderer.getVertexCount(), 30, 150, 3, false, 0, 255, 255, 0, 255, 80);
        renderer.drawNumberWithOptions(canvases, gemIcon, renderer.getIndexCount(), 30, 170, 3, false, 0, 55, 255, 255, 255, 80);
        renderer.drawNumberWithOptions(canvases, gemIcon, renderer.getTextureCount(), 30, 190, 3, false, 0, 255, 255, 0, 255, 80);
        int fps = assetLoader.getMeasuredFps(2);
        if (fps < assetLoader.getFpsMode()) {
            renderer.drawNumberWithOptions(canvases, gemIcon, fps, 30, 20, 3, false, 0, 255, 0, 0, 255, 80);
        } else {
            renderer.drawNumberWithOptions(canvases, gemIcon, fps, 30, 20, 3, false, 0, 0, 255, 0, 255, 80);
        }
        renderer.drawNumberWithOptions(canvases, gemIcon, (int) (assetLoader.getFrameTime(0) * 1000.0), 30, 50, 3, false, 0, 255, 255, 0, 255, 80);
        renderer.drawNumberWithOptions(canvases, gemIcon, (int) (assetLoader.getFrameTime(1) * 1000.0), 30, 70, 3, false, 0, 255, 255, 0, 255, 80);
        renderer.beginBatch();
        // Dotted guide lines at y 170, 140, 110 and 80 mark 0, 30, 60 and 90 fps on the graph
        // drawn below.
        for (int i = 0; i < 180; i += 10) {
            float barX = 250 - i;
            renderer.renderGlyphs(canvases, markerFrames, barX, 170, 255, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
            renderer.renderGlyphs(canvases, markerFrames, barX, 140, 0, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
            renderer.renderGlyphs(canvases, markerFrames, barX, 110, 255, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
            renderer.renderGlyphs(canvases, markerFrames, barX, 80, 255, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
        }
        for (int i = 0; i < 180; i++) {
            double frameTime = assetLoader.getFrameTimeSample(2, i);
            // A zero sample is read as 1 ms so 1/frameTime stays finite. Fps is capped at 100 and
            // drawn at y 140 - (fps - 30): 60 fps lands at 110 in green, 20 fps at 150 in red.
            if (frameTime == 0.0) {
                frameTime = 0.0010000000474974513;
            }
            int sampleFps = (int) (1.0 / frameTime);
            if (sampleFps > 100) {
                sampleFps = 100;
            }
            if (sampleFps > 30) {
                sampleFps -= 30;
                renderer.renderGlyphs(canvases, markerFrames, 250 - i, 140 - sampleFps, 0, 255, 0, 255, 770, 771, 0, 50.0F, 50.0F, false);
            } else {
                sampleFps -= 30;
                renderer.renderGlyphs(canvases, markerFrames, 250 - i, 140 - sampleFps, 255, 0, 0, 255, 770, 771, 0, 50.0F, 50.0F, false);
            }
        }
        renderer.endBatch();
        // Labels the fps mode (30, otherwise 60) and the count of fps changes.
        if (assetLoader.getFpsMode() == 30) {
            renderer.drawText(textCanvases, font, 160, 40, "FPS Mode: 30", 20.0F);
        } else {
            renderer.drawText(textCanvases, font, 160, 40, "FPS Mode: 60", 20.0F);
        }
        renderer.drawText(textCanvases, font, 160, 60, "FPS changes: " + battleState2.getFpsChangeCount(), 20.0F);
    }

    /**
     * Fades out the values of the other states and raises the current one once all are idle.
     */
    private void updateCooldowns() {
        if (cooldowns != null) {
            boolean allIdle = true;
            for (int i = 0; i < 70; i++) {
                // By precedence this reads i != state || (state == 10 && i != 8). While state is
                // 10 it is true for every index, so the current state fades as well.
                if (i != state || state == 10 && i != 8) {
                    int value = cooldowns[i];
                    if (value != 0) {
                        // Each value drops by 25 and is floored at 0, so 100 takes four steps to
                        // reach 0. Any value still above 0 keeps allIdle false.
                        value -= 25;
                        cooldowns[i] = value;
                        if (value < 0) {
                            cooldowns[i] = 0;
                        }
                        if (cooldowns[i] > 0) {
                            allIdle = false;
                        }
                    }
                }
            }
            // On the first idle step the current state starts at 1. Since frameCounter2 grows by 2
            // per step, the difference first exceeds 2 on the third idle step, from which the
            // value climbs by 15 a step up to 100.
            if (allIdle && !wasAllIdle) {
                idleStartTick = frameCounter2;
                cooldowns[state] = 1;
            }
            if (allIdle && frameCounter2 - idleStartTick > 2) {
                cooldowns[state] += 15;
                if (cooldowns[state] > 100) {
                    cooldowns[state] = 100;
                }
            }
            wasAllIdle = allIdle;
        }
    }

    /**
     * Closes the dialog or opens the store from it.
     */
    private void handleDialogTouch(int x, int y) {
        // Close (-3) shuts the dialog. Button 88, only while the menus are up, opens the recharge
        // store at its top part and keeps the state to return to in lives.
        if (hitTest(dialogLayout, -3, x, y)) {
            closeDialog();
            return;
        }
        if (isButtonHit(x, y, 88) && Clock.enabled) {
            resetScrollUpper();
            dialogOpen = false;
            achieveManager.play(17);
            lives = state;
            changeState(24);
        }
    }

    /**
     * Draws the flash sale screen with the selected character.
     */
    private void drawFlashSale() {
        // The sale is drawn over the logo scene. The selected fighter is placed at the model's
        // position, and the logo is then drawn again clipped to a 150-unit band at y -100.
        renderer.drawGlyphsDefault(canvases, bodyFrames[3], 160.0F, 240.0F);
        renderer.drawGlyphsDefault(canvases, backSprites, 160.0F, 267.0F);
        battleState2.setIdle(animator.current.getIndex() == -1);
        renderer.drawGlyph(canvases, characterSprites[GameData.spriteIndices[GameData.selectedSlot]],
                battleState2.getPlayerX(), battleState2.getPlayerY(), GameData.selectedSlot);
        renderer.setClipRect(-40, -100, 400, 150);
        renderer.drawGlyphsDefault(canvases, bodyFrames[3], 160.0F, 240.0F);
        renderer.resetClipping();
        currentFrame = renderer.findGlyph(bodyFrames[25], -3);
        // The model's position comes from element -3 of the fighter selection layout.
        battleState2.setPosition(renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame), 255);
        renderer.drawGlyphsDefault(canvases, bodyFrames[state], 160.0F, 240.0F);
        animator.render();
        currentFrame = renderer.findGlyph(bodyFrames[state], -1);
        // Fighters 6, 7 and 8 each draw their sprite at 70 percent. Fighter 6 then draws
        // text_flash_sale_0, plus text_sale_intro_2 if owned or text_sale_intro_0 if not. Fighters
        // 7 and 8 draw text_flash_sale_1, plus text_sale_intro_3 or text_sale_intro_1.
        if (characterId == 6) {
            int slot = GameData.selectedSlot;
            renderer.drawGlyphScaled(canvases, hitSprites[GameData.spriteIndices[slot]], 220.0F, 340.0F, slot,
                    255, 255, 255, 255, 770, 771, 0, 70.0F);
            renderer.drawGlyphsDefault(canvases, weaponIcon6, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            currentFrame = renderer.findGlyph(bodyFrames[state], -2);
            if (inputHandler2.isOwned(6)) {
                renderer.drawGlyphsDefault(canvases, bombIcon, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            } else {
                renderer.drawGlyphsDefault(canvases, rearmFrames, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            }
        } else if (characterId == 7) {
            int slot = GameData.selectedSlot;
            renderer.drawGlyphScaled(canvases, hitSprites[GameData.spriteIndices[slot]], 240.0F, 340.0F, slot,
                    255, 255, 255, 255, 770, 771, 0, 70.0F);
            renderer.drawGlyphsDefault(canvases, weaponIcon7, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            currentFrame = renderer.findGlyph(bodyFrames[state], -2);
            if (inputHandler2.isOwned(7)) {
                renderer.drawGlyphsDefault(canvases, specialIconAlt, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            } else {
                renderer.drawGlyphsDefault(canvases, specialIcon, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            }
        } else if (characterId == 8) {
            int slot = GameData.selectedSlot;
            renderer.drawGlyphScaled(canvases, hitSprites[GameData.spriteIndices[slot]], 240.0F, 340.0F, slot,
                    255, 255, 255, 255, 770, 771, 0, 70.0F);
            renderer.drawGlyphsDefault(canvases, weaponIcon7, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            currentFrame = renderer.findGlyph(bodyFrames[state], -2);
            if (inputHandler2.isOwned(8)) {
                renderer.drawGlyphsDefault(canvases, specialIconAlt, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            } else {
                renderer.drawGlyphsDefault(canvases, specialIcon, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame));
            }
        }
        // The buy button at element -3 and its label, both scaled by button 3's press.
        currentFrame = renderer.findGlyph(bodyFrames[state], -3);
        drawImage(attackSprite, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame), 3);
        drawFrames(overlayFrames, renderer.getGlyphRight(currentFrame), renderer.getGlyphBottom(currentFrame), 3);
    }

  /**
   * Dispatches action for the active state.
   *
   * @return true when an action was handled
   */
  private boolean dispatchStateAction() {
    // Each server state runs one step of its request per tick and reports handled, so updateState
    // skips its own switch. If the step changes state, the updateState loop runs again for the new
    // one.
    switch (state) {
      case 39:
        actionHandler.login();
        return true;
      case 40:
        actionHandler.signUp();
        return true;
      case 41:
        actionHandler.loadGameData();
        return true;
      case 42:
        actionHandler.verifyPurchase();
        return true;
      case 43:
        actionHandler.sendItemList();
        return true;
      case 44:
        actionHandler.saveProgressAndEnd();
        return true;
      case 45:
        actionHandler.buyFighter();
        return true;
      case 46:
        actionHandler.sendDailyReward();
        return true;
      case 47:
        actionHandler.saveStageProgress();
        return true;
      case 48:
        actionHandler.upgradeFighter();
        return true;
      case 49:
        actionHandler.bindAccount();
        return true;
      case 50:
        actionHandler.checkRegion();
        return true;
      case 55:
        actionHandler.lottery();
        return true;
      case 56:
        actionHandler.buyMoreSlots();
        return true;
      case 57:
        actionHandler.sellWingPlanes();
        return true;
      case 59:
        actionHandler.verifyReward();
        return true;
      default:
        break;
    }
    return false;
  }

    // Routes a touch to the handler of the current screen state.
    private Point handleTouchAction(int action, int x, int offX, int offY, int y) {
        // Called from onTouchUp with (id, extra, kind, gridX, gridY), so offY carries the grid x
        // and y the grid y. The returned point is always that grid point. States without a branch
        // forward to their sub-screen's onTouchMove.
        switch(this.state) {
            case 3:
                this.handleSkip(offY, y);
                return new Point(offY, y);
            case 6:
                return this.handleFighterTouch(action, x, offX, offY, y);
            case 16:
            case 17:
            case 18:
            case 19:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                this.battleState.onTouchMove(action, x, offX, offY, y);
                return new Point(offY, y);
            case 20:
            case 21:
            case 22:
            case 23:
                this.handleTapOnGrid(offY, y);
                return new Point(offY, y);
            case 26:
                this.handleTimeout();
                return new Point(offY, y);
            case 27:
                this.handleTap(offY, y);
                return new Point(offY, y);
            case 38:
                this.onSaleTap(offY, y);
                return new Point(offY, y);
            case 69:
                this.handleAttackTouch(offY, y);
                return new Point(offY, y);
            default: {
                Screen panel = this.currentState();
                if (panel != null) {
                    panel.onTouchMove(action, x, offX, offY, y);
                }
                return new Point(offY, y);
            }
        }
    }

    private void drawHud2() {
        // Payment chooser backdrop with the product and price text.
        this.renderer.drawSingleGlyph(this.paymentTexture, 0, 64, 512, 385, 8.0F, 140.0F, 59.0F);
        this.renderer.drawText(this.textCanvases, this.font, 166, 362, "IAP: " + this.priceText + "), Price: " + this.price, 20.0F);
    }

    private void markBlockedTiles(int owner, int x, int y, short[][] layout) {
        // On touch down, marks every button from 1 to 199 that the point hits in this layout as
        // pressed by touch id owner.
        for(int index = 1; index < 200; ++index) {
            if (this.canPlace(layout, index, x, y)) {
                this.markTile(index, owner);
            }
        }

    }

    private void onCancelTap(int x, int y) {
        if (this.hitTest(this.dialogLayout, -3, x, y)) {
            this.alertShown = false;
        }

    }

    private void drawLoginMenu() {
        // Special-attack rearm dialog, shown while gameOver is set in pause. The buy button at -1
        // shows the price tag while promo is active, else string 217; close sits at -3; message
        // 123 sits at -2 with item icon 3 and the arrow.
        this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0F, 240 + this.getMenuOffset());
        this.renderer.drawGlyphsDefault(this.canvases, this.dialogLayout, 160.0F, 240.0F);
        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -1);
        this.drawImage(this.coinIcon, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), 1);
        if (this.inputHandler2.isPromoActive()) {
            this.drawNameTagRight(this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), 20, true);
            this.drawHudPanels();
        } else {
            this.drawText(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(217), 20.0F, 1);
        }

        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -3);
        this.drawImage(this.footerImage, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), 3);
        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -2);
        this.renderer.drawText(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame) - 17, StringTable.getString(123), 20.0F);
        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -2);
        this.renderer.drawGlyphOffset(this.battleState2.textures, GameData.equipIcons[3], this.renderer.getGlyphRight(this.currentFrame) - 17, this.renderer.getGlyphBottom(this.currentFrame) + 12, 0, 0, 80.0F);
        this.renderer.drawGlyphOffset(this.canvases, this.arrowImage, this.renderer.getGlyphRight(this.currentFrame) + 10, this.renderer.getGlyphBottom(this.currentFrame) + 12, 10, 0, 80.0F);
        this.renderer.drawGlyph(this.canvases, this.arrowImage, this.renderer.getGlyphRight(this.currentFrame) + 30, this.renderer.getGlyphBottom(this.currentFrame) + 12, 3);
    }

    private void updateBomb() {
        // First tick of the flash sale registers back button 60 at (272, 12), 50 by 50. An owned
        // fighter skips straight to the logo; otherwise its id becomes the pending fighter.
        if (this.animTick == 0) {
            this.queueBox(60, 272, 12, 50, 50, true);
            if (this.characterId == 6) {
                if (this.inputHandler2.isOwned(6)) {
                    this.changeState(3);
                } else {
                    GameData.pendingFighter = 6;
                }
            } else if (this.characterId == 7) {
                if (this.inputHandler2.isOwned(7)) {
                    this.changeState(3);
                } else {
                    GameData.pendingFighter = 7;
                }
            } else if (this.characterId == 8) {
                if (this.inputHandler2.isOwned(8)) {
                    this.changeState(3);
                } else {
                    GameData.pendingFighter = 8;
                }
            }
        }

        // The sale's effect updates each tick until the state moves on.
        if (this.state != 3) {
            this.effectPlayer.update();
        }

    }

    private void onSaleTap(int x, int y) {
        // Back button 60 returns to the logo through handleBack. Element -3 buys: sale status 1
        // pays in gems, opening the stage select (15) on success or the prompt on failure; any
        // other status starts a store payment for that fighter's product.
        if (this.isButtonHit(x, y, 60)) {
            this.handleBack();
        } else if (this.hitTest(this.bodyFrames[this.state], -3, x, y)) {
            if (this.characterId == 6) {
                if (this.inputHandler2.getSaleStatus(6) == 1) {
                    if (this.inputHandler2.tryBuyGemItem(6)) {
                        this.changeState(15);
                    } else {
                        this.promptVisible = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.SaleFighterDesert", null);
                }
            } else if (this.characterId == 7) {
                if (this.inputHandler2.getSaleStatus(7) == 1) {
                    if (this.inputHandler2.tryBuyGemItem(7)) {
                        this.changeState(15);
                    } else {
                        this.promptVisible = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.SaleFighterTempest", null);
                }
            } else if (this.characterId == 8) {
                if (this.inputHandler2.getSaleStatus(8) == 1) {
                    if (this.inputHandler2.tryBuyGemItem(8)) {
                        this.changeState(15);
                    } else {
                        this.promptVisible = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.SaleFighterCrimson", null);
                }
            }
        }

    }

    private void drawCharacterMenu() {
        // Bomb rearm dialog, shown while bgmPlaying is set in pause, laid out like drawLoginMenu
        // with message 124 and item icon 1.
        this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0F, 240 + this.getMenuOffset());
        this.renderer.drawGlyphsDefault(this.canvases, this.dialogLayout, 160.0F, 240.0F);
        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -1);
        this.drawImage(this.coinIcon, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), 1);
        // With gems accepted, the price tag; otherwise the string table's fallback text.
        if (this.inputHandler2.isPromoActive()) {
            this.drawNameTagRight(this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), 20, true);
            this.drawHudPanels();
        } else {
            this.drawText(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(217), 20.0F, 1);
        }

        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -2);
        this.renderer.drawText(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame) - 17, StringTable.getString(124), 20.0F);
        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -3);
        this.drawImage(this.footerImage, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), 3);
        this.currentFrame = this.renderer.findGlyph(this.dialogLayout, -2);
        this.renderer.drawGlyphOffset(this.battleState2.textures, GameData.equipIcons[1], this.renderer.getGlyphRight(this.currentFrame) - 17, this.renderer.getGlyphBottom(this.currentFrame) + 12, 0, 0, 80.0F);
        this.renderer.drawGlyphOffset(this.canvases, this.arrowImage, this.renderer.getGlyphRight(this.currentFrame) + 10, this.renderer.getGlyphBottom(this.currentFrame) + 12, 10, 0, 80.0F);
        this.renderer.drawGlyph(this.canvases, this.arrowImage, this.renderer.getGlyphRight(this.currentFrame) + 30, this.renderer.getGlyphBottom(this.currentFrame) + 12, 3);
    }

    private void updateTileAnimations() {
        // Held over its button, the count grows by 2 up to 6 (1, 3, 5, 6); released or dragged
        // off, it falls by 2 to 0.
        for(int index = 0; index < this.markedTiles.length; ++index) {
            if (this.markedTiles[index] && this.tileFlags[index]) {
                if (this.itemCounts[index] < 6) {
                    this.itemCounts[index] += 2;
                    if (this.itemCounts[index] > 6) {
                        this.itemCounts[index] = 6;
                    }
                }
            } else if (this.itemCounts[index] > 0) {
                this.itemCounts[index] -= 2;
                if (this.itemCounts[index] < 0) {
                    this.itemCounts[index] = 0;
                }
            }
        }

    }

    private void handleTouchEvent(int x, int y) {
        // Purchase-blocked overlay, in order: the recovery choice (87 launches the credential
        // manager's pending intent, 88 resets the request without a grant), the cloud-replace
        // question, a MessageState message, then the server response message.
        if (this.debugMode) {
            if (this.isHitAreaTouched(x, y, 87)) {
                this.debugMode = false;
                this.isPurchaseBlocked = false;
                this.active = true;
                CredentialSignInManager.getInstance().launchPendingIntent();
            } else if (this.isHitAreaTouched(x, y, 88)) {
                this.debugMode = false;
                this.isPurchaseBlocked = false;
                this.active = true;
                this.noExistingGrant = true;
                this.adShown = true;
                this.applyPendingResize();
            }

        } else if (this.actionHandler.response.startsWith("GOOGLE_PLUS_REPLACE_GAME_DATA_BY_GPLUS")) {
            // Close signs out and goes to settings (8). Button 88 overwrites local data with the
            // cloud copy and logs in again (39).
            if (this.hitTest(this.dialogLayout, -3, x, y)) {
                CredentialSignInManager.getInstance().signOut();
                this.achieveManager.play(18);
                this.changeState(8);
                this.isPurchaseBlocked = false;
            } else if (this.isHitAreaTouched(x, y, 88)) {
                Campaign.replaceLocalData(Campaign.getCloudId(), Campaign.getCloudData());
                this.changeState(39);
                this.isPurchaseBlocked = false;
            }

        } else if (MessageState.isShowing()) {
            if (this.isHitAreaTouched(x, y, 88)) {
                if (MessageState.isHidden()) {
                    Browser.openAppPage("com.uwan.lf2");
                } else {
                    // The message code is the state to return to. For the same state, changeState
                    // runs before the flag is cleared, because changeState re-enters the current
                    // state only while isPurchaseBlocked is still true.
                    int nextState = MessageState.getCode();
                    MessageState.hide();
                    if (nextState == this.state) {
                        this.changeState(nextState);
                        this.isPurchaseBlocked = false;
                    } else {
                        this.isPurchaseBlocked = false;
                        this.changeState(nextState);
                    }
                }
            } else if (MessageState.getText().startsWith("Google Sign In failed")) {
                this.isPurchaseBlocked = false;
                MessageState.hide();
            }

        } else {
            if (this.isHitAreaTouched(x, y, 88)) {
                // A bind failure signs out to settings. The blocked and name-taken responses go to
                // the login scene (64). Anything else replays the current state's request, relying
                // on the same ordering as above.
                if (this.actionHandler.response.startsWith("GOOGLE_PLUS_BIND_FAIL")) {
                    CredentialSignInManager.getInstance().signOut();
                    this.changeState(8);
                } else if (this.actionHandler.response.startsWith("MAC_ADDRESS_02_BLOCK")
                        || this.actionHandler.response.startsWith("SIGN_UP_ERROR_USER_NAME_IS_USED")) {
                    this.changeState(64);
                } else {
                    this.achieveManager.play(17);
                    this.changeState(this.state);
                }

                this.isPurchaseBlocked = false;
            }

        }
    }

    private void drawLoadingSpinner() {
    }

    private void updateLoading() {
        // Tick 0 clears every modal flag and loads the loading screen, so the spinner can draw
        // during the reload.
        if (this.animTick == 0) {
            this.renderer.resetRenderState();
            this.loginPending = false;
            this.promptVisible = false;
            this.uploadPending = false;
            this.alertShown = false;
            this.overlayVisible = false;
            this.loadLoadingScreen();
        } else if (this.animTick == 1) {
            // Tick 1 frees the menu sprites, then collects the names of every texture that has
            // one, across canvases, textCanvases and the battle textures.
            this.unloadSprites();
            int count = 0;

            for(int index = 0; index < this.canvases.length; ++index) {
                if (this.canvases[index] != null && !this.canvases[index].getName().equals("")) {
                    ++count;
                }
            }

            for(int index = 0; index < this.textCanvases.length; ++index) {
                if (this.textCanvases[index] != null && !this.textCanvases[index].getName().equals("")) {
                    ++count;
                }
            }

            for(int index = 0; index < this.battleState2.textures.length; ++index) {
                if (this.battleState2.textures[index] != null && !this.battleState2.textures[index].getName().equals("")) {
                    ++count;
                }
            }

            String[] names = new String[count];
            int position = 0;

            // The fill must use the same arrays, order and test as the count; otherwise names
            // would overrun or keep null entries.
            for(int index = 0; index < this.canvases.length; ++index) {
                if (this.canvases[index] != null && !this.canvases[index].getName().equals("")) {
                    names[position++] = this.canvases[index].getName();
                }
            }

            for(int index = 0; index < this.textCanvases.length; ++index) {
                if (this.textCanvases[index] != null && !this.textCanvases[index].getName().equals("")) {
                    names[position++] = this.textCanvases[index].getName();
                }
            }

            for(int index = 0; index < this.battleState2.textures.length; ++index) {
                if (this.battleState2.textures[index] != null && !this.battleState2.textures[index].getName().equals("")) {
                    names[position++] = this.battleState2.textures[index].getName();
                }
            }

            this.assetLoader.requestFiles(4, names);
        } else if (this.animTick > 1 && this.assetLoader.isDone(4)) {
            String[] names = this.assetLoader.getNames();
            byte[][] data = this.assetLoader.data;
            int position = 0;

            // The reload walks the same arrays in the same order, so names[position] and
            // data[position] belong to the slot being refilled.
            for(int index = 0; index < this.canvases.length; ++index) {
                if (this.canvases[index] != null && !this.canvases[index].getName().equals("")) {
                    this.canvases[index] = this.platform.loadImageWithScale(names[position], data[position]);
                    ++position;
                }
            }

            for(int index = 0; index < this.textCanvases.length; ++index) {
                if (this.textCanvases[index] != null && !this.textCanvases[index].getName().equals("")) {
                    this.textCanvases[index] = this.platform.loadImageWithScale(names[position], data[position]);
                    ++position;
                }
            }

            for(int index = 0; index < this.battleState2.textures.length; ++index) {
                if (this.battleState2.textures[index] != null && !this.battleState2.textures[index].getName().equals("")) {
                    this.battleState2.textures[index] = this.platform.loadImageWithScale(names[position], data[position]);
                    ++position;
                }
            }

            this.assetLoader.data = null;
            this.platform.runGc();
            this.battleState2.onTexturesReloaded();
            // Load 5, empty, marks the textures rebuilt: the next tick leaves the reload.
            this.assetLoader.requestFiles(5, new String[0]);
        } else if (this.animTick > 1 && this.assetLoader.isDone(5)) {
            this.battleState2.onReloadFinished();
            this.changeState(this.prevState);
        }

    }

    public static void log(String text) {
        try {
            // Once the text holds more than 25 lines the whole buffer is emptied rather than
            // trimmed. Any exception is swallowed.
            debugText = debugText + text + "\n";
            // Keep at most 25 lines of log text.
            if (PlatformUtility.splitKeep(debugText, "\n").length > 25) {
                debugText = "";
            }
        } catch (Exception e) {
        }

    }

    private void onConfirmTap(int x, int y) {
        if (this.isHitAreaTouched(x, y, 88)) {
            this.checkTimeout = false;
        }

    }

    private void drawServerLabels() {
        if (!this.releaseMode && BitmapFontRenderer.font != null) {
            int[][] colors = new int[][] { { 255, 0, 0 }, { 0, 255, 0 }, { 255, 255, 0 }, { 255, 0, 255 }, { 0, 255, 255 } };
            // Any server other than the production ones is marked on screen.
            boolean beta = !this.assetLoader.getServerUrl().endsWith("api.game-host.example/") && !this.assetLoader.getServerUrl().endsWith("www.game-site.example/");

            // Each of the five labels goes at its position from loadInitAssets, in red.
            for (int index = 0; index < this.betaLabelX.length; ++index) {
                int labelX = this.betaLabelX[index];
                if (beta) {
                    this.renderer.drawTextColor(labelX, this.betaLabelY[index], "Beta Server", 15.0F, colors[0][0], colors[0][1], colors[0][2], 255);
                }
            }
        }
    }

    private void onIdle() {
    }

    private void onDismissTap(int x, int y) {
        if (this.isHitAreaTouched(x, y, 88)) {
            this.noticeVisible = false;
        }

    }

    private void drawDebugOverlay() {
        // With combo 988199 entered, lists every registered texture with its key, size, bits per
        // pixel, category and a running byte total, 17 units per entry.
        if (DebugScreen.combo988199Entered) {
            this.renderer.drawTextWithColor(this.textCanvases, this.font, 10, 30, "TotalTextures: " + RandomSource.textureCount, 18.0F,
                    255, 255, 0, 18);
            float totalSize = 0.0F;

            for(int index = 0; index < ImageRegistry.entries.size(); ++index) {
                TextureInfo info = (TextureInfo)ImageRegistry.entries.get(index);
                totalSize += info.getByteSize();
                this.renderer.drawTextWithColor(this.textCanvases, this.font, 10, 50 + index * 17,
                        info.key + ", " + info.width + "x" + info.height + ", " + info.bitsPerPixel + "(" + info.category + ")   " + totalSize, 8.0F,
                        255, 255, 255, 18);
                this.renderer.drawTextWithColor(this.textCanvases, this.font, 10, 60 + index * 17, info.sourcePath, 8.0F, 155, 155,
                        155, 18);
            }

        }
    }

    private void releaseResources() {
        // Applied every logic step, so a volume change takes effect within one step.
        AchievementUtil.applyVolume();
    }

    private void drawPaymentBusy() {
        // While a payment is busy the screen is dimmed and the loading cycle animates at one frame
        // per two ticks.
        if (PaymentFacade.getInstance().isBusy()) {
            this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0F, 240 + this.getMenuOffset());
            this.renderer.drawGlyph(this.canvases, this.animSprite, 160.0F, 240.0F, this.animTick / 2 % this.animSprite.getOriginX());
        }

    }

    private void loadInitAssets() {
        // Tick 0 loads the publisher logo synchronously, picks the label positions and starts the
        // menu music. Tick 1 loads the loading screen. Tick 2 sends the boot on to the texts (10),
        // and through nextState2 to the menu resources (13).
        if (this.animTick == 0) {
            String[] paths = new String[] { "/menu/0.png", "/menu/publisher.ung" };
            byte[][] data = this.assetLoader.loadFiles(paths, false);
            this.buttons[0] = this.platform.loadImageWithScale(paths[0], data[0]);
            this.backgroundTexture = this.assetLoader.parseLayout(data[1]);
            // Start of the logo display, measured by drawLogoFade.
            this.lastSwitchTime = PlatformUtility.currentTimeSeconds();
            ++this.initStep;

            for(int index = 0; index < this.betaLabelX.length; ++index) {
                this.betaLabelX[index] = this.assetLoader.nextRandom() % 320;
                this.betaLabelY[index] = this.assetLoader.nextRandom() % 480;
            }

            Analytics.logEvent("Init1StudioLogo");
            this.playMusic(0);
            AnalyticsBootstrap.install();
        } else if (this.animTick == 1) {
            this.loadLoadingScreen();
            this.statusText = "";
            Analytics.logEvent("Publisher.Game2015 - Studio Logo");
        } else if (this.animTick == 2) {
            this.assetLoader.finishInit();
            // loadTexts goes to nextState2, so 13 makes it continue to the menu resources.
            this.nextState2 = 13;
            this.changeState(10);
            this.lastTapTime = PlatformUtility.currentTimeSeconds();
            if (this.isFirstLaunch) {
                Analytics.logEvent("FirstRun");
            }

            Analytics.logEvent("enterForeground");
            platform.onStart();
        }
    }

    private void drawLogoFade() {
        // The logo shows only during the first fadeDuration seconds after lastSwitchTime; after
        // that the frame stays empty until the state moves on.
        if (PlatformUtility.currentTimeSeconds() - this.lastSwitchTime < fadeDuration) {
            this.renderer.setBatchBounds(255, 255, 255, 255);
            this.renderer.drawGlyphsDefault(this.buttons, this.backgroundTexture, 160.0F, 240.0F);
        }

    }

    private void onExitIdle() {
    }

    private void onPaymentTap(int x, int y) {
        // Rectangles are given by centre: the close box at (281, 153) spans about 261 to 301 by
        // 133 to 173. The other three send their option label followed by the price.
        if (this.renderer.isInside(x, y, 281, 153, 40, 40)) {
            PlatformUtility.sendCommand("Cancel payment");
            this.backConsumed = false;
        } else if (this.renderer.isInside(x, y, 102, 216, 80, 50)) {
            PlatformUtility.sendCommand("支付宝支付" + this.priceText);
        } else if (this.renderer.isInside(x, y, 228, 216, 80, 50)) {
            PlatformUtility.sendCommand("银行卡支付" + this.priceText);
        } else if (this.renderer.isInside(x, y, 102, 300, 80, 50)) {
            PlatformUtility.sendCommand("神州付支付" + this.priceText);
        }

    }

    private void clearTileMarks(int owner, int mode) {
        for(int index = 0; index < 200; ++index) {
            // Mode 0 clears every mark; any other mode clears only the marks held by that owner,
            // so other fingers keep their presses. An owner of -1 marks a free slot.
            if (mode == 0 || this.markedTiles[index] && this.heights[index] == owner) {
                this.markedTiles[index] = false;
                this.tileFlags[index] = false;
                this.heights[index] = -1;
            }
        }

    }

    private void markTile(int index, int owner) {
        // Count 1 starts the press animation at once.
        this.markedTiles[index] = true;
        this.tileFlags[index] = true;
        this.heights[index] = owner;
        this.itemCounts[index] = 1;
    }

    private void resetNetwork() {
        this.promptVisible = false;
        this.battleState2.closePrompt();
    }

    private boolean isBusy() {
        // Any of these flags stops moves and downs from reaching the state handlers, though press
        // flags are still tracked.
        return retryDialogShown || dialogOpen || isSettingsOpen || isPurchaseBlocked || backConsumed || gameActive || alertShown || locked;
    }

    private void updateBadges() {
        // Each pending flag is a request for this step only and is cleared right after. A flag not
        // raised this step clears the achievement's tracking unless it is already cleared.
        if (GameData.achievement13Pending) {
            if (!this.achieveManager.isTracking(13)) {
                // Progress becomes a percent by integer division: 85 of 170 gives 50, 169 gives
                // 99.
                this.achieveManager.beginTracking(13, this.battleState2.getProgress() * 100 / 170);
            } else {
                this.achieveManager.updateProgress(13, this.battleState2.getProgress() * 100 / 170);
            }
        } else if (!this.achieveManager.isCleared(13)) {
            this.achieveManager.clear(13);
        }
        GameData.achievement13Pending = false;

        if (GameData.achievement16Pending) {
            int val = this.battleState2.getProgress() * 100 / 140;
            // Achievement 16 uses 140 as the full value, so 70 gives 50; on level 6 with no
            // progress it shows 50.
            if (this.battleState2.getProgress() == 0 && GameData.getLevel() == 6) {
                val = 50;
            }
            if (!this.achieveManager.isTracking(16)) {
                this.achieveManager.beginTracking(16, val);
            } else {
                this.achieveManager.updateProgress(16, val);
            }
        } else if (!this.achieveManager.isCleared(16)) {
            this.achieveManager.clear(16);
        }
        GameData.achievement16Pending = false;

        if (GameData.achievement14Pending) {
            // Modes 1 and 9 report a percent of 170; other modes pass the progress unchanged.
            if (GameData.currentMode == 1 || GameData.currentMode == 9) {
                if (!this.achieveManager.isTracking(14)) {
                    this.achieveManager.beginTracking(14, this.battleState2.getProgress() * 100 / 170);
                } else {
                    this.achieveManager.updateProgress(14, this.battleState2.getProgress() * 100 / 170);
                }
            } else if (!this.achieveManager.isTracking(14)) {
                this.achieveManager.beginTracking(14, this.battleState2.getProgress());
            } else {
                this.achieveManager.updateProgress(14, this.battleState2.getProgress());
            }
        } else if (!this.achieveManager.isCleared(14)) {
            this.achieveManager.clear(14);
        }
        GameData.achievement14Pending = false;

        if (GameData.achievement19Pending) {
            // Achievements 19 and 20 report only in modes 7 or 10 and in mode 6. A pending flag in
            // any other mode neither tracks nor clears.
            if (GameData.currentMode == 7 || GameData.currentMode == 10) {
                if (!this.achieveManager.isTracking(19)) {
                    this.achieveManager.beginTracking(19, this.battleState2.getProgress());
                } else {
                    this.achieveManager.updateProgress(19, this.battleState2.getProgress());
                }
            }
        } else if (!this.achieveManager.isCleared(19)) {
            this.achieveManager.clear(19);
        }
        GameData.achievement19Pending = false;

        if (GameData.achievement20Pending) {
            if (GameData.currentMode == 6) {
                if (!this.achieveManager.isTracking(20)) {
                    this.achieveManager.beginTracking(20, this.battleState2.getProgress());
                } else {
                    this.achieveManager.updateProgress(20, this.battleState2.getProgress());
                }
            }
        } else if (!this.achieveManager.isCleared(20)) {
            this.achieveManager.clear(20);
        }
        GameData.achievement20Pending = false;

        if (GameData.achievement23Pending) {
            int val = this.battleState2.getProgress() * 100 / 140;
            if (!this.achieveManager.isTracking(23)) {
                this.achieveManager.beginTracking(23, val);
            } else {
                this.achieveManager.updateProgress(23, val);
            }
        } else if (!this.achieveManager.isCleared(23)) {
            this.achieveManager.clear(23);
        }
        GameData.achievement23Pending = false;

        if (GameData.achievement24Pending) {
            int val = this.battleState2.getProgress() * 100 / 140;
            if (!this.achieveManager.isTracking(24)) {
                this.achieveManager.beginTracking(24, val);
            } else {
                this.achieveManager.updateProgress(24, val);
            }
        } else if (!this.achieveManager.isCleared(24)) {
            this.achieveManager.clear(24);
        }
        GameData.achievement24Pending = false;

        if (GameData.achievement25Pending) {
            int val = this.battleState2.getProgress() * 100 / 140;
            if (!this.achieveManager.isTracking(25)) {
                this.achieveManager.beginTracking(25, val);
            } else {
                this.achieveManager.updateProgress(25, val);
            }
        } else if (!this.achieveManager.isCleared(25)) {
            this.achieveManager.clear(25);
        }
        GameData.achievement25Pending = false;
    }

	private void dispatchDrag(int type, int id, int flags, int x, int y, int dx, int dy) {
		// Outside battle, a move reaches the sub-screen's onTouchDown with both grid and raw
		// coordinates.
		if (state != 6) {
			Screen currentScreen = currentState();
			if (currentScreen != null) {
				currentScreen.onTouchDown(type, id, flags, x, y, dx, dy);
			}
			return;
		}
		// In battle, moves stop during phase 4 while the item dialog is up and while either rearm
		// dialog is open.
		if (battleState2.getPhase() == 4) {
			if (hasItem) {
				return;
			}
		}
		if ((bgmPlaying) || (gameOver)) {
			return;
		}
		battleState2.onDrag(type, id, flags, x, y);
	}

	private void dispatchTap(int type, int id, int flags, int x, int y) {
		// In battle a touch closes the key guide when it lands in the 60-unit box around (295,
		// 162), where drawState draws the guide's close image. Otherwise it reaches the model
		// unless blocked as in dispatchDrag.
		if (state == 6) {
			if (guideActive) {
				if (renderer.isInside(x, y, 295, 162, 60, 60)) {
					guideActive = false;
				}
			} else if (battleState2.getPhase() != 4 || !hasItem) {
				if (!bgmPlaying) {
					if (!gameOver) {
						battleState2.onTap(type, id, flags, x, y);
					}
				}
			}
			// Touching button 77 records the time in milliseconds.
			if (isHitAreaTouched(x, y, 77)) {
				this.lastTapTime2 = PlatformUtility.currentTimeMillis();
				return;
			}
		} else {
			// Outside battle, a touch down reaches the sub-screen's onTouchUp.
			Screen currentScreen = currentState();
			if (currentScreen != null) {
				currentScreen.onTouchUp(type, id, flags, x, y);
			}
			return;
		}
	}

    private void shutdown(boolean stayInMenu) {
    	// Called on pause and again on resume. It resets the shared RandomSource, re-registers the
    	// shop, releases the battle model, then adds the fixed entries and hands over the daily
    	// reward table.
    	RandomSource.reset();
    	inputHandler2.registerAll();

        battleState2.release(stayInMenu);
        RandomSource.add("GWY343PRWP746QQMZ6WF");
        RandomSource.add("J3ZBSP6KPVZBFSG7KSG8");
        RandomSource.add("84TZ4KYFXZZCB5T4N9KN");
        RandomSource.add("6VNQGK3RTBFFWJHS359M");
        RandomSource.setTable(STAGE_CONFIG);
    }

	private void registerStage(Screen screen) {
		stageList.addState(screen);
	}

	private void unloadSprites() {
		// The menu textures that updateGameOver reloads when texture 3 is gone.
		platform.deleteTexture(canvases[0]);
		platform.deleteTexture(canvases[2]);
		platform.deleteTexture(canvases[3]);
		platform.deleteTexture(canvases[10]);
		platform.deleteTexture(canvases[12]);
		platform.deleteTexture(canvases[11]);
		platform.deleteTexture(canvases[14]);
		AchievementUtil.clear();
	}

	private boolean isSpecialLevel() {
		// The server-request states (39 to 59): a pause there leaves the request running.
		return state >= 39 && state <= 59;
	}

	private boolean isScrollLevel() {
		return isOffsetMode();
	}

	private AdConfig getAdUnitIds(int stageId) {
		String bannerAdId;
		String interstitialAdId;
		// Campaigns 1 to 20 have their own pair; 0 and any other value take the default pair. The
		// placement id is the same for all.
		switch (stageId) {
			case 1:
				bannerAdId = "AD_UNIT_ID_01_A";
				interstitialAdId = "AD_UNIT_ID_01_B";
				break;
			case 2:
				bannerAdId = "AD_UNIT_ID_02_A";
				interstitialAdId = "AD_UNIT_ID_02_B";
				break;
			case 3:
				bannerAdId = "AD_UNIT_ID_03_A";
				interstitialAdId = "AD_UNIT_ID_03_B";
				break;
			case 4:
				bannerAdId = "AD_UNIT_ID_04_A";
				interstitialAdId = "AD_UNIT_ID_04_B";
				break;
			case 5:
				bannerAdId = "AD_UNIT_ID_05_A";
				interstitialAdId = "AD_UNIT_ID_05_B";
				break;
			case 6:
				bannerAdId = "AD_UNIT_ID_06_A";
				interstitialAdId = "AD_UNIT_ID_06_B";
				break;
			case 7:
				bannerAdId = "AD_UNIT_ID_07_A";
				interstitialAdId = "AD_UNIT_ID_07_B";
				break;
			case 8:
				bannerAdId = "AD_UNIT_ID_08_A";
				interstitialAdId = "AD_UNIT_ID_08_B";
				break;
			case 9:
				bannerAdId = "AD_UNIT_ID_09_A";
				interstitialAdId = "AD_UNIT_ID_09_B";
				break;
			case 10:
				bannerAdId = "AD_UNIT_ID_10_A";
				interstitialAdId = "AD_UNIT_ID_10_B";
				break;
			case 11:
				bannerAdId = "AD_UNIT_ID_11_A";
				interstitialAdId = "AD_UNIT_ID_11_B";
				break;
			case 12:
				bannerAdId = "AD_UNIT_ID_12_A";
				interstitialAdId = "AD_UNIT_ID_12_B";
				break;
			case 13:
				bannerAdId = "AD_UNIT_ID_13_A";
				interstitialAdId = "AD_UNIT_ID_13_B";
				break;
			case 14:
				bannerAdId = "AD_UNIT_ID_14_A";
				interstitialAdId = "AD_UNIT_ID_14_B";
				break;
			case 15:
				bannerAdId = "AD_UNIT_ID_15_A";
				interstitialAdId = "AD_UNIT_ID_15_B";
				break;
			case 16:
				bannerAdId = "AD_UNIT_ID_16_A";
				interstitialAdId = "AD_UNIT_ID_16_B";
				break;
			case 17:
				bannerAdId = "AD_UNIT_ID_17_A";
				interstitialAdId = "AD_UNIT_ID_17_B";
				break;
			case 18:
				bannerAdId = "AD_UNIT_ID_18_A";
				interstitialAdId = "AD_UNIT_ID_18_B";
				break;
			case 19:
				bannerAdId = "AD_UNIT_ID_19_A";
				interstitialAdId = "AD_UNIT_ID_19_B";
				break;
			case 20:
				bannerAdId = "AD_UNIT_ID_20_A";
				interstitialAdId = "AD_UNIT_ID_20_B";
				break;
			default:
				bannerAdId = "AD_UNIT_ID_DEFAULT_A";
				interstitialAdId = "AD_UNIT_ID_DEFAULT_B";
				break;
		}
		return new AdConfig(bannerAdId, interstitialAdId, "AUDIENCE_NETWORK_PLACEMENT_ID");
	}

	private void applyPendingResize() {
		// Runs once per setting of active. Drops the reply of the bind request (110) or the login
		// request (100) and restarts the state, so the request is sent again.
		if (!active) {
			return;
		}
		active = false;
		int requestId = isWide ? 110 : 100;
		network.clearResponse(requestId);
		isAdShown = false;
		isPurchaseBlocked = false;
		animTick = 0;
	}

	private boolean isOffsetMode() {
		// States 8, 24 and 31 (or Clock.alwaysOffset) keep the vertical offset: toGridPoint
		// subtracts offsetY from touches and drawScene passes it to the viewport.
		return Clock.alwaysOffset || (state == 8) || (state == 24) || (state == 31);
	}

	private boolean canPlaceWithinRange(short[][] tiles, int id, int x, int y) {
		// In store 31 a press is dropped once the list has moved more than 25 units from where it
		// started (base 100 and offset 130 give 30), except for element 40.
		boolean canPlaceNormally = canPlace(tiles, id, x, y);
		if ((state == 31) && (id != 40)) {
			int distanceY = Math.abs(playerPos.getBaseOffset() - playerPos.getOffset());
			if (distanceY > 25) {
				return false;
			} else {
				return canPlaceNormally;
			}
		} else {
			return canPlaceNormally;
		}
	}

	private void applyPendingAction() {
		// Writes the preferences once per request, on the next logic step.
		if (saveRequested) {
			loadPreferences(1);
			saveRequested = false;
		}
	}

	// Clears an input value that has not been updated for more than 50 ms.
	private void clearStaleInput() {
		if (InputState.getInstance().isActive()
				&& PlatformUtility.currentTimeMillis() - InputState.getInstance().getLastUpdate() > 50L) {
			InputState.getInstance().setValue(-1.0);
		}
	}

	private boolean canPlace(short[][] tiles, int id, int x, int y) {
		// Element ids reach isOverGlyph negated. State 24 undoes the horizontal store scroll.
		// State 31 undoes the vertical list scroll, or tests only the pack layout while
		// confirming, and rejects y of 90 or less. State 15 adds the map scroll for elements 35 to
		// 50. Element 40 keeps raw coordinates in states 24 and 31.
		if ((state == 24) && (id != 40)) {
			return	(  renderer.isOverGlyph(tiles, - id, x - cameraPos.getOffset(), y) || isHitAreaTouched(x - cameraPos.getOffset(), y, id))	;
		} else if ((state == 31) && (id != 40)) {
			if (inputHandler.confirming)
			return	(  renderer.isOverGlyph(tiles, - id, x, y)  ) && (y > 90)  ;
			else
			return	(  renderer.isOverGlyph(tiles, - id, x, y - playerPos.getOffset()) || isHitAreaTouched(x, y - playerPos.getOffset(), id)) && (y > 90)	;
		} else if ((state == 15) && (id >= 35) && (id <= 50)) {
			return	(  renderer.isOverGlyph(tiles, - id, cameraOffset.getPosition() + x, y) || isHitAreaTouched(x + cameraOffset.getPosition(), y, id))	;

        } else {
			return	(  renderer.isOverGlyph(tiles, - id, x, y) || isHitAreaTouched(x, y, id))	;
		}
	}

	private Screen currentState() {
		return stageList.getStateAt(state);
	}

	private static boolean isValidName(String value) {
		// Accepts only a non-blank value without surrounding spaces, not "null" in any case, at
		// most 64 characters, with no '@', line feed or carriage return; " abc", "NULL" and "a@b"
		// all fail.
		if (value == null) {
			return false;
		}
		if (!"".equals(value.trim())) {
			if (!value.trim().equals(value)) {
				return false;
			}
			if ("null".equalsIgnoreCase(value.trim())) {
				return false;
			}
			if (value.trim().length() > 64) {
				return false;
			}
			if (value.indexOf('@') >= 0) {
				return false;
			}
			if (value.indexOf(10) >= 0) {
				return false;
			}
			if (value.indexOf(13) >= 0) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void drawScene() {
		// The 320x480 layout is mapped to the screen each frame; only offset states keep the
		// vertical offset.
		renderer.setBatchBounds(0, 0, 0, 0);
		if (isScrollLevel()) {
			renderer.setViewport(320, 480, screenWidth, screenHeight, scale, offsetX2, offsetY, Clock.getDisplayMode());
		} else {
			renderer.setViewport(320, 480, screenWidth, screenHeight, scale, offsetX2, 0, Clock.getDisplayMode());
		}
		renderer.resetRenderState();
		renderer.setScale(1.0F);
	}

	private void loadLoadingScreen() {
		// Frees and reloads texture 1 synchronously together with the spinner sprite and frames;
		// assetsLoaded then lets state 29 draw the spinner.
		platform.deleteTexture(canvases[1]);
		String[] paths = {"/menu/1_0.png", "/menu/loading.uif", "/menu/loading_cycle.ung"};
		byte[][] data = assetLoader.loadFiles(paths, false);
		canvases[1] = platform.loadImageWithScale(paths[0], data[0]);
		loadingSprite = assetLoader.createViewState(paths[1], data[1]);
		spriteFrames = assetLoader.parseFrames(data[2]);
		assetsLoaded = true;
	}

	private void logRiskEvent(String event, int riskLevel) {
		// Only positive values are logged.
		if (riskLevel > 0) {
			HashMap<String, String> params = new HashMap<>();
			params.put("RiskTolerance", riskLevel + "");
			Analytics.logEvent(event, params);
		}
	}

    private void blockPurchase(String message, int state) {
        // The message code is the state handleTouchEvent returns to when the message is dismissed.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("reason", message);
        Analytics.logEvent("IAP launch blocked", eventParams);
        isPurchaseBlocked = true;
        MessageState.show("Google Play purchase is temporarily unavailable. Please reconnect and try again.", state);
    }

	private void onRefresh() {}

	private boolean readBoolean(String key, boolean defaultValue) {
		// Stored as 1 or 0 through readInt, so any stored value other than 1 reads as false,
		// unlike readFlag, which takes any nonzero value as true.
		return readInt(key, defaultValue ? 1 : 0) == 1;
	}

    private void drawDebugInfo2() {
        if (DebugScreen.combo666669Entered) {
            String[] lines = PlatformUtility.splitKeep(debugText, "\n");
            int row = 0;
            int lineOffset = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // Lines are cut into chunks of up to 60 characters, one 14-unit row each, with 7
                // more units after each source line.
                for (int j = 0; j < line.length() / 60 + 1; j++) {
                    int start = j * 60;
                    int end = (j + 1) * 60;
                    if (start < line.length() - 1) {
                        if (end > line.length() - 1) {
                            end = line.length() - 1;
                        }
                        renderer.drawTextWithColor(textCanvases, font, 0, row * 14 + 20 + lineOffset, line.substring(start, end), 12.0F, 0, 255, 255, 20);
                        ++row;
                    }
                }
                lineOffset += 7;
            }
        } else if (DebugScreen.combo224466Entered) {
            renderer.drawTextWithColor(textCanvases, font, 160, 20, "isScreenOffsetYUsed: " + isScrollLevel(), 12.0F, 255, 255, 255, 3);
            renderer.drawTextWithColor(textCanvases, font, 160, 34, "screenWH: " + screenWidth + ", " + screenHeight, 12.0F, 255, 255, 255, 3);
            renderer.drawTextWithColor(textCanvases, font, 160, 48, "screenRatio: " + scale, 12.0F, 255, 255, 255, 3);
            renderer.drawTextWithColor(textCanvases, font, 160, 62, "screenOffsetXY: " + offsetX2 + ", " + offsetY, 12.0F, 255, 255, 255, 3);
            renderer.drawTextWithColor(textCanvases, font, 160, 90, "rawXY: " + rawX + ", " + rawY, 12.0F, 255, 255, 255, 3);
            renderer.drawTextWithColor(textCanvases, font, 160, 104, "pXY: " + pointerX + ", " + pointerY, 12.0F, 255, 255, 255, 3);
        }
    }

	// In launch mode 0 the stored value is read, in launch mode 1 a changed value is written back.
	private int readInt(String key, int value) {
		// Launch mode 0 outside a first launch: a stored value replaces the default,
		// Integer.MIN_VALUE meaning nothing is stored, and the cache remembers the result.
		if (launchMode == 0 && !isFirstLaunch) {
			int saved = platform.getSavedIntSafe(key);
			if (saved != Integer.MIN_VALUE) {
				value = saved;
			}

			if (startupDone < storageCache.length) {
				storageCache[startupDone] = value;
			}
		} else if (launchMode == 1) {
			if (startupDone < storageCache.length) {
				if (value != storageCache[startupDone]) {
					platform.saveInt(key, value);
					storageCache[startupDone] = value;
				}
			} else {
				platform.saveInt(key, value);
			}
		}

		// Every call, in either mode, takes the next position, so the reads in loadPreferences
		// must run in the same sequence when loading and when saving.
		startupDone++;
		return value;
	}

    private boolean readFlag(String key, boolean defaultValue) {
        return readCount(key, defaultValue ? 1 : 0) != 0;
    }

	private void refreshScreens() {
		// Draws every registered screen whose fade value is above 0, so a screen being left keeps
		// drawing while it fades out. Nothing is drawn this way in states 5 and 10.
		if (state != 5 && state != 10) {
			for (int i = 0; i < stageList.size(); i++) {
				Screen screen = stageList.getState(i);
				if (getSavedValue(screen.getScreenId()) > 0) {
					screen.render();
				}
			}
		}
	}

    private int readCount(String key, int value) {
        // Same scheme as readInt, through getSavedInt and storeInt.
        if (launchMode == 0 && !isFirstLaunch) {
            int saved = platform.getSavedInt(key);
            if (saved != Integer.MIN_VALUE) {
                value = saved;
            }

            if (startupDone < storageCache.length) {
                storageCache[startupDone] = value;
            }
        } else if (launchMode == 1) {
            if (startupDone < storageCache.length) {
                if (value != storageCache[startupDone]) {
                    platform.storeInt(key, value);
                    storageCache[startupDone] = value;
                }
            } else {
                platform.storeInt(key, value);
            }
        }

        startupDone++;
        return value;
    }

	private String readString(String key, String value) {
		// Strings have no cache and take no position. An empty stored string counts as unset, and
		// any non-null value is written on every save.
		if (launchMode == 0 && !isFirstLaunch) {
			String saved = platform.getSavedString(key);
			if ((saved != null) && (! "".equals(saved))) {
				value = saved;
			}
		} else if (launchMode == 1) {
			if (value != null)
				platform.saveString(key, value);
		}

		return value;
	}

	private short[][] getActiveTiles() {
		// Any open dialog, pause, animation or end-of-game flag yields blankTiles (the dialog
		// layout, once loaded), so only the dialog's elements are touchable.
		if (!retryDialogShown && !dialogOpen && !isSettingsOpen && !isPurchaseBlocked && !bgmPlaying && !flipped
				&& !isPlayerDead && !bossActive && !bossDefeated && !isLevelStarting && !isFrozen
				&& !handleTapOnGrid && !checkTimeout && !gameOver && !alertShown && !locked) {
			if (dialog.showDetails) {
				return dialog.altSpriteSheet;
			} else if (state == 8 && settingsScene.languageMenuOpen) {
				return settingsScene.languageSprites;
			} else {
				short[][] tiles = bodyFrames[state];
				if (tiles != null && tiles.length > 0) {

					// In battle, phases 6 and 7 take mainSprites; phase 4 takes the revive
					// selection tiles, or blankTiles while its item dialog is up.
					if (state == 6 && (battleState2.getPhase() == 6 || battleState2.getPhase() == 7)) {
						return mainSprites;
					} else if (state == 6 && battleState2.getPhase() == 4) {
						return hasItem ? blankTiles : GameData.selectionTiles;
					} else
					if ((state == 15) && hasItem) {
						return blankTiles;
					} else if (state == 12 && animation.popupState == 1) {
						return animation.videoPopup;
					} else if (state == 12 && animation.popupState == 2) {
						return animation.rewardPopup;
					} else if (state == 31 && inputHandler.confirming) {
						return inputHandler.imageGrid;
					} else {
						return tiles;
					}
				} else {
					// States whose layout is empty or missing: the shield guide (36) uses help
					// page 0, the magnet guide (37) and state 7 use blankTiles, and any other
					// state has no touchable layout.
					if (state == 36) {
						return bodyFrames[16];
					} else if (state == 37) {
						return blankTiles;
					} else if (state == 7) {
						return blankTiles;
					} else {
						return null;
					}
				}
			}
		}
		return blankTiles;
	}

	private Point toGridPoint(int x, int y) {
		// Example: a 720x1560 screen has scale 2.25 and offsetY 240, so a touch at (360, 780)
		// becomes (160, 240) in offset mode and (160, 347) otherwise.
		int gridX = Math.round((x - offsetX2) / scale);
		int gridY = isOffsetMode() ? Math.round((y - offsetY) / scale)
				: Math.round(y / scale);
		return new Point(gridX, gridY);
	}

	private void drawStage() {
		// Overlays are drawn one at a time and the first match wins: blocked purchase, gem dialog,
		// retry, info, payment chooser, alert, the isSettingsOpen dialog, then the timeout. 120 *
		// 4 / 3 is 160, the layout's centre x.
		if (isPurchaseBlocked) {
			actionHandler.drawStatus();
			return;
		}
		if (dialogOpen) {
			renderer.drawGlyphsDefault(canvases, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(canvases, dialogLayout, 120 * 4 / 3, 240);
			drawImage(coinIcon, getCenterX(88), getCenterY(88), 88);
			drawText(textCanvases, font, getCenterX(88), getCenterY(88), StringTable.getString(128), 20, 88);
			currentFrame = renderer.findGlyph(dialogLayout, -2);
			renderer.drawText(textCanvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame),
					StringTable.getString(125), 20);
			currentFrame = renderer.findGlyph(dialogLayout, -3);
			drawImage(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (retryDialogShown) {
			renderer.drawGlyphsDefault(canvases, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(canvases, dialogLayout, 120 * 4 / 3, 240);
			renderer.drawText(textCanvases, font, 120 * 4 / 3, 240,
					StringTable.getString(126), 20);
			currentFrame = renderer.findGlyph(dialogLayout, -3);
			drawImage(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (infoDialogShown) {
			renderer.drawGlyphsDefault(canvases, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(canvases, dialogLayout, 120 * 4 / 3, 240);
			drawImage(coinIcon, getCenterX(88), getCenterY(88), 88);
			drawText(textCanvases, font, getCenterX(88), getCenterY(88), StringTable.getString(193), 20, 88);
			currentFrame = renderer.findGlyph(dialogLayout, -2);
			renderer.drawText(textCanvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame),
					StringTable.getString(127), 20);
			currentFrame = renderer.findGlyph(dialogLayout, -3);
			drawImage(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (backConsumed) {
			drawHud2();
			return;
		}
		if (alertShown) {
			renderer.drawGlyphsDefault(canvases, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(canvases, dialogLayout, 120 * 4 / 3, 240);
			currentFrame = renderer.findGlyph(dialogLayout, -2);
			renderer.drawText(textCanvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame) + 15,
					StringTable.getString(138), 20);
			currentFrame = renderer.findGlyph(dialogLayout, -3);
			drawImage(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (isSettingsOpen) {
			renderer.drawGlyphsDefault(canvases, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(canvases, dialogLayout, 120 * 4 / 3, 240);
			currentFrame = renderer.findGlyph(dialogLayout, -2);
			renderer.drawTextWrapped(textCanvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame) + 15,
					StringTable.getString(137), 20, 260);
			currentFrame = renderer.findGlyph(dialogLayout, -3);
			drawImage(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (checkTimeout) {
			renderer.drawGlyphsDefault(canvases, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(canvases, dialogLayout, 120 * 4 / 3, 240);
			drawImage(coinIcon, getCenterX(88), getCenterY(88), 88);
			drawText(textCanvases, font, getCenterX(88), getCenterY(88), StringTable.getString(193), 20, 88);
			currentFrame = renderer.findGlyph(dialogLayout, -2);
			renderer.drawText(textCanvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame),
					StringTable.getString(83), 20);
			return;
		}
	}

	private void loadPreferences(int fixStageMode) {
		// Mode 0 (the constructor) reads every value; mode 1 (pause, exit, saveRequested) writes
		// the same list back. Each read returns the stored value or the current one.
		launchMode = fixStageMode;
		startupDone = 0;

		// 77 under "Data" marks preferences that were already saved once
		isFirstLaunch = platform.getSavedIntSafe("Data") != 77;
		if (isFirstLaunch) {
			// A first launch records the running version string.
			version = "2.86.1.7";
		}
		version = readString("firstRunVersion", version);

		AchievementUtil.volume = readInt("MusicVolume", AchievementUtil.volume);
		SoundPlayer.volume = readInt("SoundVolume", SoundPlayer.volume);
		GameData.leftHanded = readInt("layout", GameData.leftHanded);
		GameData.difficulty = readInt("Difficulty", GameData.difficulty);
		GameData.fighterIndex = readInt("FighterIndex", GameData.fighterIndex);
		battleState2.setThunderboltLaserMode(readInt("ThunderboltLaserMode", battleState2.getThunderboltLaserMode()));
		battleState2.setAuroraLaserMode(readInt("AuroraLaserMode", battleState2.getAuroraLaserMode()));

		lastActivityFlashDate = readString("lastActivityFlashDateString",
				lastActivityFlashDate);
		flashCounter = readInt("lastActivityFlashCounter", flashCounter);

		PlatformChecks.forcedMode = readInt("highQualityRendering",
				PlatformChecks.forcedMode);
		UnitCard.sortMode = readInt("WingPlaneSortM", UnitCard.sortMode);
		localeDetected = readInt("isLocaleDetected", localeDetected);

		assetLoader.setFpsMode(readInt("fpsMode", assetLoader.getFpsMode()));

		battleState2.reviveAdCounter = readInt("reviveADCounter", battleState2.reviveAdCounter);

		isAiVerifiedUser = readBoolean("isUploadediOSLocalData",
				isAiVerifiedUser);
		isFromChina = readBoolean("isFromChina", isFromChina);
		Analytics.isUT = readBoolean("isUT", Analytics.isUT);
		Ads.rewardedAd = readString("JSESSIONID", Ads.rewardedAd);
		isIapUser = readBoolean("isIAPUser", isIapUser);
		verifiedUser = readBoolean("isAIVerifiedGoodUser", verifiedUser);
		isRewardedUser = readBoolean("isRewardedVideoUser",
				isRewardedUser);

		reviveAdSkips = readInt("totalReviveADSkips", reviveAdSkips);
		GameConfig.maxLevel = readInt("totalUsedTrialTimes", GameConfig.maxLevel);
		trialResetCount = readInt("totalTrialResetTimes", trialResetCount);

		effectPlayer.progressCount = readInt("starThunderMaxDisplayLimit",
				effectPlayer.progressCount);
		effectPlayer.adavailablelabel = readInt("starThunderDisplayCountdown",
				effectPlayer.adavailablelabel);

		GameData.kochavaCampaign = readString("kochavaCampaignNameAndID",
				GameData.kochavaCampaign);

		assetLoader.setLanguage(readInt("Language", assetLoader.getLanguage()));
		// Language 18 is replaced by 0 on every load, as the log line records.
		if (assetLoader.getLanguage() == 18) {
			assetLoader.setLanguage(0);
			PlatformUtility.log2("Hindi forced to English");
		}
		// Locale detection runs once: the counter is saved, so later starts skip it.
		if (localeDetected == 0) {
			assetLoader.detectLocale();
			localeDetected++;
		}

		initStep = readInt("stage789NewCounter", initStep);
		bonusTimer = readInt("Tutorial", bonusTimer);
		guideBomb = readInt("GuideBomb", guideBomb);
		guideMagnet = readInt("GuideMagnet", guideMagnet);
		guideSpecialAttack = readInt("GuideSAttack", guideSpecialAttack);
		guideSpecialAttackItem = readInt("GuideSAttackItem", guideSpecialAttackItem);
		guideShield = readInt("GuideShield", guideShield);

		activityInfo = readString("activityInfo", activityInfo);
		completedActivityInfo = readString("completedActivityInfo",
				completedActivityInfo);
		bonusActivityInfo = readString("gotBonusActivityInfo",
				bonusActivityInfo);

		for (int i = 0; i < itemBar.order.length; ++i) {
			itemBar.order[i] = readInt("iCadeCommands" + i,
					itemBar.order[i]);
		}
		ServiceFlags.gpgsConnected = readBoolean("isGPGSConnected",
				PlayGamesManager.getInstance().isSignedIn());

		// A first launch always starts with the game service marked connected.
		if (isFirstLaunch == true) {
			ServiceFlags.gpgsConnected = true;
		}

		for (int i = 0; i < AchievementTable.achievementProgress.length; ++i) {
			AchievementTable.achievementProgress[i] = readInt(
					"Achievement" + i,
					AchievementTable.achievementProgress[i]);
		}

		PlayGamesManager.getInstance().enableAchievementSync();

		for (int i = 0; i < dayStrings.length; ++i) {
			dayStrings[i] = readString("dayStrings" + i, dayStrings[i]);
		}

		// This read happens only outside endless mode. If endless mode differs between a load and
		// a save, every later position shifts and is compared with another key's cached value.
		if (GameData.endlessMode == false) {
			GameData.chapter = readCount("chapter", GameData.chapter);
		}
		firstDateString = readString("1stDate", firstDateString);
		lastDate = readString("lastDate", lastDate);

		// With no stored first date, today's date string is used.
		if (firstDateString.length() == 0) {
			firstDateString = platform.getCurrentDateString();
		}

		for (int i = 0; i < counts.length; ++i) {
			counts[i] = readCount("wing" + i, counts[i]);
		}

		confirmed2 = readFlag("nbP", confirmed2);
		confirmed = readFlag("svP", confirmed);
		dirty2 = readFlag("pP", dirty2);

		Shop.getInstance().setCoinCapacity(
				readCount("LFBG",
						Shop.getInstance().coinBalance()));
		stageIndex2 = readCount("wpoc", stageIndex2);
		walletCount =
				readCount("wnum", GameData.wingPlanes.size());

		Campaign.setEntry(
				readString("gaen", Campaign.getEntryName()),
				readString("gaep", Campaign.getEntryParam()));

		newbieTokens = readCount("itemsForNewbieToken", newbieTokens);

		GameData.highScores[0][0] = readCount("HS0",
				GameData.highScores[0][0]);
		GameData.highScores[0][1] = readCount("HS1",
				GameData.highScores[0][1]);
		GameData.highScores[0][2] = readCount("HS2",
				GameData.highScores[0][2]);
		// "HS0SET" + 1 gives the key "HS0SET1".
		GameData.highScores[1][0] = readCount("HS0SET"
				+ 1, GameData.highScores[1][0]);
		GameData.highScores[1][1] = readCount("HS1SET"
				+ 1, GameData.highScores[1][1]);
		GameData.highScores[1][2] = readCount("HS2SET"
				+ 1, GameData.highScores[1][2]);

		loginMethod = readCount("loginMethod", loginMethod);
		title = readString("loginUserName", title);

		Shop.getInstance().setGold(readCount("LFD",
				Shop.getInstance().goldBalance()));
				Shop.getInstance().setGems(readCount("LFG",
						Shop.getInstance().getGems()));

		platform.frameCounter = readCount("IFree", platform.frameCounter);
		GameData.cosmosPack = readCount("CosmosPack",
				GameData.cosmosPack);

		// Bit 0 of "F0" to "F12" is fighter ownership; the default is the current ownership.
		for (int i = 0; i < 13; ++i) {
			int flag = readCount("F" + i,
					Shop.getInstance().isOwned(i) ? 1 : 0);
			if ((flag & 1) == 1) {
				Shop.getInstance().setOwned(i, true);
			} else {
				Shop.getInstance().setOwned(i, false);
			}
		}

		for (int i = 0; i < 13; ++i) {
			GameData.fighterLevels[i] = readCount("FLV" + i,
					GameData.fighterLevels[i]);
		}

		// A cosmos pack value of 101 unlocks everything.
		if (GameData.cosmosPack == 101) {
			Shop.getInstance().unlockAll();
		}
		// scoreSet is fixed at 1, so the keys read "S1SET1" to "S3SET1".
		GameData.scoreSet = 1;
		GameData.scores[0][0] = readCount("S1",
				GameData.scores[0][0]);
		GameData.scores[0][1] = readCount("S2",
				GameData.scores[0][1]);
		GameData.scores[0][2] = readCount("S3",
				GameData.scores[0][2]);
		GameData.scores[1][0] = readCount("S1SET"
				+ GameData.scoreSet, GameData.scores[1][0]);
		GameData.scores[1][1] = readCount("S2SET"
				+ GameData.scoreSet, GameData.scores[1][1]);
		GameData.scores[1][2] = readCount("S3SET"
				+ GameData.scoreSet, GameData.scores[1][2]);

		// Item levels by shop index: 3 bomb, 1 special attack, 2 coin multiplier, 4 magnet, 0
		// shield, as their keys and applySaveData pair them.
		inputHandler2.setLevel(3, readCount("ITEM_BO",
				inputHandler2.currentLevel(3)));
		inputHandler2.setLevel(1, readCount("ITEM_CA",
				inputHandler2.currentLevel(1)));
		inputHandler2.setLevel(2, readCount("ITEM_CM",
				inputHandler2.currentLevel(2)));
		inputHandler2.setLevel(4, readCount("ITEM_MA",
				inputHandler2.currentLevel(4)));
		inputHandler2.setLevel(0, readCount("ITEM_SH",
				inputHandler2.currentLevel(0)));
		dailyRewardCounter = readCount("dailyRewardCounter", dailyRewardCounter);
		dailyRewardDate = readString("dailyRewardDate", dailyRewardDate);

		frameCounter = readCount("PT", frameCounter);

		// Only a write marks the preferences as saved ("Data" 77) and commits them.
		if (launchMode == 1) {
			platform.saveInt("Data", 77);
			platform.commitPrefs();
		}
		return;
	}

	private void playSound() {
		SoundManager.getInstance().play(canvases);
	}

	private void releaseResources2() {
		// Runs every logic step: refreshes the HUD buttons (B, C and E with 70 slots and animation
		// on) and advances frameCounter2, the first of its two increments per step.
		assetLoader.reload();

		inputHandler2.resetWallets();

		buttonD.refresh();
		buttonB.updateSlots(70);
		buttonB.setAnimated(true);
		buttonE.updateSlots(70);
		buttonE.setAnimated(true);
		buttonC.updateSlots(70);
		buttonC.setAnimated(true);
		buttonD.refresh();
		buttonA.refresh();
		pauseButton.refresh();

		++frameCounter2;

		return;
	}

	void handleTap(int x, int y) {
		// Retry screen (27): element -5 ends the stage through selectItem, and -6 goes back as the
		// back key does, to battle in phase 4 and to the pause otherwise.
		if (hitTest(bodyFrames[state], -5, x, y)) {
			selectItem(0);
		} else {
			if (hitTest(bodyFrames[state], -6, x, y)) {
				handleBack();
			}
		}
		return;
	}

	private void updateState() {
		int oldState;
		// Repeats while a handler changes state, so the new state's first tick (animTick 0) runs
		// in the same frame. Handlers must settle on a state, or this keeps looping.
		do {
			oldState = state;
			if (dispatchStateAction())
				continue;
			switch (state) {
				case 1: {
					loadInitAssets();
					break;
				}
				case 3: {
					initLogoScreen();
					break;
				}
				case 5: {
					updateRevive();
					break;
				}
				case 6: {
					break;
				}
				case 10: {
					loadTexts();
					break;
				}
				case 13: {
					loadMenuResources();
					break;
				}
				case 14: {
					// The stage ends only on the first tick of 14: the game session closes, the
					// stage resets and the menu music is marked for reload.
					if (animTick == 0) {
						isLevelComplete = false;
						battleState2.finishStage();
						GameSessionTracker.getInstance().endGameSession();
						battleState2.resetStage();
						menuMusicLoaded = false;
					}
					// falls through to the game over update
				}
				case 2:
				case 9: {
					updateGameOver();
					break;
				}
				case 16: {
					battleState.updateCursor();
					break;
				}
				case 29: {
					updateLoading();
					break;
				}
				case 38: {
					updateBomb();
					break;
				}
				case 69: {
					updateBonus();
					break;
				}
				default: {
					Screen activeFighter = currentState();
					if (activeFighter != null) {
						activeFighter.update();
					}
					break;
				}
			}
		} while (oldState != state);
		return;
	}

	private boolean dispatchTouch(int x, int y) {
		// The first open overlay takes the touch and the state handler is skipped, so this order
		// decides which overlay wins when several are open. handleTouchUp serves the gem dialog
		// and handleTouchDown the info dialog.
		if (dialogOpen) {
			handleTouchUp(x, y);
			return true;
		}
		if (retryDialogShown) {
			handleRetryTouch(x, y);
			return true;
		}
		if (infoDialogShown) {
			handleTouchDown(x, y);
			return true;
		}
		if (isPurchaseBlocked) {
			handleTouchEvent(x, y);
			return true;
		}
		if (backConsumed) {
			onPaymentTap(x, y);
			return true;
		}
		if (alertShown) {
			onCancelTap(x, y);
			return true;
		}
		if (isSettingsOpen) {
			touchStage(x, y);
			return true;
		}
		if (noticeVisible) {
			onDismissTap(x, y);
			return true;
		}
		if (checkTimeout) {
			onConfirmTap(x, y);
			return true;
		}
		if (gameActive) {
			touchBonus(x, y);
			return true;
		}
		return false;
	}

    private boolean drawState() {
        // Returns false only in state 29, which makes initialize skip every other layer while
        // textures reload.
        switch (this.state) {
            case 1:
                drawLogoFade();
                break;
            case 2:
                drawLoadingProgress();
                break;
            case 3:
                drawTitle2();
                break;
            case 5:
            case 9:
            case 13:
            case 14:
                drawLoadingProgress();
                break;
            case 6:
            case 69:
                // In battle and pause a finished model shows the spinner. Otherwise the model's
                // page picks the dialog: 4 item dialog, 6 result, 7 shop, 8 install prompt.
                if (this.battleState2.isComplete()) {
                    drawLoadingProgress();
                } else {
                    this.battleState2.prepare(this.canvases);
                    switch (this.battleState2.getPage()) {
                        case 4:
                            if (this.hasItem) {
                                drawTitle();
                            }
                            if (this.battleState2.needsRefresh) {
                                this.menuPage.render();
                            }
                            break;
                        case 6:
                            drawResult();
                            break;
                        case 7:
                            drawShop();
                            break;
                        case 8:
                            // Page 8 picks a tinted cover by ObjectTable.slotA and an icon by
                            // slotB, falling back to the logo scene and the pickup sprites.
                            int i0 = ObjectTable.slotA;
                            if (i0 == 1) {
                                this.renderer.setBatchBounds(255, 255, 255, 0);
                                this.renderer.drawGlyphOffset(this.canvases, this.coverImage, 160.0f, 314.0f, 0, 0, 50.0f);
                            } else if (i0 == 2) {
                                this.renderer.setBatchBounds(0, 0, 0, 0);
                                this.renderer.drawGlyphOffset(this.canvases, this.coverImage, 160.0f, 314.0f, 0, 0, 50.0f);
                            } else {
                                this.renderer.setBatchBounds(0, 0, 0, 0);
                                this.renderer.drawGlyphsDefault(this.canvases, this.bodyFrames[3], 160.0f, 284.0f);
                            }
                            int i1 = ObjectTable.slotB;
                            if (i1 == 1) {
                                drawImageTo(this.canvases, this.gemIcon, getCenterX(89), getCenterY(89), 89);
                            } else if (i1 == 2) {
                                drawImageTo(this.canvases, ItemMenuScreen.cursorFrame, getCenterX(89), getCenterY(89), 89);
                            } else {
                                GameData s75 = this.battleState2;
                                drawImageTo(s75.textures, GameData.pickupSprites, getCenterX(89), getCenterY(89), 89);
                            }
                            drawText(this.textCanvases, this.font, getCenterX(89), getCenterY(89), StringTable.getString(304), 18.0f, 89);
                            break;
                    }
                    if (this.gameOver) {
                        drawLoginMenu();
                    } else if (this.bgmPlaying) {
                        drawCharacterMenu();
                    }
                    // Overlay fades out after 30 ticks.
                    int i2 = Clock.currentTime() - this.rearmCount;
                    int i3 = 0;
                    if (i2 >= 30) {
                        i3 = 255 - (i2 * 5);
                        if (i3 <= 0) {
                            i3 = 0;
                        }
                    } else {
                        i3 = 255;
                    }
                    if (i3 > 0) {
                        this.renderer.setAlpha(i3);
                        this.battleState2.drawOverlay(this.canvases);
                        this.renderer.resetAlpha();
                    }
                    // The back button's frame and scale follow button 30's press.
                    if (this.state == 6 && !this.battleState2.isFinished()) {
                        BitmapFontRenderer bFR = this.renderer;
                        Canvas2[] canvas = this.canvases;
                        ViewState viewState = this.backButton;
                        bFR.drawGlyphScaled(canvas, viewState, getCenterX(30), getCenterY(30), this.tileFlags[30] ? 1 : 0, 255, 255, 255, 255, 1, 769, 0, 100 - this.itemCounts[30]);
                    }
                }
                // Stage 55 with the guide open draws the key map: eight item slots from
                // itemBar.order and the close image at (295, 162).
                if (this.guideActive && this.battleState2.getStageId() == 55) {
                    this.renderer.drawGlyphsDefault(this.canvases, this.bodyFrames[69], 160.0f, 240.0f);
                    this.renderer.drawGlyph(this.canvases, this.itemBar.tileImage, 64, 240, 0);
                    this.itemBar.drawSlot(140, 217, this.itemBar.order[0], 1);
                    this.itemBar.drawSlot(140, 262, this.itemBar.order[1], 1);
                    this.itemBar.drawSlot(188, 210, this.itemBar.order[2], 2);
                    this.itemBar.drawSlot(188, 256, this.itemBar.order[3], 2);
                    this.itemBar.drawSlot(233, 210, this.itemBar.order[4], 2);
                    this.itemBar.drawSlot(233, 256, this.itemBar.order[5], 2);
                    this.itemBar.drawSlot(279, 217, this.itemBar.order[6], 3);
                    this.itemBar.drawSlot(279, 262, this.itemBar.order[7], 3);
                    this.renderer.drawGlyph(this.canvases, this.footerImage, 295.0f, 162.0f, 0);
                }
                if (GameData.pendingReward) {
                    BitmapFontRenderer bFR2 = this.renderer;
                    Canvas2[] canvas2 = this.canvases;
                    ViewState viewState2 = this.backButton;
                    bFR2.drawGlyphScaled(canvas2, viewState2, getCenterX(30), getCenterY(30), this.tileFlags[30] ? 1 : 0, 255, 255, 255, 255, 1, 769, 0, 100 - this.itemCounts[30]);
                } else if (this.state == 69 && !this.gameOver && !this.bgmPlaying) {
                    this.renderer.drawGlyphsDefault(this.canvases, this.bodyFrames[69], 160.0f, 240.0f);
                    BitmapFontRenderer bFR3 = this.renderer;
                    Canvas2[] canvas3 = this.canvases;
                    ViewState viewState3 = this.bubbleImage;
                    bFR3.drawGlyphScaled(canvas3, viewState3, getCenterX(30), getCenterY(30), this.tileFlags[30] ? 1 : 0, 255, 255, 255, 255, 1, 769, 0, 100 - this.itemCounts[30]);
                    this.battleState2.drawLayers(this.canvases, this.bodyFrames[this.state]);
                    this.battleState2.drawCursor(this.canvases);
                    this.battleState2.drawOverlay(this.canvases);
                }
                return true;
            case 10:
                // During boot (nextState2 13) state 10 shows the spinner; a later text reload
                // shows the settings scene dimmed, with the loading cycle.
                if (this.nextState2 == 13) {
                    drawLoadingProgress();
                    break;
                } else {
                    this.settingsScene.drawScene(100);
                    this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMenuOffset() + 240);
                    BitmapFontRenderer bFR4 = this.renderer;
                    Canvas2[] canvas4 = this.canvases;
                    ViewState viewState4 = this.animSprite;
                    int i7 = this.animTick;
                    bFR4.drawGlyph(canvas4, viewState4, 160.0f, 240.0f, ((i7 / 2) % viewState4.getOriginX()));
                    break;
                }
            case 16:
                this.battleState.drawAttackHint();
                break;
            case 17:
                this.battleState.drawBombHint();
                break;
            case 18:
                this.battleState.drawMoveHints();
                break;
            case 19:
                this.battleState.drawCurrencyHint();
                break;
            case 26:
                // Congratulations: background by GameData.mode and two headings, then the selected
                // fighter placed by slot (slots 0 and 5 at y 300, slot 6 at x 193, slots 1 to 4 at
                // y 290, others at (173, 305)). The prompt 142 appears after 30 ticks.
                if (GameData.mode == 1) {
                    this.renderer.drawGlyphsDefault(this.canvases, this.altBackground, 160.0f, 240.0f);
                } else {
                    BitmapFontRenderer bFR5 = this.renderer;
                    Canvas2[] canvas5 = this.canvases;
                    short[][][] sArr = this.bodyFrames;
                    int i8 = this.state;
                    bFR5.drawGlyphsDefault(canvas5, sArr[i8], 160.0f, 240.0f);
                }
                this.renderer.drawTextWrapped(this.textCanvases, this.font, 160, 40, StringTable.getString(143), 32.0f, 320);
                this.renderer.drawTextWrapped(this.textCanvases, this.font, 160, 130, StringTable.getString(144), 25.0f, 320);
                this.renderer.setRotated(true);
                switch (GameData.selectedSlot) {
                    case 0:
                        BitmapFontRenderer bFR6 = this.renderer;
                        Canvas2[] canvas6 = this.canvases;
                        ViewState[] viewStateArr = this.characterSprites;
                        int i9 = GameData.selectedSlot;
                        bFR6.drawGlyphBlendMode(canvas6, viewStateArr[GameData.slotOrder[i9]], 183.0f, 300.0f, i9, 770, 771);
                        break;
                    case 1:
                        BitmapFontRenderer bFR7 = this.renderer;
                        Canvas2[] canvas7 = this.canvases;
                        ViewState[] viewStateArr2 = this.characterSprites;
                        int i10 = GameData.selectedSlot;
                        bFR7.drawGlyphBlendMode(canvas7, viewStateArr2[GameData.slotOrder[i10]], 183.0f, 290.0f, i10, 770, 771);
                        break;
                    case 2:
                        BitmapFontRenderer bFR8 = this.renderer;
                        Canvas2[] canvas8 = this.canvases;
                        ViewState[] viewStateArr3 = this.characterSprites;
                        int i11 = GameData.selectedSlot;
                        bFR8.drawGlyphBlendMode(canvas8, viewStateArr3[GameData.slotOrder[i11]], 183.0f, 290.0f, i11, 770, 771);
                        break;
                    case 3:
                        BitmapFontRenderer bFR9 = this.renderer;
                        Canvas2[] canvas9 = this.canvases;
                        ViewState[] viewStateArr4 = this.characterSprites;
                        int i12 = GameData.selectedSlot;
                        bFR9.drawGlyphBlendMode(canvas9, viewStateArr4[GameData.slotOrder[i12]], 183.0f, 290.0f, i12, 770, 771);
                        break;
                    case 4:
                        BitmapFontRenderer bFR10 = this.renderer;
                        Canvas2[] canvas10 = this.canvases;
                        ViewState[] viewStateArr5 = this.characterSprites;
                        int i13 = GameData.selectedSlot;
                        bFR10.drawGlyphBlendMode(canvas10, viewStateArr5[GameData.slotOrder[i13]], 183.0f, 290.0f, i13, 770, 771);
                        break;
                    case 5:
                        BitmapFontRenderer bFR11 = this.renderer;
                        Canvas2[] canvas11 = this.canvases;
                        ViewState[] viewStateArr6 = this.characterSprites;
                        int i14 = GameData.selectedSlot;
                        bFR11.drawGlyphBlendMode(canvas11, viewStateArr6[GameData.slotOrder[i14]], 183.0f, 300.0f, i14, 770, 771);
                        break;
                    case 6:
                        BitmapFontRenderer bFR12 = this.renderer;
                        Canvas2[] canvas12 = this.canvases;
                        ViewState[] viewStateArr7 = this.characterSprites;
                        int i15 = GameData.selectedSlot;
                        bFR12.drawGlyphBlendMode(canvas12, viewStateArr7[GameData.slotOrder[i15]], 193.0f, 300.0f, i15, 770, 771);
                        break;
                    default:
                        BitmapFontRenderer bFR13 = this.renderer;
                        Canvas2[] canvas13 = this.canvases;
                        ViewState[] viewStateArr8 = this.characterSprites;
                        int i16 = GameData.selectedSlot;
                        bFR13.drawGlyphBlendMode(canvas13, viewStateArr8[GameData.slotOrder[i16]], 173.0f, 305.0f, i16, 770, 771);
                        break;
                }
                this.renderer.setRotated(false);
                if (this.animTick > 30) {
                    this.renderer.drawTextFull(this.textCanvases, this.font, 160, 432, StringTable.getString(142), 25.0f, 255, 255, 255, this.assetLoader.nextValue(this.animTick), 3);
                    break;
                }
                break;
            case 27:
                this.battleState2.prepare(this.canvases);
                this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMinY());
                this.battleState2.setFrame(this.bodyFrames[this.state]);
                // With phase 0 and no revives left, text 132 sits halfway between elements -8 and
                // -7; otherwise -8 gets 132 and -7 gets 289.
                if (this.battleState2.getPhase() == 0 && this.battleState2.getRevives() == 0) {
                    this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -8);
                    this.nextTileRow = this.renderer.findGlyph(this.bodyFrames[this.state], -7);
                    BitmapFontRenderer bFR14 = this.renderer;
                    int glyphRight = bFR14.getGlyphRight(this.currentFrame);
                    bFR14.drawText(this.textCanvases, this.font, glyphRight, (this.renderer.getGlyphBottom(this.currentFrame) + this.renderer.getGlyphBottom(this.nextTileRow)) / 2, StringTable.getString(132), 20.0f);
                } else {
                    this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -8);
                    BitmapFontRenderer bFR15 = this.renderer;
                    bFR15.drawText(this.textCanvases, this.font, bFR15.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(132), 20.0f);
                    this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -7);
                    BitmapFontRenderer bFR16 = this.renderer;
                    bFR16.drawText(this.textCanvases, this.font, bFR16.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(289), 20.0f);
                }
                this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -5);
                drawText(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(134), 20.0f, 5);
                this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -6);
                drawText(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(135), 20.0f, 6);
                break;
            case 29:
                if (this.assetsLoaded) {
                    drawLoadingProgress();
                }
                return false;
            case 33:
                this.battleState.drawFollowHint();
                break;
            case 34:
                this.battleState.drawMenuHint();
                break;
            case 35:
                this.battleState.drawFighterHint();
                break;
            case 36:
                this.battleState.drawShieldHint();
                break;
            case 37:
                this.battleState.drawRetryHint();
                break;
            case 38:
                drawFlashSale();
                break;
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 55:
            case 56:
            case 57:
            case 59:
            case 67:
                this.actionHandler.render();
                break;
        }
        return true;
    }

    // Grants the next reward from STAGE_CONFIG once the stored date has passed and an eligible screen is shown.
    private void checkMapTrigger() {
        // Outside settings, the reward button 87 is registered centred at (250, 430) with the coin
        // icon's size.
        if (!this.buttonLocked[87] && this.state != 8) {
            int frameWidth = this.renderer.getCharWidth(this.coinIcon, 0);
            int frameHeight = this.renderer.getCharHeight(this.coinIcon, 0);
            drawSprite(87, 250 - frameWidth / 2, 430 - frameHeight / 2, frameWidth, frameHeight);
        }
        // A reward waits for the save data (active2), a returning player, no open board and a
        // server time. It is given once the server date is after dailyRewardDate and one of the
        // listed menu screens is up.
        if (this.active2 && !isNewPlayer() && !this.gameActive && this.touchKey != 0L) {
            PlatformUtility platform = this.platform;
            if (platform.isDateAfter(platform.formatDate(this.touchKey), dailyRewardDate)) {
                int current = this.state;
                if (current == 25 || current == 7 || current == 51 || current == 3 || current == 15 || current == 12 || current == 4) {
                    this.gameActive = true;
                    this.animTick = 0;
                    if (!this.isFirstLaunch) {
                        GameConfig.maxLevel = GameConfig.getMaxLevel();
                    }
                    this.baseY = 0;
                    this.selectedIndex = 0;
                    this.achieveManager.playEffect(8);
                    int i02 = dailyRewardCounter;
                    this.rotation = i02;
                    // The day index wraps the 20 entries: counter 23 gives entry 3, {1, 1}, one
                    // item of type 1. Gold and gem amounts are also kept in baseY and
                    // selectedIndex for display.
                    switch (STAGE_CONFIG[i02 % STAGE_CONFIG.length][0]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.inputHandler2.grantItems(STAGE_CONFIG[i02 % STAGE_CONFIG.length][0], STAGE_CONFIG[i02 % STAGE_CONFIG.length][1]);
                            break;
                        case 24:
                            this.baseY = STAGE_CONFIG[i02 % STAGE_CONFIG.length][1];
                            this.inputHandler2.addGold(STAGE_CONFIG[i02 % STAGE_CONFIG.length][1]);
                            break;
                        case 25:
                            this.selectedIndex = STAGE_CONFIG[i02 % STAGE_CONFIG.length][1];
                            this.inputHandler2.addGems(STAGE_CONFIG[i02 % STAGE_CONFIG.length][1]);
                            break;
                    }
                    // The counter and date move on before the server call (state 46), and
                    // completedActivityInfo records them as counter + "yy" + date.
                    dailyRewardCounter++;
                    dailyRewardDate = this.platform.formatDate(this.touchKey);
                    this.completedActivityInfo = dailyRewardCounter + "yy" + dailyRewardDate;
                    this.prevLevel = this.state;
                    changeState(46);
                }
            }
        }
    }

    private void handleTouchDown(int i, int i2) {
        // Info dialog: close clears it; button 88 also clears it and opens the stage select (15),
        // but only in loader phases 3 and 5.
        if (hitTest(this.dialogLayout, -3, i, i2)) {
            this.infoDialogShown = false;
        } else if (isButtonHit(i, i2, 88)) {
            this.infoDialogShown = false;
            this.achieveManager.playEffect(17);
            if (this.assetLoader.getPhase() == 3 || this.assetLoader.getPhase() == 5) {
                changeState(15);
            }
        }
    }

    private void drawBoard() {
        // Nothing is drawn unless a reward is active and the menus are up.
        if (this.gameActive && Clock.enabled) {
            // The reward board over a dimmed background: four bars, the title button 87, and a 5
            // by 4 grid of STAGE_CONFIG.
            this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMenuOffset() + 240);
            this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMenuOffset() + 240);
            this.renderer.drawGlyphsDefault(this.canvases, this.dialogLayout, 160.0f, 240.0f);
            for (int i3 = 0; i3 < 4; i3++) {
                BitmapFontRenderer bFR = this.renderer;
                Canvas2[] canvas = this.canvases;
                short[][] sArr = this.topTiles;
                bFR.drawGlyphsDefault(canvas, sArr, 160.0f, 160 + (bFR.getGlyphSpanWidth(sArr) * i3));
            }
            this.renderer.drawGlyph(this.canvases, this.animSprite, 160.0f, 366.0f, 3);
            drawImage(this.coinIcon, getCenterX(87), getCenterY(87), 87);
            this.renderer.drawText(this.textCanvases, this.font, getCenterX(87), getCenterY(87), StringTable.getString(159), 20.0f);
            // Reward grid: 5 columns by 4 rows.
            for (int i4 = 0; i4 < 5; i4++) {
                for (int i5 = 0; i5 < 4; i5++) {
                    // Cell index is row * 5 + column, at x = column * 61 + 40; for example
                    // rotation 27 marks cell 7, column 2 row 1, at x 162.
                    int i6 = (i5 * 5) + i4;
                    int i7 = (i4 * 61) + 40;
                    int glyphSpanWidth2 = 162 + (this.renderer.getGlyphSpanWidth(this.topTiles) * i5);
                    // Today's cell bounces during the first 54 ticks. After tick 54 its check
                    // grows in until tick 72, and earlier cells show a plain check.
                    if (this.animTick < 54 && i6 == this.rotation % STAGE_CONFIG.length) {
                        glyphSpanWidth2 -= this.assetLoader.nextValue(this.animTick * 2) / 15;
                    }
                    switch (STAGE_CONFIG[i6][0]) {
                        case 0:
                        case 1:
                            this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[i6][0]], i7, glyphSpanWidth2, 0, 0, 70);
                            break;
                        case 2:
                            this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[i6][0]], i7, glyphSpanWidth2, STAGE_CONFIG[i6][1] - 1, 0, 65);
                            break;
                        case 3:
                        case 4:
                            this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[i6][0]], i7, glyphSpanWidth2, 0, 0, 70);
                            break;
                        case 24:
                            this.renderer.drawGlyph(this.canvases, this.menuSprite, i7, glyphSpanWidth2, 0);
                            break;
                        case 25:
                            this.renderer.drawGlyph(this.canvases, this.menuSprite, i7, glyphSpanWidth2, 1);
                            break;
                    }
                    int i10 = this.rotation;
                    if (i6 == i10 % STAGE_CONFIG.length && this.animTick > 54) {
                        int nextValue = this.assetLoader.nextValue((this.animTick * 2) - 108) / 8;
                        if (this.animTick > 72) {
                            nextValue = 0;
                        }
                        this.renderer.drawGlyphsFlagged(this.canvases, this.bottomTiles, i7, glyphSpanWidth2, 0, nextValue + 100);
                    } else if (i6 < i10 % STAGE_CONFIG.length) {
                        this.renderer.drawGlyphsDefault(this.canvases, this.bottomTiles, i7, glyphSpanWidth2);
                    }
                }
            }
            for (int i11 = 0; i11 < 5; i11++) {
                for (int i12 = 0; i12 < 4; i12++) {
                    BitmapFontRenderer bFR3 = this.renderer;
                    Canvas2[] canvas2 = this.canvases;
                    ViewState viewState = this.counterImage;
                    // Day numbers 1 to 20 at x = column * 61 + 14.
                    int n1 = (i11 + 1) + (i12 * 5);
                    int i13 = (i11 * 61) + 14;
                    int n3 = 146;
                    int n4 = n3 + (bFR3.getGlyphSpanWidth(this.topTiles) * i12);
                    int n5 = 18;
                    boolean n6 = false;
                    int i14 = 0;
                    int i15 = 255;
                    int i16 = 255;
                    int i17 = 255;
                    int i18 = 255;
                    int i19 = 80;
                    bFR3.drawNumberWithOptions(canvas2, viewState, n1, i13, n4, n5, n6, i14, i15, i16, i17, i18, i19);
                }
            }
            // Title 139 shifts 30 units right except in phases 3 and 5.
            int n7 = this.assetLoader.getPhase() == 5 || this.assetLoader.getPhase() == 3 ? 0 : 30;
            this.renderer.drawText(this.textCanvases, this.font, 160 + n7, 124, StringTable.getString(139), 24.0f);
            this.renderer.drawText(this.textCanvases, this.font, 160, 350, StringTable.getString(140), 20.0f);
            this.renderer.drawTextAligned(this.textCanvases, this.font, 160, 375, StringTable.getString(141), 20.0f, 34);
            // The footer repeats today's reward: an item with arrow and count, or the amount
            // followed by the gold (0) or gem (1) icon.
            switch (STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]) {
                case 0:
                case 1:
                    this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 165 + (this.renderer.getCharWidth(this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 0) * 70 / 100 / 2), 375, 0, 0, 70);
                    this.renderer.drawGlyphOffset(this.canvases, this.arrowRightButton, 205, 375, 10, 0, 70);
                    this.renderer.drawNumber(this.canvases, this.arrowRightButton, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 235, 375, 34);
                    return;
                case 2:
                    this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 160 + (this.renderer.getCharWidth(this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 1) * 70 / 100 / 2), 375, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1] - 1, 0, 70);
                    return;
                case 3:
                case 4:
                    this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 165 + (this.renderer.getCharWidth(this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 0) * 70 / 100 / 2), 375, 0, 0, 70);
                    this.renderer.drawGlyphOffset(this.canvases, this.arrowRightButton, 205, 375, 10, 0, 70);
                    this.renderer.drawNumber(this.canvases, this.arrowRightButton, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 235, 375, 34);
                    return;
                case 24:
                    this.renderer.drawFixedNumber(this.canvases, this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 165, 376, 18);
                    this.renderer.drawGlyph(this.canvases, this.menuSprite, this.renderer.measureNumber(this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], true) + 165 + (this.renderer.getCharWidth(this.menuSprite, 0) / 2) + 2, 375, 0);
                    return;
                case 25:
                    this.renderer.drawFixedNumber(this.canvases, this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 165, 376, 18);
                    this.renderer.drawGlyph(this.canvases, this.menuSprite, this.renderer.measureNumber(this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], true) + 165 + (this.renderer.getCharWidth(this.menuSprite, 1) / 2) + 2, 375, 1);
                    return;
                default:
                    return;
            }
        }
    }

    private void refreshHitFlags(int i, int i2, short[][] sArr) {
        // On each move every pressed button checks again whether the point is still over it, so
        // releasing off a button fails isButtonHit.
        int i3 = 1;
        while (i3 < 200) {
            if (this.markedTiles[i3]) {
                this.tileFlags[i3] = canPlaceWithinRange(sArr, i3, i, i2);
            }
            i3++;
        }
    }

    private void handleTouchUp(int i, int i2) {
        // Gem dialog: close shuts it; button 88 opens the store scrolled to the lower part.
        if (hitTest(this.dialogLayout, -3, i, i2)) {
            this.dialogOpen = false;
        } else if (isButtonHit(i, i2, 88)) {
            resetScrollLower();
            this.dialogOpen = false;
            this.achieveManager.playEffect(17);
            this.lives = this.state;
            changeState(24);
        }
    }

    private void initLayers()
    {
        // Top layers in drawing order, the last one on top.
        drawServerLabels();

        // The stats need combo 660055, a non-debug build and the number sprite loaded.
        if (aboutScene.combo660055Entered && !GameData.debugBuild && canvases != null && whiteNumber != null)
        {
            drawDebugStats();
        }

        drawPaymentBusy();

        initDailyRewards();

        initSceneBackgrounds();

        initGradientBars();

        drawDebugOverlay();

        drawDebugInfo2();
    }

    private void loadMenuResources()
    {
        // Three phases. Tick 1 starts group 1. While group 1 runs, its assets are requested each
        // tick until the loader reports it done. Group 6 then fills the battle layouts.
        if (animTick == 1)
        {
            Analytics.logEvent("Init3FirstLoading");
            loader.start(1);
        }
        else if (animTick > 1 && loader.isLoadingFor(1))
        {
            canvases[4] = loader.loadFont("menu/4.png");
            canvases[5] = loader.loadFont("menu/5.png");

            canvases[13] = loader.loadFont("menu/z83.png");
            tutorialBackdrop = loader.loadShortArrays("menu/help_background.ung");

            battleState.frameData = loader.loadShortArrays("menu/finger.ung");
            panelTiles = loader.loadShortArrays("menu/chargbar_full.ung");

            battleState.hintSprite = loader.loadModel("menu/help_text_bar.uif");
            backgroundFrames = loader.loadShortArrays("menu/gold_gem_bar.ung");

            starThunderPromoteDialog = loader.loadShortArrays("menu/dialog_star_thunder_promote.ung");

            // price.uif serves both names; drawNameTagLeft, drawNameTagRight and drawHudPanels
            // draw their digits with it.
            backgroundImage2 = panelFrame = loader.loadModel("menu/price.uif");

            exitButton = loader.loadModel("menu/exit_button.uif");

            rankScene.rankUp = loader.loadModel("menu/rankup.uif");
            rankScene.rankDown = loader.loadModel("menu/rankdown.uif");
            rankScene.animFrames = loader.loadShortArrays("menu/rank_background.ung");
            rankScene.rankingUp = loader.loadModel("menu/ranking_up.uif");

            rankScene.rankingUpButton.setCanvas(rankScene.rankingUp);

            bodyFrames[58] = loader.loadShortArrays("menu/scence_rank.ung");

            stageSprite = loader.loadModel("menu/capsule_open.uif");
            selectedSprite = loader.loadModel("menu/capsule_gold_open.uif");
            capsuleScene.sparkTiles = loader.loadShortArrays("menu/capsule_spark.ung");

            newbiePackBack = loader.loadShortArrays("menu/newbie_pack_back.ung");
            valuePackBack = loader.loadShortArrays("menu/value_pack_back.ung");
            vipPackBack = loader.loadShortArrays("menu/vip_pack_back.ung");
            backgroundImage = loader.loadShortArrays("menu/scene_black.ung");

            bodyFrames[11] = loader.loadShortArrays("menu/scene_about.ung");
            bodyFrames[28] = loader.loadShortArrays("menu/scene_activity.ung");
            bodyFrames[52] = loader.loadShortArrays("menu/scene_open_capsule.ung");
            bodyFrames[26] = loader.loadShortArrays("menu/scene_congratulations.ung");
            bodyFrames[60] = loader.loadShortArrays("menu/scene_daily_gift.ung");
            bodyFrames[61] = loader.loadShortArrays("menu/scene_daily_missions.ung");
            bodyFrames[12] = loader.loadShortArrays("menu/scene_equip.ung");
            bodyFrames[25] = loader.loadShortArrays("menu/scene_fighter_selection.ung");
            bodyFrames[20] = loader.loadShortArrays("menu/scene_game_center_connect.ung");
            bodyFrames[21] = loader.loadShortArrays("menu/scene_game_center_show_leaderboard.ung");
            bodyFrames[3] = loader.loadShortArrays("menu/scene_game_logo.ung");
            bodyFrames[69] = loader.loadShortArrays("menu/scene_pause.ung");
            bodyFrames[16] = loader.loadShortArrays("menu/scence_help0.ung");
            bodyFrames[17] = loader.loadShortArrays("menu/scence_help1.ung");
            bodyFrames[18] = loader.loadShortArrays("menu/scence_help2.ung");
            bodyFrames[19] = loader.loadShortArrays("menu/scence_help3.ung");
            bodyFrames[4] = loader.loadShortArrays("menu/scene_main_menu.ung");
            bodyFrames[38] = loader.loadShortArrays("menu/scene_flash_sale.ung");
            bodyFrames[24] = loader.loadShortArrays("menu/scene_recharge_ios.ung");
            bodyFrames[31] = loader.loadShortArrays("menu/scene_new_store.ung");
            bodyFrames[8] = loader.loadShortArrays("menu/scene_sound.ung");
            bodyFrames[15] = loader.loadShortArrays("menu/scene_stage_select.ung");
            bodyFrames[51] = loader.loadShortArrays("menu/scene_wingman_selection.ung");
            bodyFrames[66] = loader.loadShortArrays("menu/scene_roll_back_old_accounts.ung");
            bodyFrames[64] = loader.loadShortArrays("menu/scene_new_login.ung");

            ShopScreen.arrowSprite = loader.loadModel("menu/roll_back_accounts.uif");
            altBackground = loader.loadShortArrays("menu/scene_congratulations2.ung");

            newLoginRamadanScene = loader.loadShortArrays("menu/scene_new_login_ramadan.ung");
            // the magnet guide (37) draws its button on tutorialMap and takes touches on blankTiles: one layout
            blankTiles = dialogLayout = tutorialMap = loader.loadShortArrays("menu/scene_revive.ung");
            gameCenterErrorScene = loader.loadShortArrays("menu/scene_game_center_error.ung");

            dialog.altSpriteSheet = loader.loadShortArrays("menu/scene_sell_confirm.ung");
            settingsScene.languageSprites = loader.loadShortArrays("menu/scene_language.ung");

            defaultImage = loader.loadModel("menu/iap_pack.uif");
            optionImageC = loader.loadModel("menu/iap_pack_tw.uif");
            optionImageA = loader.loadModel("menu/iap_pack_jp.uif");
            optionImageB = loader.loadModel("menu/iap_pack_kr.uif");
            defaultModeImage = loader.loadModel("menu/iap_pack_store.uif");
            modeImage5 = loader.loadModel("menu/iap_pack_store_tw.uif");
            modeImage4 = loader.loadModel("menu/iap_pack_store_jp.uif");
            modeImage6 = loader.loadModel("menu/iap_pack_store_kr.uif");

            freeGemsPanel.freeGemsSprite = loader.loadModel("menu/free_gems.uif");
            statBars = loader.loadModel("menu/power_bar.uif");
            // Check marks for the reward board.
            bottomTiles = loader.loadShortArrays("menu/check.ung");
            onePixel = loader.loadShortArrays("menu/one_pixel.ung");

            itemBar.tileImage = loader.loadModel("menu/icade.uif");

            backToLoginButton = loader.loadModel("menu/back_to_login.uif");
            // Dialog buttons shared by many overlays: the buy bar, the second option bar and the
            // close image.
            coinIcon = loader.loadModel("menu/revive_bar_a.uif");
            gemIcon = loader.loadModel("menu/revive_bar_b.uif");
            footerImage = loader.loadModel("menu/revive_back_close.uif");
            unlockedTiles = loader.loadShortArrays("menu/unlock_stage.ung");
            levelButton = loader.loadModel("menu/level.uif");
            buffBar = loader.loadModel("menu/buff_bar.uif");

            fighterIcons[0] = loader.loadModel("menu/fighter.uif");
            for (int i = 1; i < fighterIcons.length; i++)
            {
                fighterIcons[i] = loader.loadModel("menu/fighter_lv" + (i + 1) + ".uif");
            }

            selectionIcons[0] = loader.loadModel("menu/fighter_selection.uif");
            for (int i = 1; i < selectionIcons.length; i++)
            {
                selectionIcons[i] = loader.loadModel("menu/fighter_selection_lv" + (i + 1) + ".uif");
            }

            hpBarFrames = loader.loadShortArrays("menu/scene_fighter_selection_bg.ung");

            unlockImage = loader.loadModel("menu/unlock.uif");
            animSprite = loader.loadModel("menu/loadingCycle.uif");

            settingsScene.layoutFrame = loader.loadModel("menu/layout_buttons.uif");
            settingsScene.languageItemFrame = loader.loadModel("menu/languages_bar.uif");
            settingsScene.spareFrame = loader.loadModel("menu/text_languages.uif");
            comboSprite = loader.loadModel("menu/layout_menu_button.uif");
            altImage = loader.loadModel("menu/blue_number.uif");
            // Red digits for amounts over the balance (drawNameTag and drawCounter).
            altCounter = redNumber = loader.loadModel("menu/red_number.uif");
            whiteNumber = loader.loadModel("menu/white_number.uif");
            coinDigits = loader.loadModel("menu/big_white_number.uif");
            selectSprite = loader.loadModel("menu/select.uif");

            selectBar = loader.loadModel("menu/select_bar.uif");
            dotFrames = loader.loadShortArrays("menu/white_point.ung");

            // Gold (frame 0) and gem (frame 1) icons on the reward board.
            menuSprite = equipmentSprites = loader.loadModel("menu/equip_bar.uif");
            isOwnedIcon = loader.loadModel("menu/equip_currency.uif");
            counterImage = loader.loadModel("menu/equip_currency_gray.uif");

            dailyRewardScene.frameSprite = loader.loadModel("menu/daily_reward_frame.uif");
            // The pack buttons of gift tiles 1 (newbie), 3 (deluxe) and 6 (secret), each bound to
            // its sprite as it loads. The same ordering rule applies to the pack and store buttons
            // further down.
            dailyRewardScene.buttonOne.setCanvas(loader.loadModel("menu/daily_reward_newbie_pack.uif"));

            dailyRewardScene.buttonThree.setCanvas(loader.loadModel("menu/daily_reward_deluxe_pack.uif"));

            dailyRewardScene.buttonSeven.setCanvas(loader.loadModel("menu/daily_reward_secret_pack.uif"));

            dailyRewardScene.iconSprite = loader.loadModel("menu/daily_reward_jewel.uif");
            dailyMissionScene.rightSprite = loader.loadModel("menu/daily_mission.uif");
            dailyMissionScene.leftSprite = loader.loadModel("menu/green_get_bar.uif");

            ItemMenuScreen.lockFrame = loader.loadModel("menu/buy_diamond.uif");
            ItemMenuScreen.cursorFrame = loader.loadModel("menu/buy_gold.uif");
            ItemMenuScreen.selectFrame = loader.loadModel("menu/recharge_bar.uif");
            bannerSprite = loader.loadModel("menu/login_bar.uif");

            coinSprite = loader.loadModel("menu/login_bar_green.uif");
            iconHelp = loader.loadModel("menu/icon_help.uif");
            settingsScene.buttonSprites = loader.loadShortArrays("menu/icon_lf_ost.ung");
            settingsScene.labelSprites = loader.loadShortArrays("menu/availiable_on_itunes.ung");

            overlayImage = loader.loadModel("menu/icon_plus_coin.uif");
            headSprite = loader.loadModel("menu/icon_plus_gem.uif");
            layerTiles = loader.loadShortArrays("menu/guide_arrow.ung");

            stageNew = loader.loadModel("menu/stage_new.uif");
            viewState = loader.loadModel("menu/stage_buttons.uif");
            stageOthers = loader.loadModel("menu/stage_others.uif");

            connectingIcon = loader.loadModel("menu/connecting.uif");

            // Rows of the reward board.
            topTiles = loader.loadShortArrays("menu/reward_bar.ung");

            settingsScene.sliderTrack = loader.loadModel("menu/volume.uif");
            settingsScene.sliderKnob = loader.loadModel("menu/volume_button.uif");

            backButton = loader.loadModel("menu/back.uif");
            logoSprite = loader.loadModel("menu/play.uif");
            pauseSprite = loader.loadModel("menu/pause.uif");

            settingsScene.buttonFrame = loader.loadModel("menu/options_item_bar.uif");
            cornerIcon = loader.loadModel("menu/menu_item_setting.uif");

            wingmanButton = loader.loadModel("menu/wingman_button.uif");

            alternateTiles = loader.loadShortArrays("menu/gradient_bar.ung");
            worldMapScreen.arrowImage = loader.loadModel("menu/stage_points.uif");

            worldMapScreen.highlightImage = loader.loadModel("menu/stage_yellow_no.uif");
            worldMapScreen.normalImage = loader.loadModel("menu/stage_blue_no.uif");
            worldMapScreen.shadowTiles = loader.loadShortArrays("menu/triangle.ung");

            iconSprite2 = loader.loadModel("menu/info_icon.uif");
            achievementIcon = loader.loadModel("menu/achievement_icon.uif");
            gameServiceIcon = loader.loadModel("menu/game_service_icon.uif");
            overlayTilesTwo = loader.loadShortArrays("menu/lock.ung");

            aboutScene.cdnOverlay = loader.loadShortArrays("menu/keys.ung");
            aboutScene.facebookIcon = loader.loadShortArrays("menu/facebook.ung");
            aboutScene.twitterIcon = loader.loadShortArrays("menu/twitter.ung");
            aboutScene.unusedIcon = loader.loadShortArrays("menu/weibo.ung");

            mailIcon = loader.loadModel("menu/icon_mail.uif");
            tileAlt2 = loader.loadModel("menu/icon_rank.uif");

            altBar = loader.loadModel("menu/upgrade_button.uif");
            confirmButton = loader.loadModel("menu/sell_button.uif");
            upgradeScene.levelPanel = loader.loadShortArrays("menu/upgrade_arrow.ung");
            scoreBar = loader.loadShortArrays("menu/star.ung");

            settingsScene.choiceFrame = loader.loadModel("menu/render_bar.uif");
            packNewbie = loader.loadModel("menu/pack_newbie.uif");
            newbiePackButton.setCanvas(packNewbie);

            packSuperValue = loader.loadModel("menu/pack_super_value.uif");
            superValueButton.setCanvas(packSuperValue);

            premiumPack = loader.loadModel("menu/pack_premium.uif");
            premiumPackButton.setCanvas(premiumPack);

            flashButtonSprite = loader.loadModel("menu/flash_button.uif");
            flashButton.setCanvas(flashButtonSprite);

            storeButton = loader.loadModel("menu/store.uif");
            storeRenderer.setCanvas(storeButton);

            selectButton.setCanvas(selectSprite);
            wingmanMenuButton.setCanvas(wingmanButton);

            effectPlayer.gridA = loader.loadShortArrays("menu/tempest_ad_back.ung");
            effectPlayer.gridB = loader.loadShortArrays("menu/crimson_ad_back.ung");
            effectPlayer.viewState = loader.loadModel("menu/fighter_free_try.uif");

            animation.videoPopup = loader.loadShortArrays("menu/scene_equipments_ad0.ung");
            animation.rewardPopup = loader.loadShortArrays("menu/scene_equipments_ad1.ung");
            animation.videoButton = loader.loadModel("menu/watch_ad_bar.uif");
            videoIcon = loader.loadModel("menu/video.uif");

            inputHandler.imageGrid = loader.loadShortArrays("menu/scene_iap_pack_content.ung");

            arrowDownButton = loader.loadModel("menu/arrow_down.uif");
            arrowLeftButton = loader.loadModel("menu/arrow_left.uif");
            arrowRightButton = loader.loadModel("menu/arrow_right.uif");
            dialog.iconA = loader.loadModel("menu/egg.uif");

            optionIcons = loader.loadModel("menu/wingman_arrange_bar.uif");
            battleState2Image = loader.loadModel("menu/wingman_box.uif");
            dialog.iconC = loader.loadModel("menu/wingman_frame.uif");
            iconBImage = loader.loadModel("menu/wingmans_logo.uif");

            highTiles = loader.loadShortArrays("menu/upgrade_fighter.ung");
            upgradeWingmanTiles = loader.loadShortArrays("menu/upgrade_wingman.ung");
            iconFrames = loader.loadShortArrays("menu/white_star.ung");
            textTiles = loader.loadShortArrays("menu/wingman_back.ung");
            dialog.spriteSheet = loader.loadShortArrays("menu/lock_icon.ung");
            dialog.iconB = loader.loadModel("menu/wingmans_info_icon.uif");

            // getState 1 hands over and waits; 4 means group 1 is done, so sounds get their ids,
            // the boot sprites are freed and group 6 starts.
            if (loader.getState() == 1)
            {
                loader.toCommand();
            }
            else if (loader.getState() == 4)
            {
                loader.reset();

                achieveManager.loadSound("explosion_boss", 1, 1);
                achieveManager.loadSound("explosion_fighter", 2, 1);
                achieveManager.loadSound("explosion_ship", 6, 0);
                achieveManager.loadSound("power_full", 0, 0);
                achieveManager.loadSound("power_up", 4, 1);
                achieveManager.loadSound("button", 17, 0);
                achieveManager.loadSound("button_back", 18, 0);
                achieveManager.loadSound("win", 3, 1);
                achieveManager.loadSound("coin", 8, 0);
                achieveManager.loadSound("gashapon", 22, 1);
                GameData.bulletSounds.load("bullet");
                GameData.smallExplosionSounds.load("explosion_small");
                GameData.mediumExplosionSounds.load("explosion_medium");

                unloadSprites();

                currentFrame = renderer.findGlyph(bodyFrames[11], -1);
                // About page height: the lines of text 212, plus half the element's height, plus
                // 20.
                aboutScene.pageCount = renderer.measureLines(StringTable.getString(212), 20.0F) + (currentFrame[4] / 2 + 20);
                aboutScene.scrollOffset = currentFrame[4] / 2 + 20;

                currentFrame = renderer.findGlyph(bodyFrames[25], -21);
                // Fighter scroller: one page per fighter, each as wide as element -21.
                effectPlayer.scroller = new PageScroller(effectPlayer.fighterOrder.length, currentFrame[3], GameData.layoutA);

                cameraOffset = new PageScroller(1, 184, GameData.layoutB);

                platform.deleteTexture(buttons[0]);

                loader.start(6);
            }
        }
        else if (animTick > 1 && loader.isLoadingFor(6))
        {
            battleState2.resetStats();

            if (loader.getState() == 1)
            {
                loader.toCommand();
            }
            else if (loader.getState() == 4)
            {
                loader.reset();

                // The battle layouts come from the model: touches in state 6 and the retry screen
                // 27.
                bodyFrames[6] = touchAreas = battleState2.frameTilesA;
                bodyFrames[27] = battleState2.frameTilesB;

                battleState2.applyDefaults();

                // Every pause element except -29 gets half of offsetY added to row[7]; -29 gets
                // its row[6] change from the table below instead.
                applyScrollExcept(bodyFrames[69], -29);

                // Per scene: {scene index}, then {element id, offset} pairs added to field 6 of matching elements
                int[][][] offsetTable = new int[][][]{
                    {{25}, {-8, renderer.getOffsetXForSide(false) / 2}, {-46, renderer.getOffsetXForSide(false) / 2}},
                    {{8}, {-4, renderer.getOffsetXForSide(false) / 2}},
                    {{24}, {-40, renderer.getOffsetXForSide(false) / 2}},
                    {{15}, {-64, renderer.getOffsetXForSide(false) / 2}},
                    {{12}, {-50, renderer.getOffsetXForSide(false) / 2}},
                    {{69}, {-29, renderer.getOffsetXForSide(true)}},
                    {{11}, {-40, renderer.getOffsetXForSide(false) / 2}, {-41, renderer.getOffsetXForSide(false) / 2}, {-42, renderer.getOffsetXForSide(false) / 2}, {-9, renderer.getOffsetXForSide(false) / 2}},
                };

                // Example: in scene 8 every row whose id is -4 gets half the side offset added to
                // row[6]. The changes are made in place, so this block must run once per load.
                for (int i = 0; i < offsetTable.length; i++)
                {
                    for (int j = 0; j < bodyFrames[offsetTable[i][0][0]].length; j++)
                    {
                        for (int k = 1; k < offsetTable[i].length; k++)
                        {
                            short[] sprite = bodyFrames[offsetTable[i][0][0]][j];
                            int[] target = offsetTable[i][k];

                            if (sprite[0] == target[0])
                            {
                                sprite[6] += target[1];
                            }
                        }
                    }
                }

                elapsedTime2 = PlatformUtility.currentTimeMillis() - startTime;

                changeState(2);
            }
        }
    }

    /**
     * A hit on element -3 of the unlock tiles clears isSettingsOpen. A miss leaves it unchanged.
     */
    private void touchStage(int x, int y)
    {
        if (hitTest(unlockedTiles, -3, x, y))
        {
            isSettingsOpen = false;
        }
    }

    private void drawTitle2() {
        // Logo screen; prompt 142 fades in after 10 ticks.
        renderer.drawGlyphsDefault(canvases, bodyFrames[state], 160.0F, 240.0F);
        if (animTick > 10) {
            renderer.drawTextFull(textCanvases, font, 160, 384, StringTable.getString(142), 25.0F,
                    255, 255, 255, assetLoader.fadeAlpha(animTick), 3);
        }
    }

    private void initLogoScreen() {
        // First tick registers play button 21 at (250, 430), buttons 51 and 52 (120 by 40) at
        // (183, 363) and (183, 413), and 61 and 71 placed from element -5. queueBox skips any id
        // the scene layout already holds.
        if (animTick == 0) {
            currentFrame = renderer.findGlyph(bodyFrames[3], -5);
            int w = renderer.getCharWidth(logoSprite, 0);
            int h = renderer.getCharHeight(logoSprite, 0);
            drawSprite(21, 250 - w / 2, 430 - h / 2, w, h);
            queueBox(51, 183, 363, 120, 40, true);
            queueBox(52, 183, 413, 120, 40, true);
            queueBox(61, 47, renderer.getGlyphBottom(currentFrame) - 30, 60, 60, true);
            queueBox(71, 7, renderer.getGlyphBottom(currentFrame) - 20, 40, 40, true);
            Analytics.logEvent("Init5GameLogo");
        }
    }

    @Override
    public void onTouchMove(int id, int extra, int kind, int x, int y) {
        // Touches are ignored while a payment is processing.
        assetLoader.onPointerMoved(x, y);
        if (!PaymentFacade.getInstance().isProcessing()) {
            Point point = toGridPoint(x, y);
            int gridX = point.x;
            int gridY = point.y;
            // Moving more than 10 units sideways from the down point counts as a drag.
            if (!hasDragged && Math.abs(gridX - downX) > 10) {
                hasDragged = true;
            }
            // Press flags are refreshed even while an overlay blocks dispatch.
            refreshHitFlags(gridX, gridY, getActiveTiles());
            if (!isBusy()) {
                SoundManager.getInstance().onMove(x, y, gridX, gridY);
                dispatchDrag(id, extra, kind, gridX, gridY, x, y);
                return;
            }
        }
    }

    public void drawNameTagRight(int x, int baseY, int value, boolean pulse) {
        // Digits go red when pulse is set and the value is over the gem capacity; the gem icon
        // (frame 1) follows them.
        int digitW = pulse && inputHandler2.gemCapacity() < value
                ? renderer.drawFixedNumber(canvases, altCounter, value, x, baseY, 3)
                : renderer.drawFixedNumber(canvases, backgroundImage2, value, x, baseY, 3);
        int iconX = x - digitW + x + renderer.getCharWidth(counterImage, 1) / 2 + 4;
        renderer.drawGlyph(canvases, counterImage, iconX, baseY, 1);
    }

    @Override
    public void onTouchDown(int id, int extra, int kind, int x, int y) {
        // Raw coordinates are kept for the debug overlay; touchX and touchY are then replaced by
        // grid coordinates.
        this.rawTouchX = x;
        this.rawTouchY = y;
        touchX = x;
        touchY = y;
        if (!PaymentFacade.getInstance().isProcessing()) {
            Point point = toGridPoint(x, y);
            int gridX = touchX = point.x;
            touchY = point.y;
            downX = gridX;
            hasDragged = false;
            short[][] tiles = getActiveTiles();
            // Buttons under the point are marked as pressed by touch id before any handler runs.
            markBlockedTiles(id, touchX, touchY, tiles);
            if (!isBusy()) {
                SoundManager.getInstance().onDown(touchX, touchY, id);
                dispatchTap(id, extra, kind, touchX, touchY);
                return;
            }
        }
    }

    void drawNameTagLeft(int x, int baseY, int value, boolean pulse) {
        // Gold counterpart of drawNameTagRight: red when over the gold capacity, with gold icon
        // frame 0.
        int digitW = pulse && inputHandler2.goldCapacity() < value
                ? renderer.drawFixedNumber(canvases, altCounter, value, x, baseY, 3)
                : renderer.drawFixedNumber(canvases, backgroundImage2, value, x, baseY, 3);
        int iconX = x - digitW + x + renderer.getCharWidth(counterImage, 0) / 2 + 4;
        renderer.drawGlyph(canvases, counterImage, iconX, baseY, 0);
    }

    @Override
    public void onTouchUp(int id, int extra, int kind, int x, int y) {
        if (PaymentFacade.getInstance().isProcessing()) {
            return;
        }
        // Handlers run before clearTileMarks, so isButtonHit still sees this touch's presses.
        Point point = toGridPoint(x, y);
        int gridX = point.x;
        int gridY = point.y;
        if (!dispatchTouch(gridX, gridY)) {
            Point handled = handleTouchAction(id, extra, kind, gridX, gridY);
            gridX = handled.x;
            gridY = handled.y;
        }
        // This touch's presses are released afterwards; kind 0 releases all of them.
        clearTileMarks(id, kind);
        SoundManager.getInstance().onUp(gridX, gridY, id, kind);
    }

    void drawHudPanels() {
        // Gold and gem bar from element -77 of the fighter selection layout, clipped; the plus
        // buttons 51 and 52 except in stores 24, 31 and 53; gold at -13 and gems at -14 if
        // present.
        renderer.setClipRect(99, 17, 222, 25);
        short[] hudFrame = currentFrame = renderer.findGlyph(bodyFrames[25], -77);
        renderer.drawGlyphsDefault(canvases, backgroundFrames,
                renderer.getGlyphRight(hudFrame), renderer.getGlyphBottom(currentFrame));
        renderer.resetClipping();
        if (state != 24 && state != 31 && state != 53) {
            drawImage(headSprite, getCenterX(51), getCenterY(51), 51);
            drawImage(overlayImage, getCenterX(52), getCenterY(52), 52);
        }
        short[] frame = currentFrame = renderer.findGlyph(bodyFrames[25], -13);
        renderer.drawNumber(canvases, backgroundImage2, inputHandler2.goldCapacity(),
                renderer.getGlyphRight(currentFrame) - frame[3] / 2,
                renderer.getGlyphBottom(frame), 18);
        if ((currentFrame = renderer.findGlyph(bodyFrames[25], -14)) != null) {
            short[] gemFrame = currentFrame;
            renderer.drawNumber(canvases, backgroundImage2, inputHandler2.gemCapacity(),
                    renderer.getGlyphRight(currentFrame) + gemFrame[3] / 2,
                    renderer.getGlyphBottom(gemFrame), 34);
        }
    }

    @Override
    public void onSurfaceLost() {
        // A second loss during the reload keeps the original return state.
        int current = this.state;
        if (current != 29) {
            prevState = current;
        }
        changeState(29);
        resumePending = false;
    }

    @Override
    public void onFocusChanged(boolean focused) {}

    public void updateFrame() {

        // Housekeeping runs first (presses, fades, input, saves), then rewards and badges, then
        // the state. animTick grows last, so a state entered here runs with 0 and with 1 on the
        // next step.
        onIdle();

        releaseResources2();
        updateTileAnimations();
        updateCooldowns();
        clearStaleInput();
        applyPendingAction();
        checkMapTrigger();
        updateBadges();
        updateState();

        animTick++;
    }

    @Override
    public void update() {

        // Logic runs on every second call; the guides and the battle model below run on every
        // call.
        if (++tickCounter % 2 == 0) {
            updateFrame();
            frameCounter2++;
            releaseResources();
        }

        // State 25 only ticks the model.
        if (state == 25) {
            battleState2.tick();
            return;
        }

        if (state == 6) {

            // Guides are tried in order unless the key guide is open at distance 55: move at
            // distance 55 while bonusTimer is 0, then bomb, special attack, special item, shield
            // and magnet. Each of these needs its counter at 0 and, except move, no stage cleared.
            if (!guideActive || battleState2.getDistance() != 55) {
                if (bonusTimer == 0 && battleState2.getDistance() == 55) {
                    battleState.rewardPending = true;
                    nextState = 69;
                    changeState(16);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide Move");
                } else if (guideBomb == 0 && battleState2.getDistance() == 857 &&
                        GameData.clearedStages[GameData.currentSlot] == 0 && battleState2.getItemCount() > 0
                        && battleState2.getPhase() == 2) {
                    changeState(33);
                } else if (guideSpecialAttack == 0 && battleState2.canSpecialAttack() &&
                        GameData.clearedStages[GameData.currentSlot] == 0 &&
                        (Clock.now() - battleState2.getLastSpecialTime()) > 3 && battleState2.getPhase() == 2) {
                    changeState(34);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide S Attack");
                } else if (guideSpecialAttackItem == 0 && battleState2.getDistance() >= 1013 &&
                        GameData.clearedStages[GameData.currentSlot] == 0 &&
                        inputHandler2.sAttackLevel() > 0 && battleState2.getPhase() == 2) {
                    changeState(35);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide S Attack Item");
                } else if (guideShield == 0 && battleState2.isShieldReady()
                        && GameData.clearedStages[GameData.currentSlot] == 0) {
                    changeState(36);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide Shield");
                } else if (guideMagnet == 0 && battleState2.getPhase() == 5
                        && GameData.clearedStages[GameData.currentSlot] == 0) {
                    battleState2.prepareMagnet();
                    changeState(37);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide Magnet");
                } else {

                    // The stage starts with this update (a new player's first one too): the battle's track with it.
                    if (battleState2.getPhase() == GameData.PHASE_IDLE)
                        playMusic(1);
                    battleState2.update();

                    boolean flag = false;

                    // Direction keys 1 to 4 move the pointer by moveStep; the model gets the new
                    // point only while a key is held.
                    if (key1Down) {
                        cursorY -= moveStep;
                        flag = true;
                    }
                    if (key2Down) {
                        cursorY += moveStep;
                        flag = true;
                    }
                    if (key3Down) {
                        cursorX2 -= moveStep;
                        flag = true;
                    }
                    if (key4Down) {
                        cursorX2 += moveStep;
                        flag = true;
                    }

                    if (flag)
                        battleState2.moveTo(0, 1, 1, cursorX2, cursorY);

                    // A boss stage shows its notice once, through state 47.
                    if (battleState2.isBossStage()
                            && battleState2.getBossHealth() > 0 && !battleState2.bossNoticeShown) {
                        battleState2.bossNoticeShown = true;
                        changeState(47);
                    }
                }
            }

            updateBonus();
        }
    }

    @Override
    public void onTick() {

        // Every tick whose time is a multiple of 10 calls the ad controller's onDestroyed, once
        // the controller exists.
        if (Clock.now() % 10 == 0
                && chatHandler != null)
            chatHandler.onDestroyed();
    }

    @Override
    public void onAttackTick() {

        // One pending item per call. Progress advances up to 100; type 7 applies a reward, and
        // type 3 loads the weapon sounds with ids 13, 14, 16 and 19 to 25.
        if (assetLoader.hasPending()) {

            if (assetLoader.getProgress() < 100) {
                assetLoader.advance();
            }

            int skill = assetLoader.getRewardType();

            switch (skill) {
                case 7:
                    battleState2.applyReward();
                    break;

                case 3:
                    achieveManager.loadSound("thunderbolt_laser", 14, true, 1);
                    GameData.lightningLockLaser.load("lightning_lock_laser");
                    GameData.lightningMissile.load("lightning_missile");
                    GameData.thunderboltLockMissile.load("thunderbolt_lock_missile");
                    achieveManager.loadSound("firestorm_laser", 13, true, 1);
                    GameData.firestormFireBall.load("firestorm_fire_ball");
                    achieveManager.loadSound("fire_tornado_flamethrower", 16, true, 1);
                    GameData.fireTornadoMissile.load("fire_tornado_gn_missile");
                    GameData.auroraBall.load("aurora_eball");
                    GameData.voidFunnel.load("void_funnel");
                    GameData.desertMissile.load("desert_missile");
                    GameData.desertSpreadshot.load("desert_spreadshot");
                    achieveManager.loadSound("desert_laser", 20, true, 1);
                    achieveManager.loadSound("desert_laser_s", 21, false, 1);
                    GameData.tempestMissile.load("tempest_missile");
                    GameData.tempestPowerShoot.load("tempest_power_shoot");
                    achieveManager.loadSound("tempest_laser", 19, true, 1);
                    achieveManager.loadSound("blizzard_diamond_dust", 23, true, 1);
                    achieveManager.loadSound("blizzard_4laser", 24, true, 1);
                    GameData.blizzardIcicleShoot.load("blizzard_icicle_shoot");
                    achieveManager.loadSound("plasma_laser", 25, true, 1);
                    GameData.lockThunder.load("lock_thunder");
            }

            assetLoader.clear();
        }
    }

    @Override
    public int getCounter(int index) {
        return itemCounts[index];
    }

    @Override
    public boolean isFlagSet(int index) {
        return tileFlags[index];
    }

    void sendActivation() {

        PaymentFacade.getInstance().addPayment("LF2.Activ", null);
    }

    public void drawSprite(int id, int x, int y, int w, int h) {
        // Registers a rectangle without the label flag.
        queueBox(id, x, y, w, h, false);
    }

    public void queueBox(int id, int x, int y, int w, int h, boolean hasLabel) {

        // A rectangle is stored at most once per state, and only for ids 0 to 199 that the scene
        // layout does not hold (no row with id -id). Example: drawSprite(88, 105, 249, 110, 38)
        // covers 105 to 215 by 249 to 287, centred at (160, 268). Exceptions are swallowed.
        if (id < 0 || id >= buttonLocked.length)
            return;

        try {

            short[][] frame = bodyFrames[state];

            if (frame != null) {

                for (int i = 0; i < frame.length; i++) {

                    short elem = frame[i][0];

                    if (elem < 0 && elem == -id)
                        return;
                }
            }

            if (buttonLocked[id])
                return;

            int[] c = buttonRects[id];

            c[0] = x;
            c[1] = y;
            c[2] = w;
            c[3] = h;
            c[4] = hasLabel ? 1 : 0;

            buttonLocked[id] = true;

        } catch (Exception e) {
        }
    }

    public void applyScroll(short[][] offsetBlock) {

        for (int i = 0; i < offsetBlock.length; i++) {
            // Adds half of offsetY to every row's row[7], in place.
            offsetBlock[i][7] += offsetY / 2;
        }
    }

    void openShop() {
        // After a stage, a pending store result shows the congratulations (26); otherwise the
        // daily reward scene is prepared and state 25 shown.
        if (GameData.pendingStore) {
            GameData.pendingStore = false;
            changeState(26);
            return;
        }
        dailyRewardScene.prepare();
        changeState(25);
    }

    public void applyScrollExcept(short[][] offsetBlock, int except) {

        for (int i = 0; i < offsetBlock.length; i++) {
            if (offsetBlock[i][0] != except)
                offsetBlock[i][7] += offsetY / 2;
        }
    }

    void changeState(int newState) {

        // A request for the recharge store becomes state 31 when ads are on, and the main menu
        // becomes 58 while the rank animation runs.
        if (newState == 24 && GameConfig.isAdsEnabled()) {
            newState = 31;
        }
        int curState = state;
        if (curState == 29)
            animTick = 0;

        int realState = animator.active && newState == 4
                ? 58
                : newState;

        // A blocked purchase never opens the pause. The current state is re-entered only while a
        // purchase is blocked, which is how the message handler retries a request.
        if (isPurchaseBlocked && realState == 69)
            return;

        if (realState == curState && !isPurchaseBlocked)
            return;

        animTick = 0;
        hasItem = false;

        // Leaving the pause restores the music volume that was halved for it.
        if (hintShown && realState != 69) {
            AchievementUtil.volume = savedVolume;
            hintShown = false;
        }

        SoundManager.getInstance().reset();

        bgmPlaying = false;
        gameOver = false;
        flipped = false;
        isPlayerDead = false;
        bossActive = false;
        bossDefeated = false;
        isLevelStarting = false;
        isFrozen = false;
        handleTapOnGrid = false;
        checkTimeout = false;
        dialog.showDetails = false;

        prevLevel = state;
        state = realState;

        // All button registrations and press counts are reset. Button 88 (except in settings) and
        // the pause button 30, from pause element -29, are then registered again.
        for (int i = 0; i < buttonLocked.length; i++) {
            buttonLocked[i] = false;
            itemCounts[i] = 0;
        }

        if (realState != 8)
            drawSprite(88, 105, 249, 110, 38);

        short[][] nextFrame = bodyFrames[69];
        if (nextFrame != null) {
            currentFrame =
                    renderer.findGlyph(nextFrame, -29);

            short w = currentFrame[3];
            short h = currentFrame[4];

            int x =
                    renderer.getGlyphRight(currentFrame) - w / 2;
            int y =
                    renderer.getGlyphBottom(currentFrame) - h / 2;

            queueBox(30, x, getMenuOffset() + y, w, h, true);
        }

        if (realState == 16 || realState == 17
                || realState == 18 || realState == 19
                || realState == 33 || realState == 37
                || realState == 34 || realState == 35
                || realState == 36) {
            Clock.isTutorial = true;
        } else {
            Clock.isTutorial = false;
        }

        // Entering 69 halves the volume when hintShown is set (80 becomes 40) or pauses the music,
        // and registers buttons 67 and 68 at y 270 - h/2. Entering 6 resumes the music when coming
        // back from pause with the battle still running, and registers 67, 68 and HUD button 73.
        switch (state) {

            case 4:

                isLevelComplete = false;
                break;

            case 69:

                if (!isLevelComplete) {
                    if (hintShown) {
                        savedVolume = AchievementUtil.volume;
                        AchievementUtil.volume = savedVolume / 2;
                    } else {
                        AchievementUtil.pause();

                    }
                }

                isLevelComplete = true;

                platform.refreshHost();

                bgmPlaying = false;
                gameOver = false;

                int w = renderer.getCharWidth(coinSprite, 0);
                int h = renderer.getCharHeight(coinSprite, 0);

                int y = 270 - h / 2;
                queueBox(67, 84 - w / 2, y, w, h, true);
                queueBox(68, 240 - w / 2, y, w, h, true);
                break;

            case 6:

                if (isLevelComplete && !battleState2.isFinished()) {
                    AchievementUtil.resume();
                }

                isLevelComplete = false;

                w = renderer.getCharWidth(coinSprite, 0);
                h = renderer.getCharHeight(coinSprite, 0);

                y = 270 - h / 2;

                queueBox(67, 84 - w / 2, y, w, h, true);
                queueBox(68, 240 - w / 2, y, w, h, true);

                currentFrame = renderer.findGlyph(GameData.hudFrames, -7);

                w = currentFrame[3];
                h = currentFrame[4];

                int cx =
                        renderer.getGlyphRight(currentFrame) - w / 2;
                int cy =
                        renderer.getGlyphBottom(currentFrame) - h / 2;

                queueBox(73, cx, cy, w, h, true);
                break;
        }
    }

    public int computeViewHeight() {

        // Example with scale 2.25 and offsetY 240: 480 + 106 = 586 in compact or offset states,
        // 480 + 213 = 693 otherwise; 480 when not scaled to height.
        return isScaledToHeight
                ? (int) (480.0F + (Clock.compactLayout || state == 8 || state == 24 || state == 31
                ? offsetY / scale
                : offsetY / scale * 2.0F))
                : 480;
    }

    public boolean tryRestoreName() {

        // An activity already claimed returns false. Otherwise the dates and the slot's stage
        // progress must match before the buttons are added and the activity info copied.
        if (completedActivityInfo != null &&
                completedActivityInfo.length() > 0 &&
                completedActivityInfo.equals(bonusActivityInfo)) return false;

        if (firstDate != null &&
                closeDate.after(firstDate) &&
                closeDate.before(startDate) &&
                GameData.clearedStages[GameData.currentSlot] == levelIndex &&
                GameData.currentStage[GameData.currentSlot] == stageIndex) {

            menuPage.addButtons();
            completedActivityInfo = activityInfo;
            return true;
        } else
            return false;
    }

    public int getViewWidth() {
        return 160;
    }

    void applySaveData(String saveData) {
        // Parses the server save and overwrites the local state from it; active2 then allows the
        // daily reward.
        ResponseParser.parseResponse(saveData);
        active2 = true;
        Shop shop = this.inputHandler2;
        shop.eventLog = " ";
        seedText = " ";
        shop.purchaseLog = " ";
        shop.upgradeLog = " ";
        int packIndex = 0;
        leftEdge = 0;
        selectedIndex = 0;
        bindEmail = ResponseParser.getString("GoogleBindEmail");
        String accountId = ResponseParser.getString("PurchaseAccountObfuscatedId");
        purchaseAccountId = accountId;
        // A missing or "null" account id becomes empty, which isValidName rejects.
        if (accountId == null || "null".equals(accountId)) {
            purchaseAccountId = "";
        }
        this.inputHandler2.setGold(ResponseParser.getInt("GoldenCoins"));
        this.inputHandler2.setGems(ResponseParser.getInt("Gems"));
        this.inputHandler2.setCoinCapacity(ResponseParser.getInt("BlueGems"));
        // A gold balance other than 5000 marks a returning player.
        if (bonusTimer == 0 && this.inputHandler2.goldBalance() != 5000) {
            bonusTimer++;
        }
        this.stageIndex2 = ResponseParser.getInt("WPGotOrderCounter");
        walletCount = ResponseParser.getInt("WPTotalNumber");
        int totalSize = ResponseParser.getInt("WingPlaneTotalSize");
        this.battleState2.wingPlanes.clear();
        // Wing planes: the saved ones, empty cards for the rest of the wallet, then a 999 card,
        // all sorted. A wallet of 5 with 3 saved gives 3 + 2 + 1 = 6 cards.
        for (int i = 0; i < totalSize; i++) {
            int weapon = ResponseParser.getInt("WingPlaneWeapon" + i);
            int type = ResponseParser.getInt("WingPlaneType" + i);
            int order = ResponseParser.getInt("WingPlaneOrder" + i);
            this.battleState2.wingPlanes.add(new UnitCard(weapon, type, order));
        }
        for (int i = 0; i < walletCount - totalSize; i++) {
            this.battleState2.wingPlanes.add(new UnitCard(0, 0, 0));
        }
        this.battleState2.wingPlanes.add(new UnitCard(999, 0, 0));
        GameData gameData = this.battleState2;
        Collections.sort(gameData.wingPlanes, gameData.wingPlaneOrder);
        int itemBomb = ResponseParser.getInt("ItemBomb");
        this.inputHandler2.setLevel(3, itemBomb);
        int itemSAttack = ResponseParser.getInt("ItemSAttack");
        this.inputHandler2.setLevel(1, itemSAttack);
        int itemCoinsMultiplier = ResponseParser.getInt("ItemCoinsMultiplier");
        this.inputHandler2.setLevel(2, itemCoinsMultiplier);
        int itemMagnet = ResponseParser.getInt("ItemMagnet");
        this.inputHandler2.setLevel(4, itemMagnet);
        int itemShield = ResponseParser.getInt("ItemShield");
        this.inputHandler2.setLevel(0, itemShield);
        for (int i = 0; i < 13; i++) {
            this.inputHandler2.setOwned(i, ResponseParser.getInt("F" + i) == 1);
            GameData.flagLevels[i] = ResponseParser.getInt("FLV" + i);
        }
        // Fighter 9 is never owned from the save.
        this.inputHandler2.setOwned(9, false);
        if ((GameData.cosmosPack = ResponseParser.getInt("CosmosPack")) == 101) {
            Shop.getInstance().unlockAll();
        }
        GameData.lastStages[0][0] = ResponseParser.getInt("LastStageEasy");
        GameData.lastStages[0][1] = ResponseParser.getInt("LastStageNormal");
        GameData.lastStages[0][2] = ResponseParser.getInt("LastStageHard");
        GameData.lastStages[1][0] = ResponseParser.getInt("LastCityStageEasy");
        GameData.lastStages[1][1] = ResponseParser.getInt("LastCityStageNormal");
        GameData.lastStages[1][2] = ResponseParser.getInt("LastCityStageHard");
        // the stages cleared, as the saved progress counts them (the in-battle guides are for none)
        GameData.clearedStages[GameData.currentSlot] = java.util.Arrays.stream(GameData.lastStages).flatMapToInt(java.util.Arrays::stream).sum();
        for (; packIndex < ShopPacks.PACKS.length; packIndex++) {
            keyState.flags[packIndex] = ResponseParser.getInt(ShopPacks.purchaseTimesKey(packIndex));
            keyState.expiry[packIndex] = ResponseParser.getLong(ShopPacks.expiredTimeKey(packIndex));
        }
        keyState.refresh();
        dailyRewardCounter = ResponseParser.getInt("DailyRewardCounter");
        // A "null" date becomes a fixed early date, so the first reward is due at once.
        if (ResponseParser.getString("DailyRewardDate").equals("null")) {
            dailyRewardDate = "1999.11.11";
        } else {
            dailyRewardDate = ResponseParser.getString("DailyRewardDate");
        }
        touchKey = unixEpoch = ResponseParser.getLong("UnixEpoch");
        clientCountry = ResponseParser.getString("ClientCountry");
        HashMap<String, String> map = new HashMap<>();
        map.put("isFromChina", ("" + isFromChina).toLowerCase());
        map.put("clientCountry", clientCountry);
        map.put("isUsingCDN", ("" + assetLoader.isUsingCdn()).toLowerCase());
        Analytics.logEventParams("Detect Country", map);
        int gameGroup = ResponseParser.getInt("GameGroup");
        // Only groups 1 to 32 are logged.
        if (gameGroup > 0 && gameGroup < 33) {
            Analytics.logEvent("GameGroup" + gameGroup);
        }
        String jsonData = ResponseParser.getString("LF2JsonData");
        if (jsonData != null && !jsonData.isEmpty()) {
            levelData = PlatformUtility.parseJsonData(jsonData);
        }
        itemMenu.pendingCount = ResponseParser.getInt("GemsPerVungleVideo");
    }

    public int getMinY() {
        // Vertical centre of the visible layout: 240, or 240 plus offsetY/scale when scaled to
        // height outside offset states (346 at scale 2.25 and offsetY 240).
        if (isScaledToHeight) {
            if (isScrollLevel()) {
                return 240;
            }
            return (int) (offsetY / scale + 240.0F);
        }
        return 240;
    }

    boolean handleScrollTouch(int x, int y) {
        // Plus buttons on the bars, only while the menus are up: 51 opens the store with camera 0
        // (or the list's upper bound), 52 at the lower part; lives keeps the state to return to.
        if (isButtonHit(x, y, 51) && Clock.enabled) {
            if (AiFlags.isExperimentOn()) {
                playerPos.setOffset(inputHandler.getUpperBound());
            } else {
                cameraPos.setOffset(0);
            }
            achieveManager.play(17);
            lives = state;
            changeState(24);
            return true;
        }
        if (isButtonHit(x, y, 52) && Clock.enabled) {
            resetScrollLower();
            achieveManager.play(17);
            lives = state;
            changeState(24);
            return true;
        }
        return false;
    }

    void clearPendingPurchase() {
        activityInfoText = null;
        pendingReturnState = 0;
    }

    public int getLeftBound() {
        // Left and right edges of the visible layout. Example 2000x1000: scale 2.083 and offsetX2
        // 666 give left -319 and right 639.
        if (isScaledToHeight) {
            return 0;
        }
        return (int) (-offsetX2 / scale);
    }

    public int getRightBound() {
        if (isScaledToHeight) {
            return 320;
        }
        return (int) (offsetX2 / scale + 320.0F);
    }

    protected void freeze() {
        // isFrozen keeps the dialog layout as the only touchable one until a state change.
        isFrozen = true;
        Analytics.logEvent("Examplesoft.LF2015 - Pop Newbie Pack");
    }

    public void playEffect(int effect) {
        achieveManager.playEffect(effect);
    }

    public int getTopBound() {
        // Top edge: -offsetY/scale when scaled to height and either the menus are up or an offset
        // state is shown, else 0.
        if (isScaledToHeight) {
            if (!Clock.enabled) {
                int current = this.state;
                if (current != 8 && current != 24 && current != 31) {
                    return 0;
                }
            }
            return (int) (-offsetY / scale);
        }
        return 0;
    }

    public boolean isHitAreaTouched(int x, int y, int index) {
        // Only rectangles registered in this state can hit; isInside takes the rectangle's centre.
        if (index >= 0 && index < buttonLocked.length && buttonLocked[index]) {
            int[] rect = buttonRects[index];
            return renderer.isInside(x, y, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2, rect[2], rect[3]);
        } else {
            return false;
        }
    }

    public void loadRemoteConfig(boolean initAds) {
        boolean campaignMatched = false;
        adCampaign = 0;
        RemoteConfig config = RemoteConfig.getInstance();
        // The remote value is logged as received; IAP users then get 3, and a 0 becomes 2.
        AiFlags.savemeAdvancedGems = config.getInt("savemeAdvancedGems", AiFlags.savemeAdvancedGems);
        HashMap<String, String> map = new HashMap<>();
        map.put("savemeAdvancedGems", "" + AiFlags.savemeAdvancedGems);
        Analytics.logEventParams("savemeAdvancedGems", map);
        if (isIapUser) {
            AiFlags.savemeAdvancedGems = 3;
        }
        if (AiFlags.savemeAdvancedGems == 0) {
            AiFlags.savemeAdvancedGems = 2;
        }
        if (!verifiedUser && config.getBoolean("isAIVerifiedGoodUser")) {
            verifiedUser = true;
            Analytics.logEvent("isAIVerifiedGoodUser");
        }
        // Each of these flags is logged only when it is above 0.
        logRiskEvent("AI2Churn", AiFlags.churn = config.getInt("AI2Churn", 0));
        logRiskEvent("AI2NotChurn", AiFlags.notChurn = config.getInt("AI2NotChurn", 0));
        logRiskEvent("AI2Spend", AiFlags.spend = config.getInt("AI2Spend", 0));
        logRiskEvent("AI2NotSpend", AiFlags.notSpend = config.getInt("AI2NotSpend", 0));
        logRiskEvent("AI2FinishStageEasy2", AiFlags.finishStageEasy2 = config.getInt("AI2FinishStageEasy2", 0));
        logRiskEvent("AI2FinishStageEasy4", AiFlags.finishStageEasy4 = config.getInt("AI2FinishStageEasy4", 0));
        logRiskEvent("AI2FinishStageEasy10", AiFlags.finishStageEasy10 = config.getInt("AI2FinishStageEasy10", 0));
        logRiskEvent("AI2HeyzapOnComplete", AiFlags.heyzapOnComplete = config.getInt("AI2HeyzapOnComplete", 0));
        logRiskEvent("AI2NotWatchRewardedAD", AiFlags.notWatchRewardedAd = config.getInt("AI2NotWatchRewardedAD", 0));
        if (AiFlags.usingFirestormToRevive = config.getBoolean("isUsingFirestormToRevive")) {
            Analytics.logEvent("isUsingFirestormToRevive");
        }
        // Ad setup runs once. A campaign id is read under GameData.adCampaignKey; a nonzero id is
        // logged and picks that campaign's units. Without a match the other ad network may be
        // enabled. Ads load only for users who are not ad-blocked.
        if (initAds && !adLoadStarted) {
            adLoadStarted = true;
            campaign: {
                String campaignKey;
                try {
                    if (adCampaign != 0) {
                        break campaign;
                    }
                    String key = GameData.adCampaignKey;
                    if (key == null || key.length() <= 0) {
                        break campaign;
                    }
                    campaignKey = GameData.adCampaignKey;
                    if ((adCampaign = config.getInt(campaignKey, 0)) == 0) {
                        break campaign;
                    }
                } catch (Exception e) {
                    break campaign;
                }
                try {
                    HashMap<String, String> relationMap = new HashMap<>();
                    relationMap.put("Relation", campaignKey + " - " + adCampaign);
                    Analytics.logEventParams("KoADCampaign", relationMap);
                } catch (Exception e) {
                    // a failed analytics call does not stop the ad setup
                }
                campaignMatched = true;
            }
            AdConfig adConfig = getAdUnitIds(adCampaign);
            String first = adConfig.first;
            String second = adConfig.second;
            String appId = adConfig.appId;
            chatHandler = new AdMobAdController(this, first, second, appId);
            if (!campaignMatched && appLovinEnabled) {
                Analytics.logEvent("UseAppLovin");
                chatHandler.enableAppLovin();
            }
            chatHandler.start();
            if (!isAdBlocked()) {
                chatHandler.loadAds();
            }
        }
    }

    public boolean isButtonHit(int x, int y, int index) {
        // Needs the registered rectangle and the press still over it.
        return isHitAreaTouched(x, y, index) && tileFlags[index];
    }

    public void updateStageFlow() {
        stageMenu.update();
    }

    public boolean hitTest(short[][] tiles, int x, int y, int z) {
        // x is a negative element id, so hitTest(dialogLayout, -3, ...) also needs tileFlags[3].
        return renderer.isOverGlyph(tiles, x, y, z) && tileFlags[-x];
    }

    public void drawText(Canvas2[] targets, BitmapFont font, int x, int y, String text, float size, int index) {
        // Text shrinks with the button press: size 20 at count 6 draws at 18.8.
        renderer.drawText(targets, font, x, y, text, (100 - itemCounts[index]) * size / 100.0F);
    }

    public boolean isAdRequired() {
        // An ad is required after three skipped revive ads, never for ad-blocked users.
        if (isAdBlocked()) {
            return false;
        }
        return reviveAdSkips >= 3;
    }

    @Override
    public void onLaunchFailed(String reason) {
        clearPendingPurchase();
        blockPurchase(reason, state);
    }

    public void drawColoredTextScaled(Canvas2[] canvases, BitmapFont font, int x, int y, String text, float size, int index, int colorA, int colorB, int colorC, int colorD) {
        renderer.drawTextWithColor(canvases, font, x, y, text, (100 - itemCounts[index]) * size / 100.0F, colorA, colorB, colorC, colorD);
    }

    public void startPurchase(String productId) {
        // An empty id is blocked. A valid account id pays at once. Otherwise the product waits
        // while the game-data request (41) runs, and resumePendingPurchase continues it.
        if (productId != null && !productId.isEmpty()) {
            if (isValidName(purchaseAccountId)) {
                PaymentFacade.getInstance().addPayment(productId, purchaseAccountId);
                return;
            }
            // Remember the product until the purchase account id is available.
            activityInfoText = productId;
            pendingReturnState = state;
            HashMap<String, String> map = new HashMap<>();
            map.put("reason", "purchase_account_id_not_ready");
            map.put("productIdentifier", productId);
            Analytics.logEventParams("IAP purchase account refresh", map);
            changeState(41);
            return;
        }
        blockPurchase("invalid_product_identifier", state);
    }

    @Override
    public void onVideoFinished() {
        reviveAdSkips = 0;
        // A finished video resets the skip count. In model state 4 it finishes the model if needed
        // and returns to battle; otherwise it flags the dismissal.
        if (this.battleState2.getState() == 4) {
            GameData gameData = this.battleState2;
            if (!gameData.finished) {
                gameData.finish();
            }
            changeState(6);
            return;
        }
        stopRequested = true;
        adDismissed = true;
    }

    public void drawWrappedTextPct(Canvas2[] canvases, BitmapFont font, int x, int y, String text, float size, int index, int width) {
        // Size and wrap width shrink together: width 200 at count 6 wraps at 188.
        BitmapFontRenderer target = renderer;
        int p = itemCounts[index];
        target.drawTextWrapped(canvases, font, x, y, text, size * (100 - p) / 100.0F, width * (100 - p) / 100);
    }

    public void resetPurchaseFields() {
        // Cleared on every sign-in outcome, so no value from an earlier attempt carries over.
        playerName = null;
        serverAuthCode = "";
        pendingNonce = "";
        pendingSignature = "";
        noExistingGrant = false;
        adShown = false;
        debugMode = false;
        active = false;
        isWide = false;
    }

    @Override
    public void onSignInFailed() {
        // musicOn marks the bind flow: its failure returns to settings (8); otherwise the login
        // method resets and the message returns to the login scene (64).
        resetPurchaseFields();
        if (musicOn) {
            musicOn = false;
            isPurchaseBlocked = true;
            MessageState.show("Google Sign In failed!", 8);
            return;
        }
        loginMethod = 0;
        isPurchaseBlocked = true;
        MessageState.show("Google Sign In failed!", 64);
    }

    public void drawImage(ViewState image, int x, int y, int index) {
        // Frame 1 while the press is over the button, 0 otherwise; Math.abs lets a negative id
        // pick the scale.
        renderer.drawGlyphOffset(canvases, image, x, y, tileFlags[index] ? 1 : 0, 0, 100 - itemCounts[Math.abs(index)]);
    }

    public boolean isAdBlocked() {
        // Ads are off for IAP users, verified users and anyone who bought in the item menu.
        if (isIapUser) {
            return true;
        }
        if (verifiedUser) {
            return true;
        }
        if (ItemMenuScreen.hasPurchased()) {
            return true;
        }
        return false;
    }

    @Override
    public void onAuthorizationConfirmationRequired() {
        // Recovery callbacks are ignored unless active is set; onAuthorizationFailed clears it.
        if (!active) {
            return;
        }
        serverAuthCode = "";
        noExistingGrant = true;
        applyPendingResize();
    }

    void drawImageFaded(ViewState image, int x, int y, int frame, int index, int alpha) {
        // Scaled by press and alpha percent: count 6 and alpha 50 give 47.
        renderer.drawGlyphOffset(canvases, image, x, y, frame, 0, (100 - itemCounts[Math.abs(index)]) * alpha / 100);
    }

    public boolean isNewPlayer() {
        // New player: the move guide is still due and gold is exactly 5000.
        return bonusTimer == 0 && inputHandler2.goldBalance() == 5000;
    }

    @Override
    public void onPurchasePending() {}

    public void drawImageTo(Canvas2[] targets, ViewState image, int x, int y, int index) {
        renderer.drawGlyphOffset(targets, image, x, y, tileFlags[index] ? 1 : 0, 0, 100 - itemCounts[index]);
    }

    boolean resumePendingPurchase() {
        // With nothing pending this returns false. Otherwise the pending entry is cleared before
        // the state returns, and the payment then starts or is blocked again.
        String productId = activityInfoText;
        if (productId == null) {
            return false;
        }
        int returnTo = pendingReturnState;
        clearPendingPurchase();
        changeState(returnTo);
        if (!isValidName(purchaseAccountId)) {
            blockPurchase("purchase_account_id_still_missing", returnTo);
            return true;
        }
        PaymentFacade.getInstance().addPayment(productId, purchaseAccountId);
        return true;
    }

    @Override
    public void verifyPurchase(String purchaseData, String productSku, String signature, String originalJson) {
        // The four values wait in fields for the verify request (42); scrollOffset keeps the state
        // to come back to.
        HashMap<String, String> map = new HashMap<>();
        map.put("productSKU", productSku);
        Analytics.logEventParams("IAP verifyGooglePlayIAB", map);
        this.label = purchaseData;
        this.errorText = productSku;
        this.achievementId = signature;
        this.campaignInfo = originalJson;
        scrollOffset = state;
        changeState(42);
    }

    void drawFrames(short[][] frames, int x, int y, int index) {
        // Frames drawn at the press scale of button index.
        renderer.drawGlyphsFlagged(canvases, frames, x, y, 0, 100 - itemCounts[index]);
    }

    @Override
    public void onAuthorizationFailed() {
        // Ends the recovery: active is cleared so later callbacks are ignored, and the message
        // returns to 8 when isWide is set, else to 64.
        active = false;
        serverAuthCode = "";
        noExistingGrant = false;
        isPurchaseBlocked = true;
        MessageState.show("Google account recovery is temporarily unavailable.", isWide ? 8 : 64);
    }

    public void resetScrollUpper() {
        // Fixed camera offsets: -238 for the top part and -536 for the lower part; under the
        // experiment the store list bounds are used instead.
        if (AiFlags.isExperimentOn()) {
            playerPos.setOffset(inputHandler.getUpperBound());
            return;
        }
        cameraPos.setOffset(-238);
    }

    @Override
    public void onAuthCodeReceived(String token) {
        // A null token is stored as empty.
        if (!active) {
            return;
        }
        serverAuthCode = token == null ? "" : token;
        noExistingGrant = false;
        applyPendingResize();
    }

    public boolean hasBonusTimer() {
        return bonusTimer > 0;
    }

    public void resetScrollLower() {
        if (AiFlags.isExperimentOn()) {
            playerPos.setOffset(inputHandler.getLowerBound());
            return;
        }
        cameraPos.setOffset(-536);
    }

    @Override
    public void onSignedOut() {
        resetPurchaseFields();
    }

    public short[][] getMapData() {
        return mapData;
    }

    @Override
    public String getConfigString() {
        return "KyywyhmzwHk1akiPIqTwm4NQmmv8m4tmKyyw8Hb8m4NmA4uchghCvFPJ3nNIa9oiqT1bTwWU9ZVDPxDMsVVaI8w7+6LmWOQIrDJuzi3xvU:A4g/Gp0+mFBAfUba96mrDqDCVunj6+4MUOSdlcxSyGHpOGvGR+h6f5A:ASWfByurGHGMuzWgtqQsyK5VnKMxHwC3lRhSLCoKpwQPQZf0QbSmMW2OgcnTu/nEd:C7kZXMl90UilCVFxsi8sAq7w9KZhvlCPQaGEQJ6v:N+2hZPuKTXiPfxmUw5cNSlFByj/N6NGFCUD82mGFyh4xWHEMyz8A+NVnJmYki5EBKHqZ3MIFCZEhK74EFBLEgIwNP71FIGEDGBWMrqOz1f1fIZS:G+j4yXm4mw";
    }

    public ViewState getArrowImage() {
        return arrowImage;
    }

    // Fits the 320x480 layout to the screen and centres it along the longer side.
    public void updateScreenSize(int width, int height) {
        // Example 720x1560: ratioW 2.25 is below ratioH 3.25, so scale 2.25, offsetY 240 and mode
        // 2; the height in layout units is 693, over 565, so the top margin is 153. 1080x1920
        // gives 568 and margin 28. Equal ratios give mode 1.
        offsetX2 = 0;
        offsetY = 0;
        screenWidth = width;
        screenHeight = height;
        float ratioW = width / 320.0F;
        float ratioH = height / 480.0F;
        if (ratioW < ratioH) {
            isScaledToHeight = true;
            scale = ratioW;
            offsetY = (int) (height - 480.0F * ratioW) / 2;
            renderer.setLayoutMode(2);
            int y = screenHeight * 320 / screenWidth;
            if (y > 565) {
                y -= 540;
                renderer.setTopMargin(y);
            } else {
                renderer.setTopMargin(25);
            }
        } else {
            isScaledToHeight = false;
            scale = ratioH;
            if (ratioW > ratioH) {
                offsetX2 = (int) (width - 320.0F * ratioH) / 2;
                renderer.setLayoutMode(3);
            } else {
                renderer.setLayoutMode(1);
            }
        }
    }

    @Override
    public void onSignedIn(String account) {
        // A sign-in in the bind flow sends the bind request (49); otherwise it logs in (39) with
        // method 1.
        resetPurchaseFields();
        this.playerName = account;
        if (musicOn) {
            musicOn = false;
            changeState(49);
            return;
        }
        loginMethod = 1;
        changeState(39);
    }

    public String getStageLabel() {
        return stageMenu.getLabel();
    }

    public void requestRestart() {
        restartRequested = true;
    }

    @Override
    public void onPause() {
        // Nothing happens while a store purchase flow is active.
        if (PaymentFacade.getInstance().isPurchaseFlowActive()) {
            return;
        }
        // A pause within 500 ms of an ad click is logged with the time and the ad index.
        if (chatHandler != null && Math.abs(PlatformUtility.currentTimeMillis() - chatHandler.lastClickTime()) < 500L) {
            HashMap<String, String> map = new HashMap<>();
            map.put("time", "" + Math.abs(PlatformUtility.currentTimeMillis() - chatHandler.lastClickTime()));
            map.put("AD Index", chatHandler.lastAdIndex());
            Analytics.logEventParams("Illegal direct to store", map);
        }
        // In battle (menus not up) the game pauses, except on the retry screen and during server
        // requests.
        if (!Clock.enabled && state != 27 && !isSpecialLevel()) {
            changeState(69);
        }
        try {
            AchievementUtil.pause();
        } catch (Exception e) {
            // pausing music is best effort
        }
        platform.onStop();
        // Preferences are written, and the session id is kept for onResume.
        loadPreferences(1);
        shutdown(false);
        pauseSessionId = RandomSource.sessionId();
    }

    public ViewState getSecondaryScreen() {
        return secondaryScreen;
    }

    @Override
    public void onResume() {
        // Skipped while a purchase flow is active or verifying; otherwise touch state resets and
        // the track of the part shown resumes.
        if (!PaymentFacade.getInstance().isPurchaseFlowActive() && !PaymentFacade.getInstance().isVerifying()) {
            shutdown(false);
            if (pauseSessionId == RandomSource.sessionId() || pauseSessionId == 0) {
                Analytics.logEvent("enterForeground");
                foregroundSince = PlatformUtility.currentTimeSeconds();
                resumeHandled = false;
                inputFinished = false;
                touchDown = false;
                touchMoved = false;
                // Clock.enabled: the menus are up (not in battle), as onPause reads it.
                if (Clock.enabled) {
                    AchievementUtil.resume(fontBundle);
                } else {
                    AchievementUtil.resume(battleMusic);
                }
                platform.onStart();
            }
        }
    }

    public ViewState getModeImage() {
        // Store pack image by loader mode 5, 4 or 6, default otherwise.
        if (assetLoader.getMode() == 5) {
            return modeImage5;
        }
        if (assetLoader.getMode() == 4) {
            return modeImage4;
        }
        if (assetLoader.getMode() == 6) {
            return modeImage6;
        }
        return defaultModeImage;
    }


    public void onBack() {
        // hintShown makes the pause halve the volume. gameOver is set after changeState, which
        // would clear it, so the special-attack rearm dialog opens.
        this.hintShown = true;
        this.changeState(69);
        this.gameOver = true;
    }

    @Override
    public void onExitRequested() {
        // Saves the preferences and flushes audio on exit.
        this.loadPreferences(1);
        AchievementUtil.flush();
    }

    public ViewState getSelectedImage() {
        // Pack image by variant 5, 4 or 6, default otherwise.
        return assetLoader.getVariant() == 5 ? this.optionImageC
                : (assetLoader.getVariant() == 4 ? this.optionImageA : (assetLoader.getVariant() == 6 ? this.optionImageB : this.defaultImage));
    }

    public void selectItem(int index) {
        // Confirm: in battle phase 4 a cleared stage ends (14), otherwise a tap at (242, 365) is
        // played on mainSprites. The congratulations leave for the menu after 30 ticks, the retry
        // screen ends the stage, and other states go to their sub-screen.
        switch (state) {
            case 6:
                if (battleState2.getPhase() == 4) {
                    if (battleState2.isCleared()) {
                        achieveManager.play(17);
                        GameData.levelCleared = true;
                        this.changeState(14);
                    } else {
                        battleState2.pointerDown(0,
                                1,
                                1,
                                242,
                                365);
                        battleState2.pointerUp(0,
                                1,
                                1,
                                242,
                                365,
                                mainSprites);
                    }
                }

                return;
            case 26:
                if (animTick > 30) {
                    achieveManager.play(17);
                    this.changeState(4);
                }

                return;
            case 27:
                break;
            default:
                Screen current = this.currentState();
                if (current != null) {
                    current.onButton(index);
                }

                return;
        }

        achieveManager.play(17);
        this.changeState(14);
        lastSwitchTime = PlatformUtility.currentTimeSeconds();
    }

    @Override
    public int getMode() {
        return this.frameCounter2;
    }

    int getSavedValue(int index) {
        // Ids outside 0 to 69 read 0.
        return index >= 0
                && index < 70 ? this.cooldowns[index]
                : 0;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    public String getProductId(int index) {
        // Known store indices map to product ids; any other index returns itself as text, so 1500
        // gives "1500".
        switch (index) {
            case 1000:
                return "lf2.new.smallgemspack";
            case 1001:
                return "lf2.new.mediumgemspack";
            case 1002:
                return "lf2.new.largegemspack";
            case 1003:
                return "lf2.new.xlargegemspack";
            case 1009:
                return "lf2.testgemspack";
            case 2000:
                return "lf2.new.smallcoinspack";
            case 2001:
                return "lf2.new.mediumcoinspack";
            case 2002:
                return "lf2.new.largecoinspack";
            case 2003:
                return "lf2.new.xlargecoinspack";
            case 3001:
                return "lf2.new.cosmospack";
            default:
                return "" + index;
        }
    }

    void drawTitle() {
        // Item dialog for battle page 4: button 1 with text 215, message 216, and the close image.
        this.renderer
                .drawGlyphsDefault(
                        canvases,
                        backgroundImage,
                        160.0F,
                        getMenuOffset() + 240);
        this.renderer.drawGlyphsDefault(
                canvases, dialogLayout,
                160.0F, 240.0F);
        this.currentFrame = this.renderer.findGlyph(dialogLayout, -1);
        this.drawImage(this.coinIcon, this.renderer
                        .getGlyphRight(currentFrame),
                this.renderer.getGlyphBottom(currentFrame), 1);
        this.drawText(textCanvases, font,
                this.renderer.getGlyphRight(currentFrame),
                this.renderer.getGlyphBottom(currentFrame), StringTable.getString(215),
                20.0F, 1);
        this.currentFrame = this.renderer.findGlyph(dialogLayout, -2);
        this.renderer.drawText(textCanvases, font,
                this.renderer.getGlyphRight(currentFrame),
                this.renderer.getGlyphBottom(currentFrame), StringTable.getString(216), 22.0F);
        this.currentFrame = this.renderer.findGlyph(dialogLayout, -3);
        this.drawImage(this.footerImage, this.renderer
                        .getGlyphRight(currentFrame),
                this.renderer.getGlyphBottom(currentFrame), 3);
    }

    @Override
    public void onKeyDown(int key) {
        // In battle, the first direction key puts the pointer at (160, 240) and presses it.
        this.interactionOpen = true;
        switch (state) {
            case 6:
                if (!key1Down && !key2Down && !key3Down && !key4Down) {
                    cursorX2 = 160;
                    cursorY = 240;
                    battleState2
                            .pointerDown(0, 1, 1, 160, 240);
                }

                int itemIndex;
                // Keys 5 to 12 use itemBar.order[key - 5]: item 1 pauses (or closes the key
                // guide), items 5, 6 and 7 set bonusCount to 3, 6 and 9, and others are used. Key
                // 7 reads order[2].
                switch (key) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        itemIndex = this.itemBar.order[key - 5];
                        if (itemIndex == 1) {
                            if (guideActive) {
                                guideActive = false;
                                return;
                            }

                            achieveManager.play(17);
                            this.changeState(69);
                            return;
                        }

                        if (itemIndex == 5) {
                            this.bonusCount = 3;
                        } else if (itemIndex == 6) {
                            this.bonusCount = 6;
                        } else if (itemIndex == 7) {
                            this.bonusCount = 9;
                        } else {
                            battleState2.useItem(itemIndex);
                        }
                    default:
                        break;
                }
                break;
            default:
                Screen current = this.currentState();
                if (current != null) {
                    current.onKeyDown(key);
                }
        }

        // Keys 1 to 4 are then marked held; keys 5 and 6 also confirm and stop there.
        switch (key) {
            case 1:
                key1Down = true;
                break;
            case 2:
                key2Down = true;
                break;
            case 3:
                key3Down = true;
                break;
            case 4:
                key4Down = true;
                break;
            case 5:
            case 6:
                this.selectItem(key);
                return;
        }

        // For keys 7 and up, a slot mapped to item 1 acts as back outside state 30; in battle that
        // key has already paused.
        int slot = key - 5;
        if (slot > -1 && slot < this.itemBar.order.length && this.itemBar.order[slot] == 1) {
            if (this.state != 30) {
                this.handleBack();
            }
        }
    }

    public int getCenterX(int index) {
        // Centre of button index's rectangle.
        return this.buttonRects[index][0]
                + this.buttonRects[index][2] / 2;
    }

    @Override
    public void onKeyUp(int key) {
        switch (key) {
            case 1:
                key1Down = false;
                break;
            case 2:
                key2Down = false;
                break;
            case 3:
                key3Down = false;
                break;
            case 4:
                key4Down = false;
        }

        // When the last direction key is released, the pointer is lifted at the last point.
        switch (state) {
            case 6:
                if (!key1Down && !key2Down && !key3Down && !key4Down) {
                    battleState2.pointerUp(0,
                            1,
                            1,
                            cursorX2,
                            cursorY,
                            mainSprites);
                }

                return;
            default:
                Screen current = this.currentState();
                if (current != null) {
                    current.onKeyUp(key);
                }

        }
    }

    public int getCenterY(int index) {
        return this.buttonRects[index][1]
                + this.buttonRects[index][3] / 2;
    }

    void drawShop() {
        // Battle page 7: the model sprite at -12. Unlocked shows the banner and text 131 at -14
        // and option text 129; otherwise a gem cost of 1 at -14 and option text 130, both at -12
        // with button 2's press. Close sits at -9, drawn pressed from tileFlags[9].
        this.renderer.drawGlyphsDefault(
                canvases,
                mainSprites,
                160.0F,
                240.0F);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -12);
        this.renderer
                .renderGlyphs(
                        this.battleState2.sprites,
                        this.battleState2.spriteIndex,
                        this.renderer
                                .getGlyphRight(
                                        currentFrame),
                        240.0F,
                        255,
                        255,
                        255,
                        255,
                        1,
                        769,
                        0,
                        100.0F,
                        100.0F,
                        false);
        if (this.battleState2.unlocked) {
            this.currentFrame = this.renderer.findGlyph(this.mainSprites, -14);
            this.renderer.drawGlyph(
                    this.canvases,
                    this.bannerImage,
                    this.renderer.getGlyphRight(currentFrame)
                            + 10
                            + this.renderer.getCharWidth(this.bannerImage, 0) / 2,
                    this.renderer.getGlyphBottom(this.currentFrame), 0);
            this.renderer.drawTextAligned(
                    this.textCanvases, this.font,
                    this.renderer
                            .getGlyphRight(currentFrame)
                            + 5,
                    this.renderer
                            .getGlyphBottom(this.currentFrame),
                    StringTable.getString(131), 18.0F,
                    34);
            this.currentFrame = this.renderer.findGlyph(this.mainSprites, -12);
            this.drawImage(this.coinIcon, this.renderer
                            .getGlyphRight(this.currentFrame),
                    this.renderer.getGlyphBottom(this.currentFrame), 2);
            this.drawText(this.textCanvases, this.font,
                    this.renderer.getGlyphRight(this.currentFrame),
                    this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(129), 18.0F, 2);
        } else {
            this.currentFrame = this.renderer.findGlyph(this.mainSprites, -14);
            this.drawCounter(
                    this.renderer.getGlyphRight(this.currentFrame),
                    this.renderer.getGlyphBottom(this.currentFrame), 1, true);
            this.currentFrame = this.renderer.findGlyph(this.mainSprites, -12);
            this.drawImage(this.gemIcon, this.renderer
                            .getGlyphRight(this.currentFrame),
                    this.renderer.getGlyphBottom(this.currentFrame), 2);
            this.drawText(this.textCanvases, this.font,
                    this.renderer.getGlyphRight(this.currentFrame),
                    this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(130), 18.0F, 2);
        }

        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -9);
        this.renderer.drawGlyph(
                this.canvases,
                this.footerImage,
                this.renderer
                        .getGlyphRight(currentFrame),
                this.renderer
                        .getGlyphBottom(this.currentFrame),
                this.tileFlags[9] ? 1 : 0);
        this.battleState2.drawShopOverlay(mainSprites, this.canvases);
    }

    @Override
    public void handleBack() {
        // Main menu back shows an interstitial unless the user is ad-blocked (exitPending set);
        // otherwise it asks to confirm the exit.
        int prevState = this.state;
        switch (prevState) {
            case 4:
                if (!isAdBlocked()) {
                    exitPending = true;
                    chatHandler.showInterstitial();
                    Analytics.log("Interstitial OnExit");
                    return;
                }

                platform.confirmExit();
                return;
        }

        // Otherwise the first open overlay closes. With none open, the state's back action runs,
        // and a changed state plays the back sound.
        if (backConsumed) {
            backConsumed = false;
        } else if (gameActive) {
            gameActive = false;
        } else if (promptVisible) {
            this.resetNetwork();
        } else if (dialogOpen) {
            dialogOpen = false;
        } else if (isSettingsOpen) {
            isSettingsOpen = false;
        } else if (popupVisible) {
            popupVisible = false;
        } else if (alertShown) {
            alertShown = false;
        } else {
            switch (prevState) {
                case 1:
                case 2:
                case 3:
                case 5:
                    break;
                case 6:
                    achieveManager.play(18);
                    this.changeState(69);
                    break;
                case 9:
                    break;
                case 13:
                case 14:
                    break;
                case 16:
                    this.changeState(nextState);
                    break;
                case 27:
                    achieveManager.play(18);
                    if (battleState2.getPhase() == 4) {
                        this.changeState(
                                6);
                    } else {
                        this.changeState(69);
                    }
                    break;
                case 29:
                    break;
                case 38:
                    this.changeState(3);
                    break;
                case 69:
                    menuOpen = false;
                    achieveManager.play(17);
                    this.changeState(6);
                    break;
                default:
                    Screen current = this.currentState();
                    if (current != null) {
                        current.onConfirm();
                    }
            }

            if (prevState != this.state) {
                achieveManager.play(18);
            }

        }
    }

    @Override
    public void onActivityPause() {
        if (this.chatHandler != null) {
            this.chatHandler.pause();
        }
    }

    public int getMenuOffset() {
        // Visible height in layout units: height 1560 with startOffset 0 at scale 2.25 gives 693.
        return (int) (
                (screenHeight - startOffset) / scale);
    }

    void drawCounter(int x, int y, int amount, boolean checkBalance) {
        // Gem cost followed by the gem icon (frame 5), red when the gems are short.
        x += -(checkBalance
                && inputHandler2.getGems() < amount ? this.renderer
                .drawNumber(canvases,
                        this.altCounter,
                        amount,
                        x, y, 3) : this.renderer.drawNumber(canvases, this.counterImage, amount,
                x, y, 3)) + x
                + this.renderer.getCharWidth(this.counterIcon, 5) / 2
                + 4;
        this.renderer.drawGlyph(canvases, this.counterIcon, x,
                y, 5);
    }

    public ViewState getCounterImage() {
        return this.counterImage;
    }

    @Override
    public void onActivityResume() {
        if (this.chatHandler != null) {
            this.chatHandler.resume();
        }

    }

    @Override
    public void onHide() {
        if (this.chatHandler != null) {
            this.chatHandler.destroy();
        }

    }

    void drawResult() {
        // Battle page 6: two model sprites, the cost or unlocked banner at -3, options 1 and 2,
        // the save-me cost at -4, and close at -9.
        this.renderer.drawGlyphsDefault(
                canvases,
                mainSprites,
                160.0F,
                240.0F);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -1);
        this.renderer
                .renderGlyphs(
                        this.battleState2.sprites,
                        this.battleState2.spriteIndex,
                        this.renderer
                                .getGlyphRight(
                                        currentFrame),
                        240.0F,
                        255,
                        255,
                        255,
                        255,
                        1,
                        769,
                        0,
                        100.0F,
                        100.0F,
                        false);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -2);
        this.renderer
                .renderGlyphs(
                        this.battleState2.sprites,
                        this.battleState2.spriteIndex,
                        this.renderer
                                .getGlyphRight(
                                        currentFrame),
                        240.0F,
                        255,
                        255,
                        255,
                        255,
                        1,
                        769,
                        0,
                        100.0F,
                        100.0F,
                        false);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -3);
        if (this.battleState2.unlocked) {
            this.renderer.drawGlyph(
                    canvases,
                    this.bannerImage,
                    this.renderer.getGlyphRight(currentFrame) + 10
                            + this.renderer.getCharWidth(this.bannerImage, 0) / 2,
                    this.renderer.getGlyphBottom(this.currentFrame), 0);
            this.renderer.drawTextAligned(
                    textCanvases, font,
                    this.renderer
                            .getGlyphRight(currentFrame)
                            + 5,
                    this.renderer
                            .getGlyphBottom(this.currentFrame),
                    StringTable.getString(131), 18.0F,
                    34);
        } else {
            this.drawCounter(
                    this.renderer.getGlyphRight(this.currentFrame),
                    this.renderer.getGlyphBottom(this.currentFrame), inputHandler2.currentCost(), true);
        }

        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -1);
        this.drawImage(this.coinIcon, this.renderer
                        .getGlyphRight(this.currentFrame),
                this.renderer.getGlyphBottom(this.currentFrame), 1);
        this.drawText(textCanvases, font, this.renderer
                        .getGlyphRight(this.currentFrame),
                this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(129),
                18.0F, 1);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -4);
        this.drawCounter(
                this.renderer.getGlyphRight(this.currentFrame),
                this.renderer.getGlyphBottom(this.currentFrame), inputHandler2.saveMeCost(),
                true);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -2);
        this.drawImage(this.gemIcon, this.renderer
                        .getGlyphRight(this.currentFrame),
                this.renderer.getGlyphBottom(this.currentFrame), 2);
        this.drawText(textCanvases, font, this.renderer
                        .getGlyphRight(this.currentFrame),
                this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(130),
                18.0F, 2);
        this.currentFrame = this.renderer.findGlyph(this.mainSprites, -9);
        this.renderer.drawGlyph(
                canvases,
                this.footerImage,
                this.renderer
                        .getGlyphRight(currentFrame),
                this.renderer
                        .getGlyphBottom(this.currentFrame),
                this.tileFlags[9] ? 1 : 0);
        this.battleState2.drawResultOverlay(mainSprites, canvases);
    }

    @Override
    public void onScroll(float distance, int x, int y) {
    }

    @Override
    public void onFocus() {
        if (this.chatHandler != null) {
            this.chatHandler.start();
        }

    }

    @Override
    public void onExit() {
        if (this.chatHandler != null) {
            this.chatHandler.stop();
        }

    }

    @Override
    public void initialize() {
        // Draws one frame: viewport, then the state; unless that returns false, then the fading
        // screens, the overlays, the reward board, sound and the top layers.
        this.drawScene();
        if (this.drawState()) {
            this.refreshScreens();
            this.drawStage();
            this.drawBoard();
            this.drawLoadingSpinner();
            this.playSound();
            this.initLayers();
            this.onExitIdle();
        }
    }
}
