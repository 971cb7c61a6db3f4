package app.game;

import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.core.BaseScreen;
import app.core.Clock;
import app.data.ViewState;
import app.media.AchievementUtil;
import app.media.SoundPlayer;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import game.GameConfig;
import game.GameData;
import game.StringTable;

public class GameScreen extends BaseScreen {
    public static int dailyRewardCounter;
    public static String dailyRewardDate;
    ViewState footerImage;
    private boolean assetsLoaded;
    ViewState animSprite;
    ViewState menuSprite;
    private boolean gameOver;
    private boolean bgmPlaying;
    short[][] mapTiles;
    private short[] currentFrame;
    short[][] mainSprites;
    private short[] nextTileRow;
    private short[][] bottomTiles;
    ViewState loadingAnim;
    short[][] hpBarFrames;
    short[][] backgroundImage;
    private short[][] topTiles;
    short[][] overlayTilesTwo;
    private short[][] altBackground;
    int initStep;
    ViewState backButton;
    int baseY;
    private String activityInfoText;
    int selectedIndex;
    int animTick;
    private int rearmCount;
    public boolean debugMode;
    int flashCounter;
    int bonusCount;
    public ViewState coinIcon;
    public ViewState gemIcon;
    int progress;
    private AchievementUtil fontBundle;
    public ViewState coverImage;
    int prevLevel;
    String lastMessage;
    ViewState counterImage;
    int nextState2;
    ViewState bannerImage;
    private int characterId;
    boolean hasItem;
    int lives;
    private ViewState arrowRightButton;
    int state;
    int nextLevelId;
    int cursorX;
    private int rotation;
    public boolean isFirstLaunch;
    boolean bonusGiven;
    boolean isSettingsOpen;
    int cooldown;
    boolean attackLocked;
    boolean hasPendingMove;
    private boolean active2;
    ViewState backgroundImage2;
    boolean confirmed2;
    ViewState backgroundImage3;
    private ViewState bubbleImage;
    boolean hasMapResult;
    private long touchKey;
    public String version = "2.86.1.7";
    boolean[] tileFlags;
    boolean[] activeFlags;
    int mainIndex;
    int cellFlag;
    int[] itemCounts;
    int[] counts;
    ObjectManager menuPage;
    EffectList effects;
    ItemBar itemBar;
    EffectFrame menuScene;
    SettingsScene animator2;
    short[][][] bodyFrames;
    String bonusActivityInfo;
    String completedActivityInfo;
    String seedText;
    ViewState[] characterSprites;
    private boolean[] buttonLocked;
    private ActionHandler actionHandler;
    private BattleState battleState;
    private SoundPlayer achieveManager;
    private PlatformUtility platform;
    private BitmapFontRenderer renderer;
    private RandomSource assetLoader;
    InputHandler inputHandler2;
    GameData battleState2;
    public FriendList friendList;
    int mapRows;
    private int downCount;
    private boolean guideActive;
    boolean dialogOpen;
    boolean dirty2;
    private boolean gameActive;

