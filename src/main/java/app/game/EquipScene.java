/*
 * Draws the equipment upgrade list and handles its taps, upgrades and a rewarded-video offer.
 * render lays out up to rewardCount() slot rows from tiles of bodyFrames[12] and slides them in by
 * saved value 12. onTouchMove handles every tap on this screen and sends each hit to an upgrade
 * through inputHandler2, to shop screen 24, or to the screen changes in onButton and onConfirm.
 * popupState is shared by all three: onButton opens popup 1, update turns it into popup 2 once
 * context.stopRequested is set, and while either popup is open touches reach only that popup. Hit
 * areas 51 and 52 are registered by update on its first tick.
 */
package app.game;

import app.analytics.Analytics;
import app.core.EquipNames;
import app.data.ViewState;
import game.GameConfig;
import game.GameData;
import game.StringTable;

/**
 * 장비 화면 (화면 ID 12).
 * 장비 슬롯별 레벨·비용을 표시하고, 보상형 광고 장착 팝업을 띄운다.
 */
public class EquipScene extends Screen{
    /** 팝업 상태 — 0: 없음, 1: 광고 장착 안내, 2: 광고 장착 결과. */
    int popupState;
    /** 광고 장착 안내 팝업의 타일 배치. */
    short[][] videoPopup;
    /** 광고 장착 결과 팝업의 타일 배치. */
    short[][] rewardPopup;
    /** 광고 보기 버튼 — 안내 팝업의 타일 -7 위치에 그린다. */
    ViewState videoButton;
    /** 광고로 받은 장비 슬롯, 없으면 -1. */
    private int rewardSlot;
    /**
     * String table IDs for the slot names, indexed by slot number: slot 0 uses 113, slot 2 uses
     * 111 and slot 4 uses 112, so the order is not ascending.
     */
    private int[] slotNameIds = {113, 114, 111, 115, 112};

    public EquipScene(GameScreen context) {
        super(context);
    }

    @Override
    public int getScreenId() {
        return 12;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
        // Any unsent shop log (longer than one character) detours through screen 43. pendingScreen is
        // set first so that screen knows where to continue.
        if (context.inputHandler2.eventLog.length() > 1 || context.inputHandler2.purchaseLog.length() > 1 || context.inputHandler2.upgradeLog.length() > 1) {
            context.itemListReturnScreen = 15;
            changeScreen(43);
        } else {
            changeScreen(15);
        }
    }

    @Override
    public void onButton(int buttonId) {
        // Sound 17 plays on every press. With no popup open, the press offers the rewarded-video
        // popup when the feature is on, coinsMultiplierLevel() is 3 or less and a video is ready.
        // Otherwise, including presses that come from either popup's button, it leaves for screen
        // 5, taking the same log detour through screen 43 as onConfirm.
        Screen.profile.play(17);
        if (popupState == 0 && GameConfig.isRewardedEquipEnabled() && context.inputHandler2.coinsMultiplierLevel() <= 3 && context.chatHandler.isRewardedReady()) {
            popupState = 1;
        } else if (context.inputHandler2.eventLog.length() > 1 || context.inputHandler2.purchaseLog.length() > 1 || context.inputHandler2.upgradeLog.length() > 1) {
            context.itemListReturnScreen = 5;
            changeScreen(43);
        } else {
            changeScreen(5);
        }
    }

