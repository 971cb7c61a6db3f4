/*
 * Draws the vertically scrolling level map for the current world and turns taps on it into a stage
 * and chapter choice. Level points are stored at double scale with y counted up from the bottom.
 * Render halves them, flips them against the world height and adds the EdgeScroller offset. Touch
 * callbacks feed that scroller and a drag counter, and onTouchMove decides between header buttons,
 * scrolling and level selection. unlockedCounts decides which levels show as cleared, next or
 * locked.
 */
package app.game;

import app.asset.Canvas2;
import app.data.EdgeScroller;
import app.data.ViewState;
import game.GameData;
import game.StringTable;
import java.util.Date;

public class WorldMapScreen extends app.game.Screen {
    /**
     * Per world, map points as {x, y} in double-scale units, listed from the last level to the
     * first; world 0 holds 21 points and world 1 holds 9.
     */
    public int[][][] levelPositions;
    EdgeScroller scroller;
    Canvas2[] tileSprites;
    short[][] tiles;
    /**
     * Per-world margin and map height used to flip stored y: world 0 point (229, 3029) lands at y
     * (3200 - 3029) / 2 + 100 = 185 and x 114.
     */
    private int[] yOffsets;
    private int[] heights;
    public ViewState arrowImage;
    ViewState highlightImage;
    ViewState normalImage;
    short[][] shadowTiles;
    /**
     * Sum of vertical movement since the last onTouchUp; a level tap only counts while it is below
     * 15 px.
     */
    private int dragDistance;
    private int lastY;
    /**
     * Cleared levels per world, counted from the end of levelPositions; the point at that count is
     * the next playable level.
     */
    public int[] unlockedCounts;

    public WorldMapScreen(GameScreen screen) {
        super(screen);
        this.unlockedCounts = new int[2];
        this.levelPositions = new int[][][]{{{229, 3029}, {176, 2836}, {314, 2670}, {378, 2486}, {166, 2380}, {310, 2185}, {475, 2276}, {497, 2043}, {345, 1847}, {143, 1718}, {184, 1484}, {395, 1580}, {514, 1368}, {473, 1200}, {272, 1100}, {220, 928}, {262, 743}, {429, 652}, {336, 436}, {197, 289}, {431, 203}}, {{407, 4391}, {181, 4280}, {131, 4106}, {345, 4020}, {412, 3791}, {215, 3627}, {288, 3400}, {501, 3316}, {454, 3140}}};
        this.scroller = new EdgeScroller();
        this.tileSprites = new Canvas2[7];
        this.yOffsets = new int[]{100, 300};
        this.heights = new int[]{3200, 4200};
    }

    @Override
    public int getScreenId() {
        return 15;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        this.changeScreen(25);
    }

    @Override
    public void onButton(int button) {
        // Acts only when the selected stage is not beyond the unlocked stage for the current world
        // and chapter.
        if (GameData.currentStage[GameData.currentWorld] <= GameData.unlockedStages[GameData.currentWorld][GameData.currentChapter]) {
            profile.trigger(17);
            this.changeScreen(12);
        }
    }

