/*
 * Shows three daily challenges picked from eight, each with a progress counter, a gold price, a
 * claim button and hours left in the day. The static levels and slots arrays hold state shared by
 * every instance. reset zeroes progress and fills slots from a shuffled 0..7 order, upgrade raises
 * one challenge's progress, and countMaxed counts finished slots. A challenge whose level equals
 * its max is claimed by a tap, which adds its price in gold and stores -1 so it cannot pay out
 * again. A tap on glyph -70 leaves to screen 15.
 */
package app.game;

import app.data.ViewState;
import app.render.BitmapFontRenderer;
import game.StringTable;

public class ChallengeStage extends Screen {
  
    /**
     * Gold paid per challenge index 0..7, read through slots[slot].
     */
    public static final int[] prices = { 500, 500, 500, 500, 500, 500, 1000, 1000 };

    /**
     * Progress a challenge needs to finish, indexed the same way as prices.
     */
    public static final int[] maxLevels = { 3, 10, 3, 3, 3, 3, 100, 5 };

   /**
    * Progress per challenge index: 0 after reset, raised up to maxLevels by upgrade, and -1 once
    * the reward is claimed.
    */
   static int[] levels = new int[8];

    /**
     * Challenge indices shown in the three on-screen slots; reset fills them.
     */
    static int[] slots = new int[3];

    /**
     * Claim button sprite drawn for a finished, unclaimed slot.
     */
    ViewState leftSprite;
    ViewState rightSprite;

      public  ChallengeStage(GameScreen aScreen) {
        super(aScreen);
    }
    
@Override
public int getScreenId() { return 61;}
@Override
public void onKeyDown(int key) {   }
@Override
public void onKeyUp(int key) {   }
@Override
public void onConfirm() { changeScreen(15); }

@Override
public void onButton(int button) {    }

