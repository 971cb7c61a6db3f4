/*
 * Plays a timed stage intro whose length is stageSprite.getOriginX(), compared as a tick count
 * against screen.animTick. During the intro it shows the stage or selected sprite and, from tick
 * 12, a spinning tileMap. After the intro the tileMap stops turning, an emblem fades and shrinks
 * in over ten ticks, and the level name, hint, rank icons and cost appear. update records a
 * profile entry on tick 0 and calls drawRectOpt one tick before the intro ends. Three ticks after
 * the intro ends, a tap on slot 10 switches to screen 52.
 */
package app.game;

import app.render.BitmapFontRenderer;
import game.GameData;
import game.StringTable;
import game.UnitCard;

public class BattleStage extends Screen {
    /**
     * Index into GameData.hintNameIds; render skips the hint text when the index is out of range.
     */
    int tick;
   /**
    * Level index that selects the level name, rank icon count, cost and emblem frame.
    */
   int level;
    short[][] tileMap;

    public BattleStage(GameScreen aScreen) {
        super(aScreen);
    }

    @Override
    public int getScreenId() {
        return 53;
    }

    @Override
    public void onKeyDown(int aKeyCode) {
    }

    @Override
    public void onKeyUp(int aKeyCode) {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onButton(int anAction) {
    }

    @Override
    public void render() {
        GameScreen screen = context;
        BitmapFontRenderer system = renderer;
       
        // hpBarFrames are drawn only while the intro runs; from the intro's last tick on, only the
        // batch bounds are set.
        if (!(screen.animTick < screen.stageSprite.getOriginX())) {
            system.setBatchBounds(0, 0, 0,255);
        } else {
            system.drawGlyphsDefault(screen.canvases, screen.hpBarFrames, 160.0F, 240.0F);
        }

        system.drawGlyphsDefault(screen.canvases, screen.bodyFrames[25], 160.0F, 240.0F);
            screen.drawHudPanels();
            if (screen.animTick < screen.stageSprite.getOriginX()) {
        // Glyph -2 of layout 52 anchors the sprite, the tileMap and the emblem, so both branches
        // place them at the same point.
        short[] glyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[52], -2);
        if (screen.cursorX == 20) {
            renderer.drawGlyph(screen.canvases, screen.stageSprite, renderer
                    .getGlyphRight(glyph), renderer.getGlyphBottom(glyph), screen.animTick);
        } else {
            renderer.drawGlyph(screen.canvases, screen.selectedSprite, renderer
                    .getGlyphRight(glyph), renderer.getGlyphBottom(glyph), screen.animTick);
        }

        // The angle animTick*30 keeps growing each tick. The other branch pins it at the intro
        // length times 30, so the tileMap stops at the angle it last reached instead of jumping.
        if (screen.animTick >= 12) {
            renderer.renderGlyphs(screen.canvases, tileMap, 
                    renderer.getGlyphRight(glyph),
                    renderer.getGlyphBottom(glyph), 255, 255, 255, 255, 1,
                    1, screen.animTick * 30, 200f, 200f, false);
        }
    } else {
        int alpha = 255;
        int size = 200;
        short[] glyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[52], -2);
        renderer.renderGlyphs(screen.canvases, tileMap, renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph), alpha, alpha, alpha, alpha, 1, 1, screen.stageSprite.getOriginX() * 30, 200f, 200f, false);
        if(screen.animTick < screen.stageSprite.getOriginX() + 10) {
            // With t ticks since the intro ended, alpha is computed while size still holds 200.
            // For example, t=0 gives alpha 55 and size 600, t=5 gives 155 and 400, and t=9 gives
            // 235 and 240. From t=10 the starting values 255 and 200 stay. Swapping these two
            // lines would make alpha use the changed size.
            alpha = (screen.animTick - screen.stageSprite.getOriginX()) * size / 10 + 55;
           size = (300 - (screen.animTick - screen.stageSprite.getOriginX()) * size / 10) * 2;
        }
        renderer.drawGlyphRotated(screen.canvases, screen.backgroundImage3,
                renderer.getGlyphRight(glyph),
                renderer.getGlyphBottom(glyph),
                screen.battleState2.getKindFrame(level), alpha, 0, size);
        // The coin button appears three ticks after the intro, the same delay onTouchMove waits
        // before it accepts a tap on slot 10.
        if (screen.animTick >= screen.stageSprite.getOriginX() + 3) {
            drawImage(screen.coinIcon, getSlotX(10), getSlotY(10), 10);
            drawText(screen.textCanvases, screen.font,  getSlotX(10), getSlotY(10), StringTable.getString(193), 20, 10);
        }
            if(level<GameData.levelNameIds.length)
            renderer.drawText(screen.textCanvases,screen.font,160,310,StringTable.getString( GameData.levelNameIds[level]  ) , 18.0F);
            if(tick<GameData.hintNameIds.length)
            renderer.drawText(screen.textCanvases,screen.font,160,330,StringTable.getString( GameData.hintNameIds[tick]  ) , 18.0F);
            // Centres rankOf(level) icons 18 px apart around x=160 by shifting left half the span.
            // For example, 3 icons sit at 142, 160 and 178, and 2 icons at 151 and 169.
            for(int a=0;a<UnitCard.rankOf(level);a++)
            renderer.drawGlyphsFlagged(screen.canvases,screen.iconFrames,a*18+160-(UnitCard.rankOf(level)-1)*18/2,290,0,90);
             // The cost shown is costOf(level) divided by 32 with integer truncation.
             renderer.drawText(screen.textCanvases,screen.font,160,350,StringTable.getString(3)+": "+(UnitCard.costOf(level)/32),18);
    }
    }

    @Override
    public void onTouchDown(int aPointerId, int anX, int aY, int aBounce, int aTapCount, int aWidth, int aHeight) {
    }

    @Override
    public void onTouchUp(int aPointerId, int aWidth, int aHeight, int aPrevX, int aPrevY) {
    }

    @Override
    public void onTouchMove(int aPointerId, int aWidth, int aHeight, int aPrevX, int aPrevY) {
        GameScreen screen = context;
        // Uses the same delay as render, so the button accepts a tap only while it is drawn.
        if (screen.animTick >= screen.stageSprite.getOriginX() + 3
                && isPointInside(aPrevX, aPrevY, 10)) {
            changeScreen(52);
        }
    }

    @Override
    public void update() {
        GameScreen curContext =  super.context;
        // The first branch runs once as the intro starts. The second runs once on the intro's last
        // tick, the last tick that render's first branch draws.
        if (curContext.animTick== 0) {
 
            Screen.profile.record(22);
        } else if (curContext.animTick== curContext.stageSprite.getOriginX() - 1) {            
            this.drawRectOpt(10, 110, 380, 100, 40, true);
        }
    }
}
