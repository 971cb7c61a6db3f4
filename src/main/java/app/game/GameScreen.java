package app.game;

import app.asset.PlatformUtility;
import app.data.ResourceLoader;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.store.PaymentFacade;
import game.GameConfig;
import game.GameData;
import game.HudRenderer;
import game.StringTable;
import java.util.HashMap;

/**
 * Main game screen managing all UI and game states.
 * Handles menu navigation, gameplay, and various overlays.
 */
public class GameScreen extends app.core.BaseScreen {
    public TextUtil inputHandler = new TextUtil(this);
    public String version = "2.86.1.7";
    // Rendering
    private BitmapFontRenderer renderer;
    private app.loader.RandomSource assetLoader;
    private ResourceLoader menuImages;
    InputHandler inputHandler2;
    GameData battleState2;
    private PlatformUtility platform;
    // Animation and display
    MenuPage menuPage;
    TimedAnimator animator;
    Animator animator2;
    MenuTransition effectPlayer;
    MenuScene menuScene;
    // HUD components
    HudRenderer buttonD;
    ItemBar itemBar;
    EffectList effects;
    // Asset resources
    private app.audio.AchievementUtil fontBundle;
    private app.audio.SoundPlayer achieveManager;
    private ActionHandler actionHandler;
    // Sprite collections
    ViewState backgroundImage2;
    private ViewState loadingSprite;
    ViewState bombSprite, iconSprite, menuSprite;
    public ViewState attackSprite;
    ViewState gemIcon;
    ViewState[] hitSprites, characterSprites;
    // Character and items
    private int characterId;
    int[] itemCounts;
    // Frame data
    short[][][] bodyFrames;
    short[][] spriteFrames;
    short[][] hpBarFrames, rankFrames;
    short[][] backSprites, touchAreas;
    private short[][] specialIcon, specialIconAlt;
    private short[][] weaponIcon6, weaponIcon7;
    private short[][] bombIcon;
    private short[][] rearmFrames, overlayFrames;
    private short[] currentFrame;
    short[][] digitFrames, counterFrames;
    short[][] spawnTiles, altTiles, overlayTilesTwo;
    public short[][] frames;
    private short[][] markerFrames;
    // Strings and activity info
    String activityInfo, completedActivityInfo;
    public long elapsedTime;
    String errorText;
    // Input and state flags
    public boolean active, busy, debugMode;
    boolean dirty, confirmed, bossDefeated;
    boolean hasItem, isPlaying;
    private boolean gameOver, bgmPlaying, menuOpened;
    private boolean menuMusicLoaded;
    private boolean[] buttonLocked;
    // Navigation state
    int state, nextState2, nextLevelId, lives;
    int menuX, cursorX, leftEdge, cellFlag;
    private int[] cooldowns;
    int animTick;
    private int scrollTick;
    private double lastTapTime;
    private long lastTapTime2;
    // Animation and timing
    public static long startTime;
    public static float fadeDuration = 1.5f;
    private boolean wasAllIdle;
    private int idleStartTick;
    private int rearmCount;
    private int frameCounter2;

    private void initDailyRewards() {
    }

