package app.game;

import app.analytics.GameSessionTracker;
import audio.AudioClip;
import audio.SoundManager;
import base.BaseScreen;
import game.AchievementTable;
import game.GameConfig;
import game.GameData;
import core.MenuButton;
import game.PlatformChecks;
import game.StringTable;
import game.UnitCard;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.data.ViewState;
import java.util.ArrayList;
import java.util.Date;
import media.AchievementUtil;
import media.SoundPlayer;
import network.Ads;
import app.render.BitmapFontRenderer;
import app.billing.PlayGamesManager;
import settings.DeviceSettings;
import status.ServiceFlags;
import tracking.Analytics;

public class GameScreen extends BaseScreen {
	/**
	 * Static, and restored from "isFromChina" on every preference load.
	 */
	public static boolean isFromChina = false;
	public String version = "2.86.1.7";
	private Point toGridPoint(int x, int y) {
		// Screen to layout coordinates: subtract the horizontal offset, divide by scale and round.
		// With offsetX2 60 and scale 1.5, x 300 maps to 160. The vertical offset is subtracted
		// only in offset mode.
		int gridX = Math.round((x - offsetX2) / scale);
		int gridY = isOffsetMode() ? Math.round((y - offsetY) / scale)
				: Math.round(y / scale);
		return new Point(gridX, gridY);
	}

	private static final class Point {
		final int posX, posY;

