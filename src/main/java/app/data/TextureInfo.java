/*
 * Record of one texture's normalized key, source path, dimensions, bit depth and category, as
 * stored by ImageRegistry.
 */
package app.data;

public class TextureInfo {
	public String sourcePath;
	public String key;
	public int width;
	public int height;
	public int bitsPerPixel;
	public String category;

	public TextureInfo(String key, int width, int height, int bitsPerPixel, String sourcePath, String category) {
		this.key = key;
		this.width = width;
		this.height = height;
		this.bitsPerPixel = bitsPerPixel;
		this.sourcePath = sourcePath;
		this.category = category;
	}

	/**
	 * Pixel count in units of 2^20, scaled by bitsPerPixel/32: 1024×1024 at 32 bits gives 1.0, and
	 * at 16 bits 0.5.
	 */
	public float getByteSize() {
		float numMegaBytes = width * height / 1048576f;
		return (numMegaBytes * bitsPerPixel / 32f);
	}
}
