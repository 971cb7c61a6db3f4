/*
 * Runs the main menu screen (id 4). update() recomputes button positions on every call and
 * registers the touch rectangles only on the first tick (animTick 0). render() draws the menu with
 * those positions, and only while the context's state equals this screen's id. onTouchMove()
 * checks the tap against the registered areas and starts a game, logs out, opens the feedback
 * mail, opens the activity screen or opens the about screen. The blink state of activity button 28
 * is shared between render() and onTouchMove() through context.flashCounter.
 */
package app.game;

import app.ads.Ads;
import app.analytics.Analytics;
import app.billing.CredentialSignInManager;
import app.billing.PlayGamesManager;
import game.GameConfig;
import game.GameData;
import game.ShopPacks;
import game.StringTable;

public class MainMenuScene extends Screen {
    private int menuCenterY;
    private int button23Y;
    private int button24Y;
    private int button45Y;
    private int button46Y;
    private int button47Y;
    private int button48Y;
    private int button27X;
    private int button27Y;
    private int button28Y;
    private int menuCenterX;
    private int button23X;
    private int button24X;
    private int button45X;
    private int button46X;
    private int button47X;
    private int button48X;
    private int button28X;
    private int mailIconX;
    private int mailIconY;
    private int button22X;
    private int button22Y;
    private int loginButtonX;
    private int loginButtonY;

    public MainMenuScene(GameScreen ctx) {
        super(ctx);
    }

    public static String trimToThreeSegments(String string) {
        String[] segments = string.split("\\.");
        if (segments.length < 3) {
            return string;
        }
        return segments[0] + "." + segments[1] + "." + segments[2];
    }

    @Override
    public int getScreenId() {
        return 4;
    }

    @Override
    public void onKeyDown(int i) {
    }

    @Override
    public void onKeyUp(int i) {
    }

    @Override
    public void onConfirm() {
    }

    /**
     * Ignores the argument: any button plays sound 17 and switches to screen 25.
     */
    @Override
    public void onButton(int i) {
        Screen.profile.playSound(17);
        changeScreen(25);
    }

