package game;

import app.ads.Ads;
import app.asset.PlatformUtility;

public abstract class GameConfig {

	public static boolean isDisabled() {
		return false;
	}

	/** Debug build switch: lists the shop packs' states on the main menu. */
	public static final boolean DEBUG_UNLOCK_ALL_CHARACTERS = false;
	/** Limited equipment: the equip screen offers only the coins multiplier and the magnet. */
	public static boolean limitedEquip;

	public static boolean isLimitedEquip() {
		return limitedEquip;
	}

	/** The equip screen offers a rewarded ad when ads may be shown. */
	public static boolean isRewardedEquipEnabled() {
		return isAdsEnabled() && isConsentGranted();
	}

	/** 最大关卡*/
	public static int maxLevel;
	// 战斗难度
	public static int difficulty = 2;

	/**硬币总数*/
	public static int coinCount;
	/**当前分数*/
	public static int scoreValue;
	public static int hpValue;
	/**角色行动速率*/
	public static int speedValue;
	/**游戏模式参考*/
	public static int gameMode;
	/**BOSS 阶段选择*/
	public static int bossStage;
	/**游戏关卡。 */
	public static int waveIndex;
	public static int lifeCount;
	public static int shieldTime;
	/**音效设定*/
	public static boolean musicEnabled=true;
	public static boolean soundEnabled=false;


	/**
	 * Returns a constant and ignores the maxLevel field.
	 */
	public static int getMaxLevel() {
		return 7;
	}

	/**
	 * 判断当前关卡是否允许影片广告
	 */
	public static boolean isAdAllowed(int gameLevel) {
		// Consent is checked before the level rule. Levels 5, 8 and 12 never allow video ads.
		if (!refreshConsent()) {
			return false;
		}
		return gameLevel != 12 && gameLevel != 5 && gameLevel != 8;
	}

	/**
	 * 判断是否已取得同意
	 * @return 是否取得同意
	 */
	public static boolean isGdprConsentGiven() {
		return Ads.getInstance().hasFlag("isGDPRConsent");
	}

	public static boolean isAdsEnabled() {
		return true;
	}

	public static boolean isTestMode() {
		return false;
	}
	private static boolean consentCached;
	private static long lastConsentCheck;
	/**
	 * 刷新同意状态
	 * @return 是否已取得同意
	 */
	public static boolean refreshConsent() {
		// 避免经常触发
		if (PlatformUtility.currentTimeSeconds() - lastConsentCheck > 30) {
			// The platform is queried at most once every 30 seconds; in between, the cached result
			// is returned. lastConsentCheck starts at 0, so the first call always queries.
			lastConsentCheck = PlatformUtility.currentTimeSeconds();
			consentCached = EffectManager.getInstance().state.consent.hasConsent();
			if (!consentCached) {
				// The refresh result is only seen at the next check, 30 seconds later.
				EffectManager.getInstance().state.consent.refresh();
			}
			return consentCached;
		}
		return consentCached;
	}

	/**
	 * 判断是否已取得同意
	 * @return 是否已取得同意
	 */
	public static boolean isConsentGranted() {
		if (!refreshConsent()) {
			return false;
		}
		return true;
	}


}