    @Override
    public void render() {
        BitmapFontRenderer system = renderer;
        GameScreen screen = context;
        system.drawGlyphsDefault(screen.canvases, screen.bodyFrames[3],
                160.0F, 240.0F);
        system.drawGlyphsDefault(screen.canvases, screen.animator.animFrames,
        160.0F, 240.0F);
        system.drawGlyphsDefault(screen.canvases, screen.bodyFrames[61],
        160.0F, 240.0F);
        // Glyph -71 of layout 61 places the title.
        short[] glyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                -71);
        renderer.drawText(screen.textCanvases, screen.font,
                renderer.getGlyphRight(glyph),
                renderer.getGlyphBottom(glyph),
                StringTable.getString(264), 24);
        int slot = 0;
        // Each slot owns seven glyph ids in layout 61, -(k + 7*slot) for k = 1..7, so slot 1 uses
        // -8 through -14. In order they hold the slot label, name, caption, icon, price, status
        // and the claim button or timer.
        for (; slot < 3; ++slot) {
            short[] slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                    -(1 + slot * 7));
            renderer.drawText(screen.textCanvases, screen.font,
                    5 + renderer.getGlyphRight(slotGlyph),
                    renderer.getGlyphBottom(slotGlyph),
                    StringTable.getString(265) + (slot + 1), 18);
            slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                    -(2 + slot * 7));
            renderer.drawTextAligned(
                    screen.textCanvases,
                    screen.font,
                    5 + renderer.getGlyphRight(slotGlyph)
                            - slotGlyph[3] / 2,
                    renderer.getGlyphBottom(slotGlyph),
                    StringTable.getString(271 + slots[slot]),
                    16, 18);
            slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                    -(3 + slot * 7));
            renderer.drawTextWithColor(screen.textCanvases, screen.font,
                    5 + renderer.getGlyphRight(slotGlyph),
                    renderer.getGlyphBottom(slotGlyph),
                    StringTable.getString(270), 16,
                    255, 255, 0, 3);
            slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                    -(5 + slot * 7));
            renderer.drawTextWithColor(screen.textCanvases, screen.font,
                    -21 + renderer.getGlyphRight(slotGlyph),
                    renderer.getGlyphBottom(slotGlyph),
                    "x" + prices[slots[slot]], 16,
                    255, 255, 0, 18);
            slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                    -(4 + slot * 7));
            // The icon frame cycles as getMode() wraps modulo iconSprite.getOriginX().
            renderer.drawGlyphOffset(
                    screen.canvases,
                    screen.dailyRewardScene.iconSprite,
                    renderer.getGlyphRight(slotGlyph),
                    renderer.getGlyphBottom(slotGlyph),
                    screen.getMode()
                            % screen.dailyRewardScene.iconSprite
                            .getOriginX(), 0, 50.0f);
            slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                    -(6 + slot * 7));
            // -1 marks a slot whose reward has already been taken
            if (levels[slots[slot]] >= maxLevels[slots[slot]]
                    || levels[slots[slot]] == -1) {
                renderer.drawTextWithColor(
                        screen.textCanvases,
                        screen.font,
                        -2 + renderer.getGlyphRight(slotGlyph)
                                + slotGlyph[3] / 2,
                        renderer.getGlyphBottom(slotGlyph),
                        StringTable.getString(267), 16,
                        55, 255, 255, 34);
                // Finished and claimed slots share status string 267. Only unclaimed ones (not -1)
                // add the claim button under id 7+slot*7, the id onTouchMove tests.
                if (levels[slots[slot]] != -1) {
                    slotGlyph = currentGlyph = renderer.findGlyph(screen.bodyFrames[61],
                            -(7 + slot * 7));
                    screen.drawImage(leftSprite,
                            renderer.getGlyphRight(slotGlyph),
                            renderer.getGlyphBottom(slotGlyph),
                            7 + slot * 7);
                    screen.drawText(screen.textCanvases,
                            screen.font,
                            renderer.getGlyphRight(slotGlyph),
                            renderer.getGlyphBottom(slotGlyph),
                            StringTable.getString(167), 16,
                            7 + slot * 7);
                }
            } else {
                // An unfinished slot shows its progress as level/max, e.g. 1/3, and then a
                // countdown in the claim position.
                renderer.drawTextWithColor(
                        screen.textCanvases,
                        screen.font,
                        -2 + renderer.getGlyphRight(slotGlyph)
                                + slotGlyph[3] / 2,
                        renderer.getGlyphBottom(slotGlyph),
                        StringTable.getString(266)
                                + " "
                                + levels[slots[slot]] + "/"
                                + maxLevels[slots[slot]], 16,
                        55, 255, 255, 34);
                slotGlyph = currentGlyph = renderer.findGlyph(
                        screen.bodyFrames[61],
                        -(7 + slot * 7));
                int glyphRight = renderer.getGlyphRight(slotGlyph);
                renderer.drawTextAligned(
                        screen.textCanvases,
                        screen.font,
                        -2 + glyphRight + slotGlyph[3] / 2,
                        renderer.getGlyphBottom(slotGlyph),
                        StringTable.getString(268)
                                + (24 - Screen.clock
                                .getHourOfDay())
                                + StringTable
                                .getString(269), 16, 34);
            }
        }

        short[] glyph1 = currentGlyph = renderer.findGlyph(screen.bodyFrames[61], -70);
        screen.buttonA.draw(renderer.getGlyphRight(glyph1),
        renderer.getGlyphBottom(glyph1), screen.textCanvases, screen.font,
        StringTable.getString(238), 23.0f, 70);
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
        int slot;
        // The confirm check does not return, so the claim loop still runs for the same touch.
        if (isTileHit(screen.bodyFrames[61], -70,aSurfaceRight, aSurfaceBottom)) {
            onConfirm();
        }

        slot = 0;
        for (; slot < 3; ++slot) {
            // A claim needs exact equality. Because upgrade never raises a level past its max,
            // this matches the slots render draws a claim button for. After the claim, -1 makes a
            // second tap fail.
            if (levels[slots[slot]] == maxLevels[slots[slot]]
                    && isTileHit(screen.bodyFrames[61], -(7 + slot * 7),
                    aSurfaceRight, aSurfaceBottom)) {
                // Gold is added before the slot is marked -1, using the price of the challenge
                // held in that slot.
                screen.inputHandler2.addGold(prices[slots[slot]]);
                levels[slots[slot]] = -1;
            }
        }
    }

    @Override
    public void update() {
    }

    /**
     * Does nothing for an index of 8 or more, for a challenge at its cap, or for a claimed one
     * (-1). For example, with maxLevels[0] = 3, three calls take level 0 from 0 to 3 and a fourth
     * is ignored.
     */
    void upgrade(int aSlot) {
        if (aSlot < 8 && levels[aSlot] < maxLevels[aSlot]
                && levels[aSlot] != -1) {
            ++levels[aSlot];
        }
    }

    /**
     * Claimed slots hold -1 and so are never counted; the result is 0 to 3.
     */
    public int countMaxed() {
        int count = 0;
        for (int c = 0; c < 3; ++c) {
            if (levels[slots[c]] == maxLevels[slots[c]]) {
                ++count;
            }
        }
        return count;
    }

    public void reset() {
        int a = 0;
        for (a = 0; a < 8; ++a) {
            levels[a] = 0;
        }

        // Each index appears once in order, so if shuffle only reorders the array, the three slots
        // get three different challenges.
        final int[] order = new int[] {0,1,2,3,4,5,6,7 };
         Screen.sounds.shuffle(order);
        for (a = 0; a < 3; ++a) {
            slots[a] = order[a];
        }
    }

    
}
