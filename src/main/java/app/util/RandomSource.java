/*
 * One lazily created instance and a set of static tables and counters, reached through many alias
 * getters. Asset reads go through PlatformUtility.readAssetBytes synchronously. requestFiles
 * stores the paths and bytes and marks its load id ready in the same call, so isRequestReady is
 * true at once and stays true until finishInit clears it. The parsers turn those bytes into short
 * tables, ViewState sprites and BitmapFonts, and createFont reuses the sprite reader before it
 * reads the font section. Random numbers come from one shared java.util.Random, and frame timings
 * go into per-slot ring buffers.
 */
package app.util;

import app.asset.PlatformUtility;
import app.data.BitmapFont;
import app.data.ViewState;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The global game-info singleton: scale flags, language, texture memory, the asset reader and the
 * text asset parsers (.ung, .uif, .atk; format in the README), random numbers and angle maths.
 */
public class RandomSource {
	/**
	 * Created on the first getInstance call; the aliases instance, get, getCurrentStage and
	 * getVariant all reach this same object.
	 */
	private static RandomSource instance;
	/**
	 * One generator is shared by every random method, static and instance alike, so all draws come
	 * from a single sequence.
	 */
	private static final Random random = new Random();

	/** Path keys (without the four-character extension) decoded as 16-bit textures. */
	public static HashSet<String> fullColorSetA = new HashSet<String>();
	public static HashSet<String> fullColorSetB = new HashSet<String>();
	/** Megabytes of texture memory in use (Canvas2.setInfo adds, PlatformUtility.deleteTexture subtracts). */
	public static float textureMemoryUsed;
	/** Textures uploaded and not yet released. */
	public static int textureCount;
	/**
	 * Indexed by language id, and its length bounds setLanguage and languageName. languageCodes
	 * must keep the same order and length, because getLanguageCode indexes it with the same id.
	 */
	public static final String[] languageNames = {"English", "Français", "Deutsch", "简体中文", "日本語", "繁體中文"};
	private static final String[] languageCodes = {"en", "fr", "de", "zh_cn", "ja", "zh_tw"};

	public Map<String, String> pathOverrides = new HashMap<String, String>();
	/**
	 * After requestFiles, loadedData and data point at the same array: entry i holds the bytes of
	 * paths[i], or null when that asset is missing.
	 */
	public byte[][] loadedData;
	public byte[][] data;
	/**
	 * The names of the last request, in the order of loadedData; empty until the first request.
	 */
	private String[] paths = new String[0];
	/**
	 * The id of the last finished request. -1 means none, and finishInit restores it, so a later
	 * check on a real id answers false.
	 */
	private int readyId = -1;
	/**
	 * setLanguage always leaves this as a valid index into languageNames; it starts at 0, English.
	 */
	private int language;
	private int fpsMode = 60;
	private boolean enabled = true;
	/**
	 * A static counter, so it survives new instances; UwanActivity.onCreate increments it through
	 * newSession.
	 */
	private static int session;
	private String serverUrl = System.getProperty("game.server", "http://localhost:8080/");
	/**
	 * 180 samples per slot. frameCursor[slot] is the index the next sample overwrites, so the
	 * newest sample sits just before it.
	 */
	private final double[][] frameTimes = new double[3][180];
	private final int[] frameCursor = new int[3];
	/**
	 * 0 means nothing is queued; hasPending tests this value and clear restores it.
	 */
	private int pendingReward;
	private int rewardProgress;
	private int pointerX, pointerY;

	public static RandomSource getInstance() {
		if (instance == null)
			instance = new RandomSource();
		return instance;
	}

	public static RandomSource instance() {
		return getInstance();
	}

	public static RandomSource get() {
		return getInstance();
	}

	// ---- screen scale: the shipped assets are 1x
	public static boolean is2xScale() {
		return false;
	}

	public static boolean is4xScale() {
		return false;
	}

	public static boolean isDoubleResolution() {
		return is2xScale();
	}

	public static boolean isQuadResolution() {
		return is4xScale();
	}

	public static boolean is2x() {
		return is2xScale();
	}

