package app.input;

import app.asset.PlatformUtility;

/**
 * An analog input value (-1 = none) and the time it was last set, in milliseconds; GameScreen
 * clears a value that has not been set again for 50 ms.
 */
public class InputState {
    /**
     * One shared instance holds the latest value for the whole app.
     */
    private static final InputState instance = new InputState();
    private double value = -1.0;
    private long lastUpdate;

    public static InputState getInstance() {
        return instance;
    }

    public boolean isActive() {
        // A stored -1.0 counts as no input, so setting -1.0 clears the value.
        return value != -1.0;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
        // The time is stamped on every set, clears included, so the age test counts from the last
        // call of any kind.
        lastUpdate = PlatformUtility.currentTimeMillis();
    }
}
