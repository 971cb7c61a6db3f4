package app.game;

import java.util.ArrayList;
import analytics.Analytics;
import app.ads.AdMobAdController;
import app.asset.PlatformUtility;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import audio.AudioClip;
import core.BaseScreen;
import game.GameData;
import game.StringTable;
import media.AchievementUtil;
import media.SoundPlayer;
import util.RandomSource;

public class GameScreen extends BaseScreen {
    public boolean disableAutoControlList;
    public float scale;
    public String version = "2.86.1.7";
    public int screenHeight;
    public int offsetX;
    public int offsetX2;
    public boolean active;
    public boolean debugEnabled;
    public boolean debugMode;
    public boolean isFirstLaunch;
    public boolean musicOn;
    public boolean isIapUser;
    public boolean isRewardedUser;
    public AdMobAdController chatHandler;
    public int loginMethod;
    public ViewState bannerImage;
    public ViewState coinIcon;
    public ViewState gemIcon;
    public boolean busy;
    private ViewState defaultImage;
    ViewState footerImage;
    ViewState counterImage;
    ViewState altCounter;
    AudioClip achievements;
    ViewState counterIcon;
    private ViewState optionImageA;
    private ViewState optionImageB;
    private ViewState optionImageC;
    ViewState overlayImage;
    private int cursorX2;
    private int cursorY;
    private ViewState backgroundImage3;
    private boolean interactionOpen;
    private int[] cooldowns;
    private short[] currentFrame;
    ArrayList menuItems;
    ObjectManager menuPage;
    OptionsMenu loadScene;
    short[][] mainSprites;
    short[][] backgroundImage;
    short[][] backSprites;
    private boolean gameActive;
    private boolean backConsumed;
    boolean alertShown;
    private boolean guideActive;
    boolean isSettingsOpen;
    boolean dialogOpen;
    private boolean hintShown;
    int state;
    int nextState;
    int buttonState;
    int animTick;
    private int frameCounter2;
    private int[][] buttonRects;
    private int startOffset;
    private boolean gameOver;
    private boolean exitPending;
    int initStep;
    int[] counts;
    int[] heights;
    int[] itemCounts;
    boolean[] activeFlags;
    private PlatformUtility platform;
    private SoundPlayer achieveManager;
    private BitmapFontRenderer renderer;
    private RandomSource assetLoader;
    InputHandler inputHandler2;
    GameData battleState2;
    ItemBar itemBar;
    private String activityInfoText;
    String completedActivityInfo;
    String statusText;
    boolean bossActive;
    int stageIndex2;
    int progress;
    boolean attackLocked;
    boolean dashing;
    boolean downHeld;
    boolean hasPendingMove;
    private double lastSwitchTime;
    int flashCounter;
    int bonusCount;
    int bonusTimer;
    private boolean key1Down;
    private boolean key2Down;
    boolean key3Down;
    boolean key4Down;


    /**
     * Sets the hint and game-over flags around the switch to state 69, so code run by changeState
     * sees hintShown set but gameOver not yet set.
     */
    public void onBack() {
        this.hintShown = true;
        this.changeState(69);
        this.gameOver = true;
    }

    @Override
    public void release() {
        // Preferences are handled before achievements are flushed.
        this.loadPreferences(1);
        AchievementUtil.flush();
    }

    /**
     * Variants 4, 5 and 6 pick option images A, C and B. Any other variant gets the default image.
     */
    public ViewState getSelectedImage() {
        return assetLoader.getVariant() == 5 ? this.optionImageC
                : (assetLoader.getVariant() == 4 ? this.optionImageA : (assetLoader.getVariant() == 6 ? this.optionImageB : this.defaultImage));
    }

    /**
     * Activates the current selection. State 27 falls out of the switch into the shared tail
     * below. Every other state returns inside the switch, and states other than 6 and 26 hand the
     * call to the active sub-screen.
     */
    public void selectItem(int index) {
        switch (state) {
            case 6:
                // Nothing happens unless the battle is in phase 4. A cleared battle records the
                // clear and moves to state 14. Otherwise a tap is sent at layout point 242,365 as
                // a down followed by an up.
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
                // Input is ignored for the first 31 ticks of this state, so an early press cannot
                // skip it.
                if (animTick > 30) {
                    achieveManager.play(17);
                    this.changeState(4);
                }

                return;
            case 27:
                break;
            default:
                SubScreen current = this.currentState();
                if (current != null) {
                    current.selectItem(index);
                }

                return;
        }

        // Shared tail, reached only from state 27. The switch time is taken after changeState, so
        // it marks when state 14 began.
        achieveManager.play(17);
        this.changeState(14);
        lastSwitchTime = PlatformUtility.currentTimeSeconds();
    }

