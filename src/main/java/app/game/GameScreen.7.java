package app.game;

import app.ads.AdMobAdController;
import analytics.Analytics;
import app.asset.PlatformUtility;
import audio.AchievementUtil;
import com.uwan.game.lf2.LF2JsonData;
import core.BaseScreen;
import core.Clock;
import effect.EffectLoader;
import game.GameConfig;
import game.GameData;
import game.HudRenderer;
import game.StringTable;
import gfx.SpriteSet;
import app.data.ViewState;
import app.data.EdgeScroller;
import input.SoundManager;
import java.util.Date;
import app.render.BitmapFontRenderer;
import app.store.PaymentFacade;
import util.RandomSource;

public class GameScreen extends BaseScreen {
    public int offsetY;
    boolean checkTimeout;
    ViewState panelSprite;
    public int viewportWidth;
    private boolean resumePending;
    public int viewportHeight;
    boolean handleTapOnGrid;
    private boolean isFrozen;
    public LF2JsonData levelData;
    boolean hasDragged;
    public long startTime;
    ViewState counterImage;
    private boolean isLevelStarting;
    public long pauseTime;
    boolean bossDefeated;
    ViewState frameSprite;
    public long lastTickTime;
    private boolean bgmPlaying;
    ViewState badgeSprite;
    private boolean gameOver;
    private boolean isPlayerDead;
    private short[] currentFrame;
    Date startDate;
    ViewState buttonSprite;
    private boolean hintShown;
    Date firstDate;
    Date closeDate;
    ViewState iconSprite;
    private short[][] backgroundFrames;
    ViewState labelSprite;
    public short[][] layoutFrames;
    public short[][] overlayFrames;
    ViewState coinSprite;
    public String title;
    int stageIndex;
    int levelIndex;
    ViewState altCounter;
    private int tickCounter;
    int counterValue;
    short[][] altTiles;
    public boolean debugMode;
    public String accountName;
    private int cursorX2;
    private int cursorY;
    int animTick;
    private int stateBeforePause;
    public boolean isWide;
    public AdMobAdController chatHandler;
    int prevLevel;
    private int frameCounter2;
    public ViewState logoSprite;
    private int downX;
    int selectedIndex;
    public ViewState shadowSprite;
    private int touchX;
    int nextState;
    ViewState backgroundImage2;
    private int touchY;
    int menuIndex;
    ViewState markerSprite;
    private int rawTouchX;
    boolean hasItem;
    private int rawTouchY;
    private ViewState overlayImage;
    boolean flipped;
    int state;
    private ViewState headSprite;
    int pageIndex;
    String message;
    boolean bossActive;
    private boolean isScaledToHeight;
    boolean showGrid;
    int bonusTimer;
    boolean showHint;
    private int savedVolume;
    boolean isLevelComplete;
    int lastScore;
    boolean autoPlay;
    ViewState barSprite;
    boolean attackLocked;
    ViewState tileSprite;
    public float scale;
    boolean dashing;
    ViewState cursorSprite;
    ViewState glowSprite;
    ViewState borderSprite;
    private boolean key2Down;
    boolean isPurchaseBlocked;
    ViewState titleSprite;
    private boolean key1Down;
    public CooldownTracker keyState = new CooldownTracker();
    public ShopMenu inputHandler = new ShopMenu(this);
    public EquipScene animation = new EquipScene(this);
    public OverlayScene overlayScene = new OverlayScene(this);
    public String version = "2.86.1.7";
    public String nameTag = "";
    boolean[] tileFlags;
    HudRenderer fontRenderer2;
    HudRenderer fontRenderer;
    HudRenderer pauseBtn;
    HudRenderer tickBtn;
    int moveStep;
    int[] itemCounts;
    ExitConfirmScreen menuPage;
    BattleStage menuScene;
    ChallengeStage loadScene;
    FighterSelectScene effectPlayer;
    ShopStage resultScene;
    Animator animator;
    InfoDialog dialog;
    short[][][] bodyFrames;
    SpriteSet spriteSet;
    String activityInfo;
    String completedActivityInfo;
    String bonusActivityInfo;
    EdgeScroller cameraPos;
    private boolean[] buttonLocked;
    private int[][] buttonRects2;
    private TutorialStage battleState;
    private PlatformUtility platform;
    private BitmapFontRenderer renderer;
    private RandomSource assetLoader;
    Shop inputHandler2;
    GameData battleState2;
    public ProfileData profile;
    private boolean guideActive;
    boolean touchLocked;

