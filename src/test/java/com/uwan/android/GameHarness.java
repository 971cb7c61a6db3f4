/*
 * Wraps a Robolectric UwanActivity and a separately built Renderer, so tests can step frames, send
 * taps, touches and keys, and read or write private game fields by reflection. boot must run
 * before any other instance method: it creates controller, activity and renderer and starts the
 * frame clock they all rely on. frames paces each frame against that clock, so the game's
 * wall-clock timings advance as on a device, and each input method ends by stepping one frame so
 * the game handles the input. useServer and request are static and work before boot, which lets
 * tests prepare a server account first.
 */
package com.uwan.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.ads.Ads;
import app.gl.RecordingGL10;
import app.util.RandomSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Boots UwanActivity as StartExample does and steps its frames at 60 per second (the game times
 * its fades in wall-clock seconds), for flow tests. Taps take logical 320x480 coordinates.
 * Robolectric keeps static singletons between tests of one JVM: boot() resets the two that
 * carry over into a new run, the server address RandomSource read once and the session cookie
 * in Ads.
 */
public class GameHarness {
    /**
     * The surface size given to onSurfaceChanged; the game derives scale and offsets from it, and
     * screen() reads them back to map logical points.
     */
    public static final int WIDTH = 480, HEIGHT = 800;

    public ActivityController<UwanActivity> controller;
    public UwanActivity activity;
    /**
     * Records the GL calls; endFrame runs after every frame, and tests read its quads count.
     */
    public final RecordingGL10 gl = new RecordingGL10();
    private UwanActivity.Renderer renderer;
    /**
     * Wall-clock time at boot: frame n is due at start + n * 1000 / 60 ms.
     */
    private long start;
    private int frame;

    /** Points the game's server setting at url (RandomSource reads it once, at its creation). */
    public static void useServer(String url) throws Exception {
        // The property is set first and then written into the existing RandomSource's serverUrl
        // field as well, since the instance reads the setting only once.
        System.setProperty("game.server", url);
        set(RandomSource.getInstance(), "serverUrl", url);
    }

    /** Sends one request through the game's transport and waits for its reply (at most 5 s). */
    public static String request(int id, int method, String action, String params) throws Exception {
        Ads ads = Ads.getInstance();
        ads.send(id, method, action, params);
        // Polls every 10 ms for up to 500 rounds, about 5 s; takeResponse is called whether or not
        // a reply came.
        for (int i = 0; i < 500 && !ads.hasResponse(id); i++) {
            Thread.sleep(10);
        }
        return ads.takeResponse(id);
    }

    public GameHarness boot() throws Exception {
        // Clears the session left by an earlier test, so the new activity sees only what the
        // preferences hold.
        Ads.rewardedAd = null;
        // This host has no credential provider: sign-in fails at once instead of waiting.
        ShadowServiceManager.setServiceAvailability("credential", false);
        // setup takes the activity through create, start and resume before the surface is made.
        controller = Robolectric.buildActivity(UwanActivity.class).setup();
        activity = controller.get();
        // No GL thread runs here: the harness calls the renderer's callbacks itself, in the order
        // a surface view would.
        renderer = new UwanActivity.Renderer(activity);
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
        // The clock starts after setup, so frame 1 is due about 16 ms from here.
        start = System.currentTimeMillis();
        frame = 0;
        return this;
    }

