package app.game;

import app.ads.AdMobAdController;
import app.analytics.Analytics;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.audio.AudioClip;
import app.config.RemoteConfig;
import app.core.AppState;
import app.core.BaseScreen;
import app.data.BitmapFont;
import app.data.EdgeScroller;
import app.data.PageScroller;
import app.data.ViewState;
import app.net.RandomSource;
import app.render.BitmapFontRenderer;
import app.sound.Music;
import app.sound.SoundPlayer;
import app.store.PaymentFacade;
import com.uwan.game.lf2.LF2JsonData;
import game.AiFlags;
import game.GameData;
import game.ShopPacks;
import game.UnitCard;
import java.util.Collections;
import java.util.HashMap;

// One section of a larger class. Members used here but declared in the other sections:
//   void shutdown(boolean)
//   boolean isSpecialLevel()
//   boolean isScrollLevel()
//   AdConfig getAdUnitIds(int)
//   void applyPendingResize()
//   static boolean isValidName(String)
//   void logRiskEvent(String, int)
//   void blockPurchase(String, int)
//   void loadPreferences(int)
//   void changeState(int)
public class GameScreen extends BaseScreen {
    public static int dailyRewardCounter;
    public static String dailyRewardDate;
    public static String clientCountry = "";
    public static boolean isFromChina = false;
    public int offsetY;
    public int screenWidth;
    boolean stopRequested;
    public int reviveAdSkips;
    private boolean isFrozen;
    public LF2JsonData levelData;
    ViewState secondaryScreen;
    private double foregroundSince;
    public String playerName;
    short[][] mapData;
    int cameraYMax;
    short[][] mapBottom;
    int cameraXMax;
    int stageIndex;
    short[][] obstacleData;
    public boolean quitRequested;
    int levelIndex;
    public boolean active;
    public boolean isWide;
    int flipX;
    short[][] mapTop;
    short[][] contextButtons;
    int leftEdge;
    private String activityInfoText;
    int selectedIndex;
    int mapX;
    short[][] mapMiddle;
    ViewState counterImage;
    private int savedState;
    public boolean adShown;
    short[][] rewardData;
    public boolean debugMode;
    int flashCounter;
    public AdMobAdController chatHandler;
    int prevLevel;
    PageScroller cameraOffset;
    public ViewState coinIcon;
    public ViewState gemIcon;
    int nextState;
    String lastMessage;
    int menuX;
    private int currentIndex;
    boolean restartRequested;
    int returnState;
    private ViewState arrowImage;
    boolean hasItem;
    int scrollOffset;
    String bindEmail;
    private ViewState overlayImage;
    boolean dashing;
    int state;
    String label;
    String errorText;
    public boolean verifiedUser;
    String campaignInfo;
    private ViewState modeImage4;
    public boolean musicOn;
    String achievementId;
    private boolean isScaledToHeight;
    private int walletCount;
    private ViewState modeImage6;
    int bonusTimer;
    private boolean appLovinEnabled;
    private ViewState modeImage5;
    public boolean isIapUser;
    private ViewState defaultModeImage;
    public boolean adDismissed;
    int stageIndex2;
    boolean touchDown;
    private boolean adLoadStarted;
    public float scale;
    boolean touchMoved;
    private boolean active2;
    public int adCampaign;
    public int loginMethod;
    public int screenHeight;
    private boolean inputFinished;
    private long unixEpoch;
    public int offsetX2;
    boolean noticeShown;
    private boolean resumeHandled;
    public CooldownTracker keyState = new CooldownTracker();
    public ShopMenu inputHandler = new ShopMenu(this);
    public String version = "2.86.1.7";
    public String pendingToken = "";
    public String pendingNonce = "";
    public String pendingSignature = "";
    public String purchaseAccountId = "";
    private int pendingReturnState;
    Popup popup;
    boolean[] visibleFlags;
    int cursorX;
    int bottomPad;
    int[] itemCounts;
    EffectPlayer effectPlayer;
    StageMenu stageMenu;
    short[][][] bodyFrames;
    EdgeScroller playerPos;
    EdgeScroller cameraPos;
    String activityInfo;
    String completedActivityInfo;
    String seedText;
    String bonusActivityInfo;
    AudioClip audioClip;
    private boolean[] buttonLocked;
    private int[][] buttonRects;
    private ItemMenuScreen itemMenu;
    private SoundPlayer achieveManager;
    private PlatformUtility platform;
    private BitmapFontRenderer renderer;
    private RandomSource assetLoader;
    Shop inputHandler2;
    GameData battleState2;
    private int pauseSessionId;
    boolean isSettingsOpen;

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

