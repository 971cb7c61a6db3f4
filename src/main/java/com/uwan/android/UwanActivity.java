package com.uwan.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.asset.ActivityHost;
import app.asset.BatchRenderer;
import app.asset.PlatformUtility;
import app.core.Clock;
import app.data.ResourceLoader;
import app.util.RandomSource;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start: one full-screen GLSurfaceView whose Renderer runs the frames on the GL thread.
 */
public class UwanActivity extends Activity implements ActivityHost {
	public static GLSurfaceView glView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RandomSource.newSession();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		PlatformUtility platform = PlatformUtility.getInstance();
		platform.initialize(this, metrics.heightPixels, metrics.widthPixels);
		platform.setHost(this);
		glView = new GLSurfaceView(this);
		glView.setRenderer(new Renderer());
		setContentView(glView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	public Activity getActivity() {
		return this;
	}

	/** Nothing to redo: the view keeps its state while the pause screen is open. */
	public void onResume2() {
	}

	public static class Renderer implements GLSurfaceView.Renderer {
		private long lastFrame;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			PlatformUtility.getInstance().setGl(gl);
			BatchRenderer.getInstance().setGl(gl);
			BatchRenderer.getInstance().resetCache();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, width, 0, height, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			BatchRenderer.getInstance().setViewSize(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			long now = System.nanoTime();
			if (lastFrame != 0)
				RandomSource.getInstance().recordFrameTime(2, (now - lastFrame) / 1e9);
			lastFrame = now;
			Clock.advance();
			ResourceLoader.getInstance().pumpLoads();
			BatchRenderer.getInstance().clearScreen(0, 0, 0, 255);
		}
	}
}
