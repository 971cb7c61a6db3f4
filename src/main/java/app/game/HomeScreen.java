/*
 * Shows screen 51: a two-row grid of the cards in battleState2.wingPlanes, four sort buttons,
 * paging arrows and action buttons, all sliding into place as getSavedValue(51) grows. At 100
 * every slide offset is zero. Touch down and up drive an EdgeScroller that scrolls the grid
 * sideways, and update sets its range and steps it every frame. Touch releases reach onTouchMove,
 * which acts on taps in one of three modes: the flipped slots panel, the showDetails sell
 * confirmation, or the plain grid. A sale adds the card's subIndex to context.menuItems, and while
 * that list is non-empty, both ways off the screen go through screen 57 first.
 */
package app.game;

import app.core.Clock;
import app.data.EdgeScroller;
import app.data.ViewState;
import game.GameData;
import game.StringTable;
import game.UnitCard;

public class HomeScreen extends Screen {

	/**
	 * Holds the grid's horizontal scroll offset. render and the tap test both add getOffset() to
	 * each card's x.
	 */
	private EdgeScroller cooldowns = new EdgeScroller();
	public ViewState iconA;
	public ViewState iconB;
	public ViewState iconC;
	/**
	 * Drawn over the last grid cell in place of that card's own icon.
	 */
	public short[][] spriteSheet;
	/**
	 * Layout of the details panel. Its elements -1, -2 and -4 to -7 place the pieces of the panel,
	 * and ids 5 and 6 are the two buttons that close it.
	 */
	public short[][] altSpriteSheet;
	/**
	 * True while the sell confirmation is open. It stops scrolling and grid taps.
	 */
	public boolean showDetails;
	

	public HomeScreen (GameScreen context) {
		super(context);
	}

	@Override
	public int getScreenId() {
		return 51;
	}

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void onConfirm() {
		profile.play(18);
		
		// A non-empty list means sales are pending, so 25 is kept in nextLevelId and screen 57
		// opens first. Otherwise screen 25 opens directly.
		if (context.menuItems.size() > 0) {
			context.nextLevelId = 25;
			this.changeScreen(57);
		} else {
			this.changeScreen(25);
		}
	}
	
	@Override
	public void onButton(int btnIndex) {
	}

