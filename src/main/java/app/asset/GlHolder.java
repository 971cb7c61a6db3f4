package app.asset;

import javax.microedition.khronos.opengles.GL10;

/**
 * The current GL context, published by PlatformUtility.setGl.
 */
public class GlHolder {
	public static GL10 gl;
}