    @Override
    public int getMode() {
        return this.frameCounter2;
    }

    /**
     * Indices outside 0..69 read as 0 instead of throwing.
     */
    int getSavedValue(int index) {
        return index >= 0
                && index < 70 ? this.cooldowns[index]
                : 0;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * Maps a numeric purchase index to its product id string. An unknown index comes back as its
     * decimal text, so 42 gives "42".
     */
    String getProductId(int index) {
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

    /**
     * Layout elements are looked up by negative ids. currentFrame is reused as scratch for each
     * lookup, so each draw must follow its own findElement call.
     */
    void drawTitle() {
        this.renderer
                .drawLayout(
                        batch,
                        backgroundImage,
                        160.0F,
                        getMenuOffset() + 240);
        this.renderer.drawLayout(
                batch, layout,
                160.0F, 240.0F);
        this.currentFrame = this.renderer.findElement(layout, -1);
        this.drawImage(this.coinIcon, this.renderer
                        .elementX(currentFrame),
                this.renderer.elementY(currentFrame), 1);
        this.drawText(fonts, fontStyle,
                this.renderer.elementX(currentFrame),
                this.renderer.elementY(currentFrame), StringTable.getString(215),
                20.0F, 1);
        this.currentFrame = this.renderer.findElement(layout, -2);
        this.renderer.drawText(fonts, fontStyle,
                this.renderer.elementX(currentFrame),
                this.renderer.elementY(currentFrame), StringTable.getString(216), 22.0F);
        this.currentFrame = this.renderer.findElement(layout, -3);
        this.drawImage(this.footerImage, this.renderer
                        .elementX(currentFrame),
                this.renderer.elementY(currentFrame), 3);
    }

    /**
     * In state 6 keys 1..4 steer a virtual pointer, and keys 5..12 trigger the item in slots[key -
     * 5]. In other states the key goes to the active sub-screen first. The key switch after that
     * runs in every state.
     */
    @Override
    public void onKeyDown(int key) {
        this.interactionOpen = true;
        switch (state) {
            case 6:
                // The held flags are updated only after this check. That makes it see the keys
                // held before this press, so only the first direction key starts a pointer press
                // at the centre, 160,240.
                if (!key1Down && !key2Down && !key3Down && !key4Down) {
                    cursorX2 = 160;
                    cursorY = 240;
                    battleState2
                            .pointerDown(0, 1, 1, 160, 240);
                }

                int itemIndex;
                switch (key) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        // itemIndex 1 means back or exit. If the guide is showing, it only closes
                        // the guide. Items 5, 6 and 7 set bonusCount to 3, 6 and 9, and any other
                        // item goes to useItem.
                        itemIndex = this.itemBar.slots[key - 5];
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
                    // Reached by fall-through from the item cases. It only leaves the inner
                    // switch.
                    default:
                        break;
                }
                break;
            default:
                SubScreen current = this.currentState();
                if (current != null) {
                    current.onKeyDown(key);
                }
        }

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
            // Keys 5 and 6 also run selectItem and return, so they never reach the slot-1 back
            // check below. In state 6 this means both the slot action and selectItem run for these
            // keys.
            case 5:
            case 6:
                this.selectItem(key);
                return;
        }

        // For keys 7..12 whose slot holds 1, the key acts as back, except in state 30. The length
        // check keeps keys beyond the bar from indexing past it.
        int slot = key - 5;
        if (slot > -1 && slot < this.itemBar.slots.length && this.itemBar.slots[slot] == 1) {
            if (this.state != 30) {
                this.handleBack();
            }
        }
    }

    /**
     * Integer division rounds the half-width down. For x 10 and width 45 this gives 32.
     */
    public int getCenterX(int index) {
        return this.buttonRects[index][0]
                + this.buttonRects[index][2] / 2;
    }

    @Override
    public void onKeyUp(int key) {
        // The held flag is cleared before the state switch, so the all-released test below counts
        // this key as released.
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

        switch (state) {
            case 6:
                // The pointer is released only when the last direction key goes up. It is released
                // at cursorX2/cursorY, the point set when the press started.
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
                SubScreen current = this.currentState();
                if (current != null) {
                    current.onKeyUp(key);
                }

        }
    }

    public int getCenterY(int index) {
        return this.buttonRects[index][1]
                + this.buttonRects[index][3] / 2;
    }

