/*
 * Shows screen 30: eight slots, each holding a piece number from 0 to 7, starting from
 * DEFAULT_ORDER. A tap on a slot, or key codes 5 to 12, moves that slot's piece on by one modulo
 * 8. onTouchUp hit-tests the slot rectangles and marks areas 71 and 41 with the finger index.
 * onTouchMove restores DEFAULT_ORDER over area 71 and calls onConfirm over area 41, which goes to
 * screen 8. update queues the boxes for those two areas while animTick is 0.
 */
package app.game;

import app.core.Clock;
import app.data.ViewState;
import game.StringTable;

public class PuzzleScreen extends Screen {
	
	private final static int[] DEFAULT_ORDER = {
		3, 4, 2, 1,
		7, 0, 6, 5
	};
	/**
	 * Piece number for each slot. The index order matches the drawSlot calls in render and the
	 * tests in onTouchUp.
	 */
	int[] order;
	ViewState tileImage;
	
	public PuzzleScreen (GameScreen context) {
		super(context);

		// Copied, so that rotating a slot never changes DEFAULT_ORDER and a reset can restore it.
		this.order = new int[DEFAULT_ORDER.length];

		for (int i = 0; i < DEFAULT_ORDER.length; i++) {
			this.order[i] = DEFAULT_ORDER[i];
		}
	}
	
	private void rotateSlot (int i) {
		// An index at or past the slot count is ignored.
		if (i >= this.order.length) {
			return;
		}
		
		// Piece 7 wraps to 0.
		this.order[i] = (this.order[i] + 1) % 8;
	}

	@Override
	public int getScreenId() {
		return 30;
	}

