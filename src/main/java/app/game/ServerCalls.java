/*
 * Runs the game's server requests, one method per request, each driven once per tick by the caller
 * through the shared context's animTick counter. On the sending tick a method clears
 * context.isAdShown and context.isPurchaseBlocked, builds a form-style parameter string and passes
 * it to assets.send under a fixed request id. On later ticks it waits until assets.hasResponse
 * reports a reply for that id, stores it in the response field and branches on the reply's leading
 * keyword. It then sets isAdShown and clears the stored reply, so each reply is handled once.
 * Success paths mostly apply the reply with applySaveData and switch screens, while failures set
 * isPurchaseBlocked and may fill errorMessage or MessageState, which drawStatus renders as a
 * dialog.
 */
package app.game;

import app.ads.Ads;
import app.analytics.Analytics;
import app.billing.CredentialSignInManager;
import app.billing.PlayGamesManager;
import app.core.Clock;
import app.store.PaymentFacade;
import app.util.RandomSource;
import game.GameData;
import game.StringTable;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The renderer, assets, sounds and context members used throughout are inherited from Screen,
 * since none are declared here.
 */
public class ServerCalls extends Screen {
	/**
	 * Set only by login and signUp and never cleared in this class, so it keeps the last such
	 * message; it starts null. drawStatus draws it in its final fallback branch.
	 */
	private String errorMessage;
	/**
	 * Public and read by drawStatus to choose which dialog text to draw, so it keeps the last
	 * reply after assets.clearResponse empties the request slot. Starting as an empty string lets
	 * drawStatus call startsWith before any reply has arrived.
	 */
	public String response = "";

	public ServerCalls(GameScreen screen) {
		super(screen);
	}
	
	@Override
	public void render() {
		renderer.setBatchBounds(0, 0, 0, 255);
		// Shifts left by half of the character height plus glyph span, then right by half the
		// span. For example, a character height of 40 and a span of 60 give -(100)/2 + 30 = -20,
		// using integer division.
		int startX = -(renderer.getCharHeight(this.context.pauseSprite, 0) + renderer.getGlyphSpanHeight(this.context.spriteFrames)) / 2 + renderer.getGlyphSpanHeight(this.context.spriteFrames) / 2;
		// Grows by 300 per tick; int arithmetic wraps negative once animTick passes about 7.16
		// million.
		int frameOffset = this.context.animTick * 300;
		renderer.drawGlyphsFlagged(this.context.canvases, this.context.spriteFrames, startX + 156, 240.0F, frameOffset, 80.0F);
		// The text is placed 5 units left of the glyph strip's x, shifted right by half the glyph
		// span, so both share the same startX anchor.
		renderer.drawTextAligned(this.context.textCanvases, this.context.font, startX + 151 + renderer.getGlyphSpanHeight(this.context.spriteFrames) / 2, 240, StringTable.getString(197), 20.0F, 18);
	}

	@Override
	public int getScreenId() {
		// Returns -1 instead of a screen number.
		return -1;
	}
	
	/**
	 * Input is ignored while a request runs; this hook and the others down to update are left
	 * empty.
	 */
	@Override
	public void onTouchDown(int x, int y, int pointerId, int action, int pressure, int size, int time) {
	}

	@Override
	public void onTouchUp(int x, int y, int pointerId, int action, int time) {
	}

	@Override
	public void onButton(int button) {
	}

	@Override
	public void onTouchMove(int x, int y, int pointerId, int action, int time) {
	}

	@Override
	public void onConfirm() {
	}
	

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void update() {
	}

	/**
	 * Returns the text after the first colon, with every "<br>" turned into a newline. Text
	 * without a colon comes back unchanged, "<br>" included. For example, "ACTION_OK: cn" gives "
	 * cn". A null argument throws NullPointerException.
	 */
	public static String textAfterColon(String text) {
		int colonIndex = text.indexOf(':');
		if (colonIndex == -1) {
			return text;
		}
		colonIndex++;
		return text.substring(colonIndex).replaceAll("<br>", "\n");
	}

	/**
	 * Unlike textAfterColon, this keeps "<br>" as is. With no colon, indexOf gives -1, the +1
	 * makes it 0 and the whole text is returned; for example, "X:abc" gives "abc".
	 */
	private static String valueAfterColon(String text) {
		return text.substring(text.indexOf(':') + 1);
	}