    private boolean drawState() {
        switch (this.state) {
            case 1:
                drawLogoFade();
                break;
            case 2:
                drawHpBars();
                break;
            case 3:
                drawTitle2();
                break;
            case 5:
            case 9:
            case 13:
            case 14:
                drawHpBars();
                break;
            case 6:
            case 69:
                // States 6 and 69 share this path. A completed battle shows only the HP bars.
                if (this.battleState2.isComplete()) {
                    drawHpBars();
                } else {
                    this.battleState2.prepare(this.canvases);
                    switch (this.battleState2.getPage()) {
                        case 4:
                            if (this.hasItem) {
                                drawTitle();
                            }
                            if (this.battleState2.needsRefresh) {
                                this.menuPage.refresh();
                            }
                            break;
                        case 6:
                            drawResult();
                            break;
                        case 7:
                            drawShop();
                            break;
                        case 8:
                            // slotA 1 and 2 pick the cover image's tint. Any other value draws
                            // bodyFrames[3] instead.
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
                                drawSlotIcon(this.canvases, this.gemIcon, getCenterX(89), getCenterY(89), 89);
                            } else if (i1 == 2) {
                                drawSlotIcon(this.canvases, Portrait.frame, getCenterX(89), getCenterY(89), 89);
                            } else {
                                GameData s75 = this.battleState2;
                                drawSlotIcon(s75.itemSprites, s75.itemIcons, getCenterX(89), getCenterY(89), 89);
                            }
                            // The label for button 89 is drawn over whichever icon slotB selected.
                            drawLabel(this.textCanvases, this.font, getCenterX(89), getCenterY(89), StringTable.getString(304), 18.0f, 89);
                            break;
                    }
                    // The game-over menu takes precedence over the character menu.
                    if (this.gameOver) {
                        drawLoginMenu();
                    } else if (this.bgmPlaying) {
                        drawCharacterMenu();
                    }
                    // Overlay fades out after 30 ticks.
                    int i2 = Clock.currentTime() - this.rearmCount;
                    int i3 = 0;
                    if (i2 >= 30) {
                        // From tick 30 on, alpha is 255 minus five times the elapsed ticks, so it
                        // drops straight from 255 to 105 at tick 30, reaches 55 at tick 40, and
                        // clamps to 0 from tick 51.
                        i3 = 255 - (i2 * 5);
                        if (i3 <= 0) {
                            i3 = 0;
                        }
                    } else {
                        i3 = 255;
                    }
                    // A fully faded overlay is not drawn at all. resetAlpha must follow every
                    // setAlpha so later draws in the frame stay opaque.
                    if (i3 > 0) {
                        this.renderer.setAlpha(i3);
                        this.battleState2.drawOverlay(this.canvases);
                        this.renderer.resetAlpha();
                    }
                    // Only state 6 with an unfinished battle shows button 30. It uses frame 1 when
                    // tileFlags[30] is set, and its last argument shrinks as itemCounts[30] grows.
                    if (this.state == 6 && !this.battleState2.isFinished()) {
                        BitmapFontRenderer bFR = this.renderer;
                        Canvas2[] canvas = this.canvases;
                        ViewState viewState = this.backButton;
                        bFR.drawGlyphScaled(canvas, viewState, getCenterX(30), getCenterY(30), this.tileFlags[30] ? 1 : 0, 255, 255, 255, 255, 1, 769, 0, 100 - this.itemCounts[30]);
                    }
                }
                // This sits outside the completion check, so the stage-55 guide is drawn even
                // after the battle completes. Slots 0–1, 2–5 and 6–7 use styles 1, 2 and 3.
                if (this.guideActive && this.battleState2.getStageId() == 55) {
                    this.renderer.drawGlyphsDefault(this.canvases, this.bodyFrames[69], 160.0f, 240.0f);
                    this.renderer.drawGlyph(this.canvases, this.itemBar.barImage, 64, 240, 0);
                    this.itemBar.drawSlot(140, 217, this.itemBar.slotIds[0], 1);
                    this.itemBar.drawSlot(140, 262, this.itemBar.slotIds[1], 1);
                    this.itemBar.drawSlot(188, 210, this.itemBar.slotIds[2], 2);
                    this.itemBar.drawSlot(188, 256, this.itemBar.slotIds[3], 2);
                    this.itemBar.drawSlot(233, 210, this.itemBar.slotIds[4], 2);
                    this.itemBar.drawSlot(233, 256, this.itemBar.slotIds[5], 2);
                    this.itemBar.drawSlot(279, 217, this.itemBar.slotIds[6], 3);
                    this.itemBar.drawSlot(279, 262, this.itemBar.slotIds[7], 3);
                    this.renderer.drawGlyph(this.canvases, this.footerImage, 295.0f, 162.0f, 0);
                }
                // A pending reward takes precedence over the state-69 overlay. Only one of the two
                // is drawn.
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
                    // bodyFrames is indexed by state, and this branch also uses bodyFrames[69], so
                    // bodyFrames needs at least 70 entries.
                    this.battleState2.drawLayers(this.canvases, this.bodyFrames[this.state]);
                    this.battleState2.drawCursor(this.canvases);
                    this.battleState2.drawOverlay(this.canvases);
                }
                // This returns directly, with the same result as the shared return below.
                return true;
            case 10:
                // State 10 heading to state 13 draws what state 13 draws instead of the loading
                // animation.
                if (this.nextState2 == 13) {
                    drawHpBars();
                    break;
                } else {
                    this.animator2.drawScene(100);
                    this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMenuOffset() + 240);
                    BitmapFontRenderer bFR4 = this.renderer;
                    Canvas2[] canvas4 = this.canvases;
                    ViewState viewState4 = this.loadingAnim;
                    int i7 = this.animTick;
                    // The loading frame advances every 2 ticks and wraps by frame count. Tick 7
                    // gives frame 3. The frame count must be non-zero, or the modulo throws
                    // ArithmeticException.
                    bFR4.drawGlyph(canvas4, viewState4, 160.0f, 240.0f, ((i7 / 2) % viewState4.getFrameCount()));
                    break;
                }
            case 16:
                // These states, and states 33 to 37, trigger a battleState action on every call
                // instead of drawing.
                this.battleState.fireA();
                break;
            case 17:
                this.battleState.fireB();
                break;
            case 18:
                this.battleState.fireC();
                break;
            case 19:
                this.battleState.fireD();
                break;
            case 26:
                // Mode 1 swaps in the alternate background. Otherwise the background is the
                // state's own body frame.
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
                // Rotation is enabled only around the character draw and switched off right after.
                // The two calls must stay paired.
                this.renderer.setRotated(true);
                // Each slot has its own anchor. Slots 0 and 5 sit at y 300, slots 1 to 4 at 290,
                // slot 6 at x 193, and any other slot at (173, 305). slotOrder maps the slot to a
                // sprite, and the slot index also serves as the frame.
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
                // The prompt appears only after tick 30, with its alpha taken from nextValue of
                // the tick.
                if (this.animTick > 30) {
                    this.renderer.drawTextFull(this.textCanvases, this.font, 160, 432, StringTable.getString(142), 25.0f, 255, 255, 255, this.assetLoader.nextValue(this.animTick), 3);
                    break;
                }
                break;
            case 27:
                this.battleState2.prepare(this.canvases);
                this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMinY());
                this.battleState2.setFrame(this.bodyFrames[this.state]);
                // At phase 0 with offset 0, a single string 132 sits midway between the bottoms of
                // glyphs -8 and -7. Otherwise strings 132 and 289 each sit at their own glyph.
                if (this.battleState2.getPhase() == 0 && this.battleState2.getOffset() == 0) {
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
                // currentFrame is reused as scratch, so after this state it holds glyph -6.
                this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -5);
                drawLabel(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(134), 20.0f, 5);
                this.currentFrame = this.renderer.findGlyph(this.bodyFrames[this.state], -6);
                drawLabel(this.textCanvases, this.font, this.renderer.getGlyphRight(this.currentFrame), this.renderer.getGlyphBottom(this.currentFrame), StringTable.getString(135), 20.0f, 6);
                break;
            case 29:
                if (this.assetsLoaded) {
                    drawHpBars();
                }
                // State 29 is the only state for which this method returns false, whether or not
                // assets are loaded.
                return false;
            case 33:
                this.battleState.moveLeft();
                break;
            case 34:
                this.battleState.moveRight();
                break;
            case 35:
                this.battleState.dropBomb();
                break;
            case 36:
                this.battleState.useSkill();
                break;
            case 37:
                this.battleState.pauseToggle();
                break;
            case 38:
                drawHud();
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
        // The coin button's hit box is centred on (250, 430). With a frame 40 wide, its left edge
        // is 230. The box is not registered while the button is locked or in state 8.
        if (!this.buttonLocked[87] && this.state != 8) {
            int frameWidth = this.renderer.getFrameWidth(this.coinIcon, 0);
            int frameHeight = this.renderer.getFrameHeight(this.coinIcon, 0);
            drawSprite(87, 250 - frameWidth / 2, 430 - frameHeight / 2, frameWidth, frameHeight);
        }
        // A touchKey of 0 skips the check entirely. gameActive stays true after a grant, which
        // blocks a second grant while it is set.
        if (this.active2 && !isFirstRun() && !this.gameActive && this.touchKey != 0L) {
            PlatformUtility platform = this.platform;
            if (platform.isDateAfter(platform.formatDate(this.touchKey), dailyRewardDate)) {
                int current = this.state;
                // Only these screens can start the reward. Any other state leaves the pending
                // reward for a later call.
                if (current == 25 || current == 7 || current == 51 || current == 3 || current == 15 || current == 12 || current == 4) {
                    this.gameActive = true;
                    this.animTick = 0;
                    // maxLevel is refreshed on every grant except the first launch.
                    if (!this.isFirstLaunch) {
                        GameConfig.maxLevel = GameConfig.getMaxLevel();
                    }
                    // Both fields are cleared first, so only a type 24 or type 25 reward leaves
                    // either one non-zero. Types not listed in the switch grant nothing but still
                    // advance the counter.
                    this.baseY = 0;
                    this.selectedIndex = 0;
                    this.achieveManager.playEffect(8);
                    int i02 = dailyRewardCounter;
                    // rotation keeps the counter value from before the increment below, so
                    // drawBoard highlights the cell that was just granted.
                    this.rotation = i02;
                    // The counter wraps with the table length, so it can grow past the table.
                    // drawBoard indexes rows 0 to 19 directly without the modulo, so STAGE_CONFIG
                    // needs at least 20 rows. With 20 rows, counter 23 selects row 3.
                    switch (STAGE_CONFIG[i02 % STAGE_CONFIG.length][0]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.inputHandler2.setPattern(STAGE_CONFIG[i02 % STAGE_CONFIG.length][0], STAGE_CONFIG[i02 % STAGE_CONFIG.length][1]);
                            break;
                        case 24:
                            this.baseY = STAGE_CONFIG[i02 % STAGE_CONFIG.length][1];
                            this.inputHandler2.setDelay(STAGE_CONFIG[i02 % STAGE_CONFIG.length][1]);
                            break;
                        case 25:
                            this.selectedIndex = STAGE_CONFIG[i02 % STAGE_CONFIG.length][1];
                            this.inputHandler2.setSpeed(STAGE_CONFIG[i02 % STAGE_CONFIG.length][1]);
                            break;
                    }
                    // The counter and stored date change only after a grant. Later checks then
                    // compare touchKey's date against this grant's date.
                    dailyRewardCounter++;
                    dailyRewardDate = this.platform.formatDate(this.touchKey);
                    // Joins the counter, the literal "yy" and the date. Counter 4 with date D
                    // gives "4yyD".
                    this.completedActivityInfo = dailyRewardCounter + "yy" + dailyRewardDate;
                    // Records the interrupted screen before switching to state 46.
                    this.prevLevel = this.state;
                    changeState(46);
                }
            }
        }
    }

    private void handleTouchDown(int i, int i2) {
        // The -3 region is tested first and takes precedence over button 88. A hit there only
        // clears the flag.
        if (hitTest(this.hitMap, -3, i, i2)) {
            this.dirty2 = false;
        } else if (isButtonHit(i, i2, 88)) {
            this.dirty2 = false;
            this.achieveManager.playEffect(17);
            // Button 88 opens state 15 only while the asset phase is 3 or 5. Otherwise it just
            // plays the sound.
            if (this.assetLoader.getPhase() == 3 || this.assetLoader.getPhase() == 5) {
                changeState(15);
            }
        }
    }

    private void drawBoard() {
        // Nothing is drawn unless a reward is active and the clock is running.
        if (this.gameActive && Clock.running) {
            this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMenuOffset() + 240);
            this.renderer.drawGlyphsDefault(this.canvases, this.backgroundImage, 160.0f, getMenuOffset() + 240);
            this.renderer.drawGlyphsDefault(this.canvases, this.overlayTilesTwo, 160.0f, 240.0f);
            for (int i3 = 0; i3 < 4; i3++) {
                BitmapFontRenderer bFR = this.renderer;
                Canvas2[] canvas = this.canvases;
                short[][] sArr = this.topTiles;
                // Four rows of top tiles stack down from y 160, one glyph span apart.
                bFR.drawGlyphsDefault(canvas, sArr, 160.0f, 160 + (bFR.getGlyphSpanWidth(sArr) * i3));
            }
            this.renderer.drawGlyph(this.canvases, this.animSprite, 160.0f, 366.0f, 3);
            drawItemIcon(this.coinIcon, getCenterX(87), getCenterY(87), 87);
            this.renderer.drawText(this.textCanvases, this.font, getCenterX(87), getCenterY(87), StringTable.getString(159), 20.0f);
            // Reward grid: 5 columns by 4 rows.
            for (int i4 = 0; i4 < 5; i4++) {
                for (int i5 = 0; i5 < 4; i5++) {
                    // Cells run row-major, with cell = row*5 + col. Columns sit at x 40 + 61*col
                    // (40 to 284), and rows start at y 162, one tile span apart.
                    int i6 = (i5 * 5) + i4;
                    int i7 = (i4 * 61) + 40;
                    int glyphSpanWidth2 = 162 + (this.renderer.getGlyphSpanWidth(this.topTiles) * i5);
                    // Before tick 54, the granted cell's y is reduced by nextValue(tick*2)/15.
                    if (this.animTick < 54 && i6 == this.rotation % STAGE_CONFIG.length) {
                        glyphSpanWidth2 -= this.assetLoader.nextValue(this.animTick * 2) / 15;
                    }
                    switch (STAGE_CONFIG[i6][0]) {
                        case 0:
                        case 1:
                            this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[i6][0]], i7, glyphSpanWidth2, 0, 0, 70);
                            break;
                        case 2:
                            // Type 2 shows frame amount-1, so its amount must be at least 1.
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
                    // From tick 55, the granted cell gets a mark whose last argument is 100 plus a
                    // nextValue-based amount, fixed at 100 after tick 72. At tick 54 exactly, it
                    // gets no mark. Earlier cells always get the plain mark, and later cells get
                    // none.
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
                    // Cell numbers 1 to 20 are drawn 26 px left of each cell's x and 16 px above
                    // its y.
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
            // The title shifts 30 px right unless the asset phase is 3 or 5.
            int n7 = this.assetLoader.getPhase() == 5 || this.assetLoader.getPhase() == 3 ? 0 : 30;
            this.renderer.drawText(this.textCanvases, this.font, 160 + n7, 124, StringTable.getString(139), 24.0f);
            this.renderer.drawText(this.textCanvases, this.font, 160, 350, StringTable.getString(140), 20.0f);
            this.renderer.drawTextAligned(this.textCanvases, this.font, 160, 375, StringTable.getString(141), 20.0f, 34);
            // This previews the current reward on the y=375 line. Icon x is 165 plus half of 70%
            // of the frame width, so a 40-wide frame lands at 179. Types 0, 1, 3 and 4 add an
            // arrow and the amount. Type 2 shows no count.
            switch (STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]) {
                case 0:
                case 1:
                    this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 165 + (this.renderer.getFrameWidth(this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 0) * 70 / 100 / 2), 375, 0, 0, 70);
                    this.renderer.drawGlyphOffset(this.canvases, this.arrowRightButton, 205, 375, 10, 0, 70);
                    this.renderer.drawNumber(this.canvases, this.arrowRightButton, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 235, 375, 34);
                    return;
                case 2:
                    this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 160 + (this.renderer.getFrameWidth(this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 1) * 70 / 100 / 2), 375, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1] - 1, 0, 70);
                    return;
                case 3:
                case 4:
                    this.renderer.drawGlyphOffset(GameData.getInventory().itemSprites, this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 165 + (this.renderer.getFrameWidth(this.battleState2.spriteSheet[STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][0]], 0) * 70 / 100 / 2), 375, 0, 0, 70);
                    this.renderer.drawGlyphOffset(this.canvases, this.arrowRightButton, 205, 375, 10, 0, 70);
                    this.renderer.drawNumber(this.canvases, this.arrowRightButton, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 235, 375, 34);
                    return;
                case 24:
                    this.renderer.drawFixedNumber(this.canvases, this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 165, 376, 18);
                    // The icon follows the measured width of the number plus a 2 px gap, so it
                    // never overlaps multi-digit amounts.
                    this.renderer.drawGlyph(this.canvases, this.menuSprite, this.renderer.measureNumber(this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], true) + 165 + (this.renderer.getFrameWidth(this.menuSprite, 0) / 2) + 2, 375, 0);
                    return;
                case 25:
                    this.renderer.drawFixedNumber(this.canvases, this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], 165, 376, 18);
                    this.renderer.drawGlyph(this.canvases, this.menuSprite, this.renderer.measureNumber(this.counterImage, STAGE_CONFIG[this.rotation % STAGE_CONFIG.length][1], true) + 165 + (this.renderer.getFrameWidth(this.menuSprite, 1) / 2) + 2, 375, 1);
                    return;
                default:
                    return;
            }
        }
    }

    private void refreshHitFlags(int i, int i2, short[][] sArr) {
        int i3 = 1;
        // Indices 1 to 199 are scanned, and index 0 is never updated. Both flag arrays need at
        // least 200 entries, and only active entries change.
        while (i3 < 200) {
            if (this.activeFlags[i3]) {
                this.tileFlags[i3] = canPlaceWithinRange(sArr, i3, i, i2);
            }
            i3++;
        }
    }

    private void handleTouchUp(int i, int i2) {
        // As on touch down, the -3 region takes precedence. Button 88 sends the request before the
        // state change.
        if (hitTest(this.hitMap, -3, i, i2)) {
            this.dialogOpen = false;
        } else if (isButtonHit(i, i2, 88)) {
            sendIapRequest();
            this.dialogOpen = false;
            this.achieveManager.playEffect(17);
            // The current state is saved into lives before switching to state 24.
            this.lives = this.state;
            changeState(24);
        }
    }
}
