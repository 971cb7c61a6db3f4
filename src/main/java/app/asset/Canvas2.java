package app.asset;

import app.data.ImageRegistry;
import app.util.RandomSource;

/**
 * A GL texture: its id (textureIds[0], 0 = none), texel size and source path. setInfo registers it
 * in ImageRegistry and counts its memory; PlatformUtility.deleteTexture undoes both.
 */
public class Canvas2 {
	public int[] textureIds = new int[1];
	private int width;
	private int height;
	private int bitsPerPixel;
	private String name = "";

	public Canvas2() {
	}

	public void setInfo(int width, int height, int bitsPerPixel, String path, String format) {
		this.width = width;
		this.height = height;
		this.bitsPerPixel = bitsPerPixel;
		this.name = path;
		ImageRegistry.getInstance().register(path, width, height, bitsPerPixel, format);
		RandomSource.textureMemoryUsed += getMemoryCost();
		RandomSource.textureCount++;
	}

	public void setPath(String path) {
		this.name = path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getName() {
		return name;
	}

	public int getHandle() {
		return textureIds[0];
	}

	/** Megabytes scaled to 32 bits per pixel, as TextureInfo counts them. */
	public float getMemoryCost() {
		return width * height / 1048576f * bitsPerPixel / 32f;
	}

	/** The path stays, so the texture reload (state 29) can rebuild an unloaded texture. */
	public void release() {
		if (width > 0)
			RandomSource.textureCount--;
		textureIds[0] = 0;
		width = 0;
		height = 0;
	}
}
