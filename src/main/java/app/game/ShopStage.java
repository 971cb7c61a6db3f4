/*
 * Offers seven gifts, one of which is granted per visit. update fills the labels and clears chosen
 * on tick 0, and animates three HudRenderer buttons every tick. render draws the seven slots,
 * highlights the one at selected and dims earlier slots not taken, and adds a result dialog once
 * chosen is set. A tap on glyph -10 calls onButton, which grants the gift for selected through
 * Shop, marks it in owned, resets the daily mission scene, stores lastDate and sets chosen. A
 * later tap on dialog slot 88 changes the state to 4.
 */
package app.game;

import app.data.ViewState;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import game.HudRenderer;
import game.StringTable;

public class ShopStage extends Screen {
    /**
     * Set to 1 where a gift was granted, slots 0..6; a selection above 6 marks slot 6.
     */
    int[] owned;
    String[] labels;
    /**
     * Gift onButton grants; 6 or higher takes the random branch.
     */
    int selected;
    /**
     * True once a gift is granted; render then shows the dialog, and the next onButton leaves
     * instead of granting again.
     */
    boolean chosen;
    /**
     * StringTable id of the dialog message, from 255 to 263 depending on the reward.
     */
    private int resultCode;
    ViewState sprite1;
    ViewState frameSprite;
    ViewState iconSprite;
    ViewState coinSprite;
    ViewState gemSprite;
    /**
     * Animated buttons drawn instead of the plain icon on slots 1, 3 and 6.
     */
    HudRenderer buttonOne;
    HudRenderer buttonThree;
    HudRenderer buttonSeven;

    public ShopStage(GameScreen aScreen) {
        super(aScreen);
        this.owned = new int[] { 
                0, 0, 0, 0, 0, 0, 0 };
        this.labels = new String[7];
        this.buttonOne = new HudRenderer(aScreen);
        this.buttonThree = new HudRenderer(aScreen);
        this.buttonSeven = new HudRenderer(aScreen);
    }

    /** A new visit: no gift chosen yet. */
    void prepare() {
        this.chosen = false;
    }

    @Override
    public int getScreenId() {
        return 60;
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
        GameScreen screen = context;
        // Once chosen is set, any further call only changes state, so one visit grants at most one
        // gift.
        if (this.chosen) {
            screen.changeState(4);
            return;
        }
        switch (this.selected) {
        case 0: {
            this.owned[0] = 1;
            Shop.getInstance().addGold(500);
            this.resultCode = 255;
            break;
        }
        case 1: {
            this.owned[1] = 1;
            Shop.getInstance().grantItems(0, 1);
            Shop.getInstance().grantItems(3, 1);
            this.resultCode = 256;
            break;
        }
        case 2: {
            this.owned[2] = 1;
            Shop.getInstance().addGold(1000);
            this.resultCode = 257;
            break;
        }
        case 3: {
            this.owned[3] = 1;
            Shop.getInstance().grantItems(0, 1);
            Shop.getInstance().grantItems(3, 1);
            Shop.getInstance().addGold(500);
            this.resultCode = 258;
            break;
        }
        case 4: {
            this.owned[4] = 1;
            Shop.getInstance().addGold(1500);
            this.resultCode = 259;
            break;
        }
        case 5: {
            this.owned[5] = 1;
            Shop.getInstance().addGold(2000);
            this.resultCode = 260;
            break;
        }
        default: {
            this.owned[6] = 1;
            // For a roll of 0..99, the 60 values below 60 give 500 gold, 60..79 give item 3, and
            // 80..99 give item 0.
            final int roll = RandomSource.getInstance().nextInt() % 100;
            if (roll < 60) {
                Shop.getInstance().addGold(500);
                this.resultCode = 263;
                break;
            }
            if (roll < 80) {
                Shop.getInstance().grantItems(3, 1);
                this.resultCode = 262;
                break;
            }
            Shop.getInstance().grantItems(0, 1);
            this.resultCode = 261;
            break;
        }
        }
        // Runs after every branch, so any gift also resets the daily missions and stores today's
        // date.
        screen.dailyMissionScene.reset();
        screen.lastDate = Screen.clock.getCurrentDateString();
        this.chosen = true;
    }

    @Override
    public void render() {
        GameScreen screen = context;
        BitmapFontRenderer system = renderer;
        system.drawGlyphsDefault(screen.canvases,screen.bodyFrames[3], 160.0F,240.0F);
        system.drawGlyphsDefault(screen.canvases,screen.animator.animFrames,160.0F,240.0F);
        system.drawGlyphsDefault(screen.canvases,screen.bodyFrames[60],160.0F,240.0F);
        for (int a = 0; a < 7; a++) {
            short[] glyph = currentGlyph = system.findGlyph(screen.bodyFrames[60],
                    -(a + 1));
            // Frame 0 marks an ordinary slot and frame 2 the last one; adding 1 gives the
            // highlighted frame.
            int iconIndex = a == 6 ? 2 : 0;
            // the last slot is also highlighted once the selection has passed all slots
            if (a == this.selected || (a == 6 && this.selected >= 7)) {
                iconIndex++;
                system.drawGlyph(screen.canvases,this.frameSprite,
                        system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph), iconIndex);
                HudRenderer.drawBadge(screen.canvases,frameSprite, system.getGlyphRight(glyph), system.getGlyphBottom(glyph), iconIndex, 100.0f);
            } else {
                system.drawGlyph(screen.canvases,frameSprite,
                        system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph), iconIndex);
            }