    /**
     * The label and icon drawn depend on battleState2.unlocked. A locked item shows a cost of 1 at
     * element -14 with the gem icon.
     */
    void drawShop() {
        this.renderer.drawLayout(
                batch,
                mainSprites,
                160.0F,
                240.0F);
        this.currentFrame = this.renderer.findElement(this.mainSprites, -12);
        this.renderer
                .drawSprite(
                        this.battleState2.sprites,
                        this.battleState2.spriteIndex,
                        this.renderer
                                .elementX(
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
            this.currentFrame = this.renderer.findElement(this.mainSprites, -14);
            this.renderer.drawFrame(
                    this.batch,
                    this.bannerImage,
                    this.renderer.elementX(currentFrame)
                            + 10
                            + this.renderer.frameWidth(this.bannerImage, 0) / 2,
                    this.renderer.elementY(this.currentFrame), 0);
            this.renderer.drawTextAligned(
                    this.fonts, this.fontStyle,
                    this.renderer
                            .elementX(currentFrame)
                            + 5,
                    this.renderer
                            .elementY(this.currentFrame),
                    StringTable.getString(131), 18.0F,
                    34);
            this.currentFrame = this.renderer.findElement(this.mainSprites, -12);
            this.drawImage(this.coinIcon, this.renderer
                            .elementX(this.currentFrame),
                    this.renderer.elementY(this.currentFrame), 2);
            this.drawText(this.fonts, this.fontStyle,
                    this.renderer.elementX(this.currentFrame),
                    this.renderer.elementY(this.currentFrame), StringTable.getString(129), 18.0F, 2);
        } else {
            this.currentFrame = this.renderer.findElement(this.mainSprites, -14);
            this.drawCost(
                    this.renderer.elementX(this.currentFrame),
                    this.renderer.elementY(this.currentFrame), 1, true);
            this.currentFrame = this.renderer.findElement(this.mainSprites, -12);
            this.drawImage(this.gemIcon, this.renderer
                            .elementX(this.currentFrame),
                    this.renderer.elementY(this.currentFrame), 2);
            this.drawText(this.fonts, this.fontStyle,
                    this.renderer.elementX(this.currentFrame),
                    this.renderer.elementY(this.currentFrame), StringTable.getString(130), 18.0F, 2);
        }

        this.currentFrame = this.renderer.findElement(this.mainSprites, -9);
        this.renderer.drawFrame(
                this.batch,
                this.footerImage,
                this.renderer
                        .elementX(currentFrame),
                this.renderer
                        .elementY(this.currentFrame),
                this.activeFlags[9] ? 1 : 0);
        this.battleState2.drawShopOverlay(mainSprites, this.batch);
    }

    /**
     * In state 4, back shows an interstitial unless ads are blocked, and only falls through to the
     * exit confirmation when they are. In other states each press clears just the first flag that
     * is set, in this order. State navigation happens only when none of the flags is set.
     */
    @Override
    public void handleBack() {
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

        if (backConsumed) {
            backConsumed = false;
        } else if (gameActive) {
            gameActive = false;
        } else if (networkBusy) {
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
                    // State 16 returns to whatever state was stored in nextState.
                    this.changeState(nextState);
                    break;
                case 27:
                    achieveManager.play(18);
                    // From state 27, back returns to battle state 6 only while the battle is in
                    // phase 4. Otherwise it returns to state 69.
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
                    SubScreen current = this.currentState();
                    if (current != null) {
                        current.handleBack();
                    }
            }

            // The back sound plays only if the state actually changed, whether this method changed
            // it or the sub-screen did.
            if (prevState != this.state) {
                achieveManager.play(18);
            }

        }
    }

    @Override
    public void onPause() {
        if (this.chatHandler != null) {
            this.chatHandler.pause();
        }
    }

    /**
     * The cast truncates toward zero. With screenHeight 960, startOffset 0 and scale 2.0 this
     * gives 480.
     */
    public int getMenuOffset() {
        return (int) (
                (screenHeight - startOffset) / scale);
    }

    /**
     * When checkBalance is set and the balance is below amount, the number is drawn with
     * altCounter instead of counterImage. The icon x is derived from the value drawNumber returns,
     * r, as 2*x - r + iconWidth/2 + 4. For x 100, r 30 and icon width 20 that gives 184.
     */
    void drawCounter(int x, int y, int amount, boolean checkBalance) {
        x += -(checkBalance
                && inputHandler2.getBalance() < amount ? this.renderer
                .drawNumber(batch,
                        this.altCounter,
                        amount,
                        x, y, 3) : this.renderer.drawNumber(batch, this.counterImage, amount,
                x, y, 3)) + x
                + this.renderer.frameWidth(this.counterIcon, 5) / 2
                + 4;
        this.renderer.drawFrame(batch, this.counterIcon, x,
                y, 5);
    }

