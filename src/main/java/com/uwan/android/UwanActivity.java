/*
 * onCreate wires the platform singletons, the payment and sign-in managers and one GameScreen
 * together, then hands every frame to a GLSurfaceView renderer on the GL thread. Touch and key
 * input arrive on the UI thread and are queued as Runnables in events. Renderer.onDrawFrame drains
 * that queue before updating the game, so input reaches the game on the GL thread in arrival
 * order. Lifecycle callbacks call the game directly on the UI thread. Products are requested once
 * per creation, and owned purchases are restored at every resume.
 */
package com.uwan.android;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.asset.ActivityHost;
import app.asset.BatchRenderer;
import app.asset.PlatformUtility;
import app.billing.CredentialSignInManager;
import app.billing.PlayGamesManager;
import app.core.Clock;
import app.data.ResourceLoader;
import app.game.GameScreen;
import app.store.PaymentFacade;
import app.util.RandomSource;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start: one full-screen GLSurfaceView whose Renderer runs the frames on the GL thread.
 */
public class UwanActivity extends Activity implements ActivityHost {
	/**
	 * Replaced on every onCreate; onPause and onResume pass the lifecycle on to it.
	 */
	public static GLSurfaceView glView;
	/** The game's product ids, by the indices GameScreen.getProductId maps. */
	private static final int[] PRODUCTS = {1000, 1001, 1002, 1003, 2000, 2001, 2002, 2003, 3001};

	public GameScreen game;
	/** Input from the UI thread, run on the GL thread at the start of the next frame. */
	final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The counter is bumped first, so anything reading RandomSource.sessionId during this
		// creation sees the new value.
		RandomSource.newSession();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		PlatformUtility platform = PlatformUtility.getInstance();
		platform.initialize(this, metrics.heightPixels, metrics.widthPixels);
		platform.setHost(this);
		game = new GameScreen();
		platform.setGame(game);
		CredentialSignInManager.getInstance().initialize(this, game);
		PlayGamesManager.getInstance().init(this, game);
		PaymentFacade.getInstance().initialize(this, game, game.getConfigString());
		// Each game product number is mapped to a store id through the game: PRODUCTS[4], 2000,
		// fills products[4]. The whole list goes to the store in one request.
		String[] products = new String[PRODUCTS.length];
		for (int i = 0; i < products.length; i++)
			products[i] = game.getProductId(PRODUCTS[i]);
		PaymentFacade.getInstance().requestProducts(products);
		glView = new GLSurfaceView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				final int action = event.getActionMasked();
				final int index = event.getActionIndex();
				final int id = event.getPointerId(index);
				// The values are copied into finals before queueing, because the lambda runs later
				// on the GL thread and the MotionEvent is recycled after this method returns.
				final int x = (int) event.getX(index), y = (int) event.getY(index);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// The masked action: 5 for a second finger (About's tester entry reads it).
					events.add(() -> game.onTouchDown(id, action, 0, x, y));
					return true;
				case MotionEvent.ACTION_MOVE:
					// A move reports every finger, so one Runnable is queued per pointer, each
					// with its own id and position.
					for (int i = 0; i < event.getPointerCount(); i++) {
						final int pid = event.getPointerId(i);
						final int px = (int) event.getX(i), py = (int) event.getY(i);
						events.add(() -> game.onTouchMove(pid, 0, 0, px, py));
					}
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					events.add(() -> game.onTouchUp(id, 0, 0, x, y));
					return true;
				}
				// Any other action gets the default view handling.
				return super.onTouchEvent(event);
			}
		};
		glView.setRenderer(new Renderer(this));
		setContentView(glView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and turned into handleBack, so the key never finishes the
		// Activity by itself. Its key-up is dropped in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			events.add(() -> game.handleBack());
			return true;
		}
		// Every other key is consumed too, so none reaches the system's default handling.
		events.add(() -> game.onKeyDown(keyCode));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			events.add(() -> game.onKeyUp(keyCode));
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		game.onFocus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		game.onExit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		game.onHide();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		game.onFocusChanged(hasFocus);
	}

	/** The consent step of account recovery (request 503498) comes back here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CredentialSignInManager.getInstance().onActivityResult(requestCode, resultCode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The view pauses its render thread before the game is told, and on resume the view
		// restarts before the game hears of it.
		glView.onPause();
		game.onPause();
		game.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		game.onResume();
		game.onActivityResume();
		// Restores owned purchases (the owned-purchase query) at each resume.
		PaymentFacade.getInstance().onResume();
	}

	public Activity getActivity() {
		return this;
	}

	/** Nothing to redo: the view keeps its state while the pause screen is open. */
	public void onResume2() {
	}

	/**
	 * Runs on the GL thread. created remembers that a surface already existed, so a later
	 * onSurfaceCreated is treated as a lost context.
	 */
	public static class Renderer implements GLSurfaceView.Renderer {
		private final UwanActivity activity;
		private long lastFrame;
		private boolean created;

		public Renderer(UwanActivity activity) {
			this.activity = activity;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Fixed-function GLES 1 state: vertex and texture-coordinate arrays on, blending with
			// source alpha over one minus source alpha, textures on, and depth testing off, so
			// later draws cover earlier ones.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			PlatformUtility.getInstance().setGl(gl);
			BatchRenderer.getInstance().setGl(gl);
			BatchRenderer.getInstance().resetCache();
			// A second surface means the GL context was lost: the game reloads its textures.
			if (created)
				activity.game.onSurfaceLost();
			created = true;
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// One unit maps to one pixel, with the origin at the bottom-left and y growing upward.
			gl.glOrthof(0, width, 0, height, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			BatchRenderer.getInstance().setViewSize(width, height);
			activity.game.updateScreenSize(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			long now = System.nanoTime();
			// The first frame records nothing because lastFrame is still 0. Later frames store the
			// gap in seconds in slot 2: 16,666,667 ns becomes about 0.0167.
			if (lastFrame != 0)
				RandomSource.getInstance().recordFrameTime(2, (now - lastFrame) / 1e9);
			lastFrame = now;
			Clock.advance();
			// Queued input runs before loads and the game update, so the update sees this frame's
			// input. poll returns null once the queue is empty, so events added while draining may
			// still run this frame.
			for (Runnable event; (event = activity.events.poll()) != null;)
				event.run();
			ResourceLoader.getInstance().pumpLoads();
			activity.game.update();
			activity.game.onTick();
			activity.game.onAttackTick();
			activity.game.initialize();
		}
	}
}
