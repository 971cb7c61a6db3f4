/*
 * Keeps the local login as static state shared by the whole package. start() fills an empty entry
 * with random text, and setEntry and replaceLocalData overwrite it. replaceLocalData also records
 * the name in result, which stays until reset() clears it. All random text comes from one
 * SecureRandom drawing from a fixed alphabet.
 */
package app.game;

import app.asset.PlatformUtility;
import java.security.SecureRandom;

/**
 * The local account the game logs in with when no Google sign-in is used: a name and a password
 * (the entry), created by "Play Now" and kept in the preferences by GameScreen ("gaen"/"gaep").
 * The cloud pair is an older account found for this player; replacing the local data with it
 * makes it the entry and leaves its name as the result that the roll-back screen waits for.
 */
abstract class Campaign {
	/**
	 * These are 32 characters, so each pick carries 5 bits; a 16-character password spans 32^16 =
	 * 2^80 values.
	 */
	private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz23456789";
	private static final SecureRandom random = new SecureRandom();
	private static String entryName = "";
	private static String entryParam = "";
	/** No cloud copy is fetched in this build, so the pair stays empty. */
	private static final String cloudId = "";
	private static final String cloudData = "";
	private static String result = "";

	static void setEntry(String name, String param) {
		// Null becomes the empty string, so start() and callers can test the length without a null
		// check.
		entryName = name == null ? "" : name;
		entryParam = param == null ? "" : param;
	}

	static String getEntryName() {
		return entryName;
	}

	static String getEntryParam() {
		return entryParam;
	}

	/** Play Now: makes a new account entry unless one is already kept. */
	static void start() {
		// A missing name or a missing password alone replaces both; for example, a kept name with
		// an empty password also gets a new name.
		if (entryName.length() == 0 || entryParam.length() == 0) {
			setEntry("p" + randomText(11), randomText(16));
		}
	}

	static String getCloudId() {
		return cloudId;
	}

	static String getCloudData() {
		return cloudData;
	}

	static void replaceLocalData(String id, String data) {
		// A null or empty id is ignored, and both the entry and result stay as they were.
		if (id != null && id.length() > 0) {
			setEntry(id, data);
			result = id;
		}
	}

	static String getResult() {
		return result;
	}

	static void reset() {
		result = "";
	}

	/** The Android context the rewarded video is shown from. */
	static Object get() {
		return PlatformUtility.getInstance().getContext();
	}

	private static String randomText(int length) {
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return text.toString();
	}
}
