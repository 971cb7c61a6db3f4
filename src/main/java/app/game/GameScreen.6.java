package app.game;

import app.analytics.Analytics;
import app.asset.PlatformUtility;
import app.asset.Texture;
import app.audio.SoundManager;
import app.base.BaseScreen;
import app.data.PageScroller;
import app.data.ResourceLoader;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.store.FreeGemsPanel;
import game.GameData;
import game.HudRenderer;
import game.StringTable;

public class GameScreen extends BaseScreen
{
    /**
     * Static, so the value is shared by every instance. elapsedTime2 is computed from it when
     * loading finishes.
     */
    public static long startTime;
    ViewState reviveBackClose;
    private ViewState storeButton;
    ViewState connectingIcon;
    ViewState equipBar;
    ViewState equipCurrencyGray;
    ViewState equipCurrency;
    public long elapsedTime2;
    ViewState exitButton;
    ViewState flashButtonSprite;
    ViewState capsuleGoldOpen;
    short[][] chargeBarFull;
    ViewState gameServiceIcon;
    private short[] currentFrame;
    short[][] fighterSelectionBg;
    ViewState backToLoginButton;
    short[][] gradientBar;
    ViewState infoIcon;
    private short[][] checkTiles;
    short[][] guideArrow;
    ViewState layoutMenuButton;
    private short[][] goldGemBar;
    short[][] helpBackground;
    ViewState levelButton;
    private short[][] newbiePackBack;
    public short[][] newLoginRamadanScene;
    ViewState loadingCycle;
    private short[][] onePixel;
    public short[][] starThunderPromoteDialog;
    short[][] lockTiles;
    ViewState loginBarGreen;
    private short[][] vipPackBack;
    short[][] blackScene;
    ViewState loginBar;
    private short[][] rewardBar;
    short[][] reviveScene;
    ViewState mailIcon;
    private short[][] congratulations2Scene;
    short[][] gameCenterErrorScene;
    ViewState pauseSprite;
    private short[][] valuePackBack;
    short[][] whiteStarTiles;
    ViewState powerBar;
    short[][] starTiles;
    ViewState premiumPack;
    ViewState redNumber;
    ViewState selectSprite;
    ViewState sellButton;
    ViewState menuItemSetting;
    int selectedIndex;
    ViewState capsuleOpen;
    short[][] upgradeFighterTiles;
    ViewState selectBar;
    private short[][] upgradeWingmanTiles;
    int animTick;
    short[][] whitePointTiles;
    ViewState wingmanArrangeBar;
    short[][] wingmanBackTiles;
    ViewState stageButtons;
    ViewState stageNew;
    PageScroller cameraOffset;
    ViewState stageOthers;
    public ViewState reviveBarA;
    ViewState packSuperValue;
    public ViewState reviveBarB;
    ViewState unlockImage;
    public ViewState videoIcon;
    ViewState upgradeButton;
    ViewState whiteNumber;
    int pageIndex;
    ViewState wingmansLogo;
    ViewState wingmanBox;
    private ViewState bigWhiteNumber;
    int tabIndex;
    ViewState wingmanButton;
    private ViewState plusCoinIcon;
    private ViewState plusGemIcon;
    private ViewState iapPackJp;
    int itemIndex;
    private ViewState iapPackKr;
    int menuIndex;
    private ViewState iapPackStoreJp;
    private ViewState iapPackStoreKr;
    private ViewState iapPackStoreTw;
    private ViewState iapPackStore;
    int frameIndex;
    private ViewState iapPackTw;
    ViewState achievementIcon;
    private ViewState iapPack;
    ViewState arrowDownButton;
    ViewState arrowLeftButton;
    private ViewState iconHelp;
    ViewState arrowRightButton;
    private ViewState packNewbie;
    ViewState backButton;
    private ViewState playButton;
    ViewState blueNumber;
    private ViewState priceImage;
    boolean menuActive;
    ViewState buffBar;
    private ViewState rankIcon;
    /**
     * Created during field initialisation, so they receive this before the constructor body has
     * run.
     */
    public EquipScene animation = new EquipScene(this);
    public IapPackScene iapPackScene = new IapPackScene(this);
    public String version = "2.86.1.7";
    HudRenderer selectButton;
    HudRenderer newbiePackButton;
    HudRenderer premiumPackButton;
    HudRenderer flashButton;
    HudRenderer superValueButton;
    DialogNotice noticeDialog;
    CapsuleScene capsuleScene;
    DailyMissionScene dailyMissionScene;
    DailyRewardScene dailyRewardScene;
    FighterSelectionScene fighterSelectionScene;
    ControllerScene controllerScene;
    RankScene rankScene;
    SettingsScene settingsScene;
    WingmanScene wingmanScene;
    /**
     * Indexed by scene number. Loading writes slots up to 69, so the array must be longer than 69.
     */
    short[][][] bodyFrames;
    String statusText;
    FreeGemsPanel freeGemsPanel;
    /**
     * The array length decides how many selection icon files are loaded.
     */
    ViewState[] selectionIcons;
    ViewState[] fighterIcons;
    private HudRenderer wingmanMenuButton;
    private ResourceLoader loader;
    private AboutScene aboutScene;
    private UpgradeScene upgradeScene;
    private HelpScene helpScene;
    private PlatformUtility platform;
    private BitmapFontRenderer fontRenderer;
    GameData gameData;
    public StageSelectScene stageSelectScene;
    Texture[] textures;

