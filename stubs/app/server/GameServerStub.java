// Stand-in for the game's server (the server itself is not rebuilt): a small HTTP server on
// 127.0.0.1 that answers the actions app.game.ServerCalls sends through app.ads.Ads, in the line
// format app.game.ResponseParser reads. It keeps each account's profile in memory (lost on stop),
// knows the caller by the session cookie it sets at login and sign-up, and applies what the client
// reports (a sold wing plane pays its price by rank). A new account is offered the time-limited
// packs for their days from its creation. No purchase passes verification unless a test's own call
// (acceptPurchase) says so.
// Start: java app.server.GameServerStub [port] (default 8080), or GameServerStub.start(0) in-process;
// then point the setting at it: -Dgame.server=http://127.0.0.1:<port>/
package app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import game.UnitCard;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServerStub {
	private static final String COOKIE = "JSESSIONID";
	/** The equipment names the client's item log uses; each counts in the profile key "Item" + name. */
	private static final List<String> ITEMS = Arrays.asList("Shield", "SAttack", "CoinsMultiplier", "Bomb", "Magnet");
	private static final String[][] STAGE_KEYS = {{"LastStageEasy", "LastStageNormal", "LastStageHard"},
			{"LastCityStageEasy", "LastCityStageNormal", "LastCityStageHard"}};
	/** "id yy price" and "id yy cost yy level" entries, written one after another with no separator. */
	private static final Pattern FIGHTER_BUY = Pattern.compile("(\\d+)yy(\\d+?)(?=(?:1[0-2]|\\d)yy|$)");
	private static final Pattern FIGHTER_UPGRADE = Pattern.compile("(\\d+)yy(\\d+)yy(\\d+?)(?=(?:1[0-2]|\\d)yy|$)");
	private static final int SLOT_PRICE_GEMS = 50, SLOTS_PER_PURCHASE = 2, SILVER_DRAW_BLUE_GEMS = 20, GOLD_DRAW_GEMS = 50;
	/** The gold a sold wing plane pays by its rank 1 to 5, as the game shows it (Shop.levelMultiplier). */
	private static final int[] SOLD_PLANE_GOLD = {100, 500, 1000, 1500, 3000};
	/** The packs offered for a time (product id, days from the account's creation); the game reads "<id>ExpiredTime", in seconds. */
	private static final Map<String, Integer> PACK_DAYS = Map.of("lf2.newuniversalpack", 7, "lf2.lightpack", 7, "lf2.thunderpack", 7,
			"lf2.icepack", 7, "lf2.firepack", 7, "lf2.novicepack1", 3, "lf2.novicepack2", 3, "lf2.universalpack", 30);
	private static final Random random = new Random();

	private static HttpServer server;
	private static final Map<String, Account> accounts = new HashMap<>();
	/** Session cookie value to account name. */
	private static final Map<String, String> sessions = new HashMap<>();
	/** Google identity (the idToken the client sends) to account name. */
	private static final Map<String, String> googleAccounts = new HashMap<>();
	/** Google identities an older client bound (bind_account without identityVersion=2) to account name. */
	private static final Map<String, String> legacyGoogleAccounts = new HashMap<>();
	/** Sign-up ticket handed out by a Google login with no account, to that Google identity. */
	private static final Map<String, String> tickets = new HashMap<>();
	private static final Set<String> paidTokens = new HashSet<>();

	private static class Account {
		String name, password;
		final Map<String, String> values = new LinkedHashMap<>();
		/** Wing planes as {weapon, type, order}. */
		final List<int[]> planes = new ArrayList<>();

		Account copy() {
			Account copy = new Account();
			copy.name = name;
			copy.password = password;
			copy.values.putAll(values);
			for (int[] plane : planes) {
				copy.planes.add(plane.clone());
			}
			return copy;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", GameServerStub::handle);
		server.start();
		return server.getAddress().getPort();
	}

	/** Stops the server and forgets every account and session. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		accounts.clear();
		sessions.clear();
		googleAccounts.clear();
		legacyGoogleAccounts.clear();
		tickets.clear();
		paidTokens.clear();
	}

	/** For a test only: the purchase with this token passes verifyiab once. */
	public static synchronized void acceptPurchase(String purchaseToken) {
		paidTokens.add(purchaseToken);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
		}
		String reply;
		synchronized (GameServerStub.class) {
			reply = answer(exchange, path.substring(path.lastIndexOf('/') + 1), params);
		}
		byte[] body = (reply == null ? "Unknown action" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(HttpExchange exchange, String action, Map<String, String> params) {
		String google = params.getOrDefault("idToken", "");
		String name = params.getOrDefault("name", "");
		Account account = account(exchange);
		switch (action) {
		case "echo":
			return "ACTION_OK:" + country();
		case "login":
			if ("Google".equals(params.get("loginMethod"))) {
				if (google.isEmpty()) {
					return "GOOGLE_IDENTITY_TOKEN_INVALID";
				}
				if (googleAccounts.containsKey(google)) {
					return signIn(exchange, googleAccounts.get(google), "GOOGLE_IDENTITY_LOGIN_OK");
				}
				// An older client's binding is recovered with the player's Play Games auth code (this stand-in has
				// no Google to check one with), unless the player chose to start anew.
				if (legacyGoogleAccounts.containsKey(google) && !"1".equals(params.get("confirmCreateWithoutLegacyRecovery"))) {
					if (!params.getOrDefault("pgsServerAuthCode", "").isEmpty()) {
						return "GOOGLE_IDENTITY_LEGACY_RECOVERY_CONFIGURATION_ERROR";
					}
					return "1".equals(params.get("legacyNoExistingGrant")) ? "GOOGLE_IDENTITY_NEW_OR_REVOKED_CONFIRMATION_REQUIRED"
							: "GOOGLE_IDENTITY_LEGACY_RECOVERY_REQUIRED:" + UUID.randomUUID();
				}
				String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, google);
				return "GOOGLE_IDENTITY_NO_EXISTING_ACCOUNT:" + ticket;
			}
			if (!accounts.containsKey(name)) {
				return "LOGIN_ERROR_NO_SUCH_USER";
			}
			if (!accounts.get(name).password.equals(params.getOrDefault("pwd", ""))) {
				return "LOGIN_ERROR_PASSWORD_INCORRECT";
			}
			return signIn(exchange, name, "LOGIN_OK");
		case "signup":
			if ("Google".equals(params.get("loginMethod"))) {
				if (google.isEmpty()) {
					return "GOOGLE_IDENTITY_TOKEN_INVALID";
				}
				if (!google.equals(tickets.remove(params.getOrDefault("newAccountTicket", "")))) {
					return "GOOGLE_IDENTITY_SIGNUP_TICKET_INVALID";
				}
				if (googleAccounts.containsKey(google)) {
					return "GOOGLE_IDENTITY_CONFLICT";
				}
				Account created = newAccount("g" + UUID.randomUUID().toString().replace("-", "").substring(0, 11), UUID.randomUUID().toString());
				googleAccounts.put(google, created.name);
				created.values.put("GoogleBindEmail", clean(google));
				return signIn(exchange, created.name, "SIGN_UP_OK");
			}
			if (name.isEmpty() || params.getOrDefault("pwd", "").isEmpty()) {
				return "ERROR_MESSAGE:A name and a password are needed.";
			}
			if (accounts.containsKey(name)) {
				return "SIGN_UP_ERROR_USER_NAME_IS_USED";
			}
			return signIn(exchange, newAccount(name, params.get("pwd")).name, "SIGN_UP_OK");
		case "bind_account":
			if (account == null) {
				return "ERROR_MESSAGE:Not logged in.";
			}
			if (google.isEmpty()) {
				return "GOOGLE_IDENTITY_TOKEN_INVALID";
			}
			if (!"2".equals(params.get("identityVersion"))) {
				legacyGoogleAccounts.put(google, account.name);
				return "GOOGLE_PLUS_BIND_TWO:" + account.name;
			}
			if (googleAccounts.containsKey(google) && !googleAccounts.get(google).equals(account.name)) {
				return "GOOGLE_IDENTITY_CONFLICT";
			}
			googleAccounts.values().remove(account.name);
			googleAccounts.put(google, account.name);
			account.values.put("GoogleBindEmail", clean(google));
			return "GOOGLE_PLUS_BIND_TWO:" + account.name;
		case "load-game-data":
			return account == null ? "LOAD_GAME_DATA_ERROR_NOT_LOGIN_YET" : "LOAD_GAME_DATA_OK" + profile(account);
		case "verifyiab": {
			if (account == null) {
				return "ERROR_MESSAGE:Not logged in.";
			}
			Account next = account.copy();
			applyItemLog(next, params.get("itemlist"));
			boolean paid = paidTokens.remove(params.getOrDefault("purchase_token", ""));
			if (paid) {
				add(next, clean(params.getOrDefault("product_id", "")) + "PurchaseTimes", 1);
			}
			commit(next);
			return paid ? "VERIFY_IAB_OK" : "VERIFY_IAB_ERROR_ENTITY_NOT_FOUND";
		}
		case "verify_reward": {
			if (account == null) {
				return "ACTION_ERROR";
			}
			add(account, "Gems", number(account.values.get("GemsPerVungleVideo")));
			return "ACTION_OK" + profile(account);
		}
		case "action":
			return account == null ? "ACTION_ERROR" : action(account.copy(), params);
		case "lottery": {
			if (account == null) {
				return "ACTION_ERROR";
			}
			Account next = account.copy();
			boolean silver = "silver".equals(params.get("method"));
			add(next, silver ? "BlueGems" : "Gems", silver ? -SILVER_DRAW_BLUE_GEMS : -GOLD_DRAW_GEMS);
			if (next.planes.size() >= number(next.values.get("WPTotalNumber"))) {
				return "ACTION_ERROR";
			}
			int weapon = 1 + random.nextInt(24), type = random.nextInt(4);
			add(next, "WPGotOrderCounter", 1);
			next.planes.add(new int[] {weapon, type, number(next.values.get("WPGotOrderCounter"))});
			return commit(next) ? "ACTION_OK" + profile(next) + "\nLotteryWingPlaneWeaponIndex:" + weapon
					+ "\nLotteryWingPlaneType:" + type : "ACTION_ERROR";
		}
		default:
			return null;
		}
	}

	/** Applies everything one "action" request reports, all or nothing. */
	private static String action(Account next, Map<String, String> params) {
		applyItemLog(next, params.get("itemlist"));
		add(next, "GoldenCoins", number(params.get("coins")));
		add(next, "Gems", number(params.get("gems")));
		add(next, "BlueGems", number(params.get("blueGemsGot")));
		if (params.containsKey("stageProgress")) {
			String[] rows = params.get("stageProgress").split("zzz");
			for (int row = 0; row < STAGE_KEYS.length && row < rows.length; row++) {
				String[] stages = rows[row].split("yy");
				for (int i = 0; i < STAGE_KEYS[row].length && i < stages.length; i++) {
					next.values.put(STAGE_KEYS[row][i], String.valueOf(number(stages[i])));
				}
			}
		}
		if (params.containsKey("soldWingPlanes")) {
			for (String order : params.get("soldWingPlanes").split(":")) {
				for (int[] plane : new ArrayList<>(next.planes)) {
					if (String.valueOf(plane[2]).equals(order.trim()) && next.planes.remove(plane)) {
						add(next, "GoldenCoins", SOLD_PLANE_GOLD[UnitCard.rankOf(plane[0]) - 1]);
					}
				}
			}
		}
		if (params.containsKey("buyMoreSlots")) {
			add(next, "Gems", -SLOT_PRICE_GEMS);
			add(next, "WPTotalNumber", SLOTS_PER_PURCHASE);
		}
		if (params.containsKey("dailyReward")) {
			String[] reward = params.get("dailyReward").trim().split("yy");
			next.values.put("DailyRewardCounter", String.valueOf(number(reward[0])));
			if (reward.length > 1) {
				next.values.put("DailyRewardDate", clean(reward[1]));
			}
		}
		Matcher bought = FIGHTER_BUY.matcher(params.getOrDefault("buyfighter", "").trim());
		while (bought.find()) {
			next.values.put("F" + bought.group(1), "1");
			add(next, "GoldenCoins", -number(bought.group(2)));
		}
		Matcher upgraded = FIGHTER_UPGRADE.matcher(params.getOrDefault("upgradefighter", "").trim());
		while (upgraded.find()) {
			add(next, "GoldenCoins", -number(upgraded.group(2)));
			next.values.put("FLV" + upgraded.group(1), upgraded.group(3));
		}
		return commit(next) ? "ACTION_OK" + profile(next) : "ACTION_ERROR";
	}

	/** Entries "name yy count yy currency yy amount zzz": the item count changes and Gems or GoldenCoins pay. */
	private static void applyItemLog(Account next, String log) {
		for (String entry : log == null ? new String[0] : log.split("zzz")) {
			String[] fields = entry.trim().split("yy");
			if (fields.length == 4) {
				if (ITEMS.contains(fields[0])) {
					add(next, "Item" + fields[0], number(fields[1]));
				}
				if (fields[2].equals("Gems") || fields[2].equals("GoldenCoins")) {
					add(next, fields[2], -number(fields[3]));
				}
			}
		}
	}

	/** Keeps the changed profile unless it would leave a balance below zero. */
	private static boolean commit(Account next) {
		for (String balance : new String[] {"GoldenCoins", "Gems", "BlueGems"}) {
			if (number(next.values.get(balance)) < 0) {
				return false;
			}
		}
		accounts.put(next.name, next);
		return true;
	}

	private static Account newAccount(String name, String password) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		Map<String, String> values = account.values;
		// A new player's wallets hold what the client's Shop starts with.
		values.put("GoldenCoins", "5000");
		values.put("Gems", "40");
		values.put("BlueGems", "70");
		values.put("WPGotOrderCounter", "0");
		values.put("WPTotalNumber", "6");
		for (String item : ITEMS) {
			values.put("Item" + item, "0");
		}
		for (int i = 0; i < 13; i++) {
			values.put("F" + i, i == 0 ? "1" : "0");
			values.put("FLV" + i, "0");
		}
		values.put("CosmosPack", "0");
		PACK_DAYS.forEach((pack, days) -> values.put(pack + "ExpiredTime", String.valueOf(System.currentTimeMillis() / 1000 + days * 86400L)));
		for (String[] row : STAGE_KEYS) {
			for (String key : row) {
				values.put(key, "0");
			}
		}
		values.put("DailyRewardCounter", "0");
		values.put("DailyRewardDate", "null");
		values.put("ClientCountry", country());
		values.put("GameGroup", String.valueOf(1 + random.nextInt(32)));
		values.put("GoogleBindEmail", "");
		values.put("PurchaseAccountObfuscatedId", UUID.randomUUID().toString().replace("-", ""));
		values.put("GemsPerVungleVideo", "5");
		values.put("LF2JsonData", "{\"abTesting\":{\"testGroup\":\"" + (random.nextBoolean() ? "A" : "B")
				+ "\",\"randomPositiveNumber\":" + (1 + random.nextInt(Integer.MAX_VALUE - 1)) + "}}");
		accounts.put(name, account);
		return account;
	}

	/** The profile lines that follow LOAD_GAME_DATA_OK or ACTION_OK, each "\nKey:Value". */
	private static String profile(Account account) {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> value : account.values.entrySet()) {
			out.append('\n').append(value.getKey()).append(':').append(value.getValue());
		}
		out.append("\nWingPlaneTotalSize:").append(account.planes.size());
		for (int i = 0; i < account.planes.size(); i++) {
			int[] plane = account.planes.get(i);
			out.append("\nWingPlaneWeapon").append(i).append(':').append(plane[0]);
			out.append("\nWingPlaneType").append(i).append(':').append(plane[1]);
			out.append("\nWingPlaneOrder").append(i).append(':').append(plane[2]);
		}
		return out.append("\nUnixEpoch:").append(System.currentTimeMillis() / 1000).toString();
	}

	private static Account account(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
			String[] pair = cookie.trim().split("=", 2);
			if (pair[0].equals(COOKIE) && pair.length == 2 && sessions.containsKey(pair[1])) {
				return accounts.get(sessions.get(pair[1]));
			}
		}
		return null;
	}

	private static String signIn(HttpExchange exchange, String name, String reply) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, name);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
		return reply;
	}

	private static void add(Account account, String key, int amount) {
		account.values.put(key, String.valueOf(number(account.values.get(key)) + amount));
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Profile values may hold no colon or line break (ResponseParser splits on them). */
	private static String clean(String text) {
		return text.replaceAll("[:\\r\\n]", "");
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** The region the echo action reports; a loopback caller is taken to be where this machine is. */
	private static String country() {
		String country = Locale.getDefault().getCountry();
		return country.isEmpty() ? "US" : country;
	}
}