	@Override
	public void render() {
		context.effectPlayer.render();
		
		// At 0, only the effect layer is drawn.
		if (!(context.getSavedValue(51) != 0)) {
			return;
		}
		
		// horizontal slide-in offset of the header
		int dx = context.getSavedValue(51) * 300 / 100 - 300;
		
		tile = renderer.findGlyph(context.bodyFrames[25], -46);
		renderer.drawGlyph(context.canvases, context.backToLoginButton, renderer.getGlyphRight(tile) + dx, renderer.getGlyphBottom(tile), context.tileFlags[46] ? 1 : 0);
		tile = renderer.findGlyph(context.bodyFrames[51], -1);
		renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile) + dx, renderer.getGlyphBottom(tile), StringTable.getString(5), 22.0f);
		
		// vertical slide-in offset of the body
		int slide = context.getSavedValue(51) * 240 / 100;
		// At 100, slide is 240 and yTemp is 0. At 0, yTemp is 240, which pushes the whole body
		// down one half screen.
		int yTemp = 240 - slide;
		
		// Drawn at y 644 - slide, which is 404 once the slide-in is done.
		renderer.drawGlyphsDefault(context.canvases, context.mapTiles, 160.0f, 644 - slide);
		
		// The name is drawn only for a non-empty card whose id indexes kindNameIds.
		if (context.battleState2.getSelectedCard().getId() != 0 && context.battleState2.getSelectedCard().getId() < GameData.kindNameIds.length) {
			renderer.drawText(context.textCanvases, context.font, 160, 510 - slide, StringTable.getString(GameData.kindNameIds[context.battleState2.getSelectedCard().getId()]), 18.0f);
		}
		
		tile = renderer.findGlyph(context.bodyFrames[51], -33);
		// Layer 1 marks the active sort mode. Buttons 33 to 36 stand for modes 0 to 3, the same
		// mapping onTouchMove uses.
		drawTileMap(context.optionIcons.layers[UnitCard.sortMode == 0 ? 1 : 0], renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, 33);
		drawTileMap(context.iconFrames, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, 33);
		tile = renderer.findGlyph(context.bodyFrames[51], -34);
		drawTileMap(context.optionIcons.layers[UnitCard.sortMode == 1 ? 1 : 0], renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, 34);
		drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, StringTable.getString(3), 18.0f, 34);
		tile = renderer.findGlyph(context.bodyFrames[51], -35);
		drawTileMap(context.optionIcons.layers[UnitCard.sortMode == 2 ? 1 : 0], renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, 35);
		drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, StringTable.getString(4), 18.0f, 35);
		tile = renderer.findGlyph(context.bodyFrames[51], -36);
		drawTileMap(context.optionIcons.layers[UnitCard.sortMode == 3 ? 1 : 0], renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, 36);
		drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, StringTable.getString(2), 18.0f, 36);
		
		// card grid, two rows, scrolled horizontally
		int alpha = 255;
		tile = renderer.findGlyph(context.bodyFrames[51], -17);
		// Card i sits in column i / 2 and row i % 2 with a 69 px pitch. For example, i = 5 lands
		// at (+138, +69) from element -17.
		for (int i = 0; i < context.battleState2.wingPlanes.size(); i++) {
			UnitCard c = (UnitCard) context.battleState2.wingPlanes.get(i);
			if (c == context.battleState2.getSelectedCard()) {
				// alpha = pulse * 130 / 255 + 125, so a pulse of 0 gives 125 and 255 gives 255.
				alpha = sounds.pulse(context.animTick, 5) * 130 / 255 + 125;
			} else {
				alpha = 255;
			}
			
			renderer.drawGlyph(context.canvases, context.battleState2Image, renderer.getGlyphRight(tile) + cooldowns.getOffset() + (i / 2) * 69, renderer.getGlyphBottom(tile) + yTemp + (i % 2) * 69, c == context.battleState2.getSelectedCard() ? 1 : 0);
			// The last list entry always gets spriteSheet, whatever its id. Empty cards (id 0) get
			// only the frame.
			if (i == context.battleState2.wingPlanes.size() - 1) {
				renderer.renderGlyphs(context.canvases, spriteSheet, renderer.getGlyphRight(tile) + (i / 2) * 69 + cooldowns.getOffset(), renderer.getGlyphBottom(tile) + yTemp + (i % 2) * 69, alpha, alpha, alpha, 255, 770, 771, 0, 100.0f, 100.0f, false);
			} else if (c.getId() != 0) {
				int paletteId = context.battleState2.getKindFrame(c.getId());
				renderer.drawGlyphBlend(context.canvases, context.iconBImage, renderer.getGlyphRight(tile) + (i / 2) * 69 + cooldowns.getOffset(), renderer.getGlyphBottom(tile) + yTemp + (i % 2) * 69, paletteId, alpha, alpha, alpha, 255);
				switch (UnitCard.sortMode) {
				case 0:
				case 2:
				case 3:
					// Rank pips are spaced 12 px apart and centred. For rank 3, the offsets are
					// -12, 0 and 12.
					for (int k = 0; k < c.getRank(); k++) {
						renderer.drawGlyphOffset(context.canvases, context.tileAlt2, renderer.getGlyphRight(tile) + cooldowns.getOffset() + (i / 2) * 69 + k * 12 - (c.getRank() - 1) * 12 / 2, renderer.getGlyphBottom(tile) + yTemp + (i % 2) * 69 + 25, 0, 0, 50.0f);
					}
					
					break;
				case 1:
					// Sort mode 1 shows price/32 instead of pips. Integer division, so a value of
					// 100 shows 3.
					renderer.drawNumberWithOptions(context.canvases, context.altImage, c.getPrice() / 32, renderer.getGlyphRight(tile) + (i / 2) * 69 + cooldowns.getOffset(), renderer.getGlyphBottom(tile) + yTemp +  (i % 2) * 69 + 25, 3, false, 0, 255, 255, 255, 255, 70);
					break;
				}
				
				renderer.drawGlyph(context.canvases, iconC, renderer.getGlyphRight(tile) + (i / 2) * 69 + cooldowns.getOffset(), renderer.getGlyphBottom(tile) + yTemp + (i % 2) * 69, c.getCategory());
			}
		}
		
		// 50 at progress 0, falling to 0 at 100. It is added on the left-side buttons and
		// subtracted on the right arrow.
		int ofsXTemp = 50 - context.getSavedValue(51) * 50 / 100;
		
		tile = renderer.findGlyph(context.bodyFrames[51], -12);
		// The frame is Clock.getCount() modulo getOriginX(), so the arrow animates at the clock
		// rate.
		drawTileMap(context.arrowDownButton.layers[Clock.getCount() % context.arrowDownButton.getOriginX()], renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile) + yTemp, 12);
		
		tile = renderer.findGlyph(context.bodyFrames[51], -10);
		drawTileMap(context.arrowLeftButton.layers[Clock.getCount() % context.arrowLeftButton.getOriginX()], renderer.getGlyphRight(tile) + ofsXTemp, renderer.getGlyphBottom(tile), 10);
		
		tile = renderer.findGlyph(context.bodyFrames[51], -11);
		drawTileMap(context.arrowRightButton.layers[Clock.getCount() % context.arrowRightButton.getOriginX()], renderer.getGlyphRight(tile) - ofsXTemp, renderer.getGlyphBottom(tile), 11);

		tile = renderer.findGlyph(context.bodyFrames[51], -6);
		drawImage(context.confirmButton, renderer.getGlyphRight(tile) + ofsXTemp, renderer.getGlyphBottom(tile), 6);
		drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile) + ofsXTemp, renderer.getGlyphBottom(tile) + 2, StringTable.getString(7), 18.0f, 6);
		
		tile = renderer.findGlyph(context.bodyFrames[51], -4);
		
		drawImage(iconA, renderer.getGlyphRight(tile) + ofsXTemp, renderer.getGlyphBottom(tile), 4);
		drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile) + ofsXTemp, renderer.getGlyphBottom(tile) + 19, StringTable.getString(6), 16.0f, 4);
		
		tile = renderer.findGlyph(context.bodyFrames[51], -27);
		
		drawImage(iconB, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), 27);
		
		// The slots panel is drawn on top and returns, so the details panel never shows at the
		// same time.
		if (context.flipped) {
			renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
			renderer.drawGlyphsDefault(context.canvases, context.textTiles, 160.0f, 240.0f);
			
			tile = renderer.findGlyph(context.textTiles, -1);
			drawImage(context.coinIcon, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), 1);
			context.drawNameTagRight(renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), 50, true);
			
			context.battleState2.drawOverlay(context.canvases);
			
			tile = renderer.findGlyph(context.textTiles, -2);
			renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), StringTable.getString(39), 20.0f);
			
			tile = renderer.findGlyph(context.textTiles, -3);
			drawImage(context.footerImage, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), 3);
			return;
		} else {
			if (showDetails) {
				renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
				renderer.drawGlyphsDefault(context.canvases, context.textTiles, 160.0f, 235.0f);
				int paletteId = context.battleState2.getKindFrame(context.battleState2.getSelectedCard().getId());
				tile = renderer.findGlyph(altSpriteSheet, -1);
				
				renderer.drawGlyph(context.canvases, context.iconBImage, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), paletteId);
				
				tile = renderer.findGlyph(altSpriteSheet, -7);
				for (int k = 0; k < context.battleState2.getSelectedCard().getRank(); k++) {
					renderer.drawGlyphOffset(context.canvases, context.tileAlt2, renderer.getGlyphRight(tile) + 12 * k - (context.battleState2.getSelectedCard().getRank() - 1) * 12 / 2, renderer.getGlyphBottom(tile), 0, 0, 50.0f);
				}
				
				tile = renderer.findGlyph(altSpriteSheet, -2);
				// The value shown is levelMultiplier of the selected card's rank.
				context.drawNameTagLeft(renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), context.inputHandler2.levelMultiplier(context.battleState2.getSelectedCard().getRank()), false);
				
				tile = renderer.findGlyph(altSpriteSheet, -4);
				renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), StringTable.getString(41), 18.0f, 120);
				tile = renderer.findGlyph(altSpriteSheet, -5);
				drawImage(context.coinIcon, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), 5);
				drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), StringTable.getString(134), 20.0f, 5);
				tile = renderer.findGlyph(altSpriteSheet, -6);
				drawImage(context.coinIcon, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), 6);
				drawText(context.textCanvases, context.font, renderer.getGlyphRight(tile), renderer.getGlyphBottom(tile), StringTable.getString(135), 20.0f, 6);
				return;
			}
		}
		
	}

	@Override
	public void onTouchDown(int fingerIndex, int screenId, int pressure, int x, int y, int width, int height) {
		// Scrolling is held while either overlay is open.
		if (!context.flipped && !showDetails) this.cooldowns.track(width, x, context.getMode());
	}
	
	@Override
	public void onTouchUp(int fingerIndex, int width, int height, int x, int y) {
		if (!context.flipped && !showDetails) this.cooldowns.start(x);
	}

	@Override
	public void onTouchMove(int fingerIndex, int width, int height, int x,
			int y) {
		// A release that moved the grid is a drag, not a tap; either way the drag ends here.
		boolean tap = Math.abs(cooldowns.getBaseOffset() - cooldowns.getOffset()) < 10;
		// Runs before any branch, so every release ends the drag, even when an overlay takes the
		// tap.
		cooldowns.computeFling();
		// The slots panel (buy more slots for 50 gems) and the sell confirmation take every tap.
		if (context.flipped) {
			// Element 3 only closes the panel. Element 1 closes it and then calls advanceIfReady.
			if (hit(context.textTiles, x, y, 3)) {
				profile.play(18);
				context.flipped = false;
			} else if (hit(context.textTiles, x, y, 1)) {
				profile.play(17);
				context.flipped = false;
				advanceIfReady();
			}
			return;
		}
		UnitCard selected = context.battleState2.getSelectedCard();
		if (showDetails) {
			if (hit(altSpriteSheet, x, y, 5)) {
				// The plane is sold when the screen is left (57 sends menuItems); its slot empties now.
				profile.play(17);
				context.menuItems.add(Integer.valueOf(selected.getSubIndex()));
				// The card is swapped in place for an empty card before the list is re-sorted, so
				// the grid keeps its length.
				context.battleState2.wingPlanes.set(context.battleState2.wingPlanes.indexOf(selected), new UnitCard(0, 0, 0));
				java.util.Collections.sort(context.battleState2.wingPlanes, context.battleState2.wingPlaneOrder);
				context.battleState2.selectCard(null);
				showDetails = false;
			} else if (hit(altSpriteSheet, x, y, 6)) {
				profile.play(18);
				showDetails = false;
			}
			return;
		}
		// Element 46 of bodyFrames[25] is the header button drawn in render.
		if (hit(context.bodyFrames[25], x, y, 46)) {
			onConfirm();
		} else if (hit(context.bodyFrames[51], x, y, 4)) {
			profile.play(17);
			// As onConfirm: a pending sale goes to the server first (57), which counts the free slots.
			context.nextLevelId = 52;
			changeScreen(context.menuItems.size() > 0 ? 57 : 52);
		} else if (hit(context.bodyFrames[51], x, y, 27)) {
			profile.play(17);
			changeScreen(54);
		} else if (hit(context.bodyFrames[51], x, y, 6)) {
			// Selling needs a real plane selected; empty and locked slots have nothing to sell.
			if (selected.getId() != 0 && selected.getId() != 999) {
				profile.play(17);
				showDetails = true;
			}
		} else if (hit(context.bodyFrames[51], x, y, 10) || hit(context.bodyFrames[51], x, y, 11)) {
			// The arrows page the grid by one column of 69 px.
			profile.play(17);
			cooldowns.setOffset(cooldowns.getOffset() + (hit(context.bodyFrames[51], x, y, 10) ? 69 : -69));
		} else {
			// Buttons 33 to 36 set modes 0 to 3. The list is re-sorted at once, and the method
			// returns before the grid test.
			for (int mode = 0; mode < 4; mode++) {
				if (hit(context.bodyFrames[51], x, y, 33 + mode)) {
					profile.play(17);
					UnitCard.sortMode = mode;
					java.util.Collections.sort(context.battleState2.wingPlanes, context.battleState2.wingPlaneOrder);
					return;
				}
			}
			if (!tap) {
				return;
			}
			// Cards sit on the same 69 px grid that render draws, anchored at element -17.
			tile = renderer.findGlyph(context.bodyFrames[51], -17);
			for (int i = 0; i < context.battleState2.wingPlanes.size(); i++) {
				// Cells are tested as 64 by 64 boxes on the 69 px pitch, leaving 5 px gaps. The
				// test adds no yTemp, so it lines up with the drawing once the slide-in is
				// complete.
				if (renderer.isInside(x, y, renderer.getGlyphRight(tile) + cooldowns.getOffset() + (i / 2) * 69, renderer.getGlyphBottom(tile) + (i % 2) * 69, 64, 64)) {
					UnitCard c = (UnitCard) context.battleState2.wingPlanes.get(i);
					profile.play(17);
					if (c.getId() == 999) {
						// The locked slot offers more slots.
						context.flipped = true;
					} else {
						context.battleState2.selectCard(c);
					}
					return;
				}
			}
		}
	}
	
	/** An area, or a button the layout holds (queueBox skips those ids, so they have no area). */
	private boolean hit(short[][] layout, int x, int y, int id) {
		// True for a queued hit area with this id, or for layout element -id under the point.
		return isHoveredArea(x, y, id) || renderer.isOverGlyph(layout, -id, x, y);
	}

	@Override
	public void update() {
		context.effectPlayer.update();
		// While animTick is 0, the drag stops and the grid goes back to offset 0.
		if (context.animTick == 0) {
			this.cooldowns.stop(); this.cooldowns.setOffset(0);
		}
		
		// Range is (size / 2 - 3) * 69 - 30. For 10 cards that is (5 - 3) * 69 - 30 = 108. For 6
		// cards it is -30.
		this.cooldowns.setRange((context.battleState2.wingPlanes.size() / 2 - 3) * 69 - 30);
		
		this.cooldowns.step();
	}
	
	/**
	 * A balance of 50 or more saves state into menuX and opens screen 56. Otherwise it sets
	 * retryDialogShown (the gem dialog).
	 */
	public void advanceIfReady () {
		if (context.inputHandler2.getGems() >= 50) {
			context.menuX = context.state;
			this.changeScreen(56);
		} else {
			context.retryDialogShown = true;
		}
	}

}
