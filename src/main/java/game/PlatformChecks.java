/*
 * Maps the single forcedMode value onto every effect query the battle renderer asks. Every query
 * except isReady returns true exactly when forcedMode is 1, so writing forcedMode switches all of
 * them together at the next call.
 */
package game;

/**
 * Rendering-quality switches of the device. forcedMode is the "high quality rendering" setting
 * (saved as highQualityRendering, 1 = on): it turns on the particle and glow effects of the battle.
 */
public final class PlatformChecks {
    /**
     * Any value other than 1, including 0 or a negative, turns off every high-quality query.
     */
    public static int forcedMode = 1;

    private PlatformChecks() {
    }

    private static boolean highQuality() {
        return forcedMode == 1;
    }

    /** Particle effects of the weapons. */
    public static boolean isUnlocked() {
        return highQuality();
    }

    /** Particle bursts of the charge weapons. */
    public static boolean isConnected() {
        return highQuality();
    }

    /** Lock-on sparks on the enemies. */
    public static boolean isSignedIn() {
        return highQuality();
    }

    /** Whether the caller already draws inside a sprite batch (else it opens its own). */
    public static boolean isReady() {
        // Always false, so any caller following this rule opens its own batch.
        return false;
    }

    /** The fighter's thrust and pod particles. */
    public static boolean particlesEnabled() {
        return highQuality();
    }

    /** The vivid (additive) thrust colours. */
    public static boolean useVividColors() {
        return highQuality();
    }

    /** The bright thrust flame on the plain colour set. */
    public static boolean useVividFlame() {
        return highQuality();
    }
}
