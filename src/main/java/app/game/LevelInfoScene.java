/*
 * Compares the selected fighter's current level with the next one and offers a paid upgrade.
 * render reads rows getLevel() and getLevel() + 1 of GameData.levelTable and draws four stat lines
 * as bars or text, each followed by its positive gain. update registers hit area 80 every frame.
 * onTouchMove uses area 80 with areas 75 and 76 to go back to screen 25 or to call
 * tryBuyFighterUpgrade and act on its result code.
 */
package app.game;

import game.GameData;
import game.StringTable;

/**
 * 레벨 업 정보 화면 (화면 ID 7).
 * 현재 레벨과 다음 레벨의 능력치를 나란히 비교해 보여 준다.
 */
public class LevelInfoScene extends Screen {
    /**
     * Tile layout drawn at (160, 183), between the level labels and the stat rows.
     */
    short[][] levelPanel;

    public LevelInfoScene(GameScreen context) {
        super(context);
    }

    @Override
    public int getScreenId() {
        return 7;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        // Sound 18, then screen 25. This runs from the back area and from any tap outside area 80.
        Screen.profile.play(18);
        changeScreen(25);
    }

    @Override
    public void onButton(int buttonId) {
    }

    @Override
    public void render() {
        // When levelTable has no next row nothing is drawn, which keeps every
        // levelTable[getLevel() + 1] read below in range.
        if (GameData.getLevel() + 1 >= GameData.levelTable.length) {
            return;
        }
        context.effectPlayer.render();
        Screen.renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
        Screen.renderer.drawGlyphsDefault(context.canvases, context.mainSprites, 160.0f, 240.0f);
        drawImage(context.footerImage, getSlotX(75), getSlotY(75), 75);
        Screen.renderer.drawText(context.textCanvases, context.font, 157, 98, StringTable.getString(80), 22.0f);
        // Sprites are indexed by the selected character's entry in characterLevels: the current
        // one at x 91 and the next at x 240. The next one is drawn only when characterSprites has
        // that entry. The labels show these levels 1-based, so stored level 0 reads LV.1 and LV.2.
        Screen.renderer.drawGlyphScaled(context.canvases, context.characterSprites[GameData.characterLevels[GameData.selectedCharacter]], 91.0f, 186.0f, GameData.selectedCharacter, 255, 255, 255, 255, 770, 771, 0, 50.0f);
        if (GameData.characterLevels[GameData.selectedCharacter] + 1 < context.characterSprites.length) {
            Screen.renderer.drawGlyphScaled(context.canvases, context.characterSprites[GameData.characterLevels[GameData.selectedCharacter] + 1], 240.0f, 186.0f, GameData.selectedCharacter, 255, 255, 255, 255, 770, 771, 0, 50.0f);
        }
        Screen.renderer.drawText(context.textCanvases, context.font, 48, 148, "LV." + (GameData.characterLevels[GameData.selectedCharacter] + 1), 20.0f);
        Screen.renderer.drawText(context.textCanvases, context.font, 189, 148, "LV." + (GameData.characterLevels[GameData.selectedCharacter] + 2), 20.0f);
        Screen.renderer.drawGlyphsDefault(context.canvases, this.levelPanel, 160.0f, 183.0f);
        // Column 8 of the next row: a nonzero value draws an extra character sprite and label. It
        // also moves the string 75 label and the name tag up from y 278/300 to 253/272.
        int bonusCharacter = GameData.levelTable[GameData.getLevel() + 1][8];
        if (bonusCharacter != 0) {
            Screen.renderer.drawText(context.textCanvases, context.font, 217, 298, StringTable.getString(82), 14.0f);
            Screen.renderer.drawGlyphScaled(context.canvases, context.characterSprites[0], getSlotX(76), 320.0f, bonusCharacter, 255, 255, 255, 255, 770, 771, 0, 30.0f);
            Screen.renderer.drawText(context.textCanvases, context.font, 217, 253, StringTable.getString(75), 14.0f);
            context.drawNameTagLeft(getSlotX(76), 272, GameData.levelTable[GameData.getLevel() + 1][1], true);
        } else {
            Screen.renderer.drawText(context.textCanvases, context.font, 217, 278, StringTable.getString(75), 14.0f);
            context.drawNameTagLeft(getSlotX(76), 300, GameData.levelTable[GameData.getLevel() + 1][1], true);
        }
        drawImage(context.gemIcon, getSlotX(76), getSlotY(76), 76);
        drawText(context.textCanvases, context.font, getSlotX(76), getSlotY(76), StringTable.getString(74), 18.0f, 76);
        int levelText = GameData.getLevel();
        int currentStat = GameData.levelTable[levelText][3];
        // Column 3 is capped at 500 on both sides and then scaled to a percent: 250 fills 50, and
        // 700 fills 100 after the cap. The gain text uses the capped values, so no gain is shown
        // once both rows pass 500.
        int nextStat = GameData.levelTable[GameData.getLevel() + 1][3];
        if (nextStat > 500) {
            nextStat = 500;
        }
        if (currentStat > 500) {
            currentStat = 500;
        }
        // 게이지 - 다음 레벨 값(레이어 1) 위에 현재 레벨 값(레이어 2)
        Screen.renderer.drawGlyph(context.canvases, context.statBars, 18.0f, 279.0f, 0);
        Screen.renderer.renderGlyphs(context.canvases, context.statBars.layers[1], 20.0f, 281.0f, 255, 255, 255, 255, 770, 771, 0, (nextStat * 100) / 500, 100.0f, false);
        Screen.renderer.renderGlyphs(context.canvases, context.statBars.layers[2], 20.0f, 281.0f, 255, 255, 255, 255, 770, 771, 0, (currentStat * 100) / 500, 100.0f, false);
        int endX = Screen.renderer.drawTextWithColor(context.textCanvases, context.font, 18, 271, StringTable.getString(77), 14.0f, 255, 180, 0, 18);
        // Gain text appears only for a positive difference; zero or a drop adds nothing.
        int diff = nextStat - currentStat;
        String statGainText = "";
        if (diff > 0) {
            statGainText = "  +" + diff;
        }
        // In fallback mode each returned end x has Screen.renderer.getOffsetX() removed before it
        // becomes the next start x. Both branches must draw the same pieces in the same order.
        if (Screen.renderer.usedFallback) {
            int endX1 = endX - Screen.renderer.getOffsetX();
            int height = Screen.renderer.drawTextAligned(context.textCanvases, null, endX1, 271, "" + currentStat, 14.0f, 18);
            int endX2 = height - Screen.renderer.getOffsetX();
            Screen.renderer.drawTextWithColor(context.textCanvases, null, endX2, 271, statGainText, 14.0f, 255, 220, 0, 18);
        } else {
            int endX3 = Screen.renderer.drawTextAligned(context.textCanvases, context.font, endX, 271, "" + currentStat, 14.0f, 18);
            Screen.renderer.drawTextWithColor(context.textCanvases, context.font, endX3, 271, statGainText, 14.0f, 255, 220, 0, 18);
        }
        // Column 5 is shown offset by 100 and gauged out of 125. A stored 10 reads 110 and fills
        // 88 percent, since (110*100)/125 = 88.
        int currentBonus = GameData.levelTable[GameData.getLevel()][5] + 100;
        int nextBonus = GameData.levelTable[GameData.getLevel() + 1][5] + 100;
        Screen.renderer.drawGlyph(context.canvases, context.statBars, 18.0f, 304.0f, 0);
        Screen.renderer.renderGlyphs(context.canvases, context.statBars.layers[1], 20.0f, 306.0f, 255, 255, 255, 255, 770, 771, 0, (nextBonus * 100) / 125, 100.0f, false);
        Screen.renderer.renderGlyphs(context.canvases, context.statBars.layers[2], 20.0f, 306.0f, 255, 255, 255, 255, 770, 771, 0, (currentBonus * 100) / 125, 100.0f, false);
        int endX4 = Screen.renderer.drawTextWithColor(context.textCanvases, context.font, 18, 296, StringTable.getString(76), 14.0f, 255, 180, 0, 18);
        int bonusGain = nextBonus - currentBonus;
        String bonusGainText = "";
        if (bonusGain > 0) {
            bonusGainText = "  +" + bonusGain;
        }
        if (Screen.renderer.usedFallback) {
            int endX5 = endX4 - Screen.renderer.getOffsetX();
            int textEnd = Screen.renderer.drawTextAligned(context.textCanvases, null, endX5, 296, "" + currentBonus, 14.0f, 18);
            int endX6 = textEnd - Screen.renderer.getOffsetX();
            Screen.renderer.drawTextWithColor(context.textCanvases, null, endX6, 296, bonusGainText, 14.0f, 255, 220, 0, 18);
        } else {
            int endX7 = Screen.renderer.drawTextAligned(context.textCanvases, context.font, endX4, 296, "" + currentBonus, 14.0f, 18);
            Screen.renderer.drawTextWithColor(context.textCanvases, context.font, endX7, 296, bonusGainText, 14.0f, 255, 220, 0, 18);
        }
        // Column 6 is shown plus 5 and gauged out of 10, so a stored 0 reads 5 and fills 50
        // percent. Only the current value is drawn as a bar on this line.
        int currentStep = GameData.levelTable[GameData.getLevel()][6] + 5;
        int nextStep = GameData.levelTable[GameData.getLevel() + 1][6] + 5;
        Screen.renderer.drawGlyph(context.canvases, context.statBars, 18.0f, 329.0f, 0);
        Screen.renderer.renderGlyphs(context.canvases, context.statBars.layers[2], 20.0f, 331.0f, 255, 255, 255, 255, 770, 771, 0, (currentStep * 100) / 10, 100.0f, false);
        int endX8 = Screen.renderer.drawTextWithColor(context.textCanvases, context.font, 18, 321, StringTable.getString(79), 14.0f, 255, 180, 0, 18);
        int stepGain = nextStep - currentStep;
        String stepGainText = "";
        if (stepGain > 0) {
            stepGainText = "  +" + stepGain;
        }
        if (Screen.renderer.usedFallback) {
            int endX9 = endX8 - Screen.renderer.getOffsetX();
            int height2 = Screen.renderer.drawTextAligned(context.textCanvases, null, endX9, 321, currentStep + " " + StringTable.getString(81), 14.0f, 18);
            int endX10 = height2 - Screen.renderer.getOffsetX();
            Screen.renderer.drawTextWithColor(context.textCanvases, null, endX10, 321, stepGainText, 14.0f, 255, 220, 0, 18);
        } else {
            int endX11 = Screen.renderer.drawTextAligned(context.textCanvases, context.font, endX8, 321, currentStep + " " + StringTable.getString(81), 14.0f, 18);
            Screen.renderer.drawTextWithColor(context.textCanvases, context.font, endX11, 321, stepGainText, 14.0f, 255, 220, 0, 18);
        }
        // Column 4 is text only, with no gauge, and both of its strings end with a percent sign.
        int currentPercent = GameData.levelTable[GameData.getLevel()][4];
        int nextPercent = GameData.levelTable[GameData.getLevel() + 1][4];
        int endX12 = Screen.renderer.drawTextWithColor(context.textCanvases, context.font, 18, 351, StringTable.getString(78), 14.0f, 255, 180, 0, 18);
        int percentGain = nextPercent - currentPercent;
        String percentGainText = "";
        if (percentGain > 0) {
            percentGainText = "  +" + percentGain;
        }
        // This branch returns so that the font-based draw below runs only when usedFallback is
        // false.
        if (Screen.renderer.usedFallback) {
            int endX13 = endX12 - Screen.renderer.getOffsetX();
            int textEnd2 = Screen.renderer.drawTextAligned(context.textCanvases, null, endX13, 351, currentPercent + "%", 14.0f, 18);
            int endX14 = textEnd2 - Screen.renderer.getOffsetX();
            Screen.renderer.drawTextWithColor(context.textCanvases, null, endX14, 351, percentGainText + "%", 14.0f, 255, 220, 0, 18);
            return;
        }
        int endX15 = Screen.renderer.drawTextAligned(context.textCanvases, context.font, endX12, 351, currentPercent + "%", 14.0f, 18);
        Screen.renderer.drawTextWithColor(context.textCanvases, context.font, endX15, 351, percentGainText + "%", 14.0f, 255, 220, 0, 18);
    }

