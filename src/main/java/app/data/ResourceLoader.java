/*
 * Loads a batch of assets through two passes over one identical sequence of loadImage, loadBytes,
 * loadFont, loadModel and loadShortArrays calls. After start, in state 1, each call records its
 * path and returns null, and toCommand hands the list to RandomSource.requestFiles. pumpLoads then
 * waits for the data and decodes pending fonts over several frames until state 4, when repeating
 * the same calls returns real results. A shared cursor pairs each call with its slot in the
 * returned data, so both passes must make the same calls in the same order.
 */
package app.data;

import app.audio.AchievementUtil;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.util.RandomSource;

import java.util.ArrayList;

public class ResourceLoader {
	private int state;
	private String[] paths;
	private byte[][] preloadedData;
	private ArrayList pendingFonts = new ArrayList();
	private int cursor;
	/**
	 * Starts at loadFactor×67 and grows by the same weights that recordProgress adds back on the
	 * second pass: 60 per image, 2 per byte file and 500 per font. Models and short arrays carry
	 * no weight.
	 */
	public int budget;
	private int loadId;
	private ArrayList requestedPaths = new ArrayList();
	private int progress;
	private long startTime;
	private long lastProgressTime;
	private RandomSource gameInfo = RandomSource.getInstance();
	private PlatformUtility platform = PlatformUtility.getInstance();
	private static ResourceLoader instance;

	private ResourceLoader() {
	}

	private void addBudget(int amount) {
		budget += amount;
	}

	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}

		return instance;
	}

	/**
	 * A zero amount is ignored, so it does not refresh lastProgressTime.
	 */
	public void recordProgress(int onProgress) {
		if (onProgress == 0) {
			return;
		}

		progress += onProgress;
		lastProgressTime = System.currentTimeMillis();
	}

	public int getState() {
		return state; // 0=idle, 1=requested, 2=waiting for loaded data, 3=processing
						// loaded data, 4=complete
	}

	public void start(int loadAssetId) {
		loadId = loadAssetId;
		startTime = System.currentTimeMillis();
		state = 1;
		cursor = 0;
		progress = 0;
		budget = gameInfo.getLoadFactor() * 67;
		pendingFonts.clear();
		pendingFonts.clear();
		requestedPaths.clear();
	}

	/**
	 * True for this id while requests are being recorded or once results are ready.
	 */
	public boolean isLoadingFor(int assetIndex) {
		if (loadId != assetIndex) {
			return false;
		}

		return state == 1 || state == 4;
	}

	/**
	 * In states 0, 2 and 3 nothing is loaded and null is returned, but the cursor still advances.
	 * On the second pass the slot is nulled after decoding, so the array no longer holds the raw
	 * bytes.
	 */
	public AchievementUtil loadImage(String path, int type) {
		AchievementUtil result = null;

		if (state == 1) {
			requestedPaths.add(("/" + path));
			addBudget(60);
		} else if (state == 4) {
			recordProgress(60);
			result = new AchievementUtil(type);
			result.load(preloadedData[cursor]);
			preloadedData[cursor] = null;
		}

		cursor += 1;
		return result;
	}

	public byte[] loadBytes(String path) {
		byte[] result = null;

		if (state == 1) {
			requestedPaths.add(("/" + path));
			addBudget(2);
		} else if (state == 4) {
			result = preloadedData[cursor];
			preloadedData[cursor] = null;
			recordProgress(2);
		}

		cursor += 1;
		return result;
	}

	public Canvas2 loadFont(String path) {
		return loadFontInternal(path, false);
	}

	public Canvas2 loadFontInternal(String path, boolean doNotOptimize) {
		Canvas2 result = null;

		if (state == 1) {
			requestedPaths.add(("/" + path));
			pendingFonts.add(new PendingFont(path, cursor, doNotOptimize));
			addBudget(500);
		} else if (state == 4) {
			// The font was already decoded in pumpLoads; the entry whose recorded index equals the
			// cursor is returned, or null if there is none.
			for (int i = 0; i < pendingFonts.size(); i += 1) {
				PendingFont f = (PendingFont) pendingFonts.get(i);

				if (f.index == cursor) {
					result = f.font;
					break;
				}
			}
		}

		cursor += 1;
		return result;
	}

	public ViewState loadModel(String path) {
		ViewState result = null;

		if (state == 1) {
			requestedPaths.add(("/" + path));
		} else if (state == 4) {
			// The path passed here is the recorded one, including its leading slash.
			result = gameInfo.parseViewState((String) requestedPaths.get(cursor), preloadedData[cursor]);
			preloadedData[cursor] = null;
		}

		cursor += 1;
		return result;
	}

	public short[][] loadShortArrays(String path) {
		short[][] result = null;

		if (state == 1) {
			requestedPaths.add(("/" + path));
		} else if (state == 4) {
			result = gameInfo.parseShortArrays(preloadedData[cursor]);
			preloadedData[cursor] = null;
		}

		cursor += 1;
		return result;
	}

	public void toCommand() {
		paths = new String[requestedPaths.size()];

		for (int i = 0; i < requestedPaths.size(); i += 1) {
			paths[i] = (String) requestedPaths.get(i);
		}

		gameInfo.requestFiles(loadId, paths);
		state = 2;
	}

	/**
	 * requestedPaths and pendingFonts are left as they are; start clears them.
	 */
	public void reset() {
		state = 0;
		loadId = -1;
		preloadedData = null;
		paths = null;
	}

	public void pumpLoads() {
		switch (state) {
		case 2:
			if (gameInfo.isRequestReady(loadId)) {
				preloadedData = gameInfo.loadedData;
				cursor = 0;
				state = 3;
			}
			break;

		case 3:
			// With no fonts to decode, the data is usable straight away.
			if (pendingFonts.size() == 0) {
				state = 4;
				break;
			}

			double start = PlatformUtility.currentTimeSeconds();

			for (int i = 0; i < pendingFonts.size(); i += 1) {
				PendingFont f = (PendingFont) pendingFonts.get(i);

				if (f.done) {
					continue;
				}

				String path = "/" + f.path;

				// The path gets a resolution folder prefix and then any pathOverrides replacement;
				// the decoded image keeps the unprefixed path.
				if (RandomSource.isQuadResolution()) {
					path = "/4x" + path;
				} else if (RandomSource.isDoubleResolution()) {
					path = "/2x" + path;
				}

				if (gameInfo.pathOverrides.containsKey(path)) {
					path = (String) gameInfo.pathOverrides.get(path);
				}

				Canvas2 img = platform.loadImageFromBytes(path, preloadedData[f.index], f.forceReload);
				preloadedData[f.index] = null;

				if (img != null) {
					img.setPath("/" + f.path);
				}

				f.font = img;
				f.done = true;
				recordProgress(500);

				// Fonts are processed in list order and finished ones are skipped, so reaching the
				// last entry means all of them are done.
				if (i == pendingFonts.size() - 1 && f.done) {
					state = 4;
				}

				double end = PlatformUtility.currentTimeSeconds();

				// spread font decoding over several frames
				if (end - start > 0.3333333432674408) {
					// Work stops once a third of a second has passed; the next pumpLoads call
					// resumes at the first unfinished font.
					break;
				}
			}
			break;
		}
	}

	class PendingFont {
		public PendingFont(String path, int index, boolean forceReload) {
			this.path = path;
			this.index = index;
			this.forceReload = forceReload;
		}

		String path;
		Canvas2 font;
		boolean done;
		boolean forceReload;
		int index;
	}
}