            // Draws the gift title, string 244+a, 32 px above the glyph, and the label 35 px below
            // it.
            system.drawTextAligned(screen.textCanvases,screen.font,
                    system.getGlyphRight(glyph),
                    system.getGlyphBottom(glyph) - 32,
                    StringTable.getString(a + 244), 18, 3);
            system.drawTextWithColor(screen.textCanvases,screen.font,
                    system.getGlyphRight(glyph),
                    35 + system.getGlyphBottom(glyph), labels[a], 16,
                    255, 255, 55, 3);
            // The default case covers slots 0, 2, 4 and 5, which draw the cycling iconSprite
            // frame.
            switch (a) {
            default: {
                system.drawGlyph(screen.canvases,iconSprite,
                        system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph),
                        screen.getMode()
                                % iconSprite.getOriginX());
                break;
            }
            case 6: {
                buttonSeven.drawScaled(
                		system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph),
                        screen.canvases,screen.font, null, 23.0f, 69,
                        90.0f);
                break;
            }
            case 3: {
                buttonThree.drawScaled(
                		system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph),
                        screen.canvases,screen.font, null, 23.0f, 69,
                        90.0f);
                break;
            }
            case 1: {
                buttonOne.drawScaled(system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph),
                        screen.canvases,screen.font, null, 23.0f, 69,
                        90.0f);
                break;
            }
            }
            // Dims slots the selection has passed without taking them. For example, with selected
            // at 3 and nothing owned, slots 0, 1 and 2 are dimmed.
            if (this.owned[a] == 0 && a < this.selected) {
                int v7 = a == 6 ? 2 : 0;
                system.drawGlyphBlend(screen.canvases,this.frameSprite,
                        system.getGlyphRight(glyph),
                        system.getGlyphBottom(glyph), v7, 50, 50, 50,
                        155);
            }
        }

        short[] glyphConfirm = currentGlyph = system.findGlyph(screen.bodyFrames[60],
                -10);
        screen.buttonA.draw(system.getGlyphRight(glyphConfirm),
        		system.getGlyphBottom(glyphConfirm), screen.textCanvases,
                screen.font,
                StringTable.getString(167), 23.0f, 10);
        // Drawn after the grid so the result dialog covers it.
        if (this.chosen) {
            system.drawGlyphsDefault(screen.canvases,screen.backgroundImage,
                    160.0F,
                    240 + screen.getMenuOffset());
            system.drawGlyphsDefault(screen.canvases,screen.dialogLayout, 160.0F,240.0F);
            drawImage(screen.coinIcon, getSlotX(88),
                    getSlotY(88), 88);
            drawText(
                    screen.textCanvases,
                    screen.font,
                    getSlotX(88),
                    getSlotY(88),
                    StringTable.getString(193), 20.0F, 88);
            short[] glyphDialog = currentGlyph = system.findGlyph(
                    screen.dialogLayout, -2);
            system.drawText(
                    screen.textCanvases,
                    screen.font,
                    system.getGlyphRight(glyphDialog),
                    system.getGlyphBottom(glyphDialog),
                    StringTable.getString(this.resultCode), 20);
        }
    }

    @Override
    public void onTouchDown(int anIndex, int aSurfaceLeft, int aSurfaceTop, int aSurfaceRight, int aSurfaceBottom, int aSurfacePoint, int aSurfaceSize) {
    }

    @Override
    public void onTouchUp(int anIndex, int aSurfaceLeft, int aSurfaceTop, int aSurfaceRight, int aSurfaceBottom) {
    }

    @Override
    public void onTouchMove(int anIndex, int aSurfaceLeft, int aSurfaceTop, int aSurfaceRight, int aSurfaceBottom) {
        GameScreen screen = context;
        if (this.chosen) {	
            // After a grant only slot 88 of the dialog responds; before it only glyph -10 of the
            // current state's layout. Both call onButton(0), whose argument onButton does not
            // read.
            if (isHoveredArea(aSurfaceRight, aSurfaceBottom, 88)) {
                onButton(0);
            }
        } else if (isTileHit(screen.bodyFrames[screen.state],
                -10, aSurfaceRight, aSurfaceBottom)) {
            onButton(0);
        }
    }

    @Override
    public void update() {
        GameScreen screen = context;
        // Each time the screen starts at tick 0, the labels are rebuilt and chosen is cleared, as
        // prepare also does.
        if (screen.animTick == 0) {
            this.labels[0] = "x500";
            this.labels[1] = StringTable.getString(251);
            this.labels[2] = "x1000";
            this.labels[3] = StringTable.getString(252);
            this.labels[4] = "x1500";
            this.labels[5] = "x2000";
            this.labels[6] = StringTable.getString(253);
            this.chosen = false;
        }

        // Runs every tick so the three slot buttons keep animating.
        buttonOne.updateSlots( 70.0f);
        buttonOne.setAnimated(true);
        buttonThree.updateSlots( 70.0f);
        buttonThree.setAnimated(true);
        buttonSeven.updateSlots( 70.0f);
        buttonSeven.setAnimated(true);
    }
}
