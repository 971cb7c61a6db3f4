package app.game;

import app.ads.Ads;
import app.achievement.AchievementUtil;
import app.achievement.SoundPlayer;
import app.analytics.Analytics;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.audio.AudioClip;
import app.core.BaseScreen;
import app.core.Clock;
import app.data.EdgeScroller;
import app.data.PageScroller;
import app.data.ViewState;
import app.input.InputState;
import app.render.BitmapFontRenderer;
import app.resource.RandomSource;
import game.GameData;
import java.util.ArrayList;
import java.util.HashMap;

public class GameScreen extends BaseScreen {

	private static String debugText = "";
	public int offsetY;
	boolean checkTimeout;
	public int screenWidth;
	private boolean assetsLoaded;
	boolean handleTapOnGrid;
	private boolean isFrozen;
	private boolean isLevelStarting;
	boolean bossDefeated;
	private boolean bgmPlaying;
	private boolean gameOver;
	private boolean isPlayerDead;
	short[][] loadingCycleFrames;
	short[][] mainSprites;
	public boolean active;
	int nextState;
	short[][] altTiles;
	public boolean isWide;
	int stageIndex;
	public String errorText;
	short[][] backSprites;
	short[][] highTiles;
	int animTick;
	PageScroller cameraOffset;
	int bonusCount;
	int bonusTimer;
	public ViewState bannerImage;
	int cooldown;
	private int pointerX;
	private int pointerY;
	int comboCount;
	ViewState backgroundImage3;
	private int rawX;
	boolean hasItem;
	int lives;
	private int rawY;
	int menuX;
	boolean flipped;
	int state;
	private int startupDone;
	int nextLevelId;
	String nameText;
	private int launchMode;
	boolean isAdShown;
	int pendingCount;
	String infoText;
	boolean bossActive;
	String hintText;
	public boolean isFirstLaunch;
	int cellFlag;
	boolean bonusState;
	int health;
	private ViewState loadingSprite;
	public float scale;
	private long lastTapTime2;
	public int screenHeight;
	public int offsetX2;
	boolean isPurchaseBlocked;
	public EquipScene animation = new EquipScene(this);
	public ShopMenu inputHandler = new ShopMenu(this);
	public String statusText = "";
	ArrayList menuItems;
	int scrollOffset;
	SettingsScene animator2;
	HomeScreen dialog;
	short[][][] bodyFrames;
	EdgeScroller playerPos;
	EdgeScroller cameraPos;
	String title;
	String achievementId;
	String noticeText;
	AudioClip achievements;
	private ScreenStack stageList;
	private int[] storageCache;
	private SoundPlayer achieveManager;
	private Ads soundManager;
	private PlatformUtility platform;
	private BitmapFontRenderer renderer;
	private RandomSource assetLoader;
	Shop inputHandler2;
	GameData battleState2;
	private boolean guideActive;
	boolean dialogOpen;
	boolean isSettingsOpen;
	boolean alertShown;
	private boolean gameActive;
	private boolean backConsumed;
	Canvas2[] buttons;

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

    private boolean isBusy() {
        return suspended || dialogOpen || isSettingsOpen || isPurchaseBlocked || backConsumed || gameActive || alertShown || locked;
    }