    /**
     * Loads all text strings and fonts.
     */
    private void loadTexts() {
        // Tick 1 frees the old textures and requests the files. Later ticks poll until the loader
        // is ready. When the pending state is 13, the previous font and text textures are not
        // released first.
        if (animTick == 1) {
            if (nextState2 != 13) {
                platform.releaseImage(fontTextures[0]);
                platform.releaseImage(textures[6]);
                platform.releaseImage(textures[7]);
                platform.releaseImage(textures[8]);
                platform.releaseImage(textures[9]);
            }
            platform.runGc();
            // The order of this table is tied to the data[] indices read once loading is ready.
            // Index 0 is the string table, 1 and 2 the font image and font, 3 to 6 textures 6 to
            // 9, and 7 to 18 the frame tables. Inserting or reordering an entry shifts every later
            // assignment.
            String[] stringTable = {"/texts.csv",
                    "/font_0.png", "/font.uif",
                    "/text.png", "/text2.png", "/text3.png","/text4.png",
                    "/text_flash_sale_0.ung", "/text_flash_sale_1.ung",
                    "/text_sale_intro_0.ung", "/text_sale_intro_1.ung",
                    "/text_sale_buy.ung", "/text_sale_price_desert.ung",
                    "/text_sale_price_tempest.ung", "/text_sale_price_crimson.ung",
                    "/text_sale_intro_2.ung", "/text_sale_intro_3.ung",
                    "/text_sale_price_desert1.ung", "/text_sale_price_tempest1.ung"};

            // Only the two font entries get the "/0" prefix, so "/font_0.png" becomes
            // "/0/font_0.png". Entry 0 keeps its path.
            for (int i = 1; i < 3; i++) {
                stringTable[i] = "/0" + stringTable[i];
            }
            // Every entry from index 3 on is loaded from the language folder, as "/menu/" +
            // language code + "/text.png".
            for (int i = 3; i < stringTable.length; i++) {
                stringTable[i] = "/menu/" + assetLoader.getLanguageCode() + stringTable[i];
            }
            assetLoader.startLoading(2, stringTable);
            // Drawing stays off while the font is replaced and is turned back on only after
            // initFont.
            renderer.enabled = false;
            app.analytics.Analytics.logEvent("Init2LoadLanguageTexts");
        } else if (animTick > 1) {
            if (assetLoader.isReady(2)) {
                String[] paths = assetLoader.getPaths();
                byte[][] data = assetLoader.data;
                StringTable.loadStringTable(data[0]);
                fontTextures[0] = platform.loadImageWithScale(paths[1], data[1]);
                font = assetLoader.createFont(data[2], true);
                renderer.initFont(fontTextures, font);
                renderer.flush();
                textures[6] = platform.loadImageWithScale(paths[3], data[3]);
                textures[7] = platform.loadImageWithScale(paths[4], data[4]);
                textures[8] = platform.loadImageWithScale(paths[5], data[5]);
                textures[9] = platform.loadImageWithScale(paths[6], data[6]);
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
                // The loader's byte arrays are dropped before the GC call so they can be
                // collected.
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
        // Touches in the first ten ticks are ignored, which keeps a carried-over tap from skipping
        // the screen.
        if (animTick > 10) {
            achieveManager.play(17);
            changeState(50);
        }
    }

    /**
     * Loads the menu assets and enters the pending menu state once they are ready.
     */
    private void updateGameOver() {
        if (animTick == 1) {
            app.core.Clock.enabled = true;
            menuImages.start(3);
            app.analytics.Analytics.logEvent("Init4LoadMenu");
        } else if (animTick > 1 && menuImages.isLoadingFor(3)) {
            boolean menuReady = true;
            // Menu textures are reloaded only when texture 3 is missing or has no handle. Textures
            // 11, 12 and 14 are loaded only if absent, so existing ones are kept.
            if (textures[3] == null || textures[3].getHandle() == 0) {
                textures[0] = menuImages.loadFont("menu/0a.png");
                textures[2] = menuImages.loadFont(GameFlags.enabled ? "menu/1.png" : "menu/2.png");
                textures[3] = menuImages.loadFont("menu/3.png");
                textures[10] = menuImages.loadFont("menu/z8.png");
                if (textures[11] == null || textures[11].getHandle() == 0) {
                    textures[11] = menuImages.loadFont("menu/z81.png");
                }
                if (textures[12] == null || textures[12].getHandle() == 0) {
                    textures[12] = menuImages.loadFont("menu/z82.png");
                }
                if (textures[14] == null || textures[14].getHandle() == 0) {
                    textures[14] = menuImages.loadFont("menu/z84.png");
                }
                if (!menuMusicLoaded) {
                    fontBundle = menuImages.loadImage("menu/main_menu" + app.loader.RandomSource.getVariant(), -1);
                }
                // In loader state 1 the load is prepared and retried next tick. In state 4 the
                // loader is reset and the menu bundle is started. Any other state keeps waiting.
                if (menuImages.getState() == 1) {
                    menuImages.prepareLoad();
                    menuReady = false;
                } else if (menuImages.getState() == 4) {
                    menuImages.reset();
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
                // State 2 only marks the menu as open; the switch to state 3 waits for the fade
                // below. State 14 goes to 44 while revives remain and otherwise starts a round.
                if (state == 2) {
                    menuOpened = true;
                } else if (state == 9) {
                    changeState(3);
                } else if (state != 14) {
                    changeState(4);
                } else if (battleState2.getRevives() > 0) {
                    changeState(44);
                } else {
                    startRound();
                }
            }
        }

        if (state == 2) {
            // lastTapTime is in seconds, like currentTimeSeconds. The switch happens more than
            // fadeDuration (1.5 s) after it. elapsedTime is in milliseconds.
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
        // The bomb rearm takes precedence when both bgmPlaying and gameOver are set. With no
        // charges left, a purchase is queued instead of spending.
        if (bgmPlaying) {
            if (hitTest(mainSprites, -3, x, y)) {
                itemCounts[3] = 0;
                changeState(6);
                return;
            }
            if (hitTest(mainSprites, -1, x, y)) {
                if (inputHandler2.hasCharges()) {
                    if (inputHandler2.tryUse(3, 20)) {
                        // The rearm records the clock tick at which it happened.
                        rearmCount = app.core.Clock.getTicks();
                        changeState(6);
                    } else {
                        insufficientFunds = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.RearmBombs", null);
                }
                return;
            }
        } else if (gameOver) {
            if (hitTest(mainSprites, -3, x, y)) {
                itemCounts[3] = 0;
                changeState(6);
                return;
            }
            if (hitTest(mainSprites, -1, x, y)) {
                if (inputHandler2.hasCharges()) {
                    if (inputHandler2.tryUse(1, 20)) {
                        rearmCount = app.core.Clock.getTicks();
                        changeState(6);
                    } else {
                        insufficientFunds = true;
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
        // scrollTick advances only every third frame tick, so the rotation (300 per step) and the
        // sprite frame both move at a third of the frame rate.
        int angle = scrollTick * 300;
        renderer.drawFrameRotated(textures, spriteFrames,
                293 - renderer.getFrameWidth(loadingSprite, loadingSprite.getFrameCount() - 1) + renderer.getOffsetX(false),
                getScreenHeight() - renderer.getFrameHeight(loadingSprite, 0) - 10, angle, 80.0F);
        // The modulo cycles the sprite frames; a sprite with zero frames would throw here.
        renderer.drawSpriteFrame(textures, loadingSprite,
                310 - renderer.getFrameWidth(loadingSprite, loadingSprite.getFrameCount() - 1) / 2 + renderer.getOffsetX(false),
                getScreenHeight() - renderer.getFrameHeight(loadingSprite, 0) - 10,
                scrollTick % loadingSprite.getFrameCount());
        if (getFrameTick() % 3 == 0) {
            scrollTick++;
        }
        drawLoadingHints();
    }

    /**
     * Handles fighter touch during gameplay.
     */
    private Point handleFighterTouch(int button, int touchId, int pointerIndex, int x, int y) {
        // Touching area 30 with no lives left takes precedence over the revive prompt and normal
        // touch processing.
        if (isHitAreaTouched(x, y, 30) && !battleState2.hasLives()) {
            achieveManager.play(17);
            changeState(69);
        } else if (battleState2.reviveWaiting) {
            if (!buttonLocked[76]) {
                menuPage.showPrompt();
            }
            if (isButtonHit(x, y, 76)) {
                menuPage.hidePrompt();
                battleState2.reviveWaiting = false;
            }
        } else {
            battleState2.processTouch(button, touchId, pointerIndex, x, y, touchAreas);
        }

        // This runs after the touch handling above, so a touch that just cleared reviveWaiting can
        // also be handled here.
        if (battleState2.getPhase() == 4 && !battleState2.reviveWaiting) {
            if (bossDefeated) {
                if (hitTest(mainSprites, -3, x, y)) {
                    bossDefeated = false;
                } else if (hitTest(mainSprites, -1, x, y)) {
                    sendActivation();
                }
            } else {
                // If the fighter is alive and a next stage exists, this button changes nothing.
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
            // The touch y is shifted before the hit test only while rotating: by 11 on wide
            // screens, 30 on 4:3 and 50 otherwise. The offsets are negative, so y - (-11) tests y
            // + 11.
            if (isHitAreaTouched(x, y - (platform.isRotating() ? renderer.isWideScreen() ? -11 : renderer.isAspect4x3() ? -30 : -50 : 0), 77)) {
                sendIapRequestBasic();
                // lives stores the state to return to when the store state 24 is left.
                lives = state;
                changeState(24);
            }
        } else if (battleState2.getPhase() == 8 && isHitAreaTouched(x, y, 89)) {
            platform.onStart();
            HashMap<String, String> map = new HashMap<String, String>();
            // This is a separate literal from the version field; changing one does not change the
            // other.
            map.put("appVersion", "2.86.1.7");
            // Result code 0 is reported as FighterDead; any other code as StageFinish.
            if (battleState2.getLastResult().getResultCode() == 0) {
                map.put("from", "FighterDead");
            } else {
                map.put("from", "StageFinish");
            }
            app.analytics.Analytics.logEventWith("showInstallPrompt", map);
        }
        return new Point(x, y);
    }

    /**
     * Draws renderer counters, frame times and the FPS graph.
     */
    private void drawDebugStats() {
        renderer.drawNumber(textures, gemIcon, renderer.getDrawCallCount(), 30, 150, 3, false, 0, 255, 255, 0, 255, 80);
        renderer.drawNumber(textures, gemIcon, renderer.getBatchCount(), 30, 170, 3, false, 0, 55, 255, 255, 255, 80);
        renderer.drawNumber(textures, gemIcon, renderer.getTextureBindCount(), 30, 190, 3, false, 0, 255, 255, 0, 255, 80);
        int fps = assetLoader.getMeasuredFps(2);
        // The count gets a different tint when it falls below the target FPS mode.
        if (fps < assetLoader.getFpsMode()) {
            renderer.drawNumber(textures, gemIcon, fps, 30, 20, 3, false, 0, 255, 0, 0, 255, 80);
        } else {
            renderer.drawNumber(textures, gemIcon, fps, 30, 20, 3, false, 0, 0, 255, 0, 255, 80);
        }
        // Frame times are in seconds and shown in milliseconds; 0.0167 s is drawn as 16.
        renderer.drawNumber(textures, gemIcon, (int) (assetLoader.getFrameTime(0) * 1000.0), 30, 50, 3, false, 0, 255, 255, 0, 255, 80);
        renderer.drawNumber(textures, gemIcon, (int) (assetLoader.getFrameTime(1) * 1000.0), 30, 70, 3, false, 0, 255, 255, 0, 255, 80);
        renderer.beginBatch();
        // This draws the grid behind the graph: 18 columns from x 250 down to 90 and rows at y
        // 170, 140, 110 and 80.
        for (int i = 0; i < 180; i += 10) {
            float barX = 250 - i;
            renderer.drawFrameTinted(textures, markerFrames, barX, 170, 255, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
            renderer.drawFrameTinted(textures, markerFrames, barX, 140, 0, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
            renderer.drawFrameTinted(textures, markerFrames, barX, 110, 255, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
            renderer.drawFrameTinted(textures, markerFrames, barX, 80, 255, 255, 255, 255, 770, 771, 0, 50.0F, 50.0F, false);
        }
        for (int i = 0; i < 180; i++) {
            double frameTime = assetLoader.getFrameTimeSample(2, i);
            // A zero sample is replaced by 0.001 s so the division below cannot divide by zero. It
            // yields 1000, which is then clamped to 100.
            if (frameTime == 0.0) {
                frameTime = 0.0010000000474974513;
            }
            int sampleFps = (int) (1.0 / frameTime);
            if (sampleFps > 100) {
                sampleFps = 100;
            }
            // The line at y 140 marks 30 fps. 60 fps is plotted at y 110, 100 fps at y 70 and 20
            // fps at y 150, in the second tint.
            if (sampleFps > 30) {
                sampleFps -= 30;
                renderer.drawFrameTinted(textures, markerFrames, 250 - i, 140 - sampleFps, 0, 255, 0, 255, 770, 771, 0, 50.0F, 50.0F, false);
            } else {
                sampleFps -= 30;
                renderer.drawFrameTinted(textures, markerFrames, 250 - i, 140 - sampleFps, 255, 0, 0, 255, 770, 771, 0, 50.0F, 50.0F, false);
            }
        }
        renderer.endBatch();
        if (assetLoader.getFpsMode() == 30) {
            renderer.drawText(fontTextures, font, 160, 40, "FPS Mode: 30", 20.0F);
        } else {
            renderer.drawText(fontTextures, font, 160, 40, "FPS Mode: 60", 20.0F);
        }
        renderer.drawText(fontTextures, font, 160, 60, "FPS changes: " + battleState2.getFpsChangeCount(), 20.0F);
    }

    /**
     * Fades out the values of the other states and raises the current one once all are idle.
     */
    private void updateCooldowns() {
        if (cooldowns != null) {
            boolean allIdle = true;
            // The cooldowns array needs at least 70 entries. A null array makes this method do
            // nothing.
            for (int i = 0; i < 70; i++) {
                // The check parses as i != state || (state == 10 && i != 8), so in state 10 every
                // entry fades, the current one included. Otherwise the current state's entry is
                // skipped.
                if (i != state || state == 10 && i != 8) {
                    int value = cooldowns[i];
                    if (value != 0) {
                        // Each call lowers a nonzero value by 25 and floors it at 0; for example
                        // 100 reaches 0 after four calls.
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
            // On the first call where no other entry is still positive, the current entry restarts
            // at 1 and the start frame is recorded.
            if (allIdle && !wasAllIdle) {
                idleStartTick = frameCounter2;
                cooldowns[state] = 1;
            }
            // More than two frames after that, the current entry rises by 15 per call up to 100.
            // From 1 it takes seven rises, since 1 + 7 * 15 = 106 is clamped.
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
        // The close button is checked first. The store opens only while the clock is enabled, and
        // the current state is stored in lives for the return.
        if (hitTest(mainSprites, -3, x, y)) {
            closeDialog();
            return;
        }
        if (isButtonHit(x, y, 88) && app.core.Clock.enabled) {
            sendIapRequestBasic();
            insufficientFunds = false;
            achieveManager.play(17);
            lives = state;
            changeState(24);
        }
    }

    /**
     * Draws the flash sale screen with the selected character.
     */
    private void drawFlashSale() {
        renderer.drawFrame(textures, bodyFrames[3], 160.0F, 240.0F);
        renderer.drawFrame(textures, backSprites, 160.0F, 267.0F);
        battleState2.setIdle(animator2.current.getIndex() == -1);
        renderer.drawSpriteFrame(textures, characterSprites[GameData.spriteIndices[GameData.selectedSlot]],
                battleState2.getPlayerX(), battleState2.getPlayerY(), GameData.selectedSlot);
        // The clipped redraw places layer 3 over the character within the rectangle from (-40,
        // -100), 400 wide and 150 high.
        renderer.setClip(-40, -100, 400, 150);
        renderer.drawFrame(textures, bodyFrames[3], 160.0F, 240.0F);
        renderer.clearClip();
        // The fighter anchor always comes from rect -3 of frame set 25, whatever the current
        // state.
        currentFrame = renderer.findRect(bodyFrames[25], -3);
        battleState2.setFighterAnchor(renderer.rectX(currentFrame), renderer.rectY(currentFrame), 255);
        renderer.drawFrame(textures, bodyFrames[state], 160.0F, 240.0F);
        animator2.render();
        // currentFrame is reused, first for rect -1, then -2, then -3; each lookup replaces the
        // previous one.
        currentFrame = renderer.findRect(bodyFrames[state], -1);
        // Only characters 6, 7 and 8 get these icons. Characters 7 and 8 share the same icon
        // frames.
        if (characterId == 6) {
            int slot = GameData.selectedSlot;
            renderer.drawSpriteTinted(textures, hitSprites[GameData.spriteIndices[slot]], 220.0F, 340.0F, slot,
                    255, 255, 255, 255, 770, 771, 0, 70.0F);
            renderer.drawFrame(textures, weaponIcon6, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            currentFrame = renderer.findRect(bodyFrames[state], -2);
            // The alternate icon is shown only when exactly one is owned, not for higher counts.
            if (inputHandler2.getOwnedCount(6) == 1) {
                renderer.drawFrame(textures, bombIcon, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            } else {
                renderer.drawFrame(textures, rearmFrames, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            }
        } else if (characterId == 7) {
            int slot = GameData.selectedSlot;
            renderer.drawSpriteTinted(textures, hitSprites[GameData.spriteIndices[slot]], 240.0F, 340.0F, slot,
                    255, 255, 255, 255, 770, 771, 0, 70.0F);
            renderer.drawFrame(textures, weaponIcon7, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            currentFrame = renderer.findRect(bodyFrames[state], -2);
            if (inputHandler2.getOwnedCount(7) == 1) {
                renderer.drawFrame(textures, specialIconAlt, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            } else {
                renderer.drawFrame(textures, specialIcon, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            }
        } else if (characterId == 8) {
            int slot = GameData.selectedSlot;
            renderer.drawSpriteTinted(textures, hitSprites[GameData.spriteIndices[slot]], 240.0F, 340.0F, slot,
                    255, 255, 255, 255, 770, 771, 0, 70.0F);
            renderer.drawFrame(textures, weaponIcon7, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            currentFrame = renderer.findRect(bodyFrames[state], -2);
            if (inputHandler2.getOwnedCount(8) == 1) {
                renderer.drawFrame(textures, specialIconAlt, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            } else {
                renderer.drawFrame(textures, specialIcon, renderer.rectX(currentFrame), renderer.rectY(currentFrame));
            }
        }
        currentFrame = renderer.findRect(bodyFrames[state], -3);
        drawSprite(attackSprite, renderer.rectX(currentFrame), renderer.rectY(currentFrame), 3);
        drawFrames(overlayFrames, renderer.rectX(currentFrame), renderer.rectY(currentFrame), 3);
    }

  /**
   * Dispatches action for the active state.
   *
   * @return true when an action was handled
   */
  private boolean dispatchStateAction() {
    // Only states 39 to 50, 55 to 57 and 59 are handled here. Any other state returns false so the
    // caller handles it.
    switch (state) {
      case 39:
        actionHandler.handleAction39();
        return true;
      case 40:
        actionHandler.handleAction40();
        return true;
      case 41:
        actionHandler.handleAction41();
        return true;
      case 42:
        actionHandler.handleAction42();
        return true;
      case 43:
        actionHandler.handleAction43();
        return true;
      case 44:
        actionHandler.handleAction44();
        return true;
      case 45:
        actionHandler.handleAction45();
        return true;
      case 46:
        actionHandler.handleAction46();
        return true;
      case 47:
        actionHandler.handleAction47();
        return true;
      case 48:
        actionHandler.handleAction48();
        return true;
      case 49:
        actionHandler.handleAction49();
        return true;
      case 50:
        actionHandler.handleAction50();
        return true;
      case 55:
        actionHandler.handleAction55();
        return true;
      case 56:
        actionHandler.handleAction56();
        return true;
      case 57:
        actionHandler.handleAction57();
        return true;
      case 59:
        actionHandler.handleAction59();
        return true;
      default:
        break;
    }
    return false;
  }

  /**
   * Touch coordinate pair.
   */
  private static final class Point {
    final int posX;
    final int posY;

    Point(int x, int y) {
      this.posX = x;
      this.posY = y;
    }
  }
}
