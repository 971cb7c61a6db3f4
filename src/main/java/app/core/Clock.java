package app.core;

/**
 * The game clock and the battle camera. now() counts frames (advance() is called once per frame).
 * World units are 1/100 logical pixel; the camera (cameraX, cameraY) is the world position of the
 * screen's top-left corner, so screen = (world - camera) / 100.
 */
public class Clock {
	private static int tick;

	public static int cameraX;
	public static int cameraY;
	/** Actor's name for cameraY: GameData sets both together. */
	public static int scrollY;

	/** enabled: the menus are up (not in battle); isTutorial: a tutorial guide state is showing. */
	public static boolean enabled, paused, isTutorial, offsetDisabled, skipAll, alwaysOffset, compactLayout,
			forceUpdate;

	public static void advance() {
		tick++;
	}

	public static int now() {
		return tick;
	}

	public static int getTicks() {
		return tick;
	}

	public static int getTick() {
		return tick;
	}

	public static int getCount() {
		return tick;
	}

	public static int currentTime() {
		return tick;
	}

	public static int getElapsed() {
		return tick;
	}

	public static int getDisplayMode() {
		return tick;
	}

	public static int getFrame() {
		return tick;
	}

	public static float toScreenX(int x) {
		return (x - cameraX) / 100f;
	}

	public static float toScreenY(int y) {
		return (y - cameraY) / 100f;
	}

	public static float screenX(int x) {
		return toScreenX(x);
	}

	public static float screenY(int y) {
		return toScreenY(y);
	}

	public static float toWorldX(int x) {
		return toScreenX(x);
	}

	public static float toWorldY(int y) {
		return toScreenY(y);
	}

	public static float xToFloat(int x) {
		return toScreenX(x);
	}

	public static float yToFloat(int y) {
		return toScreenY(y);
	}
}