    public ViewState getCounterImage() {
        return this.counterImage;
    }

    @Override
    public void onResume() {
        if (this.chatHandler != null) {
            this.chatHandler.resume();
        }

    }

    @Override
    public void onHide() {
        if (this.chatHandler != null) {
            // Hiding destroys the ad controller rather than pausing it.
            this.chatHandler.destroy();
        }

    }

    /**
     * Costs come from inputHandler2. The primary cost shows at element -3 only while the item is
     * locked, and the secondary cost is always drawn at -4.
     */
    void drawResult() {
        this.renderer.drawLayout(
                batch,
                mainSprites,
                160.0F,
                240.0F);
        this.currentFrame = this.renderer.findElement(this.mainSprites, -1);
        this.renderer
                .drawSprite(
                        this.battleState2.sprites,
                        this.battleState2.spriteIndex,
                        this.renderer
                                .elementX(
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
        this.currentFrame = this.renderer.findElement(this.mainSprites, -2);
        this.renderer
                .drawSprite(
                        this.battleState2.sprites,
                        this.battleState2.spriteIndex,
                        this.renderer
                                .elementX(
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
        this.currentFrame = this.renderer.findElement(this.mainSprites, -3);
        if (this.battleState2.unlocked) {
            this.renderer.drawFrame(
                    batch,
                    this.bannerImage,
                    this.renderer.elementX(currentFrame) + 10
                            + this.renderer.frameWidth(this.bannerImage, 0) / 2,
                    this.renderer.elementY(this.currentFrame), 0);
            this.renderer.drawTextAligned(
                    fonts, fontStyle,
                    this.renderer
                            .elementX(currentFrame)
                            + 5,
                    this.renderer
                            .elementY(this.currentFrame),
                    StringTable.getString(131), 18.0F,
                    34);
        } else {
            this.drawCost(
                    this.renderer.elementX(this.currentFrame),
                    this.renderer.elementY(this.currentFrame), inputHandler2.getPrimaryCost(), true);
        }

        this.currentFrame = this.renderer.findElement(this.mainSprites, -1);
        this.drawImage(this.coinIcon, this.renderer
                        .elementX(this.currentFrame),
                this.renderer.elementY(this.currentFrame), 1);
        this.drawText(fonts, fontStyle, this.renderer
                        .elementX(this.currentFrame),
                this.renderer.elementY(this.currentFrame), StringTable.getString(129),
                18.0F, 1);
        this.currentFrame = this.renderer.findElement(this.mainSprites, -4);
        this.drawCost(
                this.renderer.elementX(this.currentFrame),
                this.renderer.elementY(this.currentFrame), inputHandler2.getSecondaryCost(),
                true);
        this.currentFrame = this.renderer.findElement(this.mainSprites, -2);
        this.drawImage(this.gemIcon, this.renderer
                        .elementX(this.currentFrame),
                this.renderer.elementY(this.currentFrame), 2);
        this.drawText(fonts, fontStyle, this.renderer
                        .elementX(this.currentFrame),
                this.renderer.elementY(this.currentFrame), StringTable.getString(130),
                18.0F, 2);
        this.currentFrame = this.renderer.findElement(this.mainSprites, -9);
        this.renderer.drawFrame(
                batch,
                this.footerImage,
                this.renderer
                        .elementX(currentFrame),
                this.renderer
                        .elementY(this.currentFrame),
                this.activeFlags[9] ? 1 : 0);
        this.battleState2.drawResultOverlay(mainSprites, batch);
    }

    @Override
    public void onScroll(float distance, int x, int y) {
    }

    @Override
    public void onFocus() {
        // chatHandler may be null, so each lifecycle hook checks it before forwarding.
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

    /**
     * drawScene always runs. The remaining setup steps run only when drawState returns true, and
     * then in this order.
     */
    @Override
    public void initialize() {
        this.drawScene();
        if (this.drawState()) {
            this.updateStages();
            this.drawStage();
            this.drawBoard();
            this.drawLoadingSpinner();
            this.playSound();
            this.initLayers();
            this.onExitIdle();
        }
    }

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

    private static final class Point {
        final int posX;
        final int posY;

        Point(int posX, int posY) {
            this.posX = posX;
            this.posY = posY;
        }
    }
}