    // Grid coordinates produced from a screen touch.
    private static final class Point {
        final int x;
        final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private void drawTitle2() {
        renderer.drawGlyphsDefault(layers, bodyFrames[state], 160.0F, 240.0F);
        // The prompt text appears only after 10 ticks in the state.
        if (animTick > 10) {
            renderer.drawTextFull(textLayer, textFont, 160, 384, StringTable.getString(142), 25.0F,
                    255, 255, 255, assetLoader.fadeAlpha(animTick), 3);
        }
    }

    private void initLogoScreen() {
        // animTick is 0 only on the first tick after a state change, so these boxes are queued and
        // the event logged once per entry.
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
        assetLoader.onPointerMoved(x, y);
        if (!PaymentFacade.getInstance().isProcessing()) {
            Point point = toGridPoint(x, y);
            int gridX = point.x;
            int gridY = point.y;
            // Only horizontal movement counts. Once set, hasDragged stays true until the next
            // touch down.
            if (!hasDragged && Math.abs(gridX - downX) > 10) {
                hasDragged = true;
            }
            refreshHitFlags(gridX, gridY, getActiveTiles());
            if (!isBusy()) {
                SoundManager.getInstance().onMove(x, y, gridX, gridY);
                dispatchDrag(id, extra, kind, gridX, gridY, x, y);
                return;
            }
        }
    }

    public void drawNameTagRight(int x, int baseY, int value, boolean pulse) {
        // The alternate digit set is used only when pulse is set and value is above the gem
        // capacity.
        int digitW = pulse && inputHandler2.gemCapacity() < value
                ? renderer.drawFixedNumber(layers, altCounter, value, x, baseY, 3)
                : renderer.drawFixedNumber(layers, backgroundImage2, value, x, baseY, 3);
        // Equivalent to 2x - digitW + half the icon width + 4. For example, x=100, digitW=30 and
        // icon width 20 give 200-30+10+4=184.
        int iconX = x - digitW + x + renderer.getCharWidth(counterImage, 1) / 2 + 4;
        renderer.drawGlyph(layers, counterImage, iconX, baseY, 1);
    }

    @Override
    public void onTouchDown(int id, int extra, int kind, int x, int y) {
        // The raw screen coordinates are kept. While a payment is processing, touchX and touchY
        // also stay in screen units, because the grid conversion below is skipped.
        this.rawTouchX = x;
        this.rawTouchY = y;
        touchX = x;
        touchY = y;
        if (!PaymentFacade.getInstance().isProcessing()) {
            Point point = toGridPoint(x, y);
            int gridX = touchX = point.x;
            touchY = point.y;
            // Start point for the drag threshold checked in onTouchMove.
            downX = gridX;
            hasDragged = false;
            short[][] tiles = getActiveTiles();
            markBlockedTiles(id, touchX, touchY, tiles);
            if (!isBusy()) {
                SoundManager.getInstance().onDown(touchX, touchY, id);
                handleTouch(id, extra, kind, touchX, touchY);
                return;
            }
        }
    }

    void drawNameTagLeft(int x, int baseY, int value, boolean pulse) {
        // The alternate digit set is used only when pulse is set and value is above the gold
        // capacity.
        int digitW = pulse && inputHandler2.goldCapacity() < value
                ? renderer.drawFixedNumber(layers, altCounter, value, x, baseY, 3)
                : renderer.drawFixedNumber(layers, backgroundImage2, value, x, baseY, 3);
        int iconX = x - digitW + x + renderer.getCharWidth(counterImage, 0) / 2 + 4;
        renderer.drawGlyph(layers, counterImage, iconX, baseY, 0);
    }

