/*
 * layout stores the bounds and setCallback stores the listener. tap checks visibility, listener
 * and bounds before it passes a hit on.
 */
package app.ui;

/**
 * The store offer button of the fighter selection: a tap area placed by layout, shown on demand,
 * that hands a tap on it to its listener.
 */
public class OfferButton {
    public int x, y, width, height;
    public boolean visible;
    private TapListener listener;

    public void layout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setCallback(TapListener listener) {
        this.listener = listener;
    }

    public void show() {
        visible = true;
    }

    /** A tap inside the shown button goes to its listener; true if it took the tap. */
    public boolean tap(int x, int y) {
        // Bounds are half-open: with x 10 and width 20, taps at 10 to 29 hit and 30 misses. A
        // hidden button, or one without a listener, takes no tap.
        if (!visible || listener == null || x < this.x || y < this.y || x >= this.x + width || y >= this.y + height)
            return false;
        listener.onTap(0);
        return true;
    }

    /** Nothing moves on its own: the screen draws the button and its taps come through the listener. */
    public void update() {
    }
}