    @Override
    public void render() {
        GameScreen ctx = context;
        // Draws nothing unless the context is on this screen. This keeps the menu from showing
        // over another screen that shares the render loop.
        if (ctx.state == getScreenId()) {
            renderer.drawGlyphsDefault(ctx.canvases, ctx.bodyFrames[4], 160.0F, 240.0F);
            drawImage(ctx.logoSprite, menuCenterX, menuCenterY, 21);
            drawText(ctx.textCanvases, ctx.font, menuCenterX, menuCenterY, StringTable.getString(43), 23.0F, 21);
            drawImage(ctx.coinSprite, getSlotX(69), getSlotY(69), 69);
            drawText(ctx.textCanvases, ctx.font, getSlotX(69), getSlotY(69), StringTable.getString(153), 20.0F, 69);
            drawImage(ctx.mailIcon, mailIconX, mailIconY, 26);

            // Button 28 blinks until it has been tapped once
            if(ctx.activityInfo.length() != 0) {
                byte[] BLINK_PATTERN = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1};
                // animTick % 144 cycles 0..143, and dividing by 9 gives an index 0..15 into the
                // 16-entry pattern. For example, tick 100 gives 100 / 9 = 11, which is a steady
                // "1". Indexes 0 to 9 alternate, so the button flickers for 90 ticks and then
                // stays lit for 54.
                int animFrame = ctx.animTick % 144 / 9;
                boolean isBlinking =BLINK_PATTERN[animFrame] == 1;
                if (isBlinking && ctx.flashCounter == 0) {
                    // The progress value scales the remaining share of itemCounts[28] to 0..80.
                    // For example, a count of 25 gives (100 - 25) * 80 / 100 = 60. Integer
                    // division drops fractions.
                    int progress = (100 - ctx.itemCounts[28]) * 80 / 100;
                    renderer.drawGlyphOffset(ctx.canvases, ctx.coinSprite, button28X, button28Y + 0, 2, 900, progress);
                } else {
                    int progress = (100 - ctx.itemCounts[28]) * 80 / 100;
                    // When the button is not blinking, the frame comes from tileFlags[28] (1 if
                    // set, else 0) instead of the fixed frame 2.
                    renderer.drawGlyphOffset(ctx.canvases, ctx.coinSprite, button28X, button28Y + 0, ctx.tileFlags[28] ? 1 : 0, 900, progress);
                }
                drawText(ctx.textCanvases, ctx.font, button28X + 2, button28Y, StringTable.getString(47), 19.0F, 28);
            }

            drawImage(ctx.iconSprite2, getSlotX(71), getSlotY(71), 71);

            // Draw version number at top-left
            renderer.drawTextAligned(ctx.textCanvases, ctx.font,
                    renderer.getLeftEdge() + 10, renderer.getTopEdge() + 18, trimToThreeSegments("2.86.1.7"), 10.0F, 20);

            // Under the debug flag, lists one row per shop pack with its name, keyState
            // availability, enabled flag and keyState flag, spaced 20 pixels apart from y = 150.
            if (GameConfig.DEBUG_UNLOCK_ALL_CHARACTERS) {
                for (int i = 0; i < ShopPacks.PACKS.length; i++) {
                    renderer.drawTextAligned(ctx.textCanvases, ctx.font, 20, i * 20 + 150, ShopPacks.getPackName(i) + ":  " + ctx.keyState.isAvailable(i) + ", " + ShopPacks.isEnabled(i) + ", " + ctx.keyState.flags[i], 18.0F, 18);
                }
            }
        }
    }

    @Override
    public void onTouchDown(int pointerId, int i2, int i3, int i4, int i5, int i6, int i7) {
    }

    @Override
    public void onTouchUp(int pointerId, int i2, int i3, int i4, int i5) {
    }

    @Override
    public void onTouchMove(int pointerId, int i2, int i3, int x, int y) {
        // Area 21 (play): a new player is routed to context.animation. Everyone else goes through
        // this screen's onButton, which leads to screen 25.
        if (isHoveredArea(x, y, 21)) {
            GameData.menuSelection = 0;
            GameData.touchLocked = false;
            if (context.isNewPlayer()) {
                context.animation.onButton(0);
            } else {
                onButton(0);
            }
            context.debugEnabled = true;
        } else if (isHoveredArea(x, y, 69)) {
            // Logout clears the cached rewarded ad and the saved session, and commits the prefs so
            // the empty value persists. It then calls onResume on the Play Games manager and signs
            // out of the credential manager. Finally it resets loginMethod to 0 and shows the
            // login screen (64).
            Ads.rewardedAd = null;
            // The saved session goes too, else the next start logs back into this account.
            clock.saveString("JSESSIONID", "");
            clock.commitPrefs();
            PlayGamesManager.getInstance().onResume();
            CredentialSignInManager.getInstance().signOut();
            context.loginMethod = 0;
            changeScreen(64);
            Analytics.logEvent("Scene MainMenu Action Logout");
        } else if (isHoveredArea(x, y, 26)) {
            clock.sendFeedbackEmail(context.title, null);
            Analytics.logEvent("Scene MainMenu Action Service");
        } else if (isHoveredArea(x, y, 28) && context.activityInfo.length() != 0) {
            // A non-zero count stops the blinking in render()
            context.flashCounter++;
            Screen.profile.playSound(17);
            changeScreen(28);
        } else if (isHoveredArea(x, y, 71)) {
            Screen.profile.playSound(17);
            // Stores the current state in pendingCount before moving to screen 11.
            context.pendingCount = context.state;
            changeScreen(11);
            Analytics.logEvent("Scene MainMenu Action About");
        }
    }

    @Override
    public void update() {
        // These positions are assigned before the first-tick block below, because that block
        // builds touch rectangles from them.
        button23X = menuCenterX;
        button23Y = 420;
        button24X = menuCenterX;
        button24Y = 470;
        // The side offsets from the renderer are read on every call, so these buttons follow any
        // change in the edge offsets.
        button28X = renderer.getOffsetXForSide(true) + 6;
        button28Y = 110;
        button27X = renderer.getOffsetXForSide(true) + 6;
        button27Y = 290;
        loginButtonX = renderer.getOffsetXForSide(false) / 2 + 382;
        loginButtonY = 457;
        GameScreen ctx = context;
        // Touch areas are registered only on the first tick. menuCenterX and menuCenterY are set
        // here before area 21 uses them. Each rectangle is centred on its point, so a 60-wide
        // sprite at x 200 yields a left edge of 170.
        if (ctx.animTick == 0) {
            clock.deleteTexture(ctx.buttons[0]);
            int charWidth = renderer.getCharWidth(ctx.coinSprite, 0);
            int charHeight = renderer.getCharHeight(ctx.coinSprite, 0);
            menuCenterX = context.getViewWidth();
            menuCenterY = context.computeViewHeight() - 80;
            drawRect(69, context.getViewWidth() - charWidth / 2, context.computeViewHeight() - 50, charWidth, charHeight);

            // Initialize mail icon position
            mailIconX = context.getLeftBound() + 20;
            mailIconY = context.getTopBound() + 45;

            drawRectOpt(71, context.getLeftBound(), context.getTopBound() + 55, 40, 40, true);
            drawRect(21, menuCenterX - charWidth / 2, menuCenterY - charHeight / 2, charWidth, charHeight);
            drawRect(22, button22X - charWidth / 2, button22Y - charHeight / 2, charWidth, charHeight);
            drawRect(23, button23X - charWidth / 2, button23Y - charHeight / 2, charWidth, charHeight);
            drawRect(24, button24X - charWidth / 2, button24Y - charHeight / 2, charWidth, charHeight);
            drawRect(66, 145, 436, 40, 40);
            drawRect(67, 11, 433, 60, 40);
            drawRect(45, button45X - charWidth / 2, button45Y - charHeight / 2, charWidth, charHeight);
            drawRect(46, button46X - charWidth / 2, button46Y - charHeight / 2, charWidth, charHeight);
            drawRect(47, button47X - charWidth / 2, button47Y - charHeight / 2, charWidth, charHeight);
            drawRect(48, button48X - charWidth / 2, button48Y - charHeight / 2, charWidth, charHeight);
            drawRectOpt(51, 294, 13, 30, 30, true);
            drawRectOpt(52, 196, 13, 30, 30, true);
            drawRectOpt(77, 246, -25, 60, 40, true);
            int bannerWidth = renderer.getCharHeight(ctx.bannerSprite, 0);
            int bannerHeight = renderer.getCharWidth(ctx.bannerSprite, 0);
            drawRect(25, loginButtonX - bannerWidth / 2, loginButtonY - bannerHeight / 2, bannerWidth, bannerHeight);
            // Buttons 27 and 28 use 80% of the coin sprite's size. For example, a 50-pixel sprite
            // gives 50 * 80 / 100 = 40.
            int buttonWidth = renderer.getCharWidth(ctx.coinSprite, 0) * 80 / 100;
            int buttonHeight = renderer.getCharHeight(ctx.coinSprite, 0) * 80 / 100;
            drawRect(26, mailIconX - 20, mailIconY - 20, 40, 40);  // Mail icon touch area
            drawRect(27, button27X - buttonWidth / 2, button27Y - buttonHeight / 2, buttonWidth, buttonHeight);
            drawRect(28, button28X - buttonWidth / 2, button28Y - buttonHeight / 2, buttonWidth, buttonHeight);

            Analytics.setConfig("Init9MainMenu", "isInit9MainMenuDirectGame", "true");

            // New players are passed to the animation on first entry without waiting for a tap.
            if (context.isNewPlayer()) {
                context.animation.onButton(0);
            }
        }
    }
}