	public static boolean is4x() {
		return is4xScale();
	}

	/** When true, all text takes the system-font path. */
	public static boolean isDisabled() {
		return false;
	}

	// ---- language: ids 3, 4, 5 are simplified Chinese, Japanese, traditional Chinese
	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		// An out-of-range id falls back to English: setLanguage(7) and setLanguage(-1) both store
		// 0, while setLanguage(4) stores 4.
		this.language = language < 0 || language >= languageNames.length ? 0 : language;
	}

	public void detectLocale() {
		Locale locale = Locale.getDefault();
		String tag = locale.toString();
		// Every Chinese tag starts with zh, so the traditional checks (zh_TW, zh_HK, or a Hant
		// script tag) must come first. Otherwise zh_HK would take the plain zh branch and get 3
		// instead of 5.
		if (tag.startsWith("zh_TW") || tag.startsWith("zh_HK") || tag.contains("Hant"))
			setLanguage(5);
		else if (tag.startsWith("zh"))
			setLanguage(3);
		else if (tag.startsWith("ja"))
			setLanguage(4);
		else if (tag.startsWith("fr"))
			setLanguage(1);
		else if (tag.startsWith("de"))
			setLanguage(2);
		else
			setLanguage(0);
	}

	public int getMode() {
		return language;
	}

	public int getScreenMode() {
		return language;
	}

	public int getLanguageIndex() {
		return language;
	}

	public static int getVariant() {
		return getInstance().language;
	}

	public String getLanguageCode() {
		return languageCodes[language];
	}

	public static String languageName(int id) {
		// An unknown id gives an empty name instead of throwing.
		return id >= 0 && id < languageNames.length ? languageNames[id] : "";
	}

	/** The current language as the object PlatformUtility asks for its id. */
	public static RandomSource getCurrentStage() {
		return getInstance();
	}

	public int getStageId() {
		return language;
	}

	// ---- session and server
	public String getServerUrl() {
		return serverUrl;
	}

	public boolean isUsingCdn() {
		return false;
	}

	/** Changes each time the Activity is created; 0 before. */
	public static int sessionId() {
		return session;
	}

	public static void newSession() {
		session++;
	}

	public int getPlatformId() {
		return 0;
	}

	public int getSoundState() {
		return language;
	}

	public int getTextMode() {
		return language;
	}

	/** ServerCalls sets it from the region check: true for China. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static String getPlayerId(String name) {
		return name == null ? "" : name;
	}

	public static String hashPassword(String text) {
		try {
			// Each digest byte is masked to 0 to 255 before %02x so a negative byte does not
			// sign-extend: byte -1 prints as ff. The 32 bytes become 64 lowercase hex characters.
			// Any failure, a null text included, returns an empty string.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// ---- asset reading: synchronous, so a request is ready as soon as it is made
	public void requestFiles(int loadId, String[] names) {
		paths = names;
		// loadFiles reads everything before it returns, so readyId is set only after data already
		// holds the new bytes.
		loadedData = loadFiles(names, false);
		data = loadedData;
		readyId = loadId;
	}

	/** Reads the assets now; a missing one gives a null entry. */
	public byte[][] loadFiles(String[] names, boolean async) {
		byte[][] result = new byte[names.length][];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// Leading slashes are stripped, so "/menu/a.png" is read as "menu/a.png". The reads
			// happen here whatever the async flag says.
			while (name.startsWith("/"))
				name = name.substring(1);
			// Both scale checks return false, so names are read as given. Were one of them true,
			// only .png and .jpg names would move into the 4x/ or 2x/ folder, and 4x would win.
			if (is4xScale() && isImage(name))
				name = "4x/" + name;
			else if (is2xScale() && isImage(name))
				name = "2x/" + name;
			result[i] = PlatformUtility.getInstance().readAssetBytes(name);
		}
		return result;
	}

	private static boolean isImage(String name) {
		return name.endsWith(".png") || name.endsWith(".jpg");
	}

	public void startLoading(int loadId, String[] names) {
		requestFiles(loadId, names);
	}

	public boolean isRequestReady(int loadId) {
		return readyId == loadId;
	}

	public boolean isReady(int loadId) {
		return isRequestReady(loadId);
	}

	public boolean isDone(int loadId) {
		return isRequestReady(loadId);
	}

	public String[] getPaths() {
		return paths;
	}

	public String[] getNames() {
		return paths;
	}

	public void finishInit() {
		// Only the ready mark is cleared; paths and data keep the last request's contents.
		readyId = -1;
	}

	/** Called every frame to poll the reads; they are synchronous here, so there is nothing to do. */
	public void reload() {
	}

	public int getLoadFactor() {
		return 1;
	}

	// ---- parsers for the plain text asset format (see the README)
	private static String[] lines(byte[] bytes) {
		// Splits on LF or CRLF, so files saved either way give the same lines. String.split drops
		// trailing empty strings, so a final newline adds no empty line.
		return PlatformUtility.bytesToUtf8(bytes).split("\r?\n");
	}

	private static short[] parseRow(String line) {
		// A whitespace-only line gives an empty row instead of a parse error.
		if (line.trim().length() == 0)
			return new short[0];
		// Numbers may be separated by any mix of spaces, tabs and commas: "1, 2\t3" gives {1, 2,
		// 3}.
		String[] parts = line.trim().split("[\\s,]+");
		short[] row = new short[parts.length];
		for (int i = 0; i < parts.length; i++)
			row[i] = (short) Integer.parseInt(parts[i]);
		return row;
	}

	private static boolean isBlank(String line) {
		String t = line.trim();
		// Lines starting with # are comments, skipped like empty lines by both the table reader
		// and the sprite reader.
		return t.length() == 0 || t.startsWith("#");
	}

	/** .ung and .atk: one row of integers per line. Null for a missing file. */
	public short[][] parseShortArrays(byte[] bytes) {
		if (bytes == null)
			return null;
		// Skipped lines leave no gap, so row indices count only data rows, and rows may differ in
		// length.
		ArrayList<short[]> rows = new ArrayList<short[]>();
		try {
			for (String line : lines(bytes)) {
				if (!isBlank(line))
					rows.add(parseRow(line));
			}
		} catch (NumberFormatException e) {
			// a malformed file counts as a missing one
			PlatformUtility.log2("malformed table: " + e.getMessage());
			return null;
		}
		return rows.toArray(new short[0][]);
	}

	public short[][] loadShorts(byte[] bytes) {
		return parseShortArrays(bytes);
	}

	public short[][] parseFrames(byte[] bytes) {
		return parseShortArrays(bytes);
	}

	public short[][] parseLayout(byte[] bytes) {
		return parseShortArrays(bytes);
	}

	/** .uif: "frame" lines start the frames, "tiles" the key rows, "flags d r e" the draw flags. */
	public ViewState parseViewState(String path, byte[] bytes) {
		if (bytes == null)
			return null;
		ViewState state = new ViewState();
		try {
			// A NumberFormatException from any row or flags value drops the whole sprite, and the
			// method returns null just as for a missing file.
			readViewState(state, lines(bytes), 0);
		} catch (NumberFormatException e) {
			PlatformUtility.log2("malformed sprite " + path + ": " + e.getMessage());
			return null;
		}
		return state;
	}

	public ViewState createViewState(String path, byte[] bytes) {
		return parseViewState(path, bytes);
	}

	/** Reads a ViewState block from line start; returns the first line after it ("font" or the end). */
	private static int readViewState(ViewState state, String[] lines, int start) {
		ArrayList<short[][]> frames = new ArrayList<short[][]>();
		ArrayList<short[]> tiles = new ArrayList<short[]>();
		ArrayList<short[]> current = null;
		int i = start;
		// Trace: "frame", "1 2", "frame", "3", "tiles", "4 5" gives layers {{{1,2}},{{3}}} and
		// tiles {{4,5}}. The origin calls then receive 2 and 1.
		for (; i < lines.length; i++) {
			String line = lines[i].trim();
			if (isBlank(line))
				continue;
			if (line.equals("font"))
				break;
			if (line.equals("frame") || line.equals("tiles")) {
				// The tiles list is filled in place and never added as a frame. A frame list is
				// flushed when the next header arrives or at the end. A second "tiles" header
				// appends to the same list.
				if (current != null && current != (Object) tiles)
					frames.add(current.toArray(new short[0][]));
				current = line.equals("frame") ? new ArrayList<short[]>() : tiles;
			} else if (line.startsWith("flags")) {
				// substring(5) drops the word "flags". Missing values count as false, so "flags 1"
				// sets only dirty.
				short[] flags = parseRow(line.substring(5));
				state.dirty = flags.length > 0 && flags[0] != 0;
				state.ready = flags.length > 1 && flags[1] != 0;
				state.enabled = flags.length > 2 && flags[2] != 0;
			} else if (current != null) {
				current.add(parseRow(line));
			}
		}
		if (current != null && current != (Object) tiles)
			frames.add(current.toArray(new short[0][]));
		state.layers = frames.toArray(new short[0][][]);
		state.tiles = tiles.toArray(new short[0][]);
		state.setOriginX(state.layers.length);
		state.setOriginY(state.tiles.length);
		return i;
	}

	/** The font .uif: a ViewState block (frame i draws character i), then a "font" section. */
	public BitmapFont createFont(byte[] bytes, boolean main) {
		if (bytes == null)
			return null;
		BitmapFont font = new BitmapFont();
		font.viewState = new ViewState();
		String[] lines = lines(bytes);
		// Unlike parseViewState, nothing here catches errors. A non-number value, or a glyph or
		// kern row with fewer than three values, throws out of this method.
		int i = readViewState(font.viewState, lines, 0);
		font.characters = "";
		ArrayList<short[]> metrics = new ArrayList<short[]>();
		ArrayList<short[]> kerning = new ArrayList<short[]>();
		// i++ skips the font line itself. When the sprite block ran to the end of the file, this
		// loop does not run and the font keeps empty characters, metrics and kerning.
		for (i++; i < lines.length; i++) {
			String line = lines[i].trim();
			if (isBlank(line))
				continue;
			// Each line is split into a key and the rest as its value: "lineHeight 12.5" sets
			// lineHeight to 12.5. Unknown keys are ignored, and glyph rows keep file order as
			// indices 0, 1, 2.
			int space = line.indexOf(' ');
			String key = space < 0 ? line : line.substring(0, space);
			String value = space < 0 ? "" : line.substring(space + 1).trim();
			if (key.equals("chars"))
				font.characters = value;
			else if (key.equals("glyph"))
				metrics.add(parseRow(value));
			else if (key.equals("kern"))
				kerning.add(parseRow(value));
			else if (key.equals("padding"))
				font.padding = Float.parseFloat(value);
			else if (key.equals("lineHeight"))
				font.lineHeight = Float.parseFloat(value);
			else if (key.equals("baseline"))
				font.baseline = Float.parseFloat(value);
			else if (key.equals("letterSpacing"))
				font.letterSpacing = Integer.parseInt(value);
			else if (key.equals("shadow"))
				font.enabled = Integer.parseInt(value) != 0;
		}
		int n = metrics.size();
		font.xOffsets = new int[n];
		font.advances = new int[n];
		font.yOffsets = new int[n];
		for (int j = 0; j < n; j++) {
			font.xOffsets[j] = metrics.get(j)[0];
			font.advances[j] = metrics.get(j)[1];
			font.yOffsets[j] = metrics.get(j)[2];
		}
		font.kernings = new int[kerning.size()][];
		for (int j = 0; j < font.kernings.length; j++) {
			short[] row = kerning.get(j);
			font.kernings[j] = new int[]{row[0], row[1], row[2]};
		}
		// the main font decides whether text takes the bitmap font or the system font
		if (main)
			game.GameData.getInstance().fonts.main = font;
		return font;
	}

	// ---- random numbers
	/** Non-negative: callers take it modulo n as an index or a distance. */
	public static int nextInt() {
		// >>> 1 clears the sign bit, giving 0 to 2147483647: -1 (all bits set) becomes 2147483647.
		// Even Integer.MIN_VALUE comes out non-negative.
		return random.nextInt() >>> 1;
	}

	public int nextRoll() {
		// Unlike nextInt, this method and its siblings down to nextSignedInt return the full
		// signed range, negatives included.
		return random.nextInt();
	}

	public int nextRaw() {
		return random.nextInt();
	}

	public int nextCount() {
		return random.nextInt();
	}

	public int nextValue() {
		return random.nextInt();
	}

	/** Non-negative, like nextInt. */
	public int next() {
		return nextInt();
	}

	public int nextBit() {
		return random.nextInt();
	}

	public int nextBits() {
		return random.nextInt();
	}

	public int nextSignedInt() {
		return random.nextInt();
	}

	/** Non-negative. */
	public int nextRandom() {
		// 0 to Integer.MAX_VALUE - 1.
		return random.nextInt(Integer.MAX_VALUE);
	}

	public boolean nextBoolean() {
		return random.nextBoolean();
	}

	public boolean chance(int percent) {
		// nextInt(100) gives 0 to 99, so chance(25) is true for 25 of the 100 values. Zero or less
		// never passes, and 100 or more always does.
		return random.nextInt(100) < percent;
	}

	public float nextFloat() {
		return random.nextFloat();
	}

	public void shuffle(int[] values) {
		// A Fisher–Yates shuffle: each position from the end swaps with a random index at or
		// before it, so every order is equally likely. Arrays of length 0 or 1 are unchanged.
		for (int i = values.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = values[i];
			values[i] = values[j];
			values[j] = t;
		}
	}

	// ---- maths (angles in degrees, 0 = +x, 90 = +y, screen y pointing down)
	public static int abs(int value) {
		// Integer.MIN_VALUE stays negative, because its negation overflows back to itself.
		return value < 0 ? -value : value;
	}

	public static float abs(float value) {
		return value < 0 ? -value : value;
	}

	public static int magnitude(int value) {
		return abs(value);
	}

	public static int normalizeAngle(int angle) {
		// Java's % keeps the dividend's sign, so -90 % 360 is -90, which is lifted to 270. 725
		// gives 5.
		angle %= 360;
		return angle < 0 ? angle + 360 : angle;
	}

	/** Size of the smaller turn for an angle difference, 0 to 180. */
	public static int angleDiff(int difference) {
		// 270 gives 90, and -30 normalises to 330 and then gives 30.
		int d = normalizeAngle(difference);
		return d > 180 ? 360 - d : d;
	}

	public static int map(int value, int inLow, int inHigh, int outLow, int outHigh) {
		if (inHigh == inLow)
			return outLow;
		// Integer interpolation that truncates toward zero: map(5, 0, 10, 0, 100) is 50 and map(1,
		// 0, 3, 0, 100) is 33. Inputs outside inLow..inHigh extrapolate instead of being clamped.
		// Equal input bounds return outLow instead of dividing by zero.
		return outLow + (value - inLow) * (outHigh - outLow) / (inHigh - inLow);
	}

	/** Direction from (x1, y1) to (x2, y2), 0 to 360. */
	public double angleTo(int x1, int y1, int x2, int y2) {
		// atan2 gives -180 to 180, and negatives get 360 added. With y pointing down, (0,0) to
		// (0,10) is 90 and (0,0) to (0,-10) is 270.
		double angle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		return angle < 0 ? angle + 360 : angle;
	}

	public double angleBetween(int x1, int y1, int x2, int y2) {
		return angleTo(x1, y1, x2, y2);
	}

	/** Callers use it as the direction from (x1, y1) to (x2, y2). */
	public double distance(int x1, int y1, int x2, int y2) {
		return angleTo(x1, y1, x2, y2);
	}

	/** Turns angle current toward target by at most step degrees, the shorter way round. */
	public double approach(int current, int target, int step) {
		return turnToward(current, target, step);
	}

	public double turnToward(int current, int target, float rate) {
		// d becomes the signed shortest difference, -179 to 180. From 350 to 10, d is 20, so the
		// turn goes up through 0.
		int d = normalizeAngle(target - current);
		if (d > 180)
			d -= 360;
		// Within one step of the target the angle snaps onto it. Otherwise the float step is added
		// and truncated: current 10, rate 2.5, target 100 gives 12.
		if (abs(d) <= rate)
			return normalizeAngle(target);
		return normalizeAngle((int) (current + (d > 0 ? rate : -rate)));
	}

	// ---- waves: a triangle wave from 0 to 255 and back
	public int oscillate(int tick, int speed) {
		// & 511 keeps a 0 to 511 ramp, even for negative products. Values of 256 and up fold back
		// as 511 - t, so 300 gives 211. At speed 1 the wave rises for 32 ticks and falls for 32.
		int t = (tick * speed * 8) & 511;
		return t < 256 ? t : 511 - t;
	}

	public int pulse(int tick, int speed) {
		return oscillate(tick, speed);
	}

	/** The language id, as the menus ask for it. */
	public int getPhase() {
		return language;
	}

	public int getPhase(int tick, int speed) {
		return oscillate(tick, speed);
	}

	public int nextValue(int tick) {
		return oscillate(tick, 1);
	}

	public int fadeAlpha(int tick) {
		return oscillate(tick, 1);
	}

	public int getTick() {
		return app.core.Clock.now();
	}

	public int getCounter() {
		return app.core.Clock.now();
	}

	// ---- frame timing: slot 0 update, 1 draw, 2 whole frame (seconds)
	public int getFpsMode() {
		return fpsMode;
	}

	public void setFpsMode(int fpsMode) {
		this.fpsMode = fpsMode;
	}

	public void recordFrameTime(int slot, double seconds) {
		// Once 180 samples are written, each new one overwrites the oldest. The slot must be 0, 1
		// or 2.
		frameTimes[slot][frameCursor[slot]] = seconds;
		frameCursor[slot] = (frameCursor[slot] + 1) % frameTimes[slot].length;
	}

	/** The i-th most recent sample, 0 = newest. */
	public double getFrameTimeSample(int slot, int i) {
		int n = frameTimes[slot].length;
		// Adding n before the second % makes the negative remainder a valid index. With cursor 0
		// and i 0, (-1 % 180 + 180) % 180 = 179, the last slot written.
		return frameTimes[slot][((frameCursor[slot] - 1 - i) % n + n) % n];
	}

	public double getFrameTime(int slot) {
		return getFrameTimeSample(slot, 0);
	}

	public int getMeasuredFps(int slot) {
		double sum = 0;
		for (int i = 0; i < 30; i++)
			sum += getFrameTimeSample(slot, i);
		// Thirty frames of 1/60 s sum to 0.5, giving 60. With no samples the sum is 0 and the
		// result is 0. Unwritten slots add nothing, so 10 samples of 1/60 s give 180.
		return sum == 0 ? 0 : (int) (30 / sum);
	}

	// ---- pending reward (none unless one is queued)
	public boolean hasPending() {
		return pendingReward != 0;
	}

	public int getProgress() {
		return rewardProgress;
	}

	public void advance() {
		rewardProgress++;
	}

	public int getRewardType() {
		return pendingReward;
	}

	public void clear() {
		pendingReward = 0;
		// Resets both the queued reward and its progress, so hasPending turns false.
		rewardProgress = 0;
	}

	public void onPointerMoved(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	// ---- constant tables: the values in the tree are plain, so these keep them as they are
	public static void registerInt(int value) {
	}

	public static void registerString(String value) {
	}

	public static void registerArray(int[] values) {
	}

	public static void registerTable(int[][] table) {
	}

	public static void register(int[][] table) {
	}

	public static void register(int[] values) {
	}

	public static void protect(int[] values) {
	}

	public static void prepare(int[][] table) {
	}

	public static void setTable(int[][] table) {
	}

	public static void decodeArray(int[] values) {
	}

	public static void decodeTable(int[][] table) {
	}

	public static void add(String value) {
	}

	public static void reset() {
	}
}