		Point(int x, int y) {
			posX = x;
			posY = y;
		}
	}
	/**
	 * Draws at most one overlay per frame. The checks run in priority order and each branch
	 * returns, so a blocked purchase hides every dialog below it. Nothing is drawn when no flag is
	 * set.
	 */
	private void drawStage() {
		if (isPurchaseBlocked) {
			actionHandler.drawStatus();
			return;
		}
		if (dialogOpen) {
			// 120 * 4 / 3 is 160 in integer math, the x position shared by every dialog here.
			renderer.drawGlyphsDefault(context, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context, screenLayout, 120 * 4 / 3, 240);
			drawSprite(coinIcon, getCenterX(88), getCenterY(88), 88);
			drawText(canvases, font, getCenterX(88), getCenterY(88), StringTable.getString(128), 20, 88);
			// Glyph -2 of the layout anchors the body text and glyph -3 the footer sprite. Their
			// right and bottom edges give the positions.
			currentFrame = renderer.findGlyph(screenLayout, -2);
			renderer.drawText(canvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame),
					StringTable.getString(125), 20);
			currentFrame = renderer.findGlyph(screenLayout, -3);
			drawSprite(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (retryDialogShown) {
			renderer.drawGlyphsDefault(context, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context, screenLayout, 120 * 4 / 3, 240);
			renderer.drawText(canvases, font, 120 * 4 / 3, 240,
					StringTable.getString(126), 20);
			currentFrame = renderer.findGlyph(screenLayout, -3);
			drawSprite(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (infoDialogShown) {
			renderer.drawGlyphsDefault(context, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context, screenLayout, 120 * 4 / 3, 240);
			drawSprite(coinIcon, getCenterX(88), getCenterY(88), 88);
			drawText(canvases, font, getCenterX(88), getCenterY(88), StringTable.getString(193), 20, 88);
			currentFrame = renderer.findGlyph(screenLayout, -2);
			renderer.drawText(canvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame),
					StringTable.getString(127), 20);
			currentFrame = renderer.findGlyph(screenLayout, -3);
			drawSprite(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (backConsumed) {
			drawHud2();
			return;
		}
		if (cancelDialogShown) {
			renderer.drawGlyphsDefault(context, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context, screenLayout, 120 * 4 / 3, 240);
			currentFrame = renderer.findGlyph(screenLayout, -2);
			renderer.drawText(canvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame) + 15,
					StringTable.getString(138), 20);
			currentFrame = renderer.findGlyph(screenLayout, -3);
			drawSprite(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		if (messageDialogShown) {
			renderer.drawGlyphsDefault(context, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context, screenLayout, 120 * 4 / 3, 240);
			currentFrame = renderer.findGlyph(screenLayout, -2);
			renderer.drawTextWrapped(canvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame) + 15,
					StringTable.getString(137), 20, 260);
			currentFrame = renderer.findGlyph(screenLayout, -3);
			drawSprite(footerImage,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame), 3);
			return;
		}
		// Unlike the other dialogs, this one draws no footer sprite.
		if (checkTimeout) {
			renderer.drawGlyphsDefault(context, backgroundImage, 120 * 4 / 3, getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context, screenLayout, 120 * 4 / 3, 240);
			drawSprite(coinIcon, getCenterX(88), getCenterY(88), 88);
			drawText(canvases, font, getCenterX(88), getCenterY(88), StringTable.getString(193), 20, 88);
			currentFrame = renderer.findGlyph(screenLayout, -2);
			renderer.drawText(canvases, font,
					renderer.getGlyphRight(currentFrame),
					renderer.getGlyphBottom(currentFrame),
					StringTable.getString(83), 20);
			return;
		}
	}
	private int frameCounter2;
	private int launchMode;
	public String title;
	public int loginMethod;
	public int reviveAdSkips;
	/**
	 * Every read passes the current value as its default, so a key that was never saved leaves its
	 * field unchanged. The "Data" marker is written last and only when launchMode is 1. In any
	 * other mode the next load still treats the preferences as a first launch.
	 */
	private void loadPreferences(int fixStageMode) {
		launchMode = fixStageMode;
		startupDone = 0;

		// 77 under "Data" marks preferences that were already saved once
		isFirstLaunch = platform.getSavedIntSafe("Data") != 77;
		if (isFirstLaunch) {
			version = "2.86.1.7";
		}
		// A saved value here replaces the version reset above, so that reset only lasts when
		// nothing was saved under this key.
		version = readString("firstRunVersion", version);

		AchievementUtil.musicVolume = readInt("MusicVolume", AchievementUtil.musicVolume);
		SoundPlayer.soundVolume = readInt("SoundVolume", SoundPlayer.soundVolume);
		GameData.layout = readInt("layout", GameData.layout);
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
		Ads.sessionId = readString("JSESSIONID", Ads.sessionId);
		isIapUser = readBoolean("isIAPUser", isIapUser);
		busy = readBoolean("isAIVerifiedGoodUser", busy);
		isRewardedUser = readBoolean("isRewardedVideoUser",
				isRewardedUser);

		reviveAdSkips = readInt("totalReviveADSkips", reviveAdSkips);
		GameConfig.maxLevel = readInt("totalUsedTrialTimes", GameConfig.maxLevel);
		trialResetCount = readInt("totalTrialResetTimes", trialResetCount);

		effectPlayer.maxDisplayLimit = readInt("starThunderMaxDisplayLimit",
				effectPlayer.maxDisplayLimit);
		effectPlayer.displayCountdown = readInt("starThunderDisplayCountdown",
				effectPlayer.displayCountdown);

		GameData.kochavaCampaign = readString("kochavaCampaignNameAndID",
				GameData.kochavaCampaign);

		assetLoader.setLanguage(readInt("Language", assetLoader.getLanguage()));
		// A saved language of 18 becomes 0 here, before locale detection below gets a chance to
		// run.
		if (assetLoader.getLanguage() == 18) {
			assetLoader.setLanguage(0);
			PlatformUtility.log2("Hindi forced to English");
		}
		// Detection runs only while the counter is 0. After the increment, a later load skips it
		// unless a 0 is saved under "isLocaleDetected".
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
		// Defaults to the live sign-in state when nothing is saved. A first launch then forces it
		// to true regardless.
		ServiceFlags.gpgsConnected = readBoolean("isGPGSConnected",
				PlayGamesManager.getInstance().isSignedIn());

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

		// In endless mode the saved chapter is ignored and the chapter already set is kept.
		if (GameData.endlessMode == false) {
			GameData.chapter = readCount("chapter", GameData.chapter);
		}
		firstDateString = readString("1stDate", firstDateString);
		lastDate = readString("lastDate", lastDate);

		// An empty first date becomes today's date, as on a first launch with no saved value.
		if (firstDateString.length() == 0) {
			firstDateString = platform.getCurrentDate();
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
		// With no saved value, the count defaults to the current number of wings.
		walletCount =
				readCount("wnum", battleState2.wings.size());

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
						Shop.getInstance().gemBalance()));

		platform.frameCounter = readCount("IFree", platform.frameCounter);
		GameData.cosmosPack = readCount("CosmosPack",
				GameData.cosmosPack);

		// Only bit 0 of each saved value decides ownership, so 3 means owned and 2 means not
		// owned. The loop covers a fixed 13 items, and the fighter levels below use the same 13.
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

		// This runs after the per-item flags, so a CosmosPack value of 101 calls unlockAll even
		// when a flag above said not owned.
		if (GameData.cosmosPack == 101) {
			Shop.getInstance().unlockAll();
		}
		// scoreSet is fixed to 1 before the reads, so the second row always comes from keys such
		// as "S1SET1". This matches the literal 1 in the high score keys above.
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

		if (launchMode == 1) {
			platform.saveInt("Data", 77);
			platform.commitPrefs();
		}
		return;
	}

	private void playSound() {
		SoundManager.getInstance().play(context);
	}

	/**
	 * Reloads assets, resets wallets and refreshes every menu button. frameCounter2 counts how
	 * many times this has run.
	 */
	private void releaseResources2() {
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

	private void handleTap(int x, int y) {
		// Glyph -5 is tested first, so where it overlaps glyph -6 the tap selects item 0 instead
		// of going back.
		if (hitTest(bodyFrames[state], -5, x, y)) {
			selectItem(0);
		} else {
			if (hitTest(bodyFrames[state], -6, x, y)) {
				handleBack();
			}
		}
		return;
	}

	/**
	 * Runs the handler for the current state and repeats while a pass changed the state, so a new
	 * state gets its first update in the same frame. Two handlers that keep switching state back
	 * and forth would never leave this loop.
	 */
	private void updateState() {
		int oldState;
		do {
			oldState = state;
			// When the dispatcher handles the state the switch is skipped, but the loop check
			// still runs, so a state change made there also triggers another pass.
			if (dispatchStateAction())
				continue;
			switch (state) {
				case 1: {
					loadInitAssets();
					break;
				}
				case 3: {
					layoutLogo();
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
					// Teardown runs only on the first tick of this state, when animTick is 0.
					// Every tick, including that one, then falls through to the game over update.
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
					cursorController.updateCursor();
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
					Actor activeFighter = currentState();
					if (activeFighter != null) {
						activeFighter.update();
					}
					break;
				}
			}
		} while (oldState != state);
		return;
	}

	/**
	 * The first dialog that is showing takes the whole touch. The order differs from drawStage,
	 * where a blocked purchase comes first. Returns false only when no dialog is up and the game
	 * is not active, which leaves the touch to the caller.
	 */
	private boolean dispatchTouch(int x, int y) {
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
		if (cancelDialogShown) {
			onCancelTap(x, y);
			return true;
		}
		if (messageDialogShown) {
			touchStage(x, y);
			return true;
		}
		if (dismissPromptShown) {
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

	private PlatformUtility platform;
	boolean confirmed;
	boolean confirmed2;
	boolean dirty2;
	int stageIndex2;
	private int walletCount;
	private int newbieTokens;

	public boolean isIapUser;
	public boolean isRewardedUser;
	public boolean isAiVerifiedUser;
	public boolean busy;
	private int startupDone;
	private String lastActivityFlashDate;
	int flashCounter;
	private int localeDetected;

	Date firstDate;

	Date closeDate;

	private String firstDateString;
	public boolean isFirstLaunch;
	String lastDate;
	private String[] dayStrings;
	private boolean menuMusicLoaded;
	AudioClip achievements;
	private int trialResetCount;

	public static int frameCounter;
	public static int dailyRewardCounter;
	public static String dailyRewardDate;

	public int offsetY;
	public int offsetX2;
	public float scale;
	boolean checkTimeout;
	ViewState footerImage;
	boolean resumePending;
	ViewState titleView;
	boolean dismissPromptShown;
	ViewState logoView;
	ViewState menuView;
	boolean overlayVisible;
	ViewState pauseView;
	ViewState resultView;
	private short[] currentFrame;
	ViewState shopView;
	ViewState loadingView;
	short[][] backgroundImage;
	short[][] overlayLayout;
	int selectedIndex;
	private String statusText;
	int animTick;
	public boolean ready;
	public ViewState coinIcon;
	int scrollY;
	int state;
	int menuCursor;
	String messageText;
	String promptText;
	String noticeText;
	boolean needsRedraw;
	int bonusTimer;
	boolean touchLocked;
	boolean isLevelComplete;
	boolean transitionActive;
	ViewState settingsView;
	ViewState helpView;
	boolean popupVisible;
	ViewState rankView;
	ViewState rewardView;
	boolean isPurchaseBlocked;
	ViewState bannerView;
	ArrayList pendingItems;
	boolean[] itemFlags;
	MenuButton buttonA;
	MenuButton buttonB;
	MenuButton buttonC;
	MenuButton buttonD;
	MenuButton buttonE;
	int tabIndex;
	int[] slotValues;
	int[] counts;
	EffectPlayer effectPlayer;
	ItemBar itemBar;
	Overlay overlay;
	short[][][] bodyFrames;
	String activityInfo;
	String completedActivityInfo;
	String bonusActivityInfo;
	private MenuButton pauseButton;
	private ActionHandler actionHandler;
	private CursorController cursorController;
	private BitmapFontRenderer renderer;
	private DeviceSettings assetLoader;
	Shop inputHandler2;
	GameData battleState2;
	int initStep;
	boolean dialogOpen;
	boolean infoDialogShown;
	boolean cancelDialogShown;
	private boolean gameActive;
	private boolean backConsumed;
	Canvas2[] extraCanvases;

}
