/*
 * Runs the stage-selection screen (id 15) on the shared selection state in GameData:
 * selectedWorld, selectedLevel (0..2) and selectedStages for each world. It draws the stages of
 * two worlds, each with an index range from the stage layout. Keys and taps move the selection
 * only within a world's range, and only up to that world's unlocked stage for the current level. A
 * tap on an unlocked stage in onTouchMove switches to state 12. On its first tick, update
 * registers hit areas and raises the unlock floors, so render and the touch handlers work with
 * valid bounds.
 */
package app.game;

import app.analytics.Analytics;
import app.core.Clock;
import game.GameData;
import game.StringTable;

public class StageSelectionScene extends Screen {

	public StageSelectionScene(GameScreen gameScreen) {
		super(gameScreen);
	}

	@Override
	public int getScreenId() {
		return 15;
	}

	@Override
	public void onKeyDown(int keyCode) {
		switch (keyCode) {
		case 1:
			// Advances only while the stage is not the last in its range (the end is exclusive)
			// and the next stage is unlocked; with range 0..10 and 9 selected, it stays at 9.
			if (GameData.selectedStages[GameData.selectedWorld] != GameData.getStageLayout().getRangeEnd(GameData.selectedWorld) - 1 && GameData.selectedStages[GameData.selectedWorld] + 1 <= GameData.unlockedStages[GameData.selectedWorld][GameData.selectedLevel]) {
                GameData.selectedStages[GameData.selectedWorld]++;
            }
			break;
		case 3:
			// Level stays in 0..2, matching the three levelButton layers and the strings 106 to
			// 108 used in render.
			if (GameData.selectedLevel > 0) {
                GameData.selectedLevel--;
            }
			break;
		case 4:
			if (GameData.selectedLevel < 2) {
                GameData.selectedLevel++;
            }
			break;
		case 2:
			// Never moves below the world's range start.
			if (GameData.selectedStages[GameData.selectedWorld] > GameData.getStageLayout().getRangeStart(GameData.selectedWorld)) {
                GameData.selectedStages[GameData.selectedWorld]--;
            }
			break;
		}
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void onConfirm() {
		// Leads to screen 25 with no check of the selection.
		changeScreen(25);
	}

	@Override
	public void onButton(int keyCode) {
		// Only an unlocked stage opens screen 12, meaning one whose index is not above the world's
		// unlocked stage for the current level.
		if (GameData.selectedStages[GameData.selectedWorld] <= GameData.unlockedStages[GameData.selectedWorld][GameData.selectedLevel]) {
			Screen.profile.playSound(17);
			changeScreen(12);
		}
	}

	@Override
	public void render() {
		// Saved value 15 is scaled as a percentage here. At 50, alpha is 50*255/100 = 127, n =
		// 160-320 = -160 and n2 = 320-160 = 160. At 100, both offsets reach 0.
		final int normalized = context.getSavedValue(15) * 255 / 100;
		// Slide-in offsets: n comes in from the left, n2 from the right
		int n;
		int n2;
		n = context.getSavedValue(15) * 320 / 100 - 320;
		n2 = 320 - context.getSavedValue(15) * 320 / 100;
		Screen.renderer.drawGlyphsDefault(context.canvases, context.hpBarFrames, 160.0f, 240.0f);
		Screen.renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[25], 160.0f, 240.0f);
		this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -64);
		// The back-button image uses frame 1 when tileFlags[64] is set, else frame 0.
		Screen.renderer.drawGlyph(context.canvases, context.backToLoginButton, Screen.renderer.getGlyphRight(this.frameA) + n, Screen.renderer.getGlyphBottom(this.frameA), context.tileFlags[64] ? 1 : 0);
		// The text shifts 3 px right when getSoundState returns 0.
		int n4 = (Screen.sounds.getSoundState() == 0) ? 3 : 0;
		this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -16);
		Screen.renderer.drawText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(this.frameA) + n4 + n, Screen.renderer.getGlyphBottom(this.frameA), StringTable.getString(88), 22.0f);
		this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -66);
		Screen.renderer.drawTextWrapped(context.textCanvases, context.font, Screen.renderer.getGlyphRight(this.frameA), Screen.renderer.getGlyphBottom(this.frameA), StringTable.getString(106 + GameData.selectedLevel), 20.0f, 90);
		this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -22);
		// Each arrow switches layer when its tileFlags entry (22 or 21) is set; the left arrow
		// sits 5 px left of its anchor and the right arrow 5 px right.
		this.drawTileMap(context.tileFlags[22] ? context.comboSprite.layers[1] : context.comboSprite.layers[0], Screen.renderer.getGlyphRight(this.frameA) - 5, Screen.renderer.getGlyphBottom(this.frameA), 22);
		this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -21);
		this.drawTileMap(context.tileFlags[21] ? context.comboSprite.layers[3] : context.comboSprite.layers[2], Screen.renderer.getGlyphRight(this.frameA) + 5, Screen.renderer.getGlyphBottom(this.frameA), 21);
		// Stage positions shift left by the camera scroll position, and the touch handlers add it
		// back to x so that hits line up.
		final int offset = context.cameraOffset.getPosition();
		for (int n6 = 0; n6 < 2; ++n6) {
			for (int j = GameData.getStageLayout().getRangeStart(n6); j < GameData.getStageLayout().getRangeEnd(n6); ++j) {
				// Stage glyphs start at id 35
				this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -(j + 35));
				// An unlocked stage gets its icon, its name (string 91+j) and, if selected, the
				// cursor; a locked stage gets levelButton layer 3 instead.
				if (j <= GameData.unlockedStages[n6][GameData.selectedLevel]) {
					Screen.renderer.drawGlyphOffset(context.canvases, context.viewState, Screen.renderer.getGlyphRight(this.frameA) + n2 - offset, Screen.renderer.getGlyphBottom(this.frameA), j, 0, 100 - context.itemCounts[j + 35]);
					this.drawText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(this.frameA) + n2 - offset, Screen.renderer.getGlyphBottom(this.frameA), StringTable.getString(91 + j), 20.0f, j + 35);
					if (j == GameData.selectedStages[GameData.selectedWorld]) {
						Screen.renderer.drawGlyphOffset(context.canvases, context.cursorSprite, Screen.renderer.getGlyphRight(this.frameA) + n2 - offset, Screen.renderer.getGlyphBottom(this.frameA), 0, 0, 100 - context.itemCounts[j + 35]);
					}
				} else {
					this.drawTileMap(context.levelButton.layers[3], Screen.renderer.getGlyphRight(frameA) + n2 - offset, Screen.renderer.getGlyphBottom(frameA), j + 35);
				}
            // The level badge (levelButton layer 0, 1 or 2 by selectedLevel) is drawn one pixel
            // lower on every stage except the selected one when it is unlocked.
            if (j != GameData.selectedStages[GameData.selectedWorld] || j > GameData.unlockedStages[GameData.selectedWorld][GameData.selectedLevel]) {
                switch (GameData.selectedLevel) {
                case 0:
                    this.drawTileMap(context.levelButton.layers[0], Screen.renderer.getGlyphRight(frameA) + n2 - offset, Screen.renderer.getGlyphBottom(frameA) + 1, j + 35);
                    break;
                case 1:
                    this.drawTileMap(context.levelButton.layers[1], Screen.renderer.getGlyphRight(frameA) + n2 - offset, Screen.renderer.getGlyphBottom(frameA) + 1, j + 35);
                    break;
                case 2:
                    this.drawTileMap(context.levelButton.layers[2], Screen.renderer.getGlyphRight(frameA) + n2 - offset, Screen.renderer.getGlyphBottom(frameA) + 1, j + 35);
                break;
                }
                }
            // The number and counter image appear only when update set showSelection and this
            // level and stage match context.stageIndex and context.levelIndex.
            if (context.showSelection && GameData.selectedLevel == context.stageIndex && j == context.levelIndex) {
                   final int n7 = Screen.renderer.getGlyphRight(this.frameA) - offset;
                final int n8 = Screen.renderer.getGlyphBottom(this.frameA) + 17;
                // The counter image is placed after the drawn number, using the gap between n7 and
                // drawNumberWithOptions' return value plus half the counter's char height.
                final int n9 = n7 + (n7 - Screen.renderer.drawNumberWithOptions(context.canvases, context.backgroundImage2, context.baseY, n7, n8, 3, true, 0, 255, 255, 255, 255, 80)) + Screen.renderer.getCharHeight(context.counterImage, 0) / 2;
                Screen.renderer.drawGlyphScaled(context.canvases, context.counterImage, n9, n8, 0, 255, 255, 255, 255, 770, 771, 0, 80.0f);
            }
            }
        }
        this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -9);
        // The two bars fade in with the normalized alpha and slide with n, while their labels
        // slide with n2.
        Screen.renderer.renderGlyphs(context.canvases, context.alternateTiles, Screen.renderer.getOffsetXForCenter(0) + 160 + n, Screen.renderer.getGlyphBottom(this.frameA), 255, 255, 255, normalized, 1, 1, 0, 100.0f, 100.0f, true);
        this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -8);
        Screen.renderer.drawTextWithColor(context.textCanvases, context.font, n2, Screen.renderer.getGlyphBottom(this.frameA), StringTable.getString(90), 20.0f, 255, 180, 0, 18);
        this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -7);
        Screen.renderer.renderGlyphs(context.canvases, context.alternateTiles, Screen.renderer.getOffsetXForCenter(0) + 160 + n, Screen.renderer.getGlyphBottom(this.frameA), 255, 255, 255, normalized, 1, 1, 0, 100.0f, 100.0f, true);
        this.frameA = Screen.renderer.findGlyph(context.bodyFrames[15], -6);
        Screen.renderer.drawTextWithColor(context.textCanvases, context.font, n2, Screen.renderer.getGlyphBottom(this.frameA), StringTable.getString(89), 20.0f, 255, 180, 0, 18);
        // HUD panels draw after the stage grid, and the title popup draws last while hasItem is
        // set.
        context.drawHudPanels();
        if (context.hasItem) {
            context.drawTitle();
        }
    }

    @Override
    public void onTouchDown(final int n, final int n2, final int n3, final int x, final int y, final int z, final int n4) {
        // onTouchDown and onTouchUp only move the highlight, scanning the unlocked stages of both
        // worlds; if several tiles are hit, the last one found wins.
        this.isPointInside(x, y, 7);
        for (int i = 0; i < 2; ++i) {
            // The loop stops at whichever comes first, the unlocked stage or the range end.
            for (int j = GameData.getStageLayout().getRangeStart(i); j <= GameData.unlockedStages[i][GameData.selectedLevel] && j < GameData.getStageLayout().getRangeEnd(i); ++j) {
                if (this.isTileHit(context.bodyFrames[context.state], -(j + 35), context.cameraOffset.getPosition() + x, y)) {
                    GameData.selectedWorld = i;
                    GameData.selectedStages[GameData.selectedWorld] = j;
                }
            }
        }
    }

    @Override
    public void onTouchUp(final int n, final int n2, final int n3, final int x, final int y) {
        this.isPointInside(x, y, 7);
        for (int i = 0; i < 2; ++i) {
            // Same scan as onTouchDown, with no state change beyond the selection.
            for (int j = GameData.getStageLayout().getRangeStart(i); j <= GameData.unlockedStages[i][GameData.selectedLevel] && j < GameData.getStageLayout().getRangeEnd(i); ++j) {
                if (this.isTileHit(context.bodyFrames[context.state], -(j + 35), context.cameraOffset.getPosition() + x, y)) {
                    GameData.selectedWorld = i;
                    GameData.selectedStages[GameData.selectedWorld] = j;
                }
            }
        }
    }

    @Override
    public void onTouchMove(final int n, final int n2, final int n3, final int x, final int y) {
        // While the popup is up, taps reach only its two tiles, and any other tap is swallowed.
        if (context.hasItem) {
            if (isTileHit(context.unlockedTiles, -3, x, y)) {
                context.hasItem = false;
                return;
            }
            if (isTileHit(context.unlockedTiles, -1, x, y)) {
                context.sendActivation();
                return;
            }
            return;
        } else if (isTileHit(context.bodyFrames[context.state], -21, x, y)) {
            Screen.profile.playSound(17);
            if (GameData.selectedLevel < 2) {
                ++GameData.selectedLevel;
            }
            Analytics.logEvent("Scene Stage Selection Key Right");
            return;
        } else if (isTileHit(context.bodyFrames[context.state], -22, x, y)) {
            Screen.profile.playSound(17);
            if (GameData.selectedLevel > 0) {
                --GameData.selectedLevel;
            }
            Analytics.logEvent("Scene Stage Selection Key Left");
            return;
        } else if (isTileHit(context.bodyFrames[context.state], -64, x, y)) {
            onConfirm();
            return;
        }
        // Areas 51 and 52 are registered on the first update. A tap there only logs, and only
        // while Clock.enabled.
        if (context.handleScrollTouch(x, y)) {
            if (isHoveredArea(x, y, 51) && Clock.enabled) {
                Analytics.logEvent("Scene Stage Selection Action IAP Gem");
                return;
            }
            if (isHoveredArea(x, y, 52) && Clock.enabled) {
                Analytics.logEvent("Scene Stage Selection Action IAP Coin");
                return;
            }
        } else {
            // A tapped stage sets selectedWorld even when it is locked. If unlocked, the stage is
            // selected and the screen switches to state 12. If locked in mode 0, the popup opens;
            // in other modes, alertShown is raised only when the unlocked index is -1.
            for (int i = 0; i < 2; ++i) {
                for (int j = GameData.getStageLayout().getRangeStart(i); j < GameData.getStageLayout().getRangeEnd(i); ++j) {
                    if (isTileHit(context.bodyFrames[context.state], -(j + 35), context.cameraOffset.getPosition() + x, y)) {
                        GameData.selectedWorld = i;
                        if (j <= GameData.unlockedStages[GameData.selectedWorld][GameData.selectedLevel]) {
                            GameData.selectedStages[GameData.selectedWorld] = j;
                            Screen.profile.playSound(17);
                            context.changeState(12);
                            Analytics.logEvent("Scene Stage Selection " + GameData.getModeName() + " Stage" + GameData.selectedStages[GameData.selectedWorld]);
                        } else if (GameData.mode == 0) {
                            context.hasItem = true;
                        } else if (GameData.unlockedStages[GameData.selectedWorld][GameData.selectedLevel] == -1) {
                            context.alertShown = true;
                        }
                        // This break leaves only the inner loop, so the other world is still
                        // scanned.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void update() {
        boolean showSelection = false;
        // Runs only on the tick where animTick is 0.
        if (context.animTick == 0) {
            Analytics.logEvent("Init11StageSelection");
            // Areas 51 to 54 and 7 get rectangles here; 7 is the id the touch handlers pass to
            // isPointInside.
            drawRectOpt(51, 294, 13, 30, 30, true);
            drawRectOpt(52, 196, 13, 30, 30, true);
            drawRectOpt(53, 10, 208, 30, 30, false);
            drawRectOpt(54, 280, 208, 30, 30, false);
            drawRectOpt(7, -20, 70, 360, 290, false);
            // Make sure at least the first stage of each world is unlocked
            for (int i = 0; i < 2; ++i) {
                if (GameData.unlockedStages[i][0] < GameData.getStageLayout().getRangeStart(i)) {
                    GameData.unlockedStages[i][0] = GameData.getStageLayout().getRangeStart(i);
                }
                // Level 1's floor is raised only in mode 1.
                if (GameData.mode == 1 && GameData.unlockedStages[i][1] < GameData.getStageLayout().getRangeStart(i)) {
                    GameData.unlockedStages[i][1] = GameData.getStageLayout().getRangeStart(i);
                }
            }

            // showSelection is written only when firstDate is set; otherwise the previous value
            // stays. It becomes true only when closeDate falls strictly between firstDate and
            // startDate, and activityInfo is present and differs from completedActivityInfo.
            if (context.firstDate != null) {
                if (context.closeDate.after(context.firstDate) && context.closeDate.before(context.startDate) && context.activityInfo != null && !context.activityInfo.equals(context.completedActivityInfo)) {
                    showSelection = true;
                }
                context.showSelection = showSelection;
            }
        }
    }

}