    private void updateBadges() {
        if (GameData.achievement13Pending) {
            if (!this.achieveManager.isTracking(13)) {
                // Integer percentage of 170, e.g. progress 85 gives 50 and 169 gives 99.
                this.achieveManager.beginTracking(13, this.battleState2.getProgress() * 100 / 170);
            } else {
                this.achieveManager.updateProgress(13, this.battleState2.getProgress() * 100 / 170);
            }
        } else if (!this.achieveManager.isCleared(13)) {
            this.achieveManager.clear(13);
        }
        // The pending flag is reset on every call, so the achievement is cleared on the next call
        // unless the flag is set again in between.
        GameData.achievement13Pending = false;

        if (GameData.achievement16Pending) {
            // Integer percentage of 140, e.g. progress 70 gives 50. Level type 6 at zero progress
            // shows 50 instead of 0.
            int val = this.battleState2.getProgress() * 100 / 140;
            if (this.battleState2.getProgress() == 0 && this.battleState2.getLevel().getType() == 6) {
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
            if (GameData.currentMode == 1 || GameData.currentMode == 9) {
                if (!this.achieveManager.isTracking(14)) {
                    this.achieveManager.beginTracking(14, this.battleState2.getProgress() * 100 / 170);
                } else {
                    this.achieveManager.updateProgress(14, this.battleState2.getProgress() * 100 / 170);
                }
            } else if (!this.achieveManager.isTracking(14)) {
                // Outside modes 1 and 9 the raw progress is passed without scaling.
                this.achieveManager.beginTracking(14, this.battleState2.getProgress());
            } else {
                this.achieveManager.updateProgress(14, this.battleState2.getProgress());
            }
        } else if (!this.achieveManager.isCleared(14)) {
            this.achieveManager.clear(14);
        }
        GameData.achievement14Pending = false;

        if (GameData.achievement19Pending) {
            // When pending in any other mode nothing is tracked or cleared, and the flag is still
            // reset.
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

	/**
	 * Outside state 6 the drag goes to the current screen. In state 6 it is dropped while phase 4
	 * holds an item, or while bgmPlaying or gameOver is set.
	 */
	private void dispatchDrag(int type, int id, int flags, int x, int y, int dx, int dy) {
		if (state != 6) {
			Screen currentScreen = currentState();
			if (currentScreen != null) {
				currentScreen.onDrag(type, id, flags, x, y, dx, dy);
			}
			return;
		}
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
		if (state == 6) {
			if (guideActive) {
				// While the guide is shown, taps only close it through the 60 by 60 box at 295,162
				// and never reach the battle.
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
			// The tap time is recorded for any tap on hit area 77 in state 6, even one that closed
			// the guide.
			if (isHitAreaTouched(x, y, 77)) {
				this.lastTapTime2 = PlatformUtility.currentTimeMillis();
				return;
			}
		} else {
			Screen currentScreen = currentState();
			if (currentScreen != null) {
				currentScreen.onTap(type, id, flags, x, y);
			}
			return;
		}
	}

    private void shutdown(boolean stayInMenu) {
    	// The reset runs before release and the adds run after it, so entries added before this
    	// call do not survive.
    	RandomSource.reset();
    	inputHandler2.reset();

        battleState2.release(stayInMenu);
        RandomSource.add("GWY343PRWP746QQMZ6WF");
        RandomSource.add("J3ZBSP6KPVZBFSG7KSG8");
        RandomSource.add("84TZ4KYFXZZCB5T4N9KN");
        RandomSource.add("6VNQGK3RTBFFWJHS359M");
        RandomSource.setTable(STAGE_CONFIG);
    }

	private void registerStage(Screen screen) {
		stageList.add(screen);
	}

	/**
	 * Image slot 1 is not unloaded here; loadLoadingScreen replaces it.
	 */
	private void unloadSprites() {
		platform.unloadImage(images[0]);
		platform.unloadImage(images[2]);
		platform.unloadImage(images[3]);
		platform.unloadImage(images[10]);
		platform.unloadImage(images[12]);
		platform.unloadImage(images[11]);
		platform.unloadImage(images[14]);
		AchievementUtil.clear();
	}

	private boolean isSpecialLevel() {
		return KeyUtil.isSpecialLevel(state);
	}

	private boolean isScrollLevel() {
		return KeyUtil.isScrollLevel(state);
	}

	private AdConfig getAdUnitIds(int stageId) {
		String bannerAdId;
		String interstitialAdId;
		// Stage ids 1 to 20 have their own pair; every other id, including 0 and negatives, gets
		// the default pair. The placement id is the same for all.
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
		// Runs once per setting of active. The ad area is 110 high on wide screens and 100
		// otherwise.
		if (!active) {
			return;
		}
		active = false;
		int adHeight = isWide ? 110 : 100;
		soundManager.resize(adHeight);
		isAdShown = false;
		isPurchaseBlocked = false;
		animTick = 0;
	}

	private boolean isOffsetMode() {
		return Clock.alwaysOffset || (state == 8) || (state == 24) || (state == 31);
	}

	private boolean canPlaceWithinRange(short[][] tiles, int id, int x, int y) {
		boolean canPlaceNormally = canPlace(tiles, id, x, y);
		if ((state == 31) && (id != 40)) {
			// For state 31, any id other than 40 is refused when target and offset are more than
			// 25 apart, e.g. target 100 and offset 70 differ by 30.
			int distanceY = Math.abs(playerPos.getTarget() - playerPos.getOffset());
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
		if (saveRequested) {
			loadPreferences(1);
			saveRequested = false;
		}
	}

	// Clears an input value that has not been updated for more than 50 ms.
	private void clearStaleInput() {
		if (InputState.getInstance().isActive()
				&& PlatformUtility.uptimeMillis() - InputState.getInstance().getLastUpdate() > 50L) {
			InputState.getInstance().setValue(-1.0);
		}
	}

	private boolean canPlace(short[][] tiles, int id, int x, int y) {
		if ((state == 24) && (id != 40)) {
			// The id is passed negated to isOverGlyph. Touch points are shifted by the scroll
			// offset of the current state before hit testing.
			return	(  renderer.isOverGlyph(tiles, - id, x - cameraPos.getOffset(), y) || isHitAreaTouched(x - cameraPos.getOffset(), y, id))	;
		} else if ((state == 31) && (id != 40)) {
			if (inputHandler.confirming)
			return	(  renderer.isOverGlyph(tiles, - id, x, y)  ) && (y > 90)  ;
			else
			return	(  renderer.isOverGlyph(tiles, - id, x, y - playerPos.getOffset()) || isHitAreaTouched(x, y - playerPos.getOffset(), id)) && (y > 90)	;
		} else if ((state == 15) && (id >= 35) && (id <= 50)) {
			// State 15 shifts only ids 35 to 50 by the camera position.
			return	(  renderer.isOverGlyph(tiles, - id, cameraOffset.getPosition() + x, y) || isHitAreaTouched(x + cameraOffset.getPosition(), y, id))	;

        } else {
			return	(  renderer.isOverGlyph(tiles, - id, x, y) || isHitAreaTouched(x, y, id))	;
		}
	}

	private Screen currentState() {
		return stageList.getStateAt(state);
	}

	private static boolean isValidName(String value) {
		// Rejects null, blank, leading or trailing whitespace, "null" in any case, more than 64
		// characters, '@', line feed (10) and carriage return (13). For example " bob" fails and
		// "bob" passes.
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
		// Logical size is 320 by 480. The vertical offset applies only on scroll levels; other
		// levels are pinned to 0.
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
		platform.unloadImage(images[1]);
		String[] paths = {"/menu/1_0.png", "/menu/loading.uif", "/menu/loading_cycle.ung"};
		// data follows the order of paths, so index 0 is the image, 1 the view state and 2 the
		// frames.
		byte[][] data = assetLoader.loadFiles(paths, false);
		images[1] = platform.loadImage(paths[0], data[0]);
		loadingSprite = assetLoader.createViewState(paths[1], data[1]);
		loadingCycleFrames = assetLoader.parseFrames(data[2]);
		assetsLoaded = true;
	}

	private void onIdle() {}

	private void logRiskEvent(String event, int riskLevel) {
		// Zero or negative levels are not logged.
		if (riskLevel > 0) {
			HashMap<String, String> params = new HashMap<>();
			params.put("RiskTolerance", riskLevel + "");
			Analytics.logEvent(event, params);
		}
	}

    private void blockPurchase(String message, int state) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("reason", message);
        Analytics.logEvent("IAP launch blocked", eventParams);
        // Setting this makes isBusy true and makes getActiveTiles return blankTiles until
        // applyPendingResize clears it. The state parameter hides the field of the same name.
        isPurchaseBlocked = true;
        MessageState.show("Google Play purchase is temporarily unavailable. Please reconnect and try again.", state);
    }

	private void onRefresh() {}

	private boolean readBoolean(String key, boolean defaultValue) {
		// Only a stored 1 reads as true, so a stored 2 gives false here but true through readFlag.
		return readInt(key, defaultValue ? 1 : 0) == 1;
	}

    private void drawDebugInfo2() {
        if (DebugScreen.debugUnlockE) {
            String[] lines = PlatformUtility.splitKeep(debugText, "\n");
            int row = 0;
            int lineOffset = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // Each line is split into 60 character chunks. Rows are 14 apart, and each source
                // line adds 7 more.
                for (int j = 0; j < line.length() / 60 + 1; j++) {
                    int start = j * 60;
                    int end = (j + 1) * 60;
                    if (start < line.length() - 1) {
                        if (end > line.length() - 1) {
                            end = line.length() - 1;
                        }
                        renderer.drawText(graphics, font, 0, row * 14 + 20 + lineOffset, line.substring(start, end), 12.0F, 0, 255, 255, 20);
                        ++row;
                    }
                }
                lineOffset += 7;
            }
        } else if (DebugScreen.debugUnlockF) {
            renderer.drawText(graphics, font, 160, 20, "isScreenOffsetYUsed: " + isScrollLevel(), 12.0F, 255, 255, 255, 3);
            renderer.drawText(graphics, font, 160, 34, "screenWH: " + screenWidth + ", " + screenHeight, 12.0F, 255, 255, 255, 3);
            renderer.drawText(graphics, font, 160, 48, "screenRatio: " + scale, 12.0F, 255, 255, 255, 3);
            renderer.drawText(graphics, font, 160, 62, "screenOffsetXY: " + offsetX2 + ", " + offsetY, 12.0F, 255, 255, 255, 3);
            renderer.drawText(graphics, font, 160, 90, "rawXY: " + rawX + ", " + rawY, 12.0F, 255, 255, 255, 3);
            renderer.drawText(graphics, font, 160, 104, "pXY: " + pointerX + ", " + pointerY, 12.0F, 255, 255, 255, 3);
        }
    }

	// In launch mode 0 the stored value is read, in launch mode 1 a changed value is written back.
	private int readInt(String key, int value) {
		// Each read advances startupDone, which indexes storageCache, so readInt and readCount
		// calls must run in the same order on every pass or values land in the wrong slots.
		if (launchMode == 0 && !isFirstLaunch) {
			int saved = platform.getSavedIntSafe(key);
			if (saved != Integer.MIN_VALUE) {
				value = saved;
			}

			if (startupDone < storageCache.length) {
				storageCache[startupDone] = value;
			}
		} else if (launchMode == 1) {
			// Slots inside the cache are written only when the value has changed since it was
			// cached; keys past the cache length are written every time.
			if (startupDone < storageCache.length) {
				if (value != storageCache[startupDone]) {
					platform.saveInt(key, value);
					storageCache[startupDone] = value;
				}
			} else {
				platform.saveInt(key, value);
			}
		}

		startupDone++;
		return value;
	}

    private boolean readFlag(String key, boolean defaultValue) {
        // Any nonzero count is true.
        return readCount(key, defaultValue ? 1 : 0) != 0;
    }

	private void refreshScreens() {
		// States 5 and 10 skip the refresh entirely. Elsewhere only screens whose counter is above
		// zero are refreshed.
		if (state != 5 && state != 10) {
			for (int i = 0; i < stageList.size(); i++) {
				Screen screen = stageList.getState(i);
				if (getStateCounter(screen.getId()) > 0) {
					screen.refresh();
				}
			}
		}
	}

    private int readCount(String key, int value) {
        if (launchMode == 0 && !isFirstLaunch) {
            // Same slot logic as readInt but through getSavedInt and storeInt, and both share one
            // startupDone counter.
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
		// Strings take no storageCache slot and do not advance startupDone. A null or empty saved
		// string keeps the default, and a null value is never written.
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
		// Any open dialog, pause, animation or end-of-game flag yields blankTiles, so nothing is
		// touchable.
		if (!suspended && !dialogOpen && !isSettingsOpen && !isPurchaseBlocked && !bgmPlaying && !flipped
				&& !isPlayerDead && !bossActive && !bossDefeated && !isLevelStarting && !isFrozen
				&& !handleTapOnGrid && !checkTimeout && !gameOver && !alertShown && !locked) {
			// An open detail view takes priority over every state.
			if (dialog.showDetails) {
				return dialog.altSpriteSheet;
			} else if (state == 8 && animator2.languageMenuOpen) {
				return animator2.languageSprites;
			} else {
				short[][] tiles = bodyFrames[state];
				if (tiles != null && tiles.length > 0) {

					// The state 6 checks run only when bodyFrames[6] is non-empty.
					if (state == 6 && (battleState2.getPhase() == 6 || battleState2.getPhase() == 7)) {
						return mainSprites;
					} else if (state == 6 && battleState2.getPhase() == 4) {
						return hasItem ? blankTiles : GameData.selectionTiles;
					} else
					if ((state == 15) && hasItem) {
						return blankTiles;
					} else if (state == 12 && animation.stage == 1) {
						return animation.slots;
					} else if (state == 12 && animation.stage == 2) {
						return animation.altSlots;
					} else if (state == 31 && inputHandler.confirming) {
						return inputHandler.imageGrid;
					} else {
						return tiles;
					}
				} else {
					// States without their own tiles fall back: 36 borrows state 16's tiles, 37
					// and 7 use blankTiles, and the rest return null.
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
}