    @Override
    public void render() {
        int offsetX = context.getSavedValue(15) * 320 / 100 - 320;
        int spanWidth = renderer.getGlyphSpanWidth(this.tiles);
        // background scrolls at a third of the map speed and wraps around
        int scrollShift = (-this.scroller.getOffset() / 3 % spanWidth + spanWidth) % spanWidth;
        // Negative remainders are lifted into 0..span-1, e.g. offset 600 with span 480 gives -200
        // + 480 = 280; the second copy one span lower covers the gap.
        renderer.drawGlyphsDefault(this.tileSprites, this.tiles, 0.0F, (float)(-scrollShift));
        renderer.drawGlyphsDefault(this.tileSprites, this.tiles, 0.0F, (float)(-scrollShift + spanWidth));
        // Starting phase for the dot shimmer, moving every 3 ticks; it is incremented per dot so
        // neighbouring dots get different shades.
        int animFrame = 6 - context.animTick / 3 % 6;

        int index;
        // Walks from the last listed point back to index 1, joining each point to the one listed
        // before it.
        for(index = this.levelPositions[GameData.currentWorld].length - 1; index > 0; --index) {
            int x1 = this.levelPositions[GameData.currentWorld][index][0] / 2;
            int y1 = (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2 + this.yOffsets[GameData.currentWorld];
            int x2 = this.levelPositions[GameData.currentWorld][index - 1][0] / 2;
            int y2 = (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index - 1][1]) / 2 + this.yOffsets[GameData.currentWorld];
            int angle = (int)sounds.angleBetween(x1, y1, x2, y2) + 90;
            int dx = x1 - x2;
            int dy = y1 - y2;
            int distance = (int)Math.sqrt((double)(dx * dx + dy * dy));
            // One dot per 11 px of segment length, drawn from step 2 up to before steps - 1 so the
            // ends near both level icons stay empty.
            float steps = (float)distance / 11.0F;
            int frame;
            if (this.levelPositions[GameData.currentWorld].length - 1 - index < this.unlockedCounts[GameData.currentWorld]) {
                frame = 2;
            } else {
                frame = 3;
            }

            // dotted path between neighbouring levels
            for(int step = 2; (float)step < steps - 1.0F; ++step) {
                float px = (float)x1 + (float)(x2 - x1) * (float)step / steps;
                float py = (float)y1 + (float)this.scroller.getOffset() + (float)(y2 - y1) * (float)step / steps;
                renderer.drawGlyphScaled(context.canvases, this.arrowImage, px, py, frame, 255, 255, 255, 255, 770, 771, angle * 10, 100.0F);
                int shade = animFrame++ % 6 * 95 / 6;
                // A second pass of the same dot with blend arguments 1, 1 adds a shade cycling
                // through 0, 15, 31, 47, 63, 79.
                renderer.drawGlyphScaled(context.canvases, this.arrowImage, px, py, frame, shade, shade, shade, 255, 1, 1, angle * 10, 100.0F);
            }
        }

        for(index = 0; index < this.levelPositions[GameData.currentWorld].length; ++index) {
            // World 1 lowers the second colour channel to 99, or to 140 for cleared levels.
            int tint = GameData.currentWorld == 1 ? 99 : 255;
            int frame;
            int brightness;
            // Three cases by position from the end: cleared levels get frame 0 and a dim overlay,
            // the next level pulses, and locked ones get a fixed overlay of 100.
            if (this.levelPositions[GameData.currentWorld].length - 1 - index < this.unlockedCounts[GameData.currentWorld]) {
                brightness = 30;
                if (GameData.currentWorld == 1) {
                    tint = 140;
                }
                frame = 0;
            } else if (this.levelPositions[GameData.currentWorld].length - 1 - index == this.unlockedCounts[GameData.currentWorld]) {
                // The 40-entry table ramps up, holds at 255, fades and then stays dark, repeating
                // every 40 mode counts.
                int pulseIndex = context.getMode() % 40;
                int[] pulse = new int[]{0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 255, 255, 255, 255, 255, 255, 215, 175, 135, 95, 55, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                frame = 1;
                brightness = pulse[pulseIndex];
            } else {
                frame = 1;
                brightness = 100;
            }

            // The scale is 100 minus the itemCounts entry at index + 100, the same id used for
            // this level's hit area.
            renderer.drawGlyphScaled(context.canvases, this.arrowImage, (float)(this.levelPositions[GameData.currentWorld][index][0] / 2), (float)(this.scroller.getOffset() + this.yOffsets[GameData.currentWorld] + (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2), frame, 255, tint, 255, 255, 770, 771, 0, (float)(100 - context.itemCounts[index + 100]));
            if (GameData.currentWorld == 1) {
                renderer.drawGlyphScaled(context.canvases, this.arrowImage, (float)(this.levelPositions[GameData.currentWorld][index][0] / 2), (float)(this.scroller.getOffset() + this.yOffsets[GameData.currentWorld] + (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2), frame, brightness, brightness * 140 / 255, brightness, 255, 1, 1, 0, (float)(100 - context.itemCounts[index + 100]));
            } else {
                renderer.drawGlyphScaled(context.canvases, this.arrowImage, (float)(this.levelPositions[GameData.currentWorld][index][0] / 2), (float)(this.scroller.getOffset() + this.yOffsets[GameData.currentWorld] + (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2), frame, brightness, brightness, brightness, 255, 1, 1, 0, (float)(100 - context.itemCounts[index + 100]));
            }

            if (this.levelPositions[GameData.currentWorld].length - 1 - index < this.unlockedCounts[GameData.currentWorld]) {
                // The label is length - index, so the last listed point reads 1 and the first
                // reads 21 in world 0; cleared levels use highlightImage.
                renderer.drawNumberWithOptions(context.canvases, this.highlightImage, this.levelPositions[GameData.currentWorld].length - index, this.levelPositions[GameData.currentWorld][index][0] / 2, this.scroller.getOffset() + this.yOffsets[GameData.currentWorld] + (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2 - 10, 3, false, 0, 255, 255, 255, 255, 70);
            } else {
                renderer.drawNumberWithOptions(context.canvases, this.normalImage, this.levelPositions[GameData.currentWorld].length - index, this.levelPositions[GameData.currentWorld][index][0] / 2, this.scroller.getOffset() + this.yOffsets[GameData.currentWorld] + (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2 - 10, 3, false, 0, 255, 255, 255, 255, 70);
            }

            // bobbing marker above the next playable level
            if (this.levelPositions[GameData.currentWorld].length - 1 - index == this.unlockedCounts[GameData.currentWorld]) {
                // The offset follows sin over 0–180 degrees in 6-degree steps, so the marker rises
                // up to 5 px and comes back every 30 ticks.
                renderer.drawGlyphsScaled(context.canvases, this.shadowTiles, (float)(this.levelPositions[GameData.currentWorld][index][0] / 2), (float)(this.scroller.getOffset() + this.yOffsets[GameData.currentWorld] + (this.heights[GameData.currentWorld] - this.levelPositions[GameData.currentWorld][index][1]) / 2 - 38) + (float)(5.0D * Math.sin((double)(context.animTick * 6 % 180) * Math.PI / 180.0D)), 255, 255, 255, 255, 1, 1, 0, 100.0F);
            }
        }

        renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[25], 160.0F, 240.0F);
        // Header glyphs come from bodyFrames[15] and slide with saved value 15 as a percentage of
        // 320 px.
        this.frameA = renderer.findGlyph(context.bodyFrames[15], -64);
        renderer.drawGlyph(context.canvases, context.backToLoginButton, renderer.getGlyphRight(this.frameA) + offsetX, renderer.getGlyphBottom(this.frameA), context.tileFlags[64] ? 1 : 0);
        int textShift = sounds.getTextMode() == 0 ? 3 : 0;
        this.frameA = renderer.findGlyph(context.bodyFrames[15], -16);
        renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(this.frameA) + offsetX + textShift, renderer.getGlyphBottom(this.frameA), StringTable.getString(88), 22.0F);
        context.drawHudPanels();
        // buttonC is drawn at its slot while dirty2 is false, and once it is true it is drawn at
        // the centre of area 86 at a smaller scale.
        if (!context.dirty2) {
            context.buttonC.drawScaled(this.getSlotX(86), this.getSlotY(86), context.canvases, context.font, null, 23.0F, 86, 70.0F);
        } else {
            context.activeButtonC.drawScaled(context.getCenterX(86), context.getCenterY(86), context.canvases, context.font, null, 23.0F, 86, 50.0F);
        }

        if (!context.confirmed2) {
            context.buttonB.drawScaled(context.getCenterX(69), context.getCenterY(69), context.canvases, context.font, null, 23.0F, 69, 55.0F);
        }

        renderer.drawGlyph(context.canvases, context.dailyMissionScene.rightSprite, context.getCenterX(71), context.getCenterY(71), 0);
        // A badge with the countMaxed value, 17 px right and 22 px up from the mission icon,
        // appears only when that value is positive.
        if (context.dailyMissionScene.countMaxed() > 0) {
            renderer.drawGlyph(context.canvases, context.dailyMissionScene.rightSprite, context.getCenterX(71) + 17, context.getCenterY(71) - 22, context.dailyMissionScene.countMaxed());
        }

    }

    @Override
    public void onTouchDown(int action, int pointer, int rawX, int x, int y, int rawY, int time) {
        // Gives the scroller the touch time, y and mode counter, and adds the absolute y change
        // since the last event to the drag distance.
        this.scroller.track(time, y, context.getMode());
        this.dragDistance += Math.abs(y - this.lastY);
        this.lastY = y;
    }

    @Override
    public void onTouchUp(int action, int pointer, int rawX, int x, int y) {
        // Hands the release y to the scroller and resets the drag counter so the next gesture
        // starts from zero.
        this.scroller.start(y);
        this.dragDistance = 0;
        this.lastY = y;
    }

    @Override
    public void onTouchMove(int action, int pointer, int rawX, int x, int y) {
        // Checks run in order: back glyph, then buttonB only while confirmed2 is false, then area
        // 71, then scroll handling, so a header hit never reaches level selection.
        if (this.isTileHit(context.bodyFrames[context.state], -64, x, y)) {
            this.onConfirm();
        } else if (context.isButtonHit(x, y, 69) && !context.confirmed2) {
            context.freeze();
        } else if (context.isButtonHit(x, y, 71)) {
            this.changeScreen(61);
        } else if (!context.handleScrollTouch(x, y) && this.dragDistance < 15) {
            // only a tap that barely moved selects a level
            for(int index = 0; index < this.levelPositions[GameData.currentWorld].length; ++index) {
                // Hit areas are in map coordinates, so the scroll offset is taken off y first.
                if (context.isHitAreaTouched(x, y - this.scroller.getOffset(), index + 100)) {
                    int level = this.levelPositions[GameData.currentWorld].length - index - 1;
                    // Both cleared levels and the next one can be picked; level counts from 0 at
                    // the end of the list.
                    if (level <= this.unlockedCounts[GameData.currentWorld]) {
                        if (GameData.currentWorld == 0) {
                            GameData.currentWorld = 0;
                            // World 0 has 7 stages per chapter, so level 9 gives stage 2, chapter
                            // 1; world 1 uses 3 per chapter offset by 7, so level 4 gives stage 8,
                            // chapter 1.
                            GameData.currentStage[GameData.currentWorld] = level % 7;
                            GameData.currentChapter = level / 7;
                        } else {
                            GameData.currentWorld = 1;
                            GameData.currentStage[GameData.currentWorld] = level % 3 + 7;
                            GameData.currentChapter = level / 3;
                        }

                        this.changeScreen(5);
                        break;
                    }
                }
            }
        }

        this.scroller.computeFling();
    }

    @Override
    public void update() {
        // Setup runs only on the tick where animTick is 0; later ticks only step the scroller.
        if (context.animTick == 0) {
            this.drawRectOpt(51, 294, 13, 30, 30, true);
            this.drawRectOpt(52, 196, 13, 30, 30, true);
            this.drawRectOpt(53, 10, 208, 30, 30, false);
            this.drawRectOpt(54, 280, 208, 30, 30, false);
            this.drawRectOpt(7, -20, 70, 360, 290, false);

            for(int world = 0; world < 2; ++world) {
                // Raises each world's unlocked stage to the cleared stage but never lowers it; the
                // second chapter slot follows only while chapterMode is 1.
                if (GameData.unlockedStages[world][0] < GameData.getInstance().getClearedStage(world)) {
                    GameData.unlockedStages[world][0] = GameData.getInstance().getClearedStage(world);
                }

                if (GameData.chapterMode == 1 && GameData.unlockedStages[world][1] < GameData.getInstance().getClearedStage(world)) {
                    GameData.unlockedStages[world][1] = GameData.getInstance().getClearedStage(world);
                }
            }

            Date firstDate = context.firstDate;
            // With no firstDate, showSelection keeps its earlier value; otherwise it needs
            // closeDate between firstDate and startDate and an activityInfo unequal to the
            // completed one.
            if (firstDate != null) {
                context.showSelection = context.closeDate.after(firstDate) && context.closeDate.before(context.startDate) && context.activityInfo != null && !context.activityInfo.equals(context.completedActivityInfo);
            }
            this.scroller.stop();
            if (GameData.currentWorld == 0) {
                this.scroller.setRange(1223);
                // The offset centres on the next level: with nothing cleared, index 20 with y 203
                // gives -(1422 - 101) = -1321.
                this.scroller.setOffset(-(1422 - this.levelPositions[GameData.currentWorld][this.levelPositions[GameData.currentWorld].length - 1 - this.unlockedCounts[GameData.currentWorld]][1] / 2));
            } else {
                this.scroller.setRange(450);
                this.scroller.setOffset(-(2150 - this.levelPositions[GameData.currentWorld][this.levelPositions[GameData.currentWorld].length - 1 - this.unlockedCounts[GameData.currentWorld]][1] / 2));
                // The world 1 branch also resets to stage 7, chapter 0 and switches straight to
                // screen 5.
                GameData.currentWorld = 1;
                GameData.currentStage[GameData.currentWorld] = 7;
                GameData.currentChapter = 0;
                this.changeScreen(5);
            }
        }

        this.scroller.step();
    }
}