    /**
     * Runs the layer setup steps in a fixed order. The debug info step runs only under the guard
     * below.
     */
    private void initLayers()
    {
        drawServerLabels();

        // whiteNumber is set only by the phase 1 loading. This guard keeps drawDebugInfo from
        // running before menu assets exist, and it never runs in a debug build.
        if (aboutScene.socialEnabled && !GameData.debugBuild && images != null && whiteNumber != null)
        {
            drawDebugInfo();
        }

        initNumbers();

        initDailyRewards();

        initSceneBackgrounds();

        initGradientBars();

        drawDebugOverlay();

        drawDebugInfo2();
    }

    /**
     * Staged loader driven by animTick. Tick 1 starts phase 1. Later ticks run whichever phase the
     * loader reports. Finishing phase 1 starts phase 6, and finishing phase 6 switches to state 2.
     * Tick 0 does nothing.
     */
    private void loadMenuResources()
    {
        // Reached only on tick 1, so the analytics event is logged and phase 1 is started once per
        // load.
        if (animTick == 1)
        {
            Analytics.logEvent("Init3FirstLoading");
            loader.start(1);
        }
        else if (animTick > 1 && loader.isLoadingFor(1))
        {
            images[4] = loader.loadImage("menu/4.png");
            images[5] = loader.loadImage("menu/5.png");

            images[13] = loader.loadImage("menu/z83.png");
            helpBackground = loader.loadShortArrays("menu/help_background.ung");

            helpScene.fingerTiles = loader.loadShortArrays("menu/finger.ung");
            chargeBarFull = loader.loadShortArrays("menu/chargbar_full.ung");

            helpScene.hintSprite = loader.loadModel("menu/help_text_bar.uif");
            goldGemBar = loader.loadShortArrays("menu/gold_gem_bar.ung");

            starThunderPromoteDialog = loader.loadShortArrays("menu/dialog_star_thunder_promote.ung");

            priceImage = loader.loadModel("menu/price.uif");

            exitButton = loader.loadModel("menu/exit_button.uif");

            rankScene.rankUp = loader.loadModel("menu/rankup.uif");
            rankScene.rankDown = loader.loadModel("menu/rankdown.uif");
            rankScene.rankBackground = loader.loadShortArrays("menu/rank_background.ung");
            rankScene.rankingUp = loader.loadModel("menu/ranking_up.uif");

            // Bound only after rankingUp is loaded above. Binding earlier would give the button
            // the old value.
            rankScene.rankingUpButton.setCanvas(rankScene.rankingUp);

            bodyFrames[58] = loader.loadShortArrays("menu/scence_rank.ung");

            capsuleOpen = loader.loadModel("menu/capsule_open.uif");
            capsuleGoldOpen = loader.loadModel("menu/capsule_gold_open.uif");
            capsuleScene.sparkTiles = loader.loadShortArrays("menu/capsule_spark.ung");

            newbiePackBack = loader.loadShortArrays("menu/newbie_pack_back.ung");
            valuePackBack = loader.loadShortArrays("menu/value_pack_back.ung");
            vipPackBack = loader.loadShortArrays("menu/vip_pack_back.ung");
            blackScene = loader.loadShortArrays("menu/scene_black.ung");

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

            RollBackScene.rollBackAccounts = loader.loadModel("menu/roll_back_accounts.uif");
            congratulations2Scene = loader.loadShortArrays("menu/scene_congratulations2.ung");

            newLoginRamadanScene = loader.loadShortArrays("menu/scene_new_login_ramadan.ung");
            reviveScene = loader.loadShortArrays("menu/scene_revive.ung");
            gameCenterErrorScene = loader.loadShortArrays("menu/scene_game_center_error.ung");

            wingmanScene.sellConfirmTiles = loader.loadShortArrays("menu/scene_sell_confirm.ung");
            settingsScene.languageScene = loader.loadShortArrays("menu/scene_language.ung");

            iapPack = loader.loadModel("menu/iap_pack.uif");
            iapPackTw = loader.loadModel("menu/iap_pack_tw.uif");
            iapPackJp = loader.loadModel("menu/iap_pack_jp.uif");
            iapPackKr = loader.loadModel("menu/iap_pack_kr.uif");
            iapPackStore = loader.loadModel("menu/iap_pack_store.uif");
            iapPackStoreTw = loader.loadModel("menu/iap_pack_store_tw.uif");
            iapPackStoreJp = loader.loadModel("menu/iap_pack_store_jp.uif");
            iapPackStoreKr = loader.loadModel("menu/iap_pack_store_kr.uif");

            freeGemsPanel.freeGemsSprite = loader.loadModel("menu/free_gems.uif");
            powerBar = loader.loadModel("menu/power_bar.uif");
            checkTiles = loader.loadShortArrays("menu/check.ung");
            onePixel = loader.loadShortArrays("menu/one_pixel.ung");

            controllerScene.icadeSprite = loader.loadModel("menu/icade.uif");

            backToLoginButton = loader.loadModel("menu/back_to_login.uif");
            reviveBarA = loader.loadModel("menu/revive_bar_a.uif");
            reviveBarB = loader.loadModel("menu/revive_bar_b.uif");
            reviveBackClose = loader.loadModel("menu/revive_back_close.uif");
            unlockedTiles = loader.loadShortArrays("menu/unlock_stage.ung");
            levelButton = loader.loadModel("menu/level.uif");
            buffBar = loader.loadModel("menu/buff_bar.uif");

            // Slot 0 uses the base file. Slot i loads level i + 1, so slot 1 is fighter_lv2.uif
            // and there is no lv1 file. The number of files loaded follows the array length.
            fighterIcons[0] = loader.loadModel("menu/fighter.uif");
            for (int i = 1; i < fighterIcons.length; i++)
            {
                fighterIcons[i] = loader.loadModel("menu/fighter_lv" + (i + 1) + ".uif");
            }

            // Same naming rule as fighterIcons: slot 0 is the base file, and slot i is lv(i + 1).
            selectionIcons[0] = loader.loadModel("menu/fighter_selection.uif");
            for (int i = 1; i < selectionIcons.length; i++)
            {
                selectionIcons[i] = loader.loadModel("menu/fighter_selection_lv" + (i + 1) + ".uif");
            }

            fighterSelectionBg = loader.loadShortArrays("menu/scene_fighter_selection_bg.ung");

            unlockImage = loader.loadModel("menu/unlock.uif");
            loadingCycle = loader.loadModel("menu/loadingCycle.uif");

            settingsScene.layoutButtons = loader.loadModel("menu/layout_buttons.uif");
            settingsScene.languagesBar = loader.loadModel("menu/languages_bar.uif");
            settingsScene.textLanguages = loader.loadModel("menu/text_languages.uif");
            layoutMenuButton = loader.loadModel("menu/layout_menu_button.uif");
            blueNumber = loader.loadModel("menu/blue_number.uif");
            redNumber = loader.loadModel("menu/red_number.uif");
            whiteNumber = loader.loadModel("menu/white_number.uif");
            bigWhiteNumber = loader.loadModel("menu/big_white_number.uif");
            selectSprite = loader.loadModel("menu/select.uif");

            selectBar = loader.loadModel("menu/select_bar.uif");
            whitePointTiles = loader.loadShortArrays("menu/white_point.ung");

            equipBar = loader.loadModel("menu/equip_bar.uif");
            equipCurrency = loader.loadModel("menu/equip_currency.uif");
            equipCurrencyGray = loader.loadModel("menu/equip_currency_gray.uif");

            dailyRewardScene.frameSprite = loader.loadModel("menu/daily_reward_frame.uif");
            dailyRewardScene.newbiePackSprite = loader.loadModel("menu/daily_reward_newbie_pack.uif");
            // Each daily reward button is bound right after its own sprite loads. The same
            // ordering rule applies to the pack and store buttons further down.
            dailyRewardScene.newbiePackButton.setCanvas(dailyRewardScene.newbiePackSprite);

            dailyRewardScene.deluxePackSprite = loader.loadModel("menu/daily_reward_deluxe_pack.uif");
            dailyRewardScene.deluxePackButton.setCanvas(dailyRewardScene.deluxePackSprite);

            dailyRewardScene.secretPackSprite = loader.loadModel("menu/daily_reward_secret_pack.uif");
            dailyRewardScene.secretPackButton.setCanvas(dailyRewardScene.secretPackSprite);

            dailyRewardScene.jewelSprite = loader.loadModel("menu/daily_reward_jewel.uif");
            dailyMissionScene.missionSprite = loader.loadModel("menu/daily_mission.uif");
            dailyMissionScene.getBarSprite = loader.loadModel("menu/green_get_bar.uif");

            RechargeScene.diamondButton = loader.loadModel("menu/buy_diamond.uif");
            RechargeScene.goldButton = loader.loadModel("menu/buy_gold.uif");
            RechargeScene.rechargeBar = loader.loadModel("menu/recharge_bar.uif");
            loginBar = loader.loadModel("menu/login_bar.uif");

            loginBarGreen = loader.loadModel("menu/login_bar_green.uif");
            iconHelp = loader.loadModel("menu/icon_help.uif");
            settingsScene.ostIconTiles = loader.loadShortArrays("menu/icon_lf_ost.ung");
            settingsScene.itunesTiles = loader.loadShortArrays("menu/availiable_on_itunes.ung");

            plusCoinIcon = loader.loadModel("menu/icon_plus_coin.uif");
            plusGemIcon = loader.loadModel("menu/icon_plus_gem.uif");
            guideArrow = loader.loadShortArrays("menu/guide_arrow.ung");

            stageNew = loader.loadModel("menu/stage_new.uif");
            stageButtons = loader.loadModel("menu/stage_buttons.uif");
            stageOthers = loader.loadModel("menu/stage_others.uif");

            connectingIcon = loader.loadModel("menu/connecting.uif");

            rewardBar = loader.loadShortArrays("menu/reward_bar.ung");

            settingsScene.volumeSprite = loader.loadModel("menu/volume.uif");
            settingsScene.volumeButtonSprite = loader.loadModel("menu/volume_button.uif");

            backButton = loader.loadModel("menu/back.uif");
            playButton = loader.loadModel("menu/play.uif");
            pauseSprite = loader.loadModel("menu/pause.uif");

            settingsScene.optionsItemBar = loader.loadModel("menu/options_item_bar.uif");
            menuItemSetting = loader.loadModel("menu/menu_item_setting.uif");

            wingmanButton = loader.loadModel("menu/wingman_button.uif");

            gradientBar = loader.loadShortArrays("menu/gradient_bar.ung");
            stageSelectScene.stagePoints = loader.loadModel("menu/stage_points.uif");

            stageSelectScene.yellowNumbers = loader.loadModel("menu/stage_yellow_no.uif");
            stageSelectScene.blueNumbers = loader.loadModel("menu/stage_blue_no.uif");
            stageSelectScene.triangleTiles = loader.loadShortArrays("menu/triangle.ung");

            infoIcon = loader.loadModel("menu/info_icon.uif");
            achievementIcon = loader.loadModel("menu/achievement_icon.uif");
            gameServiceIcon = loader.loadModel("menu/game_service_icon.uif");
            lockTiles = loader.loadShortArrays("menu/lock.ung");

            aboutScene.keysTiles = loader.loadShortArrays("menu/keys.ung");
            aboutScene.facebookTiles = loader.loadShortArrays("menu/facebook.ung");
            aboutScene.twitterTiles = loader.loadShortArrays("menu/twitter.ung");
            aboutScene.weiboTiles = loader.loadShortArrays("menu/weibo.ung");

            mailIcon = loader.loadModel("menu/icon_mail.uif");
            rankIcon = loader.loadModel("menu/icon_rank.uif");

            upgradeButton = loader.loadModel("menu/upgrade_button.uif");
            sellButton = loader.loadModel("menu/sell_button.uif");
            upgradeScene.arrowTiles = loader.loadShortArrays("menu/upgrade_arrow.ung");
            starTiles = loader.loadShortArrays("menu/star.ung");

            settingsScene.renderBar = loader.loadModel("menu/render_bar.uif");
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

            // selectSprite and wingmanButton are loaded earlier in this block, so both are set
            // before these bindings.
            selectButton.setCanvas(selectSprite);
            wingmanMenuButton.setCanvas(wingmanButton);

            fighterSelectionScene.tempestAdBack = loader.loadShortArrays("menu/tempest_ad_back.ung");
            fighterSelectionScene.crimsonAdBack = loader.loadShortArrays("menu/crimson_ad_back.ung");
            fighterSelectionScene.freeTrySprite = loader.loadModel("menu/fighter_free_try.uif");

            animation.equipAd0 = loader.loadShortArrays("menu/scene_equipments_ad0.ung");
            animation.equipAd1 = loader.loadShortArrays("menu/scene_equipments_ad1.ung");
            animation.watchAdBar = loader.loadModel("menu/watch_ad_bar.uif");
            videoIcon = loader.loadModel("menu/video.uif");

            iapPackScene.contentTiles = loader.loadShortArrays("menu/scene_iap_pack_content.ung");

            arrowDownButton = loader.loadModel("menu/arrow_down.uif");
            arrowLeftButton = loader.loadModel("menu/arrow_left.uif");
            arrowRightButton = loader.loadModel("menu/arrow_right.uif");
            wingmanScene.eggSprite = loader.loadModel("menu/egg.uif");

            wingmanArrangeBar = loader.loadModel("menu/wingman_arrange_bar.uif");
            wingmanBox = loader.loadModel("menu/wingman_box.uif");
            wingmanScene.wingmanFrameSprite = loader.loadModel("menu/wingman_frame.uif");
            wingmansLogo = loader.loadModel("menu/wingmans_logo.uif");

            upgradeFighterTiles = loader.loadShortArrays("menu/upgrade_fighter.ung");
            upgradeWingmanTiles = loader.loadShortArrays("menu/upgrade_wingman.ung");
            whiteStarTiles = loader.loadShortArrays("menu/white_star.ung");
            wingmanBackTiles = loader.loadShortArrays("menu/wingman_back.ung");
            wingmanScene.lockIconTiles = loader.loadShortArrays("menu/lock_icon.ung");
            wingmanScene.infoIconSprite = loader.loadModel("menu/wingmans_info_icon.uif");

            // State 1 calls prepareLoad. State 4 means the phase is complete. Any other state just
            // waits for a later tick.
            if (loader.getState() == 1)
            {
                loader.prepareLoad();
            }
            else if (loader.getState() == 4)
            {
                // The loader is reset before phase 6 is started on it below.
                loader.reset();

                // Sounds and their sound groups are registered only once, when phase 1 completes,
                // not on every tick.
                SoundManager.getInstance().loadSound("explosion_boss", 1, 1);
                SoundManager.getInstance().loadSound("explosion_fighter", 2, 1);
                SoundManager.getInstance().loadSound("explosion_ship", 6, 0);
                SoundManager.getInstance().loadSound("power_full", 0, 0);
                SoundManager.getInstance().loadSound("power_up", 4, 1);
                SoundManager.getInstance().loadSound("button", 17, 0);
                SoundManager.getInstance().loadSound("button_back", 18, 0);
                SoundManager.getInstance().loadSound("win", 3, 1);
                SoundManager.getInstance().loadSound("coin", 8, 0);
                SoundManager.getInstance().loadSound("gashapon", 22, 1);
                GameData.bulletSounds.load("bullet");
                GameData.smallExplosionSounds.load("explosion_small");
                GameData.mediumExplosionSounds.load("explosion_medium");

                updateIdle();

                // bodyFrames[11] is assigned earlier in this same branch, so it is set by the time
                // it is read here.
                currentFrame = fontRenderer.findElement(bodyFrames[11], -1);
                // pageCount is the measured text plus the same top margin as scrollOffset. If
                // field 4 is 100, the margin is 100 / 2 + 20 = 70.
                aboutScene.pageCount = fontRenderer.measureLines(StringTable.getString(212), 20.0F) + (currentFrame[4] / 2 + 20);
                aboutScene.scrollOffset = currentFrame[4] / 2 + 20;

                // Element -21 of the fighter selection scene, which must already be loaded, gives
                // the page step (field 3). There is one page per slot.
                currentFrame = fontRenderer.findElement(bodyFrames[25], -21);
                fighterSelectionScene.scroller = new PageScroller(fighterSelectionScene.slots.length, currentFrame[3], GameData.layoutA);

                // A single page of 184.
                cameraOffset = new PageScroller(1, 184, GameData.layoutB);

                // Texture 0 is released once phase 1 completes, so nothing may draw it after this
                // point.
                platform.deleteTexture(textures[0]);

                // From the next tick, the phase 6 branch runs instead of this one.
                loader.start(6);
            }
        }
        else if (animTick > 1 && loader.isLoadingFor(6))
        {
            // Runs on every tick of phase 6, including ticks spent waiting on the loader, not only
            // at completion.
            gameData.resetStats();

            if (loader.getState() == 1)
            {
                loader.prepareLoad();
            }
            else if (loader.getState() == 4)
            {
                loader.reset();

                // Both scene slots come from gameData after phase 6 completes. They are not loaded
                // from files like the others.
                bodyFrames[6] = gameData.frameTilesA;
                bodyFrames[27] = gameData.frameTilesB;

                gameData.applyDefaults();

                // Scene 69 gets this call and also its own row in the offset table below, for the
                // same element -29. Its table offset is the full getOffsetXForSide(true), not half
                // of it.
                applyScrollExcept(bodyFrames[69], -29);

                // Per scene: {scene index}, then {element id, offset} pairs added to field 6 of matching elements
                int[][][] offsetTable = new int[][][]{
                    {{25}, {-8, fontRenderer.getOffsetXForSide(false) / 2}, {-46, fontRenderer.getOffsetXForSide(false) / 2}},
                    {{8}, {-4, fontRenderer.getOffsetXForSide(false) / 2}},
                    {{24}, {-40, fontRenderer.getOffsetXForSide(false) / 2}},
                    {{15}, {-64, fontRenderer.getOffsetXForSide(false) / 2}},
                    {{12}, {-50, fontRenderer.getOffsetXForSide(false) / 2}},
                    {{69}, {-29, fontRenderer.getOffsetXForSide(true)}},
                    {{11}, {-40, fontRenderer.getOffsetXForSide(false) / 2}, {-41, fontRenderer.getOffsetXForSide(false) / 2}, {-42, fontRenderer.getOffsetXForSide(false) / 2}, {-9, fontRenderer.getOffsetXForSide(false) / 2}},
                };

                // Each row is scene index first, then {element id, offset} pairs. With
                // getOffsetXForSide(false) = 40, element -8 of scene 25 gets 20 added to field 6.
                // Every element whose id matches is shifted. Ids that match nothing leave the
                // scene unchanged.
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
                                // Offsets are added, not assigned, so this table must run only
                                // once per load. Here it runs once, when phase 6 reaches state 4.
                                // Compound assignment narrows the int sum back to short, so a
                                // result outside the short range wraps silently.
                                sprite[6] += target[1];
                            }
                        }
                    }
                }

                // Measured against the static startTime, which must be set before loading begins
                // for this value to mean anything.
                elapsedTime2 = PlatformUtility.currentTimeMillis() - startTime;

                // The screen leaves the loading state only after both phases finish and the layout
                // offsets have been applied.
                changeState(2);
            }
        }
    }

    /**
     * A hit on element -3 of the unlock tiles clears interactive. A miss leaves it unchanged.
     */
    private void touchStage(int x, int y)
    {
        if (hitTest(unlockedTiles, -3, x, y))
        {
            interactive = false;
        }
    }
}