    /**
     * Loads the saved profile into the shop, the battle state and the static fields.
     * SaveData.parse must run first, because every getter below reads from it.
     */
    void applySaveData(String saveData) {
        SaveData.parse(saveData);
        active2 = true;
        Shop shop = this.inputHandler2;
        shop.eventLog = " ";
        seedText = " ";
        shop.purchaseLog = " ";
        shop.upgradeLog = " ";
        int packIndex = 0;
        leftEdge = 0;
        selectedIndex = 0;
        bindEmail = SaveData.getString("GoogleBindEmail");
        String accountId = SaveData.getString("PurchaseAccountObfuscatedId");
        purchaseAccountId = accountId;
        // The literal text "null" counts as a missing account id, the same as a real null.
        if (accountId == null || "null".equals(accountId)) {
            purchaseAccountId = "";
        }
        this.inputHandler2.setGold(SaveData.getInt("GoldenCoins"));
        this.inputHandler2.setGems(SaveData.getInt("Gems"));
        this.inputHandler2.setCoinCapacity(SaveData.getInt("BlueGems"));
        // Any gold other than exactly 5000 moves bonusTimer from 0 to 1, which makes isNewPlayer
        // false from then on.
        if (bonusTimer == 0 && this.inputHandler2.goldBalance() != 5000) {
            bonusTimer++;
        }
        this.stageIndex2 = SaveData.getInt("WPGotOrderCounter");
        walletCount = SaveData.getInt("WPTotalNumber");
        int totalSize = SaveData.getInt("WingPlaneTotalSize");
        // Cleared first so that loading again does not duplicate the planes already in the list.
        this.battleState2.wingPlanes.clear();
        for (int i = 0; i < totalSize; i++) {
            int weapon = SaveData.getInt("WingPlaneWeapon" + i);
            int type = SaveData.getInt("WingPlaneType" + i);
            int order = SaveData.getInt("WingPlaneOrder" + i);
            this.battleState2.wingPlanes.add(new UnitCard(weapon, type, order));
        }
        // Pads the list with empty cards up to walletCount. When walletCount is not above
        // totalSize, no padding is added.
        for (int i = 0; i < walletCount - totalSize; i++) {
            this.battleState2.wingPlanes.add(new UnitCard(0, 0, 0));
        }
        // A card with weapon 999 is added on every load, after the padding and before sorting, so
        // the list always holds at least this one entry.
        this.battleState2.wingPlanes.add(new UnitCard(999, 0, 0));
        GameData gameData = this.battleState2;
        Collections.sort(gameData.wingPlanes, gameData.wingPlaneOrder);
        int itemBomb = SaveData.getInt("ItemBomb");
        this.inputHandler2.setLevel(3, itemBomb);
        int itemSAttack = SaveData.getInt("ItemSAttack");
        this.inputHandler2.setLevel(1, itemSAttack);
        int itemCoinsMultiplier = SaveData.getInt("ItemCoinsMultiplier");
        this.inputHandler2.setLevel(2, itemCoinsMultiplier);
        int itemMagnet = SaveData.getInt("ItemMagnet");
        this.inputHandler2.setLevel(4, itemMagnet);
        int itemShield = SaveData.getInt("ItemShield");
        this.inputHandler2.setLevel(0, itemShield);
        for (int i = 0; i < 13; i++) {
            this.inputHandler2.setOwned(i, SaveData.getInt("F" + i) == 1);
            GameData.flagLevels[i] = SaveData.getInt("FLV" + i);
        }
        // Slot 9 is always left unowned after loading, whatever its saved F9 value was.
        this.inputHandler2.setOwned(9, false);
        // The assignment stores CosmosPack in GameData before the comparison; only the value 101
        // unlocks everything in the shop.
        if ((GameData.cosmosPack = SaveData.getInt("CosmosPack")) == 101) {
            Shop.getInstance().unlockAll();
        }
        GameData.lastStages[0][0] = SaveData.getInt("LastStageEasy");
        GameData.lastStages[0][1] = SaveData.getInt("LastStageNormal");
        GameData.lastStages[0][2] = SaveData.getInt("LastStageHard");
        GameData.lastStages[1][0] = SaveData.getInt("LastCityStageEasy");
        GameData.lastStages[1][1] = SaveData.getInt("LastCityStageNormal");
        GameData.lastStages[1][2] = SaveData.getInt("LastCityStageHard");
        for (; packIndex < ShopPacks.PACKS.length; packIndex++) {
            keyState.flags[packIndex] = SaveData.getInt(ShopPacks.purchaseTimesKey(packIndex));
            keyState.expiry[packIndex] = SaveData.getLong(ShopPacks.expiredTimeKey(packIndex));
        }
        // Runs only after every pack's count and expiry have been read into keyState.
        keyState.refresh();
        dailyRewardCounter = SaveData.getInt("DailyRewardCounter");
        // The stored text "null" means no date was saved, and a fixed fallback date is used
        // instead.
        if (SaveData.getString("DailyRewardDate").equals("null")) {
            dailyRewardDate = "1999.11.11";
        } else {
            dailyRewardDate = SaveData.getString("DailyRewardDate");
        }
        unixEpoch = SaveData.getLong("UnixEpoch");
        clientCountry = SaveData.getString("ClientCountry");
        HashMap<String, String> map = new HashMap<>();
        map.put("isFromChina", ("" + isFromChina).toLowerCase());
        map.put("clientCountry", clientCountry);
        map.put("isUsingCDN", ("" + assetLoader.isUsingCdn()).toLowerCase());
        Analytics.logEventParams("Detect Country", map);
        int gameGroup = SaveData.getInt("GameGroup");
        // Only groups 1 to 32 are reported; 0, negative and larger values are not logged.
        if (gameGroup > 0 && gameGroup < 33) {
            Analytics.logEvent("GameGroup" + gameGroup);
        }
        String jsonData = SaveData.getString("LF2JsonData");
        // With a missing or empty value, levelData keeps whatever it held before.
        if (jsonData != null && !jsonData.isEmpty()) {
            levelData = PlatformUtility.parseJsonData(jsonData);
        }
        itemMenu.pendingCount = SaveData.getInt("GemsPerVungleVideo");
    }