    @Override
    public void onTouchUp(int id, int extra, int kind, int x, int y) {
        // Touches are ignored while a payment is processing. The tile marks are not cleared in
        // that case.
        if (PaymentFacade.getInstance().isProcessing()) {
            return;
        }
        Point point = toGridPoint(x, y);
        int gridX = point.x;
        int gridY = point.y;
        // When dispatchTouch does not consume the touch, handleTouchAction may replace the
        // coordinates passed to the sound manager.
        if (!dispatchTouch(gridX, gridY)) {
            Point handled = handleTouchAction(id, extra, kind, gridX, gridY);
            gridX = handled.x;
            gridY = handled.y;
        }
        clearTileMarks(id, kind);
        SoundManager.getInstance().onUp(gridX, gridY, id, kind);
    }

    void drawHudPanels() {
        // The clip covers only the background frame drawn next and is disabled before the name
        // tags and numbers.
        renderer.setClipRect(99, 17, 222, 25);
        short[] hudFrame = currentFrame = renderer.findGlyph(bodyFrames[25], -77);
        renderer.drawGlyphsDefault(layers, backgroundFrames,
                renderer.getGlyphRight(hudFrame), renderer.getGlyphBottom(currentFrame));
        renderer.disableClipping();
        // The name tags are hidden in states 24, 31 and 53.
        if (state != 24 && state != 31 && state != 53) {
            drawNameTag(headSprite, getCenterX(51), getCenterY(51), 51);
            drawNameTag(overlayImage, getCenterX(52), getCenterY(52), 52);
        }
        short[] frame = currentFrame = renderer.findGlyph(bodyFrames[25], -13);
        renderer.drawNumber(layers, backgroundImage2, inputHandler2.goldCapacity(),
                renderer.getGlyphRight(currentFrame) - frame[3] / 2,
                renderer.getGlyphBottom(frame), 18);
        // The gem count is drawn only when the layout contains element -14.
        if ((currentFrame = renderer.findGlyph(bodyFrames[25], -14)) != null) {
            short[] gemFrame = currentFrame;
            renderer.drawNumber(layers, backgroundImage2, inputHandler2.gemCapacity(),
                    renderer.getGlyphRight(currentFrame) + gemFrame[3] / 2,
                    renderer.getGlyphBottom(gemFrame), 34);
        }
    }

    @Override
    public void onPause() {
        int current = this.state;
        // Repeated pauses keep the state from before the first pause instead of recording 29
        // itself.
        if (current != 29) {
            stateBeforePause = current;
        }
        changeState(29);
        resumePending = false;
    }

    @Override
    public void onFocusChanged(boolean focused) {}

    public void updateFrame() {

        onIdle();

        releaseResources2();
        updateTileAnimations();
        updateCooldowns();
        resetStopwatch();
        applyPendingAction();
        checkMapTrigger();
        updateBadges();
        updateState();

        // A state change inside updateState resets animTick to 0. This increment makes it 1 by the
        // next frame.
        animTick++;
    }

