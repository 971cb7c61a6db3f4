/*
 * Measures the on-screen width of strings for a glyph-table font. Each glyph is found by its
 * position in characters, and that position indexes the offset, advance and kerning data. When
 * BitmapFontRenderer.canUseFont rejects a string, both measuring methods defer to
 * AdManager.measureText. measureText strips inline tags, applies case and size effects, sums glyph
 * metrics and stores the result in a Hashtable. measureWidth does a similar uncached sum, scaled
 * by unitScale and getDisplayScale.
 */
package app.data;

import app.ads.AdManager;
import app.asset.PlatformUtility;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import game.GameData;

import java.util.Hashtable;

public class BitmapFont {
	public String characters;
	public int[] xOffsets;
	public int[] advances;
	public int[] yOffsets;
	public int[][] kernings;
	public ViewState viewState;
	public float padding;
	public float lineHeight;
	public int letterSpacing;
	public float baseline;
	public BitmapFont fallbackFont;
	public static float unitScale = 100;
	private long lastClearTime;
	public boolean enabled = false;
	private Hashtable cache = new Hashtable();

	private Sample getCached(String text) {
		try {
			return (Sample) cache.get(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static float getDisplayScale() {
		if (RandomSource.getInstance().getScreenMode() == 5 || RandomSource.getInstance().getScreenMode() == 3) {
			return 1.1f;
		}
		return 1;
	}

	/**
	 * Only digits and spaces pass, so "12 5" is numeric but "1.5" and "" are not; measureText uses
	 * this to keep numbers out of forced uppercase and out of the reduced small-caps size.
	 */
	public static boolean isNumeric(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		for (int j = 0; j < text.length(); j += 1) {
			switch (text.charAt(j)) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case ' ':
				break;
			default:
				return false;
			}
		}
		return true;
	}

	public BitmapFont() {
	}

	public static void setUnitScale(float scale) {
		BitmapFont.unitScale = scale;
	}

	public void clearCache() {
		cache.clear();
	}

	public int indexOfChar(char c) {
		for (int j = 0; j < characters.length(); j += 1) {
			if (characters.charAt(j) == c) {
				return j;
			}
		}
		return -1;
	}

	public int kerningFor(int a, int b) {
		if (kernings == null) {
			return 0;
		}
		for (int i = 0; i < kernings.length; i += 1) {
			if (a == kernings[i][0] && b == kernings[i][1]) {
				return kernings[i][2];
			}
		}
		return 0;
	}

	/**
	 * The availability check uses GameData's main font, not this one. The first glyph's xOffset is
	 * subtracted, and the last glyph counts its drawn width minus both paddings plus xOffset
	 * instead of its advance, so the sum spans ink edge to ink edge; unknown characters add
	 * nothing. The total is in glyph units and is scaled once: 150 units at textSize 20, unitScale
	 * 100 and display scale 1 give 30.
	 */
	public float measureWidth(String text, float textSize) {
		if (!BitmapFontRenderer.getInstance().canUseFont(GameData.getInstance().fonts.main, text)) {
			return AdManager.getInstance().measureText(true, text, (int) textSize);
		}
		float result = 0;
		int prevJ = -1;
		for (int k = 0; k < text.length(); k += 1) {
			int j = indexOfChar(text.charAt(k));
			if (k == 0 && j != -1) {
				result -= xOffsets[j];
			}
			if (text.charAt(k) == ' ') {
				result += 3 * textSize / 8f;
			} else if (j != -1) {
				if (k == text.length() - 1) {
					result += BitmapFontRenderer.getInstance().getCharWidth(viewState, j) - padding * 2f + xOffsets[j];
				} else {
					result += advances[j] + kerningFor(prevJ, j);
				}
			}
			prevJ = j;
		}
		return result * textSize * getDisplayScale() / BitmapFont.unitScale;
	}

	public float measureText(String text, float fontSize, boolean useBold) {
		boolean isDefaultFont = this == BitmapFontRenderer.font;
		String txt = text;
		// The key joins the raw text, the default-font flag and the requested size, so "Hi"
		// measured on the default font at 20 looks up "Hitrue20.0".
		Sample s = getCached(txt + isDefaultFont + fontSize);
		if (s == null) {
			s = new Sample();
			// strip inline markup tags before measuring
			int sizeInd = text.toLowerCase().indexOf("<size");
			// Only the first <sizeN> tag is read: N is added to fontSize and the tag is removed,
			// so "<size4>Hi" at 20 is measured as "Hi" at 24. An unparsable N leaves the size
			// unchanged.
			if (sizeInd != -1) {
				int end = text.substring(sizeInd).indexOf(">") + sizeInd;
				try {
					fontSize += Integer.parseInt(text.substring(sizeInd + 5, end));
				} catch (Exception ex) {
				}
				txt = text.substring(0, sizeInd) + text.substring(end + 1);
			}
			// The <linespacing> and <offsetx> values are parsed and then discarded, and <offsety>
			// is not parsed at all; only the tags themselves are cut from the text.
			int spacingInd = txt.toLowerCase().indexOf("<linespacing");
			if (spacingInd != -1) {
				int end = txt.substring(spacingInd).indexOf(">") + spacingInd;
				try {
					Integer.parseInt(txt.substring(spacingInd + 12, end));
				} catch (Exception e1) {

				}
				txt = txt.substring(0, spacingInd) + txt.substring(end + 1);
			}
			if (txt.toLowerCase().indexOf("<offsetx") != -1) {
				int offsetXInd = txt.toLowerCase().indexOf("<offsetx");
				int end = txt.substring(offsetXInd).indexOf(">") + offsetXInd;
				try {
					Integer.parseInt(txt.substring(offsetXInd + 8, end));
				} catch (Exception ex) {
				}
				txt = txt.substring(0, offsetXInd) + txt.substring(end + 1);
			}
			if (txt.toLowerCase().indexOf("<offsety") != -1) {
				int offsetYInd = txt.toLowerCase().indexOf("<offsety");
				int end = txt.substring(offsetYInd).indexOf(">") + offsetYInd;
				txt = txt.substring(0, offsetYInd) + txt.substring(end + 1);
			}
			// Everything up to the end of the <smallcaps> tag is dropped, not just the tag itself,
			// and setting useBold makes the text uppercase below unless it is numeric.
			if (txt.toLowerCase().indexOf("<smallcaps") != -1) {
				txt = txt.substring(txt.substring(txt.toLowerCase().indexOf("<smallcaps")).indexOf(">") + 1);
				useBold = true;
			}
			if (txt.toLowerCase().indexOf("<uppercase") != -1) {
				txt = txt.substring(txt.substring(txt.toLowerCase().indexOf("<uppercase")).indexOf(">") + 1).toUpperCase();
			}
			if (!BitmapFontRenderer.getInstance().canUseFont(this, txt)) {
				s.value = AdManager.getInstance().measureText(isDefaultFont, txt, (int) fontSize);
			} else {
				boolean numeric = isNumeric(txt);
				if (useBold && !numeric) {
					txt = txt.toUpperCase();
				}
				int prevJ = -1;
				BitmapFont FF = this;
				float result = 0;
				int spaceWidth = 0;
				for (int k = 0; k < txt.length(); k += 1) {
					int j = indexOfChar(txt.charAt(k));
					// indices of 1000000 and above refer to the fallback font
					if (j / 1000000 > 0) {
						FF = fallbackFont;
						j = j % 1000000;
					} else {
						FF = this;
					}
					// In uppercase locales the small-caps look is measured by shrinking fontSize
					// to 80 percent once, at the second character, so every glyph after the first
					// uses the smaller size.
					if (BitmapFontRenderer.isUppercaseLocale() && useBold && !numeric && k == 1) {
						fontSize *= 0.8f;
					}
					if (k == 0 && j != -1) {
						result -= FF.xOffsets[j];
					}
					// Spaces collect in an int at fontSize/6 each, so each space's fraction is
					// truncated: at size 20 every space adds 3. This total is added after the
					// glyph sum is scaled.
					if (txt.charAt(k) == ' ') {
						spaceWidth += fontSize / 6f;
					} else if (j != -1) {
						if (k == txt.length() - 1) {
							result += BitmapFontRenderer.getInstance().getCharWidth(FF.viewState, j) - FF.padding * 2f + FF.xOffsets[j];
						} else {
							result += FF.advances[j] + FF.kerningFor(prevJ, j) + FF.letterSpacing * 60 / 100;
						}
					}
					prevJ = j;
				}
				// Here glyph units are scaled by fontSize/100, not by unitScale: 200 units at size
				// 30 give 60, plus the space total.
				result = (spaceWidth + (result * fontSize / 100f));
				s.value = result;
			}
			// Once there are more than 500 entries, the whole cache is dropped, but at most once
			// every 10 seconds; between clears it keeps growing.
			if (cache.size() > 500) {
				if (PlatformUtility.currentTimeSeconds() - lastClearTime > 10) {
					lastClearTime = PlatformUtility.currentTimeSeconds();
					cache.clear();
				}
			}
			cache.put(text + isDefaultFont + fontSize, s);
		}
		return s.value;
	}

	public boolean canDisplay(String text) {
		for (int j = 0; j < text.length(); j += 1) {
			if (indexOfChar(text.charAt(j)) == -1) {
				return false;
			}
		}
		return true;
	}
}