    @Override
    public void onTouchDown(int pointerId, int authority, int x, int y, int altitude, int pressure, int size) {
    }

    @Override
    public void onTouchUp(int pointerId, int action, int x, int y, int flags) {
    }

    @Override
    public void onTouchMove(int pointerId, int action, int flags, int x, int y) {
        // Area 75 goes back, area 76 tries the upgrade, and any tap outside area 80 also goes
        // back. Only taps inside area 80 but outside 75 and 76 do nothing.
        if (isHoveredArea(x, y, 75)) {
            onConfirm();
        } else if (isHoveredArea(x, y, 76)) {
            Screen.profile.play(17);
            // Result -1 sets checkTimeout, 0 opens the dialog and 1 moves to screen 48; any other
            // value does nothing.
            int checkVal = context.inputHandler2.tryBuyFighterUpgrade(GameData.selectedCharacter);
            if (checkVal == -1) {
                context.checkTimeout = true;
            } else if (checkVal == 0) {
                context.dialogOpen = true;
            } else if (checkVal == 1) {
                changeScreen(48);
            }
        } else if (!isHoveredArea(x, y, 80)) {
            onConfirm();
        }
    }

    @Override
    public void update() {
        context.effectPlayer.update();
        // Area 80 is registered again every frame with 1, 67, 318, 341, and onTouchMove treats
        // taps outside it as a back press.
        drawRect(80, 1, 67, 318, 341);
    }
}
