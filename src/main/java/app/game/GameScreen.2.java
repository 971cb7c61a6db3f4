package app.game;

import java.util.ArrayList;
import java.util.Date;
import app.core.BaseScreen;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.data.ImageRegistry;
import app.data.PageScroller;
import app.data.TextureInfo;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.billing.CredentialSignInManager;
import app.analytics.AnalyticsBootstrap;
import app.store.PaymentFacade;
import app.save.SaveData;
import app.loader.AssetLoader;
import app.sfx.SoundPlayer;
import app.audio.AudioFacade;
import app.audio.SoundManager;
import app.music.AudioManager;
import app.platform.Ads;
import app.platform.Browser;
import app.tracking.Analytics;
import game.GameData;
import game.HudRenderer;
import game.StringTable;

public class GameScreen extends BaseScreen {
    public static float fadeDuration = 1.5F;
    private static String debugText = "";
    boolean confirmDialogVisible;
    ViewState footerImage;
    boolean noticeVisible;
    boolean popupVisible;
    boolean tutorialVisible;
    boolean promptPending;
    ViewState iconSprite;
    short[][] menuLayout;
    ViewState menuSprite;
    private short[] currentFrame;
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
    private double lastTapTime;
    public short[][] mainLayout;
    short[][] optionsLayout;
    ViewState animSprite;
    short[][] loginLayout;
    private double lastSwitchTime;
    short[][] backgroundLayout;
    short[][] dialogLayout;
    private float price;
    short[][] resultLayout;
    public boolean quitRequested;
    short[][] pauseLayout;
    public boolean active;
    int scrollX;
    int scrollY;
    private String activityInfoText;
    int animTick;
    short[][] helpLayout;
    private int prevState;
    private short[][] backgroundTexture;
    public boolean adShown;
    public boolean debugMode;
    PageScroller pageScroller;
    private String priceText;
    public ViewState coinIcon;
    int selectedIndex;
    int pageIndex;
    private Canvas2 paymentTexture;
    int pendingState;
    ViewState panelSprite;
    private int touchCount;
    int previousState;
    private ViewState arrowImage;
    int stateTimer;
    int state;
    int cursorX;
    int cursorY;
    int menuOffset;
    public boolean isFirstLaunch;
    public boolean soundMuted;
    public boolean releaseMode;
    boolean introShown;
    boolean syncPending;
    boolean errorDialogVisible;
    public ScreenController controller = new ScreenController(this);
    public String version = "2.86.1.7";
    public String nameTag = "";
    ArrayList menuItems;
    boolean[] alternateTiles;
    boolean[] markedTiles;
    HudRenderer hudRenderer;
    int itemCount;
    int bonusCount;
    int[] itemCounts;
    int[] heights;
    RankingPanel rankingPanel;
    MenuTransition effectPlayer;
    ShopMenu shopMenu;
    short[][][] screenLayouts;
    String statusText;
    String accountId;
    String serverMessage;
    SaveData saveData;
    SoundManager soundManager;
    private int[] touchX;
    private int[] touchY;
    private ActionHandler actionHandler;
    private BattleState battleState;
    private SoundPlayer achieveManager;
    private PlatformUtility platform;
    private BitmapFontRenderer renderer;
    private AssetLoader assetLoader;
    InputHandler inputHandler2;
    GameData battleState2;
    public FriendList friendList;
    int initStep;
    private int characterId;
    boolean loginPending;
    boolean uploadPending;
    boolean alertShown;
    private boolean backConsumed;
    Canvas2[] buttons;