    public int getMinY() {
        if (isScaledToHeight) {
            if (isScrollLevel()) {
                return 240;
            }
            // Example: 320x560 gives scale 1 and offsetY 40, so the value is 40 / 1 + 240 = 280.
            // Scroll levels keep 240.
            return (int) (offsetY / scale + 240.0F);
        }
        return 240;
    }

    boolean handleScrollTouch(int x, int y) {
        if (isButtonHit(x, y, 51) && AppState.playing) {
            if (AiFlags.isExperimentOn()) {
                // When the experiment is off, button 51 sets offset 0, unlike resetScrollUpper,
                // which uses -238.
                playerPos.setOffset(inputHandler.getUpperOffset());
            } else {
                cameraPos.setOffset(0);
            }
            achieveManager.play(17);
            // returnState is saved before switching, so state 24 can return to where the touch
            // happened.
            returnState = state;
            changeState(24);
            return true;
        }
        if (isButtonHit(x, y, 52) && AppState.playing) {
            resetScrollLower();
            achieveManager.play(17);
            returnState = state;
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
        isFrozen = true;
        Analytics.logEvent("Examplesoft.LF2015 - Pop Newbie Pack");
    }

    public void playEffect(int effect) {
        effectPlayer.play(effect);
    }

    public int getTopBound() {
        if (isScaledToHeight) {
            // The band above the layout is exposed only while playing or in states 8, 24 and 31;
            // every other state is clamped to 0.
            if (!AppState.playing) {
                int current = this.state;
                if (current != 8 && current != 24 && current != 31) {
                    return 0;
                }
            }
            return (int) (-offsetY / scale);
        }
        return 0;
    }

    /**
     * Out-of-range indices return false instead of throwing. Only indices whose buttonLocked flag
     * is set respond to touches. Each rect is x, y, width, height, and its centre is passed to the
     * renderer.
     */
    public boolean isHitAreaTouched(int x, int y, int index) {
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
        AiFlags.savemeAdvancedGems = config.getInt("savemeAdvancedGems", AiFlags.savemeAdvancedGems);
        HashMap<String, String> map = new HashMap<>();
        // Logs the remote value before the overrides below, so analytics records the configured
        // number rather than the final one.
        map.put("savemeAdvancedGems", "" + AiFlags.savemeAdvancedGems);
        Analytics.logEventParams("savemeAdvancedGems", map);
        if (isIapUser) {
            AiFlags.savemeAdvancedGems = 3;
        }
        // Runs after the IAP override, so a 3 set there is kept. Only a configured 0 becomes 2.
        if (AiFlags.savemeAdvancedGems == 0) {
            AiFlags.savemeAdvancedGems = 2;
        }
        // verifiedUser only changes from false to true here; nothing in this method clears it.
        if (!verifiedUser && config.getBoolean("isAIVerifiedGoodUser")) {
            verifiedUser = true;
            Analytics.logEvent("isAIVerifiedGoodUser");
        }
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
        // Ad setup happens at most once per instance. The flag is set before setup, so a later
        // call skips it even if setup failed partway.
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
                    // adCampaign changes only when the key maps to a non-zero value. If reading
                    // the config throws, it stays 0 and the default ad units are used.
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
                // Reached only when a campaign matched. A failed analytics call above does not
                // prevent this.
                campaignMatched = true;
            }
            AdConfig adConfig = getAdUnitIds(adCampaign);
            String first = adConfig.first;
            String second = adConfig.second;
            String appId = adConfig.appId;
            chatHandler = new AdMobAdController(this, first, second, appId);
            // The alternative ad network is used only when no campaign matched and it is enabled.
            if (!campaignMatched && appLovinEnabled) {
                Analytics.logEvent("UseAppLovin");
                chatHandler.enableAppLovin();
            }
            chatHandler.start();
            // The controller is always started, but ads are loaded only for users who are not
            // blocked from ads.
            if (!isAdBlocked()) {
                chatHandler.loadAds();
            }
        }
    }

    public boolean isButtonHit(int x, int y, int index) {
        // Short-circuit evaluation means visibleFlags is read only after the index has passed the
        // range check.
        return isHitAreaTouched(x, y, index) && visibleFlags[index];
    }

    public void updateStageFlow() {
        stageMenu.update();
    }

    public boolean hitTest(short[][] tiles, int x, int y, int z) {
        return renderer.isOverGlyph(tiles, x, y, z) && visibleFlags[-x];
    }

    public void drawText(Canvas2[] targets, BitmapFont font, int x, int y, String text, float size, int index) {
        // The size shrinks by itemCounts[index] percent. For example, 20 with size 1.0 draws at
        // 0.8.
        renderer.drawText(targets, font, x, y, text, (100 - itemCounts[index]) * size / 100.0F);
    }

    public boolean isAdRequired() {
        if (isAdBlocked()) {
            return false;
        }
        // A revive requires an ad after three or more skips; onVideoFinished resets the count to
        // 0.
        return reviveAdSkips >= 3;
    }

    @Override
    public void onPurchaseFailed(String reason) {
        // Dropping the pending product keeps a later resume from retrying it.
        clearPendingPurchase();
        blockPurchase(reason, state);
    }

    public void drawColoredTextScaled(Canvas2[] canvases, BitmapFont font, int x, int y, String text, float size, int index, int colorA, int colorB, int colorC, int colorD) {
        renderer.drawTextColored(canvases, font, x, y, text, (100 - itemCounts[index]) * size / 100.0F, colorA, colorB, colorC, colorD);
    }

    /**
     * Null or empty product ids are blocked. Without a valid purchase account id, the product and
     * the current state are held for resumePendingPurchase, and state 41 is entered.
     */
    public void startPurchase(String productId) {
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
        // In battle state 4, the battle is finished at most once (guarded by finished) before
        // moving to state 6.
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
        BitmapFontRenderer target = renderer;
        int p = itemCounts[index];
        // The width uses integer division: 250 with p = 20 gives 200, and remainders are dropped.
        target.drawTextWrapped(canvases, font, x, y, text, size * (100 - p) / 100.0F, width * (100 - p) / 100);
    }

    public void resetPurchaseFields() {
        playerName = null;
        pendingToken = "";
        pendingNonce = "";
        pendingSignature = "";
        quitRequested = false;
        adShown = false;
        debugMode = false;
        active = false;
        isWide = false;
    }

    @Override
    public void onSignInFailed() {
        resetPurchaseFields();
        // musicOn is consumed here: it is cleared on the first failure, and loginMethod is left
        // unchanged on that path.
        if (musicOn) {
            musicOn = false;
            noticeShown = true;
            Notice.show("Google Sign In failed!", 8);
            return;
        }
        loginMethod = 0;
        noticeShown = true;
        Notice.show("Google Sign In failed!", 64);
    }

    public void drawImage(ViewState image, int x, int y, int index) {
        renderer.drawImage(canvases, image, x, y, visibleFlags[index] ? 1 : 0, 0, 100 - itemCounts[Math.abs(index)]);
    }

    public boolean isAdBlocked() {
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
    public void onRecoveryEmpty() {
        // Recovery callbacks are ignored unless active is set; onRecoveryUnavailable clears it.
        if (!active) {
            return;
        }
        pendingToken = "";
        quitRequested = true;
        applyPendingResize();
    }

    void drawImageFaded(ViewState image, int x, int y, int frame, int index, int alpha) {
        // The two percentages are multiplied: itemCounts 20 and alpha 50 give (80 * 50) / 100 =
        // 40.
        renderer.drawImage(canvases, image, x, y, frame, 0, (100 - itemCounts[Math.abs(index)]) * alpha / 100);
    }

    public boolean isNewPlayer() {
        // True only while bonusTimer is 0 and gold is exactly 5000.
        return bonusTimer == 0 && inputHandler2.goldBalance() == 5000;
    }

    @Override
    public void onPurchasePending() {}

    public void drawImageTo(Canvas2[] targets, ViewState image, int x, int y, int index) {
        renderer.drawImage(targets, image, x, y, visibleFlags[index] ? 1 : 0, 0, 100 - itemCounts[index]);
    }

    /**
     * Returns false only when nothing is pending. The pending product is cleared before the state
     * changes, so it is tried at most once, and true is returned even when the purchase is
     * blocked.
     */
    boolean resumePendingPurchase() {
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
    public void verifyGooglePlayIAB(String purchaseData, String productSku, String signature, String originalJson) {
        HashMap<String, String> map = new HashMap<>();
        map.put("productSKU", productSku);
        Analytics.logEventParams("IAP verifyGooglePlayIAB", map);
        this.label = purchaseData;
        this.errorText = productSku;
        this.achievementId = signature;
        this.campaignInfo = originalJson;
        // scrollOffset holds the state to return to after the verification in state 42.
        scrollOffset = state;
        changeState(42);
    }

    void drawFrames(short[][] frames, int x, int y, int index) {
        renderer.drawFrames(canvases, frames, x, y, 0, 100 - itemCounts[index]);
    }

    @Override
    public void onRecoveryUnavailable() {
        active = false;
        pendingToken = "";
        quitRequested = false;
        noticeShown = true;
        // isWide is still intact here because this path does not call resetPurchaseFields.
        Notice.show("Google account recovery is temporarily unavailable.", isWide ? 8 : 64);
    }

    public void resetScrollUpper() {
        if (AiFlags.isExperimentOn()) {
            playerPos.setOffset(inputHandler.getUpperOffset());
            return;
        }
        cameraPos.setOffset(-238);
    }

    @Override
    public void onRecoveryResult(String token) {
        if (!active) {
            return;
        }
        // A null token is stored as an empty string.
        pendingToken = token == null ? "" : token;
        quitRequested = false;
        applyPendingResize();
    }

    public boolean hasBonusTimer() {
        return bonusTimer > 0;
    }

    public void resetScrollLower() {
        if (AiFlags.isExperimentOn()) {
            playerPos.setOffset(inputHandler.getLowerOffset());
            return;
        }
        cameraPos.setOffset(-536);
    }

    @Override
    public void onSignOut() {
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
            // Screen height in layout units: 2340 * 320 / 1080 = 693, which is above 565, so the
            // top margin is 693 - 540 = 153. Shorter screens get 25.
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
                // Example: 960x480 gives scale 1 and offsetX2 = (960 - 320) / 2 = 320. An exact
                // 2:3 screen has no offset and uses mode 1.
                offsetX2 = (int) (width - 320.0F * ratioH) / 2;
                renderer.setLayoutMode(3);
            } else {
                renderer.setLayoutMode(1);
            }
        }
    }

    @Override
    public void onSignInSuccess(String account) {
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

    /**
     * Skipped while a purchase flow is active, so switching to the store screen does not trigger
     * pause handling.
     */
    @Override
    public void onPause() {
        if (PaymentFacade.getInstance().isPurchaseFlowActive()) {
            return;
        }
        // A pause less than 500 ms after an ad click is logged together with the time gap and the
        // ad index.
        if (chatHandler != null && Math.abs(PlatformUtility.currentTimeMillis() - chatHandler.lastClickTime()) < 500L) {
            HashMap<String, String> map = new HashMap<>();
            map.put("time", "" + Math.abs(PlatformUtility.currentTimeMillis() - chatHandler.lastClickTime()));
            map.put("AD Index", chatHandler.lastAdIndex());
            Analytics.logEventParams("Illegal direct to store", map);
        }
        if (!AppState.playing && state != 27 && !isSpecialLevel()) {
            changeState(69);
        }
        // Errors from the music are swallowed, so the platform pause, preferences and shutdown
        // below still run.
        try {
            Music.pauseAll();
        } catch (Exception e) {
            // pausing music is best effort
        }
        platform.pause();
        loadPreferences(1);
        shutdown(false);
        // Recorded last; onResume compares against this value.
        pauseSessionId = RandomSource.sessionId();
    }

    public ViewState getSecondaryScreen() {
        return secondaryScreen;
    }

    @Override
    public void onResume() {
        if (!PaymentFacade.getInstance().isPurchaseFlowActive() && !PaymentFacade.getInstance().isVerifying()) {
            shutdown(false);
            // The foreground reset runs only in the same session that paused, or when no pause was
            // recorded (0).
            if (pauseSessionId == RandomSource.sessionId() || pauseSessionId == 0) {
                Analytics.logEvent("enterForeground");
                foregroundSince = PlatformUtility.currentTime();
                resumeHandled = false;
                // Touch flags are cleared so that a touch which began before the pause is not
                // treated as still held.
                inputFinished = false;
                touchDown = false;
                touchMoved = false;
                if (AppState.playing) {
                    Music.resumeGame();
                } else {
                    Music.resumeMenu();
                }
                platform.resume();
            }
        }
    }

    public ViewState getModeImage() {
        // Modes 4, 5 and 6 have their own images; every other mode uses the default.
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
}
