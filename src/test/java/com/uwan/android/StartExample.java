/*
 * Boots the stub server and points the game at it through the game.server property, then builds
 * the Activity and owns the frame loop. On each frame the script steps due then go to the Activity
 * first, then one onDrawFrame runs, the main looper is drained, and the loop sleeps to hold 60
 * frames a second. A line is printed only when the state changed or input was fed, and the server
 * is stopped even if the run throws.
 */
package com.uwan.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.gl.RecordingGL10;
import app.server.GameServerStub;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * How the program is started here: Robolectric is the Android host, this class does the host's part.
 * It starts the game server stand-in, builds UwanActivity, drives its Renderer with the GL10 stand-in
 * for a number of frames, feeds the scripted touches and keys, and prints per step the game state and
 * what the frame drew. Run it with
 *   mvn -B test -Dtest=StartExample -Dframes=600 -Dscript="120 160 240 tap; 300 key 4"
 * A script step is "frame x y down|move|up|tap" or "frame key CODE" (CODE 4 = back); steps are
 * separated by ';' or new lines, or read from the file named by -Dscript=@path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Pixel size of the surface given to onSurfaceChanged.
     */
    static final int WIDTH = 480, HEIGHT = 800;

    @Test
    public void run() throws Exception {
        int port = GameServerStub.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + port + "/");
        // This host has no credential provider: sign-in fails at once instead of waiting.
        ShadowServiceManager.setServiceAvailability("credential", false);
        try {
            UwanActivity activity = Robolectric.buildActivity(UwanActivity.class).setup().get();
            RecordingGL10 gl = new RecordingGL10();
            UwanActivity.Renderer renderer = new UwanActivity.Renderer(activity);
            // onSurfaceCreated then onSurfaceChanged, in the order a GLSurfaceView calls them,
            // before the first frame.
            renderer.onSurfaceCreated(gl.gl, null);
            renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);

            // -Dframes defaults to 600; -Dscript defaults to empty, which parses to no steps.
            int frames = Integer.getInteger("frames", 600);
            List<String[]> steps = parse(System.getProperty("script", ""));
            int lastState = -1;
            long start = System.currentTimeMillis();
            for (int frame = 0; frame < frames; frame++) {
                String input = "";
                // Every step is checked on every frame, so the script need not be sorted. Several
                // steps on one frame are fed in script order, and a step whose frame is at or past
                // the frame count never fires.
                for (String[] step : steps) {
                    if (Integer.parseInt(step[0]) == frame) {
                        input += feed(activity, step) + " ";
                    }
                }
                renderer.onDrawFrame(gl.gl);
                // the UI thread's work (dialogs, callbacks posted back), then the rest of the frame's time
                ShadowLooper.idleMainLooper();
                // Frame n should end at start + (n+1) * 1000 / 60 ms, so frame 2 ends at 50 ms. A
                // late frame gives a negative wait and the next starts at once, so the loop
                // catches up instead of drifting.
                long wait = start + (frame + 1) * 1000L / 60 - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                int state = state(activity);
                String drawn = gl.endFrame();
                if (state != lastState || !input.isEmpty()) {
                    System.out.println("frame " + frame + " state " + state + " " + input + drawn);
                    lastState = state;
                }
            }
            System.out.println("end: state " + state(activity));
        } finally {
            GameServerStub.stop();
        }
    }

    static List<String[]> parse(String script) throws Exception {
        // A leading '@' names a UTF-8 file that holds the script.
        if (script.startsWith("@")) {
            script = new String(Files.readAllBytes(Paths.get(script.substring(1))), "UTF-8");
        }
        List<String[]> steps = new ArrayList<String[]>();
        // Steps split on ';' or newline, blank lines and lines starting with '#' are skipped, and
        // each step splits on whitespace into its fields.
        for (String line : script.split("[;\n]")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                steps.add(line.split("\\s+"));
            }
        }
        return steps;
    }

    /** Hands one step to the Activity, as the device would. */
    static String feed(UwanActivity activity, String[] step) {
        // A key step sends down then up with the same code. Touch steps need x, y and a kind, and
        // "tap" sends down and up at one point within the same frame.
        if (step[1].equals("key")) {
            int code = Integer.parseInt(step[2]);
            activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            return "key " + code;
        }
        float x = Float.parseFloat(step[1]), y = Float.parseFloat(step[2]);
        String kind = step[3];
        if (kind.equals("tap") || kind.equals("down")) touch(MotionEvent.ACTION_DOWN, x, y);
        if (kind.equals("move")) touch(MotionEvent.ACTION_MOVE, x, y);
        if (kind.equals("tap") || kind.equals("up")) touch(MotionEvent.ACTION_UP, x, y);
        return kind + " " + step[1] + "," + step[2];
    }

    static void touch(int action, float x, float y) {
        // Down time and event time are both now; the event is recycled once the GL view has
        // handled it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        UwanActivity.glView.onTouchEvent(event);
        event.recycle();
    }

    static int state(UwanActivity activity) throws Exception {
        // Reads the game's private state field by reflection; getDeclaredField looks only on the
        // runtime class itself.
        Field field = activity.game.getClass().getDeclaredField("state");
        field.setAccessible(true);
        return field.getInt(activity.game);
    }
}