	/**
	 * Sends the login request on tick 1 and handles the reply on a later tick. loginMethod 1 sends
	 * a Google identity request, 7 sends a Play Games request keyed by the player id, and any
	 * other value sends Campaign's entry name and parameter. Each reply picks the next screen,
	 * stores a value for the follow-up step, or sets errorMessage and isPurchaseBlocked.
	 */
	public void login() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			// These start empty, so if encoding fails the request still goes out, with empty
			// values for the parameters that failed.
			String encodedUser = "";
			String encodedServerAuthCode = "";
			switch (this.context.loginMethod) {
			case 1:
				try {
					// A null playerName or serverAuthCode throws NullPointerException, which the
					// catch swallows. If only the second call fails, encodedUser keeps its value
					// and the auth code stays empty.
					encodedUser = URLEncoder.encode(this.context.playerName, "UTF-8");
					encodedServerAuthCode = URLEncoder.encode(this.context.serverAuthCode, "UTF-8");
				} catch (Exception e) {
				}
				// The title depends on the path: empty for Google, the player id for method 7, and
				// the entry name otherwise.
				this.context.title = "";
				// The two booleans become "1" or "0". For example, noExistingGrant true and
				// adShown false give legacyNoExistingGrant=1 and
				// confirmCreateWithoutLegacyRecovery=0. legacyRecoveryAttemptId is appended
				// without URL encoding.
				assets.send(100, 2, "login", "loginMethod=Google&identityVersion=2&idToken=" + encodedUser + "&pgsServerAuthCode=" + encodedServerAuthCode + "&legacyNoExistingGrant=" + (this.context.noExistingGrant ? "1" : "0") + "&confirmCreateWithoutLegacyRecovery=" + (this.context.adShown ? "1" : "0") + "&legacyRecoveryAttemptId=" + this.context.legacyRecoveryAttemptId);
				// The one-shot values are cleared right after sending, so a later login sends them
				// only if they have been set again.
				this.context.serverAuthCode = "";
				this.context.noExistingGrant = false;
				this.context.adShown = false;
				break;
			case 7:
				this.context.title = PlayGamesManager.getInstance().getPlayerId();
				// The password is RandomSource.hashPassword of the same player id that is sent as
				// the name.
				assets.send(100, 2, "login", "loginMethod=GameCenter&name=" + PlayGamesManager.getInstance().getPlayerId() + "&pwd=" + RandomSource.hashPassword(PlayGamesManager.getInstance().getPlayerId()));
				break;
			default:
				this.context.title = Campaign.getEntryName();
				assets.send(100, 2, "login", "name=" + Campaign.getEntryName() + "&pwd=" + Campaign.getEntryParam());
			}
		} else if (this.context.animTick > 1 && assets.hasResponse(100) && !this.context.isAdShown) {
			this.response = assets.takeResponse(100);
			// The checks below are prefix tests taken in order. Any reply that matches none of
			// them, including an empty one, reaches the final else and is logged as NoNetwork.
			if (this.response.startsWith("LOGIN_OK")
					|| this.response.startsWith("GOOGLE_IDENTITY_LOGIN_OK")) {
				this.context.serverAuthCode = "";
				this.context.legacyRecoveryAttemptId = "";
				this.context.nameTag = "";
				changeScreen(41);
				Analytics.logEvent("Init7GAELogin", "Init7Result", "OK");
			} else if (this.response.startsWith("GOOGLE_IDENTITY_NO_EXISTING_ACCOUNT")) {
				// The text after the colon becomes nameTag, which signUp's Google path URL-encodes
				// and sends as newAccountTicket.
				this.context.nameTag = valueAfterColon(this.response);
				this.context.legacyRecoveryAttemptId = "";
				changeScreen(40);
				Analytics.logEvent("Init7GAELogin", "Init7Result", "NewGoogleIdentity");
			} else if (this.response.startsWith("GOOGLE_IDENTITY_LEGACY_RECOVERY_REQUIRED")) {
				// The attempt id is kept for the next login or bindAccount request. isWide false
				// marks this as the login flow; bindAccount sets it true instead.
				this.context.legacyRecoveryAttemptId = valueAfterColon(this.response);
				this.context.active = true;
				this.context.isWide = false;
				CredentialSignInManager.getInstance().requestAuthorization();
				Analytics.logEvent("Init7GAELogin", "Init7Result", "LegacyRecoveryRequired");
			} else if (this.response.startsWith("GOOGLE_IDENTITY_NEW_OR_REVOKED_CONFIRMATION_REQUIRED")) {
				// debugMode makes drawStatus show the restore-or-create choice, and isWide false
				// selects the wording about previous game progress.
				this.context.isWide = false;
				this.context.debugMode = true;
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("GOOGLE_IDENTITY_LEGACY_AUTH_CODE_INVALID")
					|| this.response.startsWith("GOOGLE_IDENTITY_LEGACY_RECOVERY_TRANSIENT_ERROR")
					|| this.response.startsWith("GOOGLE_IDENTITY_LEGACY_RECOVERY_CONFIGURATION_ERROR")
					|| this.response.startsWith("GOOGLE_IDENTITY_DATASTORE_ERROR")) {
				// drawStatus draws this only in its last branch, that is, when debugMode is off,
				// no MessageState text is showing and the response matches none of its prefixes.
				this.errorMessage = "Google account recovery is temporarily unavailable.";
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("GOOGLE_IDENTITY_CONFLICT")
					|| this.response.startsWith("GOOGLE_IDENTITY_ORPHANED_MAPPING")
					|| this.response.startsWith("GOOGLE_IDENTITY_TOKEN_INVALID")) {
				this.errorMessage = "Google account migration needs support.";
				this.context.isPurchaseBlocked = true;
				Analytics.logEvent("Init7GAELogin", "Init7Result", "IdentityConflictOrInvalid");
			} else if (this.response.startsWith("LOGIN_ERROR_NO_SUCH_USER")) {
				// Leads to the same screen 40 as a new Google identity, but nameTag is not set
				// here.
				changeScreen(40);
				Analytics.logEvent("Init7GAELogin", "Init7Result", "NoSuchUser");
			} else if (this.response.startsWith("LOGIN_ERROR_PASSWORD_INCORRECT")) {
				this.errorMessage = "Wrong password!";
				this.context.isPurchaseBlocked = true;
				Analytics.logEvent("Init7GAELogin", "Init7Result", "WrongPwd");
			} else {
				// A reply starting with "Network not available" lands here, and drawStatus then
				// draws its network texts for it.
				this.context.isPurchaseBlocked = true;
				Analytics.logEvent("Init7GAELogin", "Init7Result", "NoNetwork");
			}
			// Marks the reply as handled, so later ticks skip this branch until the next send
			// clears the flag.
			this.context.isAdShown = true;
			assets.clearResponse(100);
		}
	}

	/**
	 * Sends an "echo" request under id 117. On an ACTION_OK reply, the text after the colon is
	 * trimmed and upper-cased, so " cn " becomes "CN". That value turns sounds on and sets
	 * GameScreen.isFromChina; any other value turns both off. The next screen does not depend on
	 * the reply: it is 41 when Ads.rewardedAd is set, otherwise 64.
	 */
	public void checkRegion() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			// Sounds are turned on at send time, so a reply other than ACTION_OK leaves them on
			// and leaves isFromChina as it was.
			sounds.setEnabled(true);
			assets.send(117, 1, "echo", "");
		} else if (this.context.animTick > 1 && assets.hasResponse(117) && !this.context.isAdShown) {
			this.response = assets.takeResponse(117);
			if (this.response.startsWith("ACTION_OK")) {
				String region = textAfterColon(this.response).trim().toUpperCase();
				if (region.equals("CN")) {
					sounds.setEnabled(true);
					GameScreen.isFromChina = true;
				} else {
					sounds.setEnabled(false);
					GameScreen.isFromChina = false;
				}
			}
			this.context.isAdShown = true;
			assets.clearResponse(117);
			if (Ads.rewardedAd != null) {
				changeScreen(41);
			} else {
				changeScreen(64);
			}
		}
	}

	
	/**
	 * Sends the same Google identity fields as login's method 1, to "bind_account" under id 110
	 * and without a loginMethod, then clears the same one-shot values. Failures are reported
	 * through MessageState rather than errorMessage.
	 */
	public void bindAccount() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String encodedUser = "";
			String encodedServerAuthCode = "";
			try {
				encodedUser = URLEncoder.encode(this.context.playerName, "UTF-8");
				encodedServerAuthCode = URLEncoder.encode(this.context.serverAuthCode, "UTF-8");
			} catch (Exception e) {
			}
			assets.send(110, 2, "bind_account", "identityVersion=2&idToken=" + encodedUser + "&pgsServerAuthCode=" + encodedServerAuthCode + "&legacyNoExistingGrant=" + (this.context.noExistingGrant ? "1" : "0") + "&confirmCreateWithoutLegacyRecovery=" + (this.context.adShown ? "1" : "0") + "&legacyRecoveryAttemptId=" + this.context.legacyRecoveryAttemptId);
			this.context.serverAuthCode = "";
			this.context.noExistingGrant = false;
			this.context.adShown = false;
		} else if (this.context.animTick > 1 && assets.hasResponse(110) && !this.context.isAdShown) {
			this.response = assets.takeResponse(110);
			if (this.response.startsWith("GOOGLE_PLUS_BIND_TWO")) {
				// The text after the colon is kept as plusBindToken before resetPurchaseFields
				// runs and the screen changes to 8.
				this.context.plusBindToken = valueAfterColon(this.response);
				this.context.resetPurchaseFields();
				changeScreen(8);
			} else if (this.response.startsWith("GOOGLE_IDENTITY_BIND_LEGACY_RECOVERY_REQUIRED")) {
				this.context.legacyRecoveryAttemptId = valueAfterColon(this.response);
				this.context.active = true;
				// isWide true marks the bind flow, which selects drawStatus's wording about
				// restoring this Google account's progress.
				this.context.isWide = true;
				CredentialSignInManager.getInstance().requestAuthorization();
			} else if (this.response.startsWith("GOOGLE_IDENTITY_CONFLICT")
					|| this.response.startsWith("GOOGLE_IDENTITY_ORPHANED_MAPPING")
					|| this.response.startsWith("GOOGLE_IDENTITY_TOKEN_INVALID")) {
				this.context.isPurchaseBlocked = true;
				MessageState.show("This Google account is already linked to different game data.", 8);
			} else if (this.response.startsWith("GOOGLE_IDENTITY_NEW_OR_REVOKED_CONFIRMATION_REQUIRED")) {
				this.context.isWide = true;
				this.context.debugMode = true;
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("GOOGLE_IDENTITY_LEGACY_AUTH_CODE_INVALID")
					|| this.response.startsWith("GOOGLE_IDENTITY_LEGACY_RECOVERY_TRANSIENT_ERROR")
					|| this.response.startsWith("GOOGLE_IDENTITY_LEGACY_RECOVERY_CONFIGURATION_ERROR")
					|| this.response.startsWith("GOOGLE_IDENTITY_DATASTORE_ERROR")) {
				this.context.isPurchaseBlocked = true;
				MessageState.show("Google account recovery is temporarily unavailable.", 8);
			} else if (this.response.startsWith("ERROR_MESSAGE")) {
				this.context.isPurchaseBlocked = true;
				// The message shown is the reply passed through MessageState.stripPrefix.
				MessageState.show(MessageState.stripPrefix(this.response), 8);
			} else {
				// Unrecognised replies only set the block flag; no message is shown.
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(110);
		}
	}

	/**
	 * Requests the saved game data under id 102, sending a fixed client version, and logs an
	 * analytics event for every reply. verifyReward sets downHeld and verifyPurchase sets
	 * bonusGiven, and both then switch to screen 41. After a successful load, these flags pick
	 * where to go: downHeld is checked first and leads to screen 25, while bonusGiven returns to
	 * the screen stored in scrollOffset.
	 */
	public void loadGameData() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			assets.send(102, 1, "load-game-data", "client_version=2.86.1.7");
		} else if (this.context.animTick > 1 && assets.hasResponse(102) && !this.context.isAdShown) {
			this.response = assets.takeResponse(102);
			Analytics.logEvent("Init8GAELoadGameData");
			if (this.response.startsWith("LOAD_GAME_DATA_OK")) {
				// Ad settings load before the reply is applied. When resumePendingPurchase returns
				// true, none of the screen changes below happen.
				this.context.loadRemoteConfig(true);
				this.context.applySaveData(this.response);
				if (!this.context.resumePendingPurchase()) {
					// downHeld takes priority over bonusGiven and is not cleared here.
					if (this.context.downHeld) {
						changeScreen(25);
					} else if (this.context.bonusGiven) {
						this.context.bonusGiven = false;
						// bonusGiven is cleared before the screen change so the return happens
						// only once; scrollOffset is used as a screen id.
						changeScreen(this.context.scrollOffset);
						PaymentFacade.getInstance().resume();
					} else {
						changeScreen(4);
					}
				}
				// A null levelData or abTesting throws an exception that the catch swallows, so a
				// missing test group only skips this event.
				try {
					Analytics.logEvent("ABGroup" + this.context.levelData.abTesting.testGroup);
				} catch (Exception e) {
				}
			} else if (this.response.startsWith("LOAD_GAME_DATA_ERROR_NOT_LOGIN_YET")) {
				this.context.clearPendingPurchase();
				// When prevLevel is 39, the message is shown with 64; otherwise the code goes to
				// screen 64 directly.
				if (this.context.prevLevel == 39) {
					this.context.isPurchaseBlocked = true;
					MessageState.show("Game Data not found!", 64);
				} else {
					changeScreen(64);
				}
			} else if (this.response.startsWith("LOAD_GAME_DATA_CLIENT_NEED_TO_UPDATE")) {
				this.context.clearPendingPurchase();
				this.context.isPurchaseBlocked = true;
				MessageState.setHidden(true);
				MessageState.show(MessageState.stripPrefix(this.response), 41);
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			} else {
				// Any other reply, including an empty one, drops the pending purchase and shows a
				// fixed message with 41.
				this.context.clearPendingPurchase();
				this.context.isPurchaseBlocked = true;
				MessageState.show("Unable to load purchase account data.", 41);
			}
			this.context.isAdShown = true;
			assets.clearResponse(102);
		}
	}

	/**
	 * Sends a signup request under id 101, choosing the path by loginMethod as login does. The
	 * Google path sends the ticket that login stored in nameTag from a
	 * GOOGLE_IDENTITY_NO_EXISTING_ACCOUNT reply. On SIGN_UP_OK, every one-shot identity value is
	 * cleared so it is not reused.
	 */
	public void signUp() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String encodedUser = "";
			String encodedSignupTicket = "";
			switch (this.context.loginMethod) {
			case 1:
				try {
					encodedUser = URLEncoder.encode(this.context.playerName, "UTF-8");
					encodedSignupTicket = URLEncoder.encode(this.context.nameTag, "UTF-8");
				} catch (Exception e) {
				}
				// With an empty nameTag, newAccountTicket is sent empty.
				assets.send(101, 2, "signup", "loginMethod=Google&identityVersion=2&idToken=" + encodedUser + "&newAccountTicket=" + encodedSignupTicket);
				break;
			case 7:
				assets.send(101, 2, "signup", "loginMethod=GameCenter&name=" + PlayGamesManager.getInstance().getPlayerId() + "&pwd=" + RandomSource.hashPassword(PlayGamesManager.getInstance().getPlayerId()));
				break;
			default:
				assets.send(101, 2, "signup", "name=" + Campaign.getEntryName() + "&pwd=" + Campaign.getEntryParam());
			}
		} else if (this.context.animTick > 1 && assets.hasResponse(101) && !this.context.isAdShown) {
			this.response = assets.takeResponse(101);
			if (this.response.startsWith("SIGN_UP_OK")) {
				this.context.nameTag = "";
				this.context.legacyRecoveryAttemptId = "";
				this.context.serverAuthCode = "";
				this.context.noExistingGrant = false;
				this.context.adShown = false;
				changeScreen(41);
			} else if (this.response.startsWith("SIGN_UP_ERROR_USER_NAME_IS_USED")) {
				this.errorMessage = "Sign up error: User exists!";
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("GOOGLE_IDENTITY_SIGNUP_TICKET_INVALID")
					|| this.response.startsWith("GOOGLE_IDENTITY_CONFLICT")
					|| this.response.startsWith("GOOGLE_IDENTITY_TOKEN_INVALID")) {
				// The ticket is cleared on these failures, so a retry sends an empty
				// newAccountTicket unless login stores a new one.
				this.context.nameTag = "";
				this.errorMessage = "Google account migration needs support.";
				this.context.isPurchaseBlocked = true;
			} else {
				// Other replies only set the block flag, and errorMessage keeps whatever value it
				// already had.
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(101);
		}
	}

	/**
	 * Sends a purchase for server verification under id 103. A successful or entity-not-found
	 * reply sets bonusGiven and goes to screen 41; an ERROR_MESSAGE reply sets bonusGiven and
	 * shows the message instead. PaymentFacade is told the result through the purchase token held
	 * in achievementId.
	 */
	public void verifyPurchase() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String itemList = "";
			// The item list is sent along only while Clock.enabled is false.
			if (!Clock.enabled) {
				itemList = "&itemlist=" + this.context.inputHandler2.eventLog;
			}
			// errorText is sent as product_id, achievementId as purchase_token and campaignInfo as
			// developerPayload, all appended without URL encoding.
			assets.send(103, 2, "verifyiab", "package_name=" + this.context.label + "&product_id=" + this.context.errorText + "&purchase_token=" + this.context.achievementId + "&developerPayload=" + this.context.campaignInfo + "&uid=" + Campaign.getEntryName() + itemList);
			Analytics.logEvent("IAP Start Verify");
		} else if (this.context.animTick > 1 && assets.hasResponse(103) && !this.context.isAdShown) {
			this.response = assets.takeResponse(103);
			if (this.response.startsWith("VERIFY_IAB_OK")) {
				PaymentFacade.getInstance().onVerificationSucceeded(this.context.achievementId);
				// bonusGiven makes a later loadGameData return to scrollOffset's screen and call
				// PaymentFacade.resume.
				this.context.inputHandler.confirming = false;
				this.context.bonusGiven = true;
				changeScreen(41);
				this.context.isIapUser = true;
				game.GameConfig.difficulty = 3;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("productID", this.context.errorText);
				// The price comes from Shop.priceForProduct, cast to float. For example, 0.99 is
				// stored as the text "0.99" through float-to-string concatenation.
				float price = (float) Shop.priceForProduct(this.context.errorText);
				params.put("price", price + "");
				// hasPendingMove marks a restore. Restores are logged under a separate event and
				// do not record revenue; only new purchases log a USD revenue value.
				if (this.context.hasPendingMove) {
					Analytics.logPurchase("IAP Restore Verified", params, price);
				} else {
					Analytics.logPurchase("IAP Verified", params, price);
					Analytics.logRevenueValue(price, "USD");
				}
			} else if (this.response.startsWith("ERROR_MESSAGE")) {
				PaymentFacade.getInstance().onVerificationFailed(this.context.achievementId);
				this.context.bonusGiven = true;
				this.context.isPurchaseBlocked = true;
				MessageState.show(MessageState.stripPrefix(this.response), 41);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("message", MessageState.stripPrefix(this.response));
				Analytics.logEventWithParams("IAP Verify Failed!", params);
			} else if (this.response.startsWith("VERIFY_IAB_ERROR_ENTITY_NOT_FOUND")
					|| this.response.startsWith("VERIFY_IAB_ERROR_UNKNOWN")) {
				PaymentFacade.getInstance().onVerificationFailed(this.context.achievementId);
				this.context.bonusGiven = true;
				changeScreen(41);
			} else {
				// Any other reply leaves bonusGiven and PaymentFacade untouched, and it is logged
				// as a lost connection.
				this.context.isPurchaseBlocked = true;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("message", "No Internet Connection!");
				Analytics.logEventWithParams("IAP Verify Failed!", params);
			}
			this.context.isAdShown = true;
			assets.clearResponse(103);
		}
	}

	public void verifyReward() {
		// This request starts at tick 60 instead of tick 1
		if (this.context.animTick == 60) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			// Sends the current gem count under id 114. The reply's content is never inspected:
			// any reply sets downHeld and goes to screen 41.
			assets.send(114, 1, "verify_reward", "currentGems=" + this.context.inputHandler2.getGems());
		} else if (this.context.animTick > 60 && assets.hasResponse(114) && !this.context.isAdShown) {
			this.response = assets.takeResponse(114);
			this.context.downHeld = true;
			changeScreen(41);
			assets.clearResponse(114);
		}
	}
	
	/**
	 * Builds stageProgress from the first two rows of GameData.stageData, with three values per
	 * row joined by "yy" and each row ended by "zzz". For example, rows 3,1,0 and 5,2,1 give
	 * "3yy1yy0zzz5yy2yy1zzz". On ACTION_OK the reply is applied, the battle rewards are cleared
	 * and the screen changes to 6.
	 */
	public void saveStageProgress() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String stageProgress = "";
			// Requires stageData to have at least two rows of at least three entries; otherwise
			// this throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < 2; i++) {
				stageProgress = stageProgress 					
						+ GameData.stageData[i][0] + "yy"
						+ GameData.stageData[i][1] + "yy"
						+ GameData.stageData[i][2] + "zzz";
			}
			assets.send(108, 2, "action", 
					"itemlist=" + this.context.inputHandler2.eventLog + "&coins=" + this.context.battleState2.getCoins() + "&blueGemsGot=" + this.context.battleState2.getBlueGems() + "&stageProgress=" + stageProgress);
		} else if (this.context.animTick > 1 && assets.hasResponse(108) && !this.context.isAdShown) {
			this.response = assets.takeResponse(108);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				this.context.battleState2.clearRewards();
				changeScreen(6);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(108);
		}
	}	
	
	/**
	 * Sends the same payload as saveStageProgress, but under id 105 so the two replies stay apart.
	 * On success it opens the shop instead of going to screen 6.
	 */
	public void saveProgressAndEnd() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String stageProgress = "";
			for (int i = 0; i < 2; i++) {
				stageProgress = stageProgress 					
						+ GameData.stageData[i][0] + "yy"
						+ GameData.stageData[i][1] + "yy"
						+ GameData.stageData[i][2] + "zzz";
			}
			assets.send(105, 2, "action", 
					"itemlist=" + this.context.inputHandler2.eventLog + "&coins=" + this.context.battleState2.getCoins() + "&blueGemsGot=" + this.context.battleState2.getBlueGems() + "&stageProgress=" + stageProgress);
		} else if (this.context.animTick > 1 && assets.hasResponse(105) && !this.context.isAdShown) {
			this.response = assets.takeResponse(105);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				this.context.battleState2.clearRewards();
				this.context.openShop();
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(105);
		}
	}
	

	/**
	 * Sends the ids in menuItems, each followed by a colon; for example, [4, 9] gives
	 * "soldWingPlanes=4:9:" and an empty list sends "soldWingPlanes=". On ACTION_OK the list is
	 * emptied before the reply is applied, and the screen changes to nextLevelId.
	 */
	public void sellWingPlanes() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String soldList = "";
			for (int i = 0; i < this.context.menuItems.size(); i++) {
				// Each element must be an Integer, or the cast throws ClassCastException.
				soldList = soldList + ((Integer) this.context.menuItems.get(i)).intValue() + ":";
			}
			assets.send(113, 2, "action", "soldWingPlanes=" + soldList);
		} else if (this.context.animTick > 1 && assets.hasResponse(113) && !this.context.isAdShown) {
			this.response = assets.takeResponse(113);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.menuItems.clear();
				this.context.applySaveData(this.response);
				changeScreen(this.context.nextLevelId);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(113);
		} else if (this.context.animTick > 600 && !this.context.isAdShown) {
			// No answer after 600 ticks: give up
			this.context.isPurchaseBlocked = true;
			this.context.isAdShown = true;
		}
	}

	/**
	 * Sends a fixed request under id 112. On ACTION_OK it goes to the screen stored in menuX. Like
	 * sellWingPlanes, it stops waiting after tick 600.
	 */
	public void buyMoreSlots() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			assets.send(112, 2, "action", "buyMoreSlots=yes");
		} else if (this.context.animTick > 1 && assets.hasResponse(112) &&
				!this.context.isAdShown) {
			this.response = assets.takeResponse(112);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				changeScreen(this.context.menuX);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(112);
		} else if (this.context.animTick > 600 && !this.context.isAdShown) {
			this.context.isPurchaseBlocked = true;
			this.context.isAdShown = true;
		}
	}

	/**
	 * Sends the event log under id 104. On ACTION_OK it resets the log and returns to
	 * itemListReturnScreen. It stops waiting after tick 600.
	 */
	public void sendItemList() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			assets.send(104, 2, "action", "itemlist=" + this.context.inputHandler2.eventLog);
		} else if (this.context.animTick > 1 && assets.hasResponse(104) && !this.context.isAdShown) {
			this.response = assets.takeResponse(104);
			if (this.response.startsWith("ACTION_OK")) {
				// The log becomes a single space rather than empty, so the next request sends
				// "itemlist=" followed by a space.
				this.context.inputHandler2.eventLog = " ";
				this.context.applySaveData(this.response);
				changeScreen(this.context.itemListReturnScreen);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(104);
		} else if (this.context.animTick > 600 && !this.context.isAdShown) {
			this.context.isPurchaseBlocked = true;
			this.context.isAdShown = true;
		}
	}

	/**
	 * Sends completedActivityInfo as dailyReward, baseY as coins and selectedIndex as gems, along
	 * with the event log. On ACTION_OK it returns to the screen in prevLevel.
	 */
	public void sendDailyReward() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			assets.send(107, 2, "action", "itemlist=" + this.context.inputHandler2.eventLog + "&dailyReward=" + this.context.completedActivityInfo + "&coins=" + this.context.baseY + "&gems=" + this.context.selectedIndex);
		} else if (this.context.animTick > 1 && assets.hasResponse(107) && !this.context.isAdShown) {
			this.response = assets.takeResponse(107);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				changeScreen(this.context.prevLevel);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(107);
		}
	}

	/**
	 * Sends purchaseLog under id 106; on ACTION_OK the reply is applied and the screen changes to
	 * 25.
	 */
	public void buyFighter() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			assets.send(106, 2, "action", "buyfighter=" + this.context.inputHandler2.purchaseLog);
		} else if (this.context.animTick > 1 && assets.hasResponse(106) && !this.context.isAdShown) {
			this.response = assets.takeResponse(106);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				changeScreen(25);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(106);
		}
	}

	/**
	 * Sends upgradeLog under id 109; on ACTION_OK the reply is applied and the screen changes to
	 * 25, as in buyFighter.
	 */
	public void upgradeFighter() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			assets.send(109, 2, "action", "upgradefighter=" + this.context.inputHandler2.upgradeLog);
		} else if (this.context.animTick > 1 && assets.hasResponse(109) && !this.context.isAdShown) {
			this.response = assets.takeResponse(109);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				changeScreen(25);
			} else if (this.response.startsWith("ACTION_ERROR")) {
				this.context.isPurchaseBlocked = true;
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(109);
		}
	}
	
	public void lottery() {
		if (this.context.animTick == 1) {
			this.context.isAdShown = false;
			this.context.isPurchaseBlocked = false;
			String method = "";
			// Only a cursorX of exactly 20 selects "silver"; every other value selects "gold".
			if (this.context.cursorX == 20)
				method = "silver";
			else
				method = "gold";
			assets.send(111, 1, "lottery", "method=" + method);
		} else if (this.context.animTick > 1 && assets.hasResponse(111) && !this.context.isAdShown) {
			this.response = assets.takeResponse(111);
			if (this.response.startsWith("ACTION_OK")) {
				this.context.applySaveData(this.response);
				changeScreen(53);
				// These values are read from ResponseParser after applySaveData and after the
				// screen change, and then stored in menuScene's level and tick.
				this.context.menuScene.level = ResponseParser.getInt("LotteryWingPlaneWeaponIndex");
				this.context.menuScene.tick = ResponseParser.getInt("LotteryWingPlaneType");
			} else if (this.response.startsWith("Network not available")) {
				this.context.isPurchaseBlocked = true;
			} else {
				this.context.isPurchaseBlocked = true;
			}
			this.context.isAdShown = true;
			assets.clearResponse(111);
		}
	}
	
	
	/**
	 * Draws the status dialog with a button in slot 88, choosing its text in a fixed order. The
	 * restore-or-create choice comes first when debugMode is set. Then come the response prefixes
	 * for network, bind failure and replace-by-Google, followed by any showing MessageState, the
	 * block prefix, and finally errorMessage.
	 */
	public void drawStatus() {
		renderer.drawGlyphsDefault(this.context.canvases, this.context.dialogLayout, 160.0F, 240.0F);
		drawImage(this.context.coinIcon, getSlotX(88), getSlotY(88), 88);
		// The found frame is also kept in the shared layout field
		short[] frame9 = this.layoutFrame = renderer.findGlyph(this.context.dialogLayout, 2 - 4);
		if (this.context.debugMode) {
			// isWide is set true by bindAccount and false by login, which selects the wording for
			// each flow.
			String line = this.context.isWide ? "Restore this Google account previous progress, or bind current progress as new?" : "Restore previous game progress, or create new game progress?";
			renderer.drawTextWrapped(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) - 20, line, 17.0F, 290);
			drawImage(this.context.coinIcon, getSlotX(87), getSlotY(87), 87);
			drawText(this.context.textCanvases, this.context.font, getSlotX(87), getSlotY(87), "Restore progress", 16.0F, 87);
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), "Create new progress", 16.0F, 88);
		}else if (this.response.startsWith("Network not available")) {
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) - 10, StringTable.getString(198), 20.0F);
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) + 10, StringTable.getString(207), 20.0F);
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), StringTable.getString(193), 20.0F, 88);
		} else if (this.response.startsWith("GOOGLE_PLUS_BIND_FAIL")) {
			renderer.drawTextWrapped(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) - 10, StringTable.getString(199), 18.0F, 290);
			// Only the first "P0" is replaced with bindFailDetail. Text that fails font.canDisplay
			// is drawn with drawStringAligned instead of wrapped.
			String signUpMessage = StringTable.getString(201).replaceFirst("P0", this.context.bindFailDetail);
			if (this.context.font.canDisplay(signUpMessage)) {
				renderer.drawTextWrapped(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) + 23, signUpMessage, 18.0F, 290);
			} else {
				renderer.drawStringAligned(renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) + 23, signUpMessage, 3);
			}
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), StringTable.getString(193), 20.0F, 88);
		} else if (this.response.startsWith("GOOGLE_PLUS_REPLACE_GAME_DATA_BY_GPLUS")) {
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) - 20, StringTable.getString(202), 18.0F);
			// Joins three labelled values with ", "; with values 12, 3 and 500 it reads "label:
			// 12, label: 3, label: 500".
			String signUpMessage = StringTable.getString(203) + ": " + String.valueOf(this.context.accountStatValue) + ", " + StringTable.getString(204) + ": " + String.valueOf(this.context.pendingHudRefresh) + ", " + StringTable.getString(205) + ": " + String.valueOf(this.context.goldTotal);
			renderer.drawTextWrapped(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9), signUpMessage, 18.0F, 290);
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) + 20, StringTable.getString(200), 18.0F);
			// Replaces frame9 and layoutFrame with the frame for -3, and the footer image is drawn
			// at that frame's right and bottom.
			frame9 = this.layoutFrame = renderer.findGlyph(this.context.dialogLayout, -3);
			drawImage(this.context.footerImage, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9), 3);
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), StringTable.getString(134), 20.0F, 88);
		} else if (MessageState.isShowing()) {
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) + 10, MessageState.getText(), 20.0F);
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), StringTable.getString(193), 20.0F, 88);
		} else if (this.response.startsWith("MAC_ADDRESS_02_BLOCK")) {
			// Appends ": 0200" to string 206.
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9), StringTable.getString(206) + ": 0200", 20.0F);
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), StringTable.getString(193), 20.0F, 88);
		} else {
			// errorMessage keeps the last value set by login or signUp, and starts null if neither
			// has set it.
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) - 10, this.errorMessage, 20.0F);
			renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(frame9), renderer.getGlyphBottom(frame9) + 10, StringTable.getString(207), 20.0F);
			drawText(this.context.textCanvases, this.context.font, getSlotX(88), getSlotY(88), StringTable.getString(193), 20.0F, 88);
		}
	}
}