    private static final class Point {
        final int x;
        final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    // Routes a touch to the handler of the current screen state.
    private Point handleTouchAction(int action, int x, int offX, int offY, int y) {
        // Touches are routed by state. States without their own case go to the current panel, and
        // the touch is dropped when there is none. Every path returns a Point built from offY and
        // y.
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
                this.battleState.handleTouch(action, x, offX, offY, y);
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
                ScreenPanel panel = this.currentPanel();
                if (panel != null) {
                    panel.handleTouch(action, x, offX, offY, y);
                }
                return new Point(offY, y);
            }
        }
    }

    private void drawHud2() {
        this.renderer.drawRegion(this.paymentTexture, 0, 64, 512, 385, 8.0F, 140.0F, 59.0F);
        this.renderer.drawText(this.glyphTextures, this.bitmapFont, 166, 362, "IAP: " + this.priceText + "), Price: " + this.price, 20.0F);
    }

    private void markBlockedTiles(int owner, int x, int y, short[][] layout) {
        // Checks indices 1 to 199, so tile 0 is never marked here. markedTiles, alternateTiles,
        // heights and itemCounts must each hold at least 200 entries.
        for(int index = 1; index < 200; ++index) {
            if (this.canPlace(layout, index, x, y)) {
                this.markTile(index, owner);
            }
        }

    }

    private void onCancelTap(int x, int y) {
        if (this.hitTest(this.mapLayout, -3, x, y)) {
            this.alertShown = false;
        }

    }

    private void drawLoginMenu() {
        this.renderer.drawLayout(this.mapTiles, this.backgroundLayout, 160.0F, 240 + this.getMenuOffset());
        this.renderer.drawLayout(this.mapTiles, this.mapLayout, 160.0F, 240.0F);
        // Layout items are found by negative ids: -1 anchors the coin icon and account name, -2
        // the caption and icons, and -3 the footer. currentFrame is reused for each lookup.
        this.currentFrame = this.renderer.findItem(this.mapLayout, -1);
        this.drawImage(this.coinIcon, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), 1);
        if (this.inputHandler2.isSignedIn()) {
            this.drawNameTagRight(this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), 20, true);
            this.battleState2.drawAccountName(this.mapTiles);
        } else {
            this.drawText(this.glyphTextures, this.bitmapFont, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), StringTable.getString(217), 20.0F, 1);
        }

        this.currentFrame = this.renderer.findItem(this.mapLayout, -3);
        this.drawImage(this.footerImage, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), 3);
        this.currentFrame = this.renderer.findItem(this.mapLayout, -2);
        this.renderer.drawText(this.glyphTextures, this.bitmapFont, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame) - 17, StringTable.getString(123), 20.0F);
        this.currentFrame = this.renderer.findItem(this.mapLayout, -2);
        this.renderer.drawSpriteScaled(this.battleState2.iconTextures, this.battleState2.iconSprites[3], this.renderer.itemX(this.currentFrame) - 17, this.renderer.itemY(this.currentFrame) + 12, 0, 0, 80.0F);
        this.renderer.drawSpriteScaled(this.mapTiles, this.arrowImage, this.renderer.itemX(this.currentFrame) + 10, this.renderer.itemY(this.currentFrame) + 12, 10, 0, 80.0F);
        this.renderer.drawSprite(this.mapTiles, this.arrowImage, this.renderer.itemX(this.currentFrame) + 30, this.renderer.itemY(this.currentFrame) + 12, 3);
    }

    private void updateBomb() {
        // Only the first tick of this state acts. For characters 6 to 8, an owned fighter switches
        // straight to state 3; otherwise the id is left in GameData.pendingFighter.
        if (this.animTick == 0) {
            this.queueBox(60, 272, 12, 50, 50, true);
            if (this.characterId == 6) {
                if (this.inputHandler2.ownsFighter(6)) {
                    this.changeState(3);
                } else {
                    GameData.pendingFighter = 6;
                }
            } else if (this.characterId == 7) {
                if (this.inputHandler2.ownsFighter(7)) {
                    this.changeState(3);
                } else {
                    GameData.pendingFighter = 7;
                }
            } else if (this.characterId == 8) {
                if (this.inputHandler2.ownsFighter(8)) {
                    this.changeState(3);
                } else {
                    GameData.pendingFighter = 8;
                }
            }
        }

        // Once the state has switched to 3, the transition effect is no longer advanced.
        if (this.state != 3) {
            this.effectPlayer.update();
        }

    }

    private void onSaleTap(int x, int y) {
        // The back button is tested before the buy area, so a touch covering both only goes back.
        if (this.isButtonTouched(x, y, 60)) {
            this.handleBack();
        } else if (this.hitTest(this.screenLayouts[this.state], -3, x, y)) {
            if (this.characterId == 6) {
                // Sale status 1 buys with coins: success moves to state 15, and failure shows the
                // prompt instead. Any other status starts a store purchase for that fighter's
                // product id.
                if (this.inputHandler2.getSaleStatus(6) == 1) {
                    if (this.inputHandler2.buyWithCoins(6)) {
                        this.changeState(15);
                    } else {
                        this.promptVisible = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.SaleFighterDesert", null);
                }
            } else if (this.characterId == 7) {
                if (this.inputHandler2.getSaleStatus(7) == 1) {
                    if (this.inputHandler2.buyWithCoins(7)) {
                        this.changeState(15);
                    } else {
                        this.promptVisible = true;
                    }
                } else {
                    PaymentFacade.getInstance().addPayment("LF2.SaleFighterTempest", null);
                }
            } else if (this.characterId == 8) {
                if (this.inputHandler2.getSaleStatus(8) == 1) {
                    if (this.inputHandler2.buyWithCoins(8)) {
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
        this.renderer.drawLayout(this.mapTiles, this.backgroundLayout, 160.0F, 240 + this.getMenuOffset());
        this.renderer.drawLayout(this.mapTiles, this.mapLayout, 160.0F, 240.0F);
        this.currentFrame = this.renderer.findItem(this.mapLayout, -1);
        this.drawImage(this.coinIcon, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), 1);
        // The signed-in check picks between the account name and the string table's fallback text.
        if (this.inputHandler2.isSignedIn()) {
            this.drawNameTagRight(this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), 20, true);
            this.battleState2.drawAccountName(this.mapTiles);
        } else {
            this.drawText(this.glyphTextures, this.bitmapFont, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), StringTable.getString(217), 20.0F, 1);
        }

        this.currentFrame = this.renderer.findItem(this.mapLayout, -2);
        this.renderer.drawText(this.glyphTextures, this.bitmapFont, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame) - 17, StringTable.getString(124), 20.0F);
        this.currentFrame = this.renderer.findItem(this.mapLayout, -3);
        this.drawImage(this.footerImage, this.renderer.itemX(this.currentFrame), this.renderer.itemY(this.currentFrame), 3);
        this.currentFrame = this.renderer.findItem(this.mapLayout, -2);
        // This matches drawLoginMenu except for caption 124 and icon sprite 1.
        this.renderer.drawSpriteScaled(this.battleState2.iconTextures, this.battleState2.iconSprites[1], this.renderer.itemX(this.currentFrame) - 17, this.renderer.itemY(this.currentFrame) + 12, 0, 0, 80.0F);
        this.renderer.drawSpriteScaled(this.mapTiles, this.arrowImage, this.renderer.itemX(this.currentFrame) + 10, this.renderer.itemY(this.currentFrame) + 12, 10, 0, 80.0F);
        this.renderer.drawSprite(this.mapTiles, this.arrowImage, this.renderer.itemX(this.currentFrame) + 30, this.renderer.itemY(this.currentFrame) + 12, 3);
    }

    private void updateTileAnimations() {
        // Marked tiles ramp their count up by 2, capped at 6, and all other tiles ramp down by 2,
        // floored at 0. Since markTile starts at 1, a marked tile goes 1, 3, 5, 6 and an unmarked
        // one goes 6, 4, 2, 0.
        for(int index = 0; index < this.markedTiles.length; ++index) {
            if (this.markedTiles[index] && this.alternateTiles[index]) {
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

    /**
     * Only one branch handles a touch, tested in this priority order: debug prompt, cloud-data
     * replace prompt, message dialog, then the generic error dialog.
     */
    private void handleTouchEvent(int x, int y) {
        if (this.debugMode) {
            if (this.isHitAreaTouched(x, y, 87)) {
                this.debugMode = false;
                this.errorDialogVisible = false;
                this.active = true;
                CredentialSignInManager.getInstance().relaunchPendingIntent();
            } else if (this.isHitAreaTouched(x, y, 88)) {
                this.debugMode = false;
                this.errorDialogVisible = false;
                this.active = true;
                this.quitRequested = true;
                this.adShown = true;
                this.applyPendingResize();
            }

        } else if (this.actionHandler.response.startsWith("GOOGLE_PLUS_REPLACE_GAME_DATA_BY_GPLUS")) {
            if (this.hitTest(this.mapLayout, -3, x, y)) {
                CredentialSignInManager.getInstance().signOut();
                this.achieveManager.play(18);
                this.changeState(8);
                this.errorDialogVisible = false;
            } else if (this.isHitAreaTouched(x, y, 88)) {
                // Overwrites local progress with the cloud copy before moving to state 39.
                Campaign.replaceLocalData(Campaign.getCloudId(), Campaign.getCloudData());
                this.changeState(39);
                this.errorDialogVisible = false;
            }

        } else if (MessageState.isShowing()) {
            if (this.isHitAreaTouched(x, y, 88)) {
                if (MessageState.isHidden()) {
                    Browser.openAppPage("com.uwan.lf2");
                } else {
                    int nextState = MessageState.getCode();
                    MessageState.hide();
                    if (nextState == this.state) {
                        this.changeState(nextState);
                        this.errorDialogVisible = false;
                    } else {
                        this.errorDialogVisible = false;
                        this.changeState(nextState);
                    }
                }
            } else if (MessageState.getText().startsWith("Google Sign In failed")) {
                this.errorDialogVisible = false;
                MessageState.hide();
            }

        } else {
            if (this.isHitAreaTouched(x, y, 88)) {
                if (this.actionHandler.response.startsWith("GOOGLE_PLUS_BIND_FAIL")) {
                    CredentialSignInManager.getInstance().signOut();
                    this.changeState(8);
                } else if (this.actionHandler.response.startsWith("MAC_ADDRESS_02_BLOCK")
                        || this.actionHandler.response.startsWith("SIGN_UP_ERROR_USER_NAME_IS_USED")) {
                    this.changeState(64);
                } else {
                    this.achieveManager.play(17);
                    // For any other error, this plays sound 17 and re-enters the current state.
                    this.changeState(this.state);
                }

                this.errorDialogVisible = false;
            }

        }
    }

    private void drawLoadingSpinner() {
    }

    /**
     * Runs in stages keyed on animTick. Tick 0 clears the dialog flags and loads the menu assets.
     * Tick 1 requests every named texture as batch 4. Later ticks rebuild the textures once batch
     * 4 is done, then return to prevState once batch 5 is done.
     */
    private void updateLoading() {
        if (this.animTick == 0) {
            this.renderer.reset();
            // Every dialog and prompt flag is cleared before the menu assets load, so no overlay
            // from the previous state survives the reload.
            this.loginPending = false;
            this.promptVisible = false;
            this.uploadPending = false;
            this.alertShown = false;
            this.overlayVisible = false;
            this.loadMenuAssets();
        } else if (this.animTick == 1) {
            this.updateIdle();
            // Two passes over the same three arrays: the first counts the named slots so the names
            // array has the exact size, and the second fills it. Null slots and slots with an
            // empty name are skipped in both passes and are left as they are when reloading.
            int count = 0;

            for(int index = 0; index < this.mapTiles.length; ++index) {
                if (this.mapTiles[index] != null && !this.mapTiles[index].getName().equals("")) {
                    ++count;
                }
            }

            for(int index = 0; index < this.glyphTextures.length; ++index) {
                if (this.glyphTextures[index] != null && !this.glyphTextures[index].getName().equals("")) {
                    ++count;
                }
            }

            for(int index = 0; index < this.friendList.textures.length; ++index) {
                if (this.friendList.textures[index] != null && !this.friendList.textures[index].getName().equals("")) {
                    ++count;
                }
            }

            String[] names = new String[count];
            int position = 0;

            for(int index = 0; index < this.mapTiles.length; ++index) {
                if (this.mapTiles[index] != null && !this.mapTiles[index].getName().equals("")) {
                    names[position++] = this.mapTiles[index].getName();
                }
            }

            for(int index = 0; index < this.glyphTextures.length; ++index) {
                if (this.glyphTextures[index] != null && !this.glyphTextures[index].getName().equals("")) {
                    names[position++] = this.glyphTextures[index].getName();
                }
            }

            for(int index = 0; index < this.friendList.textures.length; ++index) {
                if (this.friendList.textures[index] != null && !this.friendList.textures[index].getName().equals("")) {
                    names[position++] = this.friendList.textures[index].getName();
                }
            }

            this.assetLoader.requestFiles(4, names);
        } else if (this.animTick > 1 && this.assetLoader.isDone(4)) {
            String[] names = this.assetLoader.getNames();
            byte[][] data = this.assetLoader.data;
            int position = 0;

            for(int index = 0; index < this.mapTiles.length; ++index) {
                if (this.mapTiles[index] != null && !this.mapTiles[index].getName().equals("")) {
                    // Textures are rebuilt in the same three-loop order and with the same filter
                    // used to collect the names, so position lines up with the loader's names and
                    // data. Reordering or changing the filter in any one loop shifts every later
                    // texture onto the wrong bytes.
                    this.mapTiles[index] = this.platform.loadTexture(names[position], data[position]);
                    ++position;
                }
            }

            for(int index = 0; index < this.glyphTextures.length; ++index) {
                if (this.glyphTextures[index] != null && !this.glyphTextures[index].getName().equals("")) {
                    this.glyphTextures[index] = this.platform.loadTexture(names[position], data[position]);
                    ++position;
                }
            }

            for(int index = 0; index < this.friendList.textures.length; ++index) {
                if (this.friendList.textures[index] != null && !this.friendList.textures[index].getName().equals("")) {
                    this.friendList.textures[index] = this.platform.loadTexture(names[position], data[position]);
                    ++position;
                }
            }

            // Drops the loader's reference to the raw bytes once every texture has been built from
            // them, so that memory is not kept after the reload.
            this.assetLoader.data = null;
            this.platform.commitTextures();
            this.battleState2.onTexturesReloaded();
        } else if (this.animTick > 1 && this.assetLoader.isDone(5)) {
            this.battleState2.onReloadFinished();
            this.changeState(this.prevState);
        }

    }

    public static void log(String text) {
        try {
            // Once the split yields more than 25 entries, the whole buffer is dropped rather than
            // trimmed, so the log restarts empty. Any exception from splitting is swallowed, so
            // log never throws to its caller.
            debugText = debugText + text + "\n";
            // Keep at most 25 lines of log text.
            if (PlatformUtility.split(debugText, "\n").length > 25) {
                debugText = "";
            }
        } catch (Exception e) {
        }

    }

    private void onConfirmTap(int x, int y) {
        if (this.isHitAreaTouched(x, y, 88)) {
            this.confirmDialogVisible = false;
        }

    }

    private void drawServerLabels() {
        if (!this.releaseMode && BitmapFontRenderer.font != null) {
            int[][] colors = new int[][] { { 255, 0, 0 }, { 0, 255, 0 }, { 255, 255, 0 }, { 255, 0, 255 }, { 0, 255, 255 } };
            // Any server other than the production ones is marked on screen.
            boolean beta = !this.assetLoader.getServerUrl().endsWith("api.game-host.example/") && !this.assetLoader.getServerUrl().endsWith("www.game-site.example/");

            for (int index = 0; index < this.touchX.length; ++index) {
                int labelX = this.touchX[index];
                if (beta) {
                    this.renderer.drawColoredText(labelX, this.touchY[index], "Beta Server", 15.0F, colors[0][0], colors[0][1], colors[0][2], 255);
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
        if (DebugFlags.showTextureStats) {
            this.renderer.drawTintedText(this.glyphTextures, this.bitmapFont, 10, 30, "TotalTextures: " + AssetLoader.textureCount, 18.0F,
                    255, 255, 0, 18);
            float totalSize = 0.0F;

            for(int index = 0; index < ImageRegistry.loaded.size(); ++index) {
                TextureInfo info = (TextureInfo)ImageRegistry.loaded.get(index);
                totalSize += info.getMegabytes();
                this.renderer.drawTintedText(this.glyphTextures, this.bitmapFont, 10, 50 + index * 17,
                        info.name + ", " + info.width + "x" + info.height + ", " + info.size + "(" + info.format + ")   " + totalSize, 8.0F,
                        255, 255, 255, 18);
                this.renderer.drawTintedText(this.glyphTextures, this.bitmapFont, 10, 60 + index * 17, info.path, 8.0F, 155, 155,
                        155, 18);
            }

        }
    }

    private void releaseResources() {
        AudioFacade.shutdown();
        AudioManager.getInstance().stopAll();
        this.soundManager.release();
    }

    private void drawLogoFade() {
        if (PaymentFacade.getInstance().isBusy()) {
            this.renderer.drawLayout(this.mapTiles, this.backgroundLayout, 160.0F, 240 + this.getMenuOffset());
            // Each animation frame is held for two ticks. With 4 frames, tick 9 gives 9 / 2 = 4
            // and 4 % 4 = 0. getFrameCount must be non-zero.
            this.renderer.drawSprite(this.mapTiles, this.animSprite, 160.0F, 240.0F, this.animTick / 2 % this.animSprite.getFrameCount());
        }

    }

    private void loadInitAssets() {
        // Runs in stages over three ticks: tick 0 loads the first logo and its layout, tick 1
        // loads the menu assets, and tick 2 finishes init and leaves for state 10.
        if (this.animTick == 0) {
            String[] paths = new String[] { "/menu/0.png", "/menu/publisher.ung" };
            byte[][] data = this.assetLoader.loadFiles(paths, false);
            this.buttons[0] = this.platform.loadTexture(paths[0], data[0]);
            this.backgroundTexture = this.assetLoader.parseLayout(data[1]);
            // Starts the window during which drawTitle shows the first logo.
            this.lastSwitchTime = PlatformUtility.now();
            ++this.initStep;

            for(int index = 0; index < this.touchX.length; ++index) {
                // Positions for the server labels drawn in drawServerLabels. With a non-negative
                // nextRandom, x falls in 0 to 319 and y in 0 to 479.
                this.touchX[index] = this.assetLoader.nextRandom() % 320;
                this.touchY[index] = this.assetLoader.nextRandom() % 480;
            }

            Analytics.logEvent("Init1StudioLogo");
            this.playMusic(0);
            AnalyticsBootstrap.start();
        } else if (this.animTick == 1) {
            this.loadMenuAssets();
            this.statusText = "";
            Analytics.logEvent("Publisher.Game2015 - Studio Logo");
        } else if (this.animTick == 2) {
            this.assetLoader.finishInit();
            this.pendingState = 13;
            this.changeState(10);
            this.lastTapTime = PlatformUtility.now();
            if (this.isFirstLaunch) {
                Analytics.logEvent("FirstRun");
            }

            Analytics.logEvent("enterForeground");
            Ads.getInstance().resume();
        }
    }

    private void drawTitle() {
        // The logo is drawn only while less than fadeDuration has passed since lastSwitchTime,
        // measured in the units of PlatformUtility.now. fadeDuration is public and static, so
        // other code can change the window.
        if (PlatformUtility.now() - this.lastSwitchTime < fadeDuration) {
            this.renderer.setColor(255, 255, 255, 255);
            this.renderer.drawLayout(this.buttons, this.backgroundTexture, 160.0F, 240.0F);
        }

    }

    private void initLayers() {
    }

    private void onExitIdle() {
    }

    private void onPaymentTap(int x, int y) {
        // Hit areas are tested in order and the first match wins. Only cancel resets backConsumed.
        // Each payment command carries priceText appended to the method label.
        if (this.renderer.hitRect(x, y, 281, 153, 40, 40)) {
            PlatformUtility.sendCommand("Cancel payment");
            this.backConsumed = false;
        } else if (this.renderer.hitRect(x, y, 102, 216, 80, 50)) {
            PlatformUtility.sendCommand("支付宝支付" + this.priceText);
        } else if (this.renderer.hitRect(x, y, 228, 216, 80, 50)) {
            PlatformUtility.sendCommand("银行卡支付" + this.priceText);
        } else if (this.renderer.hitRect(x, y, 102, 300, 80, 50)) {
            PlatformUtility.sendCommand("神州付支付" + this.priceText);
        }

    }

    private void clearTileMarks(int owner, int mode) {
        for(int index = 0; index < 200; ++index) {
            // Mode 0 clears all 200 slots. Any other mode clears only marked slots owned by owner.
            // A heights value of -1 means no owner. itemCounts is left alone, so cleared tiles
            // fade out through updateTileAnimations.
            if (mode == 0 || this.markedTiles[index] && this.heights[index] == owner) {
                this.markedTiles[index] = false;
                this.alternateTiles[index] = false;
                this.heights[index] = -1;
            }
        }

    }

    /**
     * The count starts at 1, not 0, so the first animation step lands on an odd value: 1, 3, 5,
     * then clamped to 6.
     */
    private void markTile(int index, int owner) {
        this.markedTiles[index] = true;
        this.alternateTiles[index] = true;
        this.heights[index] = owner;
        this.itemCounts[index] = 1;
    }

    private void resetNetwork() {
        this.promptVisible = false;
        this.battleState2.closePrompt();
    }
}