	@Override
	public void onKeyDown(int keyCode) {
		switch (keyCode) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			// Key 5 maps to slot 0, and so on up to key 12 for slot 7.
			this.rotateSlot(keyCode - 5);
			break;
		}
	}

	@Override
	public void onKeyUp(int keyCode) {
		
	}

	@Override
	public void onConfirm() {
		profile.play(18);
		
		this.changeScreen(8);
	}
	
	@Override
	public void onButton(int btnIndex) {
	}

	@Override
	public void render() {
		context.settingsScene.render();
		
		renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
		renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[69], 160.0f, 240.0f);
		renderer.drawGlyph(context.canvases, tileImage, 64, 240, 0);
		
		// The slots stand in columns at x 140, 188, 233 and 279. The last argument is the
		// background frame: 1 for the left column, 2 for the middle two, 3 for the right.
		drawSlot(140, 217, order[0], 1);
		drawSlot(140, 262, order[1], 1);
		drawSlot(188, 210, order[2], 2);
		drawSlot(188, 256, order[3], 2);
		drawSlot(233, 210, order[4], 2);
		drawSlot(233, 256, order[5], 2);
		drawSlot(279, 217, order[6], 3);
		drawSlot(279, 262, order[7], 3);
		
		drawImage(context.coinIcon, getSlotX(71), getSlotY(71), 71);
		drawText(context.textCanvases, context.font, getSlotX(71), getSlotY(71), StringTable.getString(136), 20.0f, 71);
		
		int ofs = 0;
		
		if (!Clock.offsetDisabled) {
			// Moves the back button by offsetY scaled to layout units, unless Clock.offsetDisabled
			// is set.
			ofs = (int)(context.offsetY / context.scale);
		}
		
		tile = renderer.findGlyph(context.bodyFrames[8], -4);
		drawImage(context.backButton, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + ofs, 41);
	}
	
	void drawSlot (int x, int y, int piece, int imageId) {
		// Pieces 3 and 4 always use background frame 2, whatever their column.
		imageId = (piece == 4 || piece == 3) ? 2 : imageId;
		renderer.drawGlyph(context.canvases, tileImage, x, y, imageId);
		
		// Piece 0 draws only the background. Pieces 5 to 7 draw the tileImage frame of the same
		// number, offset by 1 px.
		switch(piece) {
		case 1: {
			renderer.drawGlyph(context.canvases, context.backButton, x + 0.5f, y + 0.5f, 0); 
			break;
		}
		case 2: {
			renderer.drawGlyph(context.battleState2.textures, context.battleState2.equipIcons[1], x + 0.5f, y + 0.5f, 0);
			break;
		}
		case 3: {
			renderer.drawGlyphOffset(context.canvases, context.kindIcon, x + 0.5f, y + 0.5f, 0, 0, 80.0f);
			break;
		}
		case 4: {
			renderer.drawGlyph(context.battleState2.textures, context.battleState2.equipIcons[3], x + 0.5f, y + 0.5f, 0);
			break;
		}
		case 5: {
			renderer.drawGlyph(context.canvases, tileImage, x + 1.0f, y + 1.0f, 5);
			break;
		}
		case 6: {
			renderer.drawGlyph(context.canvases, tileImage, x + 1.0f, y + 1.0f, 6);
			break;
		}
		case 7: {
			renderer.drawGlyph(context.canvases, tileImage, x + 1.0f, y + 1.0f, 7);
			break;
		}
		}
	}

	@Override
	public void onTouchDown(int fingerIndex, int screenId, int pressure, int x, int y, int width, int height) {
		
	}

	@Override
	public void onTouchUp(int fingerIndex, int width, int height, int x, int y) {
		// The tests run in slot order and the first hit wins. The reset area is tried only when no
		// slot was hit.
		if (renderer.isInside(x, y, 140, 217, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(0);
		} else if (renderer.isInside(x, y, 140, 262, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(1);
		} else if (renderer.isInside(x, y, 188, 210, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(2);
		} else if (renderer.isInside(x, y, 188, 256, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(3);
		} else if (renderer.isInside(x, y, 233, 210, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(4);
		} else if (renderer.isInside(x, y, 233, 256, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(5);
		} else if (renderer.isInside(x, y, 279, 217, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(6);
		} else if (renderer.isInside(x, y, 279, 262, renderer.getCharHeight(tileImage, 1), renderer.getCharWidth(tileImage, 1))) {
			rotateSlot(7);
		} else if (renderer.isInside(x, y, 160, 350, renderer.getCharHeight(context.coinIcon, 0), renderer.getCharWidth(context.coinIcon, 0))) {
			// Only records the finger and marks area 71. The reset itself happens in onTouchMove.
			context.heights[71] = fingerIndex;
			context.markedTiles[71] = true;
		}

		int ofs = 0;
		
		if (!Clock.offsetDisabled) {
			ofs = (int)(context.offsetY / context.scale);
		}
		
		tile = renderer.findGlyph(context.bodyFrames[8], -4);
		// tile[3] and tile[4] give the size of back element -4. This test runs even when a slot
		// was hit.
		if (renderer.isInside(x, y, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + ofs, tile[3], tile[4])) {
			context.heights[41] = fingerIndex;
			context.markedTiles[41] = true;
		}
	}
	
	@Override
	public void onTouchMove(int fingerIndex, int width, int height, int x, int y) {
		if (renderer.isInside(x, y, 160, 350, renderer.getCharHeight(context.coinIcon, 0), renderer.getCharWidth(context.coinIcon, 0))) {
			for (int i = 0; i < DEFAULT_ORDER.length; i++) {
				this.order[i] = DEFAULT_ORDER[i];
			}
		} else if (this.isHoveredArea(x, y, 41)) {
			this.onConfirm();
		}
	}
	
	@Override
	public void update() {
		if (context.animTick == 0) {
			// Queues reset area 71 as a 100 by 30 box at (110, 335).
			this.drawRect(71, 110, 335, 100, 30);
			
			tile = renderer.findGlyph(context.bodyFrames[8], -4);
			
			int ofs;
			
			if (Clock.offsetDisabled) {
				ofs = 0;
			} else {
				ofs = (int)(context.offsetY / context.scale);
			}

			// Element -4's offsets are placed from (160, 240), the origin render uses for
			// bodyFrames layouts, plus the same vertical ofs as the button.
			this.drawRect(41, tile[6] + 160, tile[7] + 240 + ofs, tile[3], tile[4]);
		}
		
	}
	
}
