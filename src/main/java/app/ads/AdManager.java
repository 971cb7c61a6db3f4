package app.ads;

import android.graphics.Paint;

import app.render.BitmapFontRenderer;

import java.util.HashMap;

/**
 * The system-font text path: measures text with Android's Paint and draws it through the
 * renderer's text cache (PlatformUtility.createTextTexture), for text the bitmap font cannot show.
 */
public class AdManager {
	private static AdManager instance;
	private final Paint paint = new Paint();
	private final HashMap<String, Float> widths = new HashMap<String, Float>();

	public static AdManager getInstance() {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	/** Width in pixels of text drawn at size; the same measure createTextTexture uses. */
	public float measureText(boolean defaultFont, String text, int size) {
		String key = size + ":" + text;
		Float width = widths.get(key);
		if (width == null) {
			paint.setTextSize(size);
			width = (float) (int) (paint.measureText(text) + 0.5f);
			widths.put(key, width);
		}
		return width;
	}

	public float measureWidth(boolean defaultFont, String text, int size) {
		return measureText(defaultFont, text, size);
	}

	/**
	 * Flags as the bitmap-font path reads them: 1 centres on x, 32 (without 16) ends at x, else
	 * the text starts at x; 2 centres on y, 8 (without 4) ends at y, else the text hangs from y.
	 * Returns the x after the text.
	 */
	public int drawLabel(boolean defaultFont, int x, int y, String text, int size, int red, int green, int blue, int alpha, int flags) {
		int width = (int) measureText(defaultFont, text, size);
		int left = x;
		if ((flags & 1) != 0)
			left = x - width / 2;
		else if ((flags & 16) == 0 && (flags & 32) != 0)
			left = x - width;
		int top = y;
		if ((flags & 2) != 0)
			top = y - size / 2;
		else if ((flags & 4) == 0 && (flags & 8) != 0)
			top = y - size;
		BitmapFontRenderer.getInstance().drawCachedText(left + width / 2, top + size / 2, text, size, red, green, blue, alpha);
		return left + width;
	}

	/** Forgets the measured widths. */
	public void reset() {
		widths.clear();
	}

	/** No ad service runs in this build: nothing is shown. */
	public void show() {
	}
}
