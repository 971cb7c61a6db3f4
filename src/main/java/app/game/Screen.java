/*
 * Base class for every screen. It holds the shared GameScreen context, shared singleton helpers
 * and scratch glyph arrays. Subclasses implement the lifecycle and input callbacks. The protected
 * helpers forward their drawing, hit-area and screen-change requests to the context.
 */
package app.game;

import app.ads.Ads;
import app.asset.Canvas2;
import app.asset.PlatformUtility;
import app.audio.SoundPlayer;
import app.data.BitmapFont;
import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;

public abstract class Screen {

	protected GameScreen context;
	protected Ads assets = Ads.getInstance();
	protected short[] tileAlt;
	/**
	 * Scratch slot that subclasses fill with renderer.findGlyph results. Each lookup overwrites
	 * it, so it must be read before the next findGlyph.
	 */
	protected short[] tile;
	/** The same scratch slots as the subclasses name them. */
	protected short[] frameA, frameB, glyph, subGlyph, glyphInfo, currentGlyph, layoutFrame;
	/**
	 * These singletons are fetched once when the class loads and are shared by every screen.
	 */
	protected final static SoundPlayer profile = SoundPlayer.getInstance();
	protected final static BitmapFontRenderer renderer = BitmapFontRenderer.getInstance();
	protected final static RandomSource sounds = RandomSource.getInstance();
	protected final static PlatformUtility clock = PlatformUtility.getInstance();
	
	public Screen(GameScreen context)
	{
		this.context = context;
	}

	public abstract int getScreenId();
	
	public abstract void onKeyDown(int keyCode);
	
	public abstract void onKeyUp(int keyCode);
	
	/**
	 * Queues a hit box for the id with zone false. It draws nothing.
	 */
	protected void drawRect (int id, int x, int y, int w, int h) {
		context.queueBox(id, x, y, w, h, false);
	}
	
	protected void drawRectOpt (int id, int x, int y, int w, int h, boolean zone) {
		context.queueBox(id, x, y, w, h, zone);
	}
	
	public abstract void onConfirm();
	
	public abstract void onButton(int btn);
	
	public abstract void render();

	/**
	 * The argument order differs: touch down gets x and y before width and height, while touch up
	 * and move get width and height first.
	 */
	public abstract void onTouchDown(int fingerIndex, int screenId, int pressure, int x, int y, int width, int height);
	
	public abstract void onTouchUp(int fingerIndex,int width, int height, int x, int y);
	
	public abstract void onTouchMove(int fingerIndex, int width, int height, int x, int y);

	public abstract void update();
	
	protected void changeScreen(int i)
	{
		// The switch itself is done by context.changeState.
		context.changeState(i);
	}

	protected void drawText(Canvas2[] canvas,
			BitmapFont fontMeta,
			int x,
			int y,
			String s,
			float h,
			int txMark)
	{
		context.drawText(canvas,
				fontMeta,
				x,
				y,
				s,
				h,
				txMark);
	}
	
	protected void drawTextStyled(Canvas2[] canvas,
			BitmapFont font,
			int x,
			int y,
			String text,
			float width,
			int taskId,
			int fontColorA,
			int fontColorB,
			int fontColorC,
			int fontColorD)
	{
		// Forwards to drawColoredTextScaled. The four colour values are passed through unchanged.
		context.drawColoredTextScaled(canvas,
				font,
				x,
				y,
				text,
				width,
				taskId,
				fontColorA,
				fontColorB,
				fontColorC,
				fontColorD);
	}

	protected void drawImage(ViewState image, int x, int y, int taskId)
	{
		context.drawImage(image, x, y, taskId);
	}
	
	protected void drawImageScaled(ViewState image, int x, int y, int scale, int angle, int taskId)
	{
		// Forwards to drawImageFaded, passing scale and angle straight through.
		context.drawImageFaded(image, x, y, scale, angle, taskId);
	}
	
	protected void drawTileMap(short[][] image, int x, int y, int taskId)
	{
		context.drawFrames(image, x, y, taskId);
	}
	
	protected int getSlotX(int taskId)
	{
		return context.getCenterX(taskId);
	}
	
	protected int getSlotY(int taskId)
	{
		return context.getCenterY(taskId);
	}

	protected boolean isPointInside(int x, int y, int taskId)
	{
		// isPointInside and isHoveredArea both call isHitAreaTouched, so they give the same
		// result.
		return context.isHitAreaTouched(x, y, taskId);
	}
	
	protected boolean isHoveredArea(int x, int y, int taskId)
	{
		return context.isHitAreaTouched(x, y, taskId);
	}
	
	protected boolean isTileHit(short[][] imageId, int x, int y, int taskId)
	{
		return context.hitTest(imageId, x, y ,taskId);
	}
	
}