    @Override
    public void update() {

        // updateFrame runs every second call. For example, calls 1 to 4 run it on calls 2 and 4.
        if (++tickCounter % 2 == 0) {
            updateFrame();
            frameCounter2++;
            releaseResources();
        }

        // State 25 only advances battleState2. None of the guide or movement logic below runs
        // then.
        if (state == 25) {
            battleState2.tick();
            return;
        }

        if (state == 6) {

            // The guides are checked in priority order and the first match wins. Normal battle
            // updates and cursor movement run only when no guide is triggered.
            if (!guideActive || battleState2.getDistance() != 55) {
                if (bonusTimer == 0 && battleState2.getDistance() == 55) {
                    battleState.rewardPending = true;
                    nextState = 69;
                    changeState(16);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide Move");
                } else if (bonusCount == 0 && battleState2.getDistance() == 857 &&
                        GameData.clearedStages[GameData.currentSlot] == 0 && battleState2.getItemCount() > 0
                        && battleState2.getPhase() == 2) {
                    changeState(33);
                } else if (attackGuideShown == 0 && battleState2.canSpecialAttack() &&
                        GameData.clearedStages[GameData.currentSlot] == 0 &&
                        (Clock.now() - battleState2.getLastSpecialTime()) > 3 && battleState2.getPhase() == 2) {
                    changeState(34);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide S Attack");
                } else if (attackItemGuideShown == 0 && battleState2.getDistance() >= 1013 &&
                        GameData.clearedStages[GameData.currentSlot] == 0 &&
                        inputHandler2.sAttackLevel() > 0 && battleState2.getPhase() == 2) {
                    changeState(35);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide S Attack Item");
                } else if (stageIndex2 == 0 && battleState2.isShieldReady()
                        && GameData.clearedStages[GameData.currentSlot] == 0) {
                    changeState(36);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide Shield");
                } else if (cellFlag == 0 && battleState2.getPhase() == 5
                        && GameData.clearedStages[GameData.currentSlot] == 0) {
                    battleState2.prepareMagnet();
                    changeState(37);
                    Analytics.logEvent("Studio.LF2 - Newbie Guide Magnet");
                } else {

                    battleState2.update();

                    boolean flag = false;

                    if (key1Down) {
                        cursorY -= moveStep;
                        flag = true;
                    }
                    if (key2Down) {
                        cursorY += moveStep;
                        flag = true;
                    }
                    if (attackLocked) {
                        cursorX2 -= moveStep;
                        flag = true;
                    }
                    if (dashing) {
                        cursorX2 += moveStep;
                        flag = true;
                    }

                    if (flag)
                        battleState2.moveTo(0, 1, 1, cursorX2, cursorY);

                    // bossNoticeShown makes the boss notice state 47 open only once per battle.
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

        // Runs only on calls where Clock.now() is a multiple of 10.
        if (Clock.now() % 10 == 0
                && chatHandler != null)
            chatHandler.onDestroyed();
    }

    @Override
    public void onAttackTick() {

        // The loader is advanced until its progress reaches 100. Each call then applies the reward
        // type and clears the pending entry, so each reward is handled once. Types other than 7
        // and 3 are cleared without effect.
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
                    EffectLoader.getInstance().load("thunderbolt_laser", 14, true, 1);
                    GameData.lightningLockLaser.load("lightning_lock_laser");
                    GameData.lightningMissile.load("lightning_missile");
                    GameData.thunderboltLockMissile.load("thunderbolt_lock_missile");
                    EffectLoader.getInstance().load("firestorm_laser", 13, true, 1);
                    GameData.firestormFireBall.load("firestorm_fire_ball");
                    EffectLoader.getInstance().load("fire_tornado_flamethrower", 16, true, 1);
                    GameData.fireTornadoMissile.load("fire_tornado_gn_missile");
                    GameData.auroraBall.load("aurora_eball");
                    GameData.voidFunnel.load("void_funnel");
                    GameData.desertMissile.load("desert_missile");
                    GameData.desertSpreadshot.load("desert_spreadshot");
                    EffectLoader.getInstance().load("desert_laser", 20, true, 1);
                    EffectLoader.getInstance().load("desert_laser_s", 21, false, 1);
                    GameData.tempestMissile.load("tempest_missile");
                    GameData.tempestPowerShoot.load("tempest_power_shoot");
                    EffectLoader.getInstance().load("tempest_laser", 19, true, 1);
                    EffectLoader.getInstance().load("blizzard_diamond_dust", 23, true, 1);
                    EffectLoader.getInstance().load("blizzard_4laser", 24, true, 1);
                    GameData.blizzardIcicleShoot.load("blizzard_icicle_shoot");
                    EffectLoader.getInstance().load("plasma_laser", 25, true, 1);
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
        queueBox(id, x, y, w, h, false);
    }

    /**
     * A box is skipped if the current state's layout already has an element whose first value is
     * -id, or if the id is already queued this state. Only the first call per id after a state
     * change is stored. Any exception leaves the box unqueued.
     */
    public void queueBox(int id, int x, int y, int w, int h, boolean hasLabel) {

        // ids must index both buttonLocked and buttonRects2.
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

            int[] c = buttonRects2[id];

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
            // Integer division drops the odd unit. For example, offsetY=41 adds 20.
            offsetBlock[i][7] += offsetY / 2;
        }
    }

    void openShop() {
        // The pending-store flag is consumed here, so only one call goes to state 26. Later calls
        // prepare the result scene and go to 25.
        if (GameData.pendingStore) {
            GameData.pendingStore = false;
            changeState(26);
            return;
        }
        resultScene.prepare();
        changeState(25);
    }

    public void applyScrollExcept(short[][] offsetBlock, int except) {

        for (int i = 0; i < offsetBlock.length; i++) {
            // Rows whose first value equals except keep their position.
            if (offsetBlock[i][0] != except)
                offsetBlock[i][7] += offsetY / 2;
        }
    }

    void changeState(int newState) {

        if (newState == 24 && GameConfig.isAdsEnabled()) {
            newState = 31;
        }
        int curState = state;
        // This runs before the early returns below, so whenever the current state is 29, animTick
        // is reset even if the requested change is then rejected.
        if (curState == 29)
            animTick = 0;

        // While the animator is active, a request for state 4 is redirected to 58. The same-state
        // check below compares against the redirected value.
        int realState = animator.active && newState == 4
                ? 58
                : newState;

        if (isPurchaseBlocked && realState == 69)
            return;

        // A repeated request for the current state is ignored, except while isPurchaseBlocked is
        // set. In that case the state is re-entered and all its buttons are rebuilt.
        if (realState == curState && !isPurchaseBlocked)
            return;

        animTick = 0;
        hasItem = false;

        // Undoes the halved volume set when entering 69 with hintShown, for any move to a state
        // other than 69.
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

        // Each state change clears every queued button. This loop also clears itemCounts by the
        // same indices, so itemCounts must be at least as long as buttonLocked.
        for (int i = 0; i < buttonLocked.length; i++) {
            buttonLocked[i] = false;
            itemCounts[i] = 0;
        }

        // Queued after the clear above, so box 88 exists in every state except 8.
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

        // Tutorial mode is on exactly for the guide states and off for every other state.
        if (realState == 16 || realState == 17
                || realState == 18 || realState == 19
                || realState == 33 || realState == 37
                || realState == 34 || realState == 35
                || realState == 36) {
            Clock.tutorialMode = true;
        } else {
            Clock.tutorialMode = false;
        }

        switch (state) {

            case 4:

                isLevelComplete = false;
                break;

            case 69:

                // Only the first entry into 69 touches the audio. Re-entering while already
                // complete leaves the volume and pause as they are.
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

                // isLevelComplete is still true only when arriving from state 69. Audio resumes
                // then, unless the battle has already finished.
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

        // The height grows by offsetY/scale, and by twice that outside compact layout and states
        // 8, 24 and 31. For example, offsetY=60 and scale=1.5 give 520 or 560.
        return isScaledToHeight
                ? (int) (480.0F + (Clock.compactLayout || state == 8 || state == 24 || state == 31
                ? offsetY / scale
                : offsetY / scale * 2.0F))
                : 480;
    }

    public boolean tryRestoreName() {

        // A non-empty completed activity equal to the bonus activity blocks the restore.
        if (completedActivityInfo != null &&
                completedActivityInfo.length() > 0 &&
                completedActivityInfo.equals(bonusActivityInfo)) return false;

        // closeDate must fall strictly between firstDate and startDate, and the saved progress
        // must match levelIndex and stageIndex.
        if (firstDate != null &&
                closeDate.after(firstDate) &&
                closeDate.before(startDate) &&
                GameData.clearedStages[GameData.currentSlot] == levelIndex &&
                GameData.currentStage == stageIndex) {

            menuPage.addButtons();
            // Records the current activity as completed, which feeds the first check on later
            // calls.
            completedActivityInfo = activityInfo;
            return true;
        } else
            return false;
    }

    public int getViewWidth() {
        return 160;
    }
}
