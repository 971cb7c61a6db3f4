package app.core;

import app.asset.Canvas2;
import app.billing.PurchaseCallback;
import app.data.BitmapFont;
import signin.SignInListener;

/**
 * Base of the game's main controller: the frame, input and lifecycle hooks it overrides, and the
 * two texture atlases and the font that every screen draws with. The game receives purchase,
 * sign-in and exit callbacks through the services' listener interfaces.
 */
public abstract class BaseScreen implements PurchaseCallback, SignInListener {
    /** Menu texture atlas (menu/0a.png, 3.png, z8x.png and the language text pages). */
    public Canvas2[] canvases = new Canvas2[15];
    /** Text atlas: the page of the bitmap font. */
    public Canvas2[] textCanvases = new Canvas2[1];
    public BitmapFont font;

    // Frame and input.
    public abstract void initialize();

    public abstract void update();

    public abstract void onTouchDown(int id, int extra, int kind, int x, int y);

    public abstract void onTouchMove(int id, int extra, int kind, int x, int y);

    public abstract void onTouchUp(int id, int extra, int kind, int x, int y);

    public abstract void onKeyDown(int key);

    public abstract void onKeyUp(int key);

    public abstract void handleBack();

    public abstract void onScroll(float distance, int x, int y);

    public abstract void onTick();

    public abstract void onAttackTick();

    public abstract int getMode();

    public abstract int getCounter(int index);

    public abstract boolean isFlagSet(int index);

    public abstract boolean isTransparent();

    // Lifecycle.
    public abstract void onSurfaceLost();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onActivityPause();

    public abstract void onActivityResume();

    public abstract void onHide();

    public abstract void onFocus();

    public abstract void onExit();

    public abstract void onFocusChanged(boolean focused);

    // Billing.
    public abstract void onPurchasePending();

    public abstract String getConfigString();

    // Ads.
    public abstract void onVideoFinished();
}