    @Override
    public void render() {
        // Saved value 12 is read as a percent. At 100, shift is 320, xOffset 0 and numLeftRollOver
        // 0, so everything sits in place. At 50, shift is 160, the slot column sits 160 px to the
        // right and the back button 160 px to the left. numLeftRollOver always equals -xOffset.
        int numLeftRollOver = (context.getSavedValue(12) * 320 / 100) - 320;
        int shift = context.getSavedValue(12) * 320 / 100;
        int xOffset = 320 - shift;
        Screen.renderer.drawGlyphsDefault(context.canvases, context.hpBarFrames, 160.0f, 240.0f);
        Screen.renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[25], 160.0f, 240.0f);
        glyph = Screen.renderer.findGlyph(context.bodyFrames[12], -50);
        // The back button uses frame 1 when tileFlags[50] is set, otherwise frame 0.
        Screen.renderer.drawGlyph(context.canvases, context.backToLoginButton, numLeftRollOver + Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), context.tileFlags[50] ? 1 : 0);
        glyph = Screen.renderer.findGlyph(context.bodyFrames[12], -12);
        Screen.renderer.drawText(context.textCanvases, context.font, numLeftRollOver + Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(109), 22.0f);
        int i = 0;
        // One row per slot up to rewardCount(). Each row is anchored at tile -(i+1) of
        // bodyFrames[12], and its name at tile -(i+41).
        while (i < context.inputHandler2.rewardCount()) {
            glyph = Screen.renderer.findGlyph(context.bodyFrames[12], -(i + 1));
            boolean canUse = context.inputHandler2.canAffordNext(i);
            // Under limited equip, slots 0, 1 and 3 are not drawn at all, and onTouchMove ignores
            // taps on them with the same test.
            boolean canFree = GameConfig.isLimitedEquip() && (i == 3 || i == 1 || i == 0);
            if (!canFree) {
                int imgId;
                // Frame choice: 1 when tileFlags[i + 21] is set or the slot is at max level, 2
                // when the level is 0, and 0 for a partial level. For example, level 2 of 5 gives
                // frame 0.
                if (context.tileFlags[i + 21]) {
                    imgId = 1;
                } else if (context.inputHandler2.currentLevel(i) != context.inputHandler2.maxLevel(i)) {
                    imgId = context.inputHandler2.currentLevel(i) == 0 ? 2 : 0;
                } else {
                    imgId = 1;
                }
                // 슬롯 4의 잠금 표시 프레임
                if (i == 4 && context.progressStage == 0 && GameData.clearCount == 0 && GameData.clearRecords[0] == 0) {
                    imgId = 3;
                }
                Screen.renderer.drawGlyph(context.canvases, context.menuSprite, xOffset + Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), imgId);
                glyph = Screen.renderer.findGlyph(context.bodyFrames[12], -(i + 41));
                Screen.renderer.drawWrappedTextImpl(context.textCanvases, context.font, xOffset + Screen.renderer.getGlyphRight(glyph) - (glyph[3] / 2), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(this.slotNameIds[i]), 14.0f, 255, 220, 0, 255, 18, Integer.MAX_VALUE);
                glyph = Screen.renderer.findGlyph(context.bodyFrames[12], -(i + 1));
                subGlyph = Screen.renderer.findGlyph(context.menuSprite.layers[0], -1);
                // The icon goes at the row tile plus the centre of tile -1 in menuSprite layer 0,
                // so it follows the sprite's own layout. The currency icon and price below use
                // tiles -2 and -3 the same way.
                Screen.renderer.drawGlyph(GameData.getInstance().textures, context.battleState2.equipIcons[i], xOffset + Screen.renderer.getGlyphRight(glyph) + Screen.renderer.getGlyphCenterX(subGlyph), Screen.renderer.getGlyphBottom(glyph) + Screen.renderer.getGlyphCenterY(subGlyph), 0);
                // This is the slot-4 lock test inverted: the level text is hidden while slot 4 is
                // locked, and onTouchMove refuses upgrades under the same test.
                if (i != 4 || context.progressStage != 0 || GameData.clearCount != 0 || GameData.clearRecords[0] != 0) {
                    // The level text x uses 581 - shift instead of xOffset, so at full slide
                    // (shift 320) it lands at x 261.
                    Screen.renderer.drawTextWrapped(context.textCanvases, context.font, 581 - shift, Screen.renderer.getGlyphBottom(glyph) + 8, StringTable.getString(110) + "  " + context.inputHandler2.currentLevel(i) + "/" + context.inputHandler2.maxLevel(i), 16.0f, 70);
                }
                subGlyph = Screen.renderer.findGlyph(context.menuSprite.layers[0], -2);
                // isOwnedIcon when the next level is affordable, counterImage otherwise. The frame
                // is typeAt(i), which onTouchMove treats as 1 for gems and 0 for coins.
                Screen.renderer.drawGlyphOffset(context.canvases, canUse ? context.isOwnedIcon : context.counterImage, xOffset + Screen.renderer.getGlyphRight(glyph) + Screen.renderer.getGlyphCenterX(subGlyph), Screen.renderer.getGlyphBottom(glyph) + Screen.renderer.getGlyphCenterY(subGlyph), context.inputHandler2.typeAt(i), 0, 80.0f);
                subGlyph = Screen.renderer.findGlyph(context.menuSprite.layers[0], -3);
                int cost = context.inputHandler2.nextPriceOrMax(i);
                int costX = xOffset + Screen.renderer.getGlyphRight(glyph) + Screen.renderer.getGlyphCenterX(subGlyph) + (subGlyph[3] / 2);
                // The price is red only when the slot can still level up and is unaffordable.
                // Otherwise nextPriceOrMax's value is drawn in white.
                if (!context.inputHandler2.isMaxed(i) && !canUse) {
                    Screen.renderer.drawFixedNumber(context.canvases, context.redNumber, cost, costX, Screen.renderer.getGlyphBottom(glyph) + Screen.renderer.getGlyphCenterY(subGlyph), 34);
                } else {
                    Screen.renderer.drawFixedNumber(context.canvases, context.whiteNumber, cost, costX, Screen.renderer.getGlyphBottom(glyph) + Screen.renderer.getGlyphCenterY(subGlyph), 34);
                }
            }
            i++;
        }
        // HUD panels are drawn after the slot rows so they sit on top of them.
        context.drawHudPanels();
        glyph = Screen.renderer.findGlyph(context.bodyFrames[12], -10);
        drawImage(context.coinIcon, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), 10);
        drawText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(116), 24.0f, 10);
        // Popups draw last, over the background shifted by getMenuOffset(). Popup 1 shows
        // equipIcons[2] at tile -5, its confirm button at -6 and the video button at -7, matching
        // the hit tests in onTouchMove.
        if (popupState == 1) {
            Screen.renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
            Screen.renderer.drawGlyphsDefault(context.canvases, videoPopup, 160.0f, 240.0f);
            glyph = Screen.renderer.findGlyph(videoPopup, -1);
            Screen.renderer.drawTextAt(Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(283), 22.0f);
            glyph = Screen.renderer.findGlyph(videoPopup, -3);
            Screen.renderer.drawWrappedText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(284), 20.0f, 150);
            glyph = Screen.renderer.findGlyph(videoPopup, -4);
            Screen.renderer.drawWrappedTextEx(context.textCanvases, context.font, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(285), 20.0f, 61, 255, 255, 255, 3, 150);
            glyph = Screen.renderer.findGlyph(videoPopup, -5);
            Screen.renderer.drawGlyphOffset(GameData.getInstance().textures, context.battleState2.equipIcons[2], Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph) + 10, 0, 0, 130.0f);
            glyph = Screen.renderer.findGlyph(videoPopup, -6);
            drawImage(context.confirmButton, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), 6);
            drawText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(287), 20.0f, 6);
            glyph = Screen.renderer.findGlyph(videoPopup, -7);
            drawImage(this.videoButton, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), 7);
        } else if (popupState == 2) {
            Screen.renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMenuOffset() + 240);
            Screen.renderer.drawGlyphsDefault(context.canvases, rewardPopup, 160.0f, 240.0f);
            glyph = Screen.renderer.findGlyph(rewardPopup, -3);
            Screen.renderer.drawWrappedText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(286), 20.0f, 150);
            glyph = Screen.renderer.findGlyph(rewardPopup, -4);
            Screen.renderer.drawGlyphOffset(GameData.getInstance().textures, context.battleState2.equipIcons[2], Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), 0, 0, 130.0f);
            // Adds the icon of the slot that update took from rewardVideo(); it is skipped while
            // rewardSlot is still -1.
            if (rewardSlot != -1) {
                glyph = Screen.renderer.findGlyph(rewardPopup, -5);
                Screen.renderer.drawGlyphOffset(GameData.getInstance().textures, context.battleState2.equipIcons[rewardSlot], Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), 0, 0, 130.0f);
            }
            glyph = Screen.renderer.findGlyph(rewardPopup, -6);
            drawImage(context.confirmButton, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), 6);
            drawText(context.textCanvases, context.font, Screen.renderer.getGlyphRight(glyph), Screen.renderer.getGlyphBottom(glyph), StringTable.getString(158), 20.0f, 6);
        }
    }

    @Override
    public void onTouchDown(int pointerId, int authority, int x, int y, int altitude, int pressure, int size) {
    }

    @Override
    public void onTouchUp(int pointerId, int action, int x, int y, int flags) {
    }

    @Override
    public void onTouchMove(int pointerId, int action, int flags, int x, int y) {
        // While popup 1 is open, every touch is consumed here. Tile -6 runs onButton, which leaves
        // the screen because popupState is no longer 0. Tile -7 only asks for a rewarded video;
        // the popup changes to popup 2 later, when update sees stopRequested.
        if (popupState == 1) {
            if (this.isTileHit(videoPopup, -6, x, y)) {
                onButton(0);
                return;
            } else if (this.isTileHit(this.videoPopup, -7, x, y)) {
                context.chatHandler.showRewardedVideo(false, Campaign.get(), "EquipMoreInSceneEquip");
                Analytics.logEvent("Equip by Rewarded Video");
                return;
            } else {
                return;
            }
        }
        // Popup 2 reacts only to its confirm tile -6, which also exits through onButton.
        if (popupState == 2) {
            if (this.isTileHit(rewardPopup, -6, x, y)) {
                onButton(0);
            }
            return;
        }
        // Tile -10 is the coin-icon button drawn in render; tile -50 is the back button.
        if (this.isTileHit(context.bodyFrames[12], -10, x, y)) {
            onButton(0);
            return;
        }
        if (this.isTileHit(context.bodyFrames[12], -50, x, y)) {
            onConfirm();
            return;
        }
        // 젬/코인 구매 버튼
        if (isHoveredArea(x, y, 51)) {
            // Area 51, registered in update, resets the camera offset and copies context.state
            // into context.lives before going to screen 24. It goes directly, or through 43 with
            // itemListReturnScreen 24 when a log is pending.
            context.cameraPos.setOffset(0);
            Screen.profile.play(17);
            context.lives = context.state;
            if (context.inputHandler2.eventLog.length() > 1 || context.inputHandler2.purchaseLog.length() > 1 || context.inputHandler2.upgradeLog.length() > 1) {
                context.itemListReturnScreen = 24;
                changeScreen(43);
            } else changeScreen(24);
            Analytics.logEvent("Scene Equip Action IAP Gem");
            return;
        }
        if (isHoveredArea(x, y, 52)) {
            // Area 52 does the same as area 51, but calls resetScrollLower() instead of
            // setOffset(0) and logs a coin event.
            context.resetScrollLower();
            Screen.profile.play(17);
            context.lives = context.state;
            if (context.inputHandler2.eventLog.length() > 1 || context.inputHandler2.purchaseLog.length() > 1 || context.inputHandler2.upgradeLog.length() > 1) {
                context.itemListReturnScreen = 24;
                changeScreen(43);
            } else changeScreen(24);
            Analytics.logEvent("Scene Equip Action IAP Coin");
            return;
        }
        // If several slot tiles are hit, the highest slot index wins because each later hit
        // overwrites pNo.
        int pNo = -1;
        for (int slot = 0; slot < context.inputHandler2.rewardCount(); slot++) {
            if (this.isTileHit(context.bodyFrames[12], -(slot + 21), x, y) && (!GameConfig.isLimitedEquip() || (slot != 3 && slot != 1 && slot != 0))) {
                pNo = slot;
            }
        }
        if (pNo != -1 && (pNo != 4 || context.progressStage != 0 || GameData.clearCount != 0 || GameData.clearRecords[0] != 0)) {
            // tryUpgrade performs the purchase. On failure, a dialog flag is raised only when the
            // balance of the slot's currency (gems for type 1, coins for type 0) is below
            // nextPriceOrMax. Any other failure sets no flag and logs nothing.
            if (!context.inputHandler2.tryUpgrade(pNo)) {
                if (context.inputHandler2.typeAt(pNo) == 1 && context.inputHandler2.getGems() < context.inputHandler2.nextPriceOrMax(pNo)) {
                    context.retryDialogShown = true;
                    Analytics.logEvent("Scene Equip FailNoGem " + EquipNames.names[pNo]);
                } else if (context.inputHandler2.typeAt(pNo) == 0 && context.inputHandler2.goldBalance() < context.inputHandler2.nextPriceOrMax(pNo)) {
                    context.dialogOpen = true;
                    Analytics.logEvent("Scene Equip FailNoCoin " + EquipNames.names[pNo]);
                }
            } else {
                Analytics.logEvent("Scene Equip OK " + EquipNames.names[pNo]);
            }
        }
    }

    @Override
    public void update() {
        // animTick 0 marks the first update on this screen. Clearing handleTouchRelease here
        // keeps a leftover flag from jumping straight to the result popup. It also registers the
        // hit areas 51 and 52 used in onTouchMove.
        if (context.animTick == 0) {
            // popupState, stopRequested and rewardSlot are reset so that re-entering the screen
            // starts with no popup and no reward icon.
            Analytics.logEvent("Init12Equip");
            popupState = 0;
            context.stopRequested = false;
            rewardSlot = -1;
            drawRectOpt(51, 294, 13, 30, 30, true);
            drawRectOpt(52, 196, 13, 30, 30, true);
        } else if (context.stopRequested && popupState == 1) {
            // stopRequested seen while popup 1 is open is treated as the end of the video. The
            // flag is cleared first so the reward is granted once. rewardVideo() grants it, its
            // slot is kept for render, and popup 2 opens.
            context.stopRequested = false;
            rewardSlot = context.inputHandler2.rewardVideo();
            popupState = 2;
        }
    }
}