    public GameHarness frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(gl.gl);
            // Runs main-looper tasks posted during the frame, which is how work handed over from
            // other threads reaches the game.
            ShadowLooper.idleMainLooper();
            gl.endFrame();
            // Frame 3, for example, is due at start + 50 ms. The thread sleeps only when ahead;
            // after a slow frame, later frames run back to back until they catch up.
            long wait = start + ++frame * 1000L / 60 - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
        }
        return this;
    }

    /** Steps frames until the game is in state, at most max frames; true if it got there. */
    public boolean until(int state, int max) throws Exception {
        // The state is checked before each frame, so nothing is stepped when the game is already
        // there.
        for (int i = 0; i < max && state() != state; i++) {
            frames(1);
        }
        return state() == state;
    }

    /** Steps to the main menu (4), at most max frames, closing (button 87) the daily reward board a returning player gets there. */
    public boolean mainMenu(int max) throws Exception {
        // State 4 with gameActive true after 3 frames means the board is up; the method then waits
        // for 4 again and gives 4 frames before the tap.
        if (until(4, max) && (Boolean) frames(3).field("gameActive") && until(4, 300)) {
            // Rects are {x, y, width, height}: a rect {100, 200, 40, 20} is tapped at (120, 210).
            int[] r = ((int[][]) frames(4).field("buttonRects"))[87];
            tap(r[0] + r[2] / 2, r[1] + r[3] / 2).frames(2);
        }
        // Success needs state 4 with gameActive false, so a board left open counts as failure.
        return state() == 4 && !(Boolean) field("gameActive");
    }

    /** From the main menu (4), its play button (area 21) to the fighter selection (25), at most 30 frames; true if it got there. */
    public boolean fighterSelection() throws Exception {
        // Area 21 is read from the menu's current rects, so the method is meant to be called at
        // state 4.
        int[] r = ((int[][]) field("buttonRects"))[21];
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2).frames(2);
        return until(25, 30);
    }

    /** A touch down and up at a point of the logical 320x480 screen, mapped as the game maps back. */
    public GameHarness tap(int x, int y) throws Exception {
        // Down and up go out with no frame between them, so the game receives them as one quick
        // tap.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return frames(1);
    }

    /** One touch event (MotionEvent.ACTION_DOWN, _MOVE or _UP) at a point of the logical 320x480 screen. */
    public GameHarness touch(int action, int x, int y) throws Exception {
        float[] at = screen(x, y);
        touch(action, at[0], at[1]);
        return this;
    }

    /** A point of the logical 320x480 screen in screen pixels, mapped as the game maps back. */
    private float[] screen(int x, int y) throws Exception {
        // isOffsetMode is private, hence the reflection; the vertical offset applies only in
        // offset mode, the horizontal one always.
        Method offsetMode = activity.game.getClass().getDeclaredMethod("isOffsetMode");
        offsetMode.setAccessible(true);
        float scale = activity.game.scale;
        float top = (Boolean) offsetMode.invoke(activity.game) ? activity.game.offsetY : 0;
        // With scale 1.5, offsetX2 0 and no offset mode, for example, (160, 240) becomes (240,
        // 360) pixels.
        return new float[] {x * scale + activity.game.offsetX2, y * scale + top};
    }

    /** A second finger laid down (ACTION_POINTER_DOWN) on a point of the logical screen where the first one rests. */
    public GameHarness secondFinger(int x, int y) throws Exception {
        // The first finger goes down through the single-pointer path, so the pointer-down below
        // adds to a gesture already in progress.
        touch(MotionEvent.ACTION_DOWN, x, y);
        float[] point = screen(x, y);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            at[i].x = point[0];
            at[i].y = point[1];
        }
        long now = SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN with pointer index 1 placed in the index bits, carrying two
        // pointers, ids 0 and 1, at the same point.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        // Delivered straight to the static glView, as touch below does.
        UwanActivity.glView.onTouchEvent(event);
        event.recycle();
        return frames(1);
    }

    /** A key press and release, as the device hands them to the Activity. */
    public GameHarness key(int code) throws Exception {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        return frames(1);
    }

    /** The GL surface is created anew (the context was lost), as after the app comes back. */
    public GameHarness recreateSurface() throws Exception {
        // Same callbacks as boot, but start and frame are kept, so frame pacing carries on
        // unbroken.
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
        return frames(1);
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with meta state 0; recycle follows because obtain takes the event
        // from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        UwanActivity.glView.onTouchEvent(event);
        event.recycle();
    }

    public int state() throws Exception {
        return (Integer) get(activity.game, "state");
    }

    /** A field of the game, private ones included (get reads one of another object). */
    public Object field(String name) throws Exception {
        return get(activity.game, name);
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
