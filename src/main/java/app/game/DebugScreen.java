/*
 * Screen 11 scrolls a text block inside a clipped panel, with two link tiles and a back button,
 * and doubles as a tester console. Drag samples from onTouchDown move scrollOffset and set a fling
 * speed that update applies and decays each frame, wrapping the offset into a loop of
 * pageCount*100. Tester mode is switched on from onTouchUp or onTouchMove. After that, taps on ten
 * digit tiles fill a 30-slot ring buffer that render shows as a grid. While Clock.enabled is set,
 * update compares the buffer against fixed digit sequences that set static flags or make platform
 * calls.
 */
package app.game;

import com.uwan.game.lf2.LF2JsonData;
import app.ads.AdManager;
import app.analytics.Analytics;
import app.asset.PlatformUtility;
import app.core.Clock;
import app.config.RemoteConfig;
import app.render.BitmapFontRenderer;
import app.util.RandomSource;
import game.GameConfig;
import game.GameData;
import game.StringTable;

public class DebugScreen extends Screen {

    // --- Combo sequences for hidden unlocks ---
    private static final int[] combo660055 = new int[]{6, 6, 0, 0, 5, 5};
    /**
     * Digit sequences that update hands to matchesSequence; each digit is the index of a tile from
     * -30 to -39 that onTouchUp records.
     */
    private static final int[] combo3460 = new int[]{3, 4, 6, 0};
    private static final int[] combo4741 = new int[]{4, 7, 4, 1};
    private static final int[] combo650033 = new int[]{6, 5, 0, 0, 3, 3};
    private static final int[] combo666669 = new int[]{6, 6, 6, 6, 6, 9};
    private static final int[] combo737022 = new int[]{7, 3, 7, 0, 2, 2};
    private static final int[] combo668033 = new int[]{6, 6, 8, 0, 3, 3};
    private static final int[] combo623099 = new int[]{6, 2, 3, 0, 9, 9};
    private static final int[] combo789456 = new int[]{7, 8, 9, 4, 5, 6};
    private static final int[] combo777799 = new int[]{7, 7, 7, 7, 9, 9};
    private static final int[] combo988133 = new int[]{9, 8, 8, 1, 3, 3};
    private static final int[] combo224466 = new int[]{2, 2, 4, 4, 6, 6};
    private static final int[] combo222556 = new int[]{2, 2, 2, 5, 5, 6};
    private static final int[] combo988199 = new int[]{9, 8, 8, 1, 9, 9};
    private static final int[] combo999955 = new int[]{9, 9, 9, 9, 5, 5};
    private static final int[] combo814726 = new int[]{8, 1, 4, 7, 2, 6};
    private static final int[] combo593182 = new int[]{5, 9, 3, 1, 8, 2};
    private static final int[] combo731954 = new int[]{7, 3, 1, 9, 5, 4};

    /**
     * Static, so it outlives this screen instance; update only clears it, in the entry reset.
     */
    public static boolean debugUnlocked;
    public static boolean combo666669Entered;
    public static boolean combo224466Entered;
    public static boolean combo988199Entered;
    public static String lastRemoteValue = "null";
    /**
     * Static one-shot guard: once set, resetGdprConsent is not called again while the class stays
     * loaded, because the entry reset does not clear it.
     */
    public static boolean consentReset;
    /**
     * Static, and update saves it under isSimulateEU; render shows it in the AB Testing block.
     */
    public static boolean simulateEU;
    // Touch handling state
    private int dragOriginX;
    private int dragOriginY;
    /**
     * Finger position at the last tester-mode touch-up; onTouchDown measures the drag of scrollX
     * and scrollY from here.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Moved only in tester mode, as dragOriginX/Y plus the finger's offset from touchDownX/Y; the
     * entry reset sets them to 160 and 460.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Set by a digit sequence; while true, render lists the attribution values read from
     * PlatformUtility.
     */
    public boolean purchaseFlag;
    boolean combo660055Entered;
    /**
     * Loop length of the scroll in whole pixels: update keeps scrollOffset in [0, pageCount*100),
     * and render draws a second copy pageCount pixels away.
     */
    int pageCount;
    /**
     * Scroll position in hundredths of a pixel, because touch samples are stored times 100; render
     * divides by 100.
     */
    int scrollOffset;
    // Sprite/animation
    short[][] facebookIcon;
    /**
     * Drawn at the screen centre only in tester mode, under the digit grid and the diagnostics.
     */
    short[][] cdnOverlay;
    short[][] twitterIcon;
    short[][] unusedIcon;
    private boolean unusedFlag;
    /**
     * menuUnlocked, modeUnlocked and unlockedRng are one-shot guards for sequence actions; unlike
     * testerMode they survive the entry reset in update, so each of those actions runs at most
     * once per instance.
     */
    private boolean menuUnlocked;
    private boolean modeUnlocked;
    /**
     * Gates the digit grid, the diagnostics, the drag of scrollX/Y and every sequence check; while
     * it is set, the scrolling text is not drawn.
     */
    private boolean testerMode;
    private boolean unlockedRng;
    // Timing / key tracking
    private double lastKeyTime;
    // Fling physics
    private int dragSpeedX;
    /**
     * Per-frame change to scrollOffset in hundredths of a pixel; onTouchDown sets it, update
     * decays it and onTouchUp zeroes it.
     */
    private int flingVelocity;
    /**
     * Last ten drag samples, newest at index 0; the x and y arrays hold positions times 100.
     */
    private double[] touchTimes = new double[10];
    /**
     * Ring buffer of tapped digits; -1 marks an empty slot, and inputCursor is the slot written
     * next, wrapping at 30.
     */
    private int[] recentInputs = new int[30];
    private int[] touchXHistory = new int[10];
    private int[] touchYHistory = new int[10];
    private int inputCursor;

    /**
     * Seeds slot 0 with sounds.getTick() and leaves the cursor at 1; render's grid draws only
     * entries from 0 to 9, but sequence matching compares this value like a tapped digit.
     */
    public DebugScreen(GameScreen gameScreen) {
        super(gameScreen);
        for (int i = 0; i < 30; i++) {
            this.recentInputs[i] = -1;
        }
        this.recentInputs[this.inputCursor++] = sounds.getTick();
    }

    @Override
    public int getScreenId() {
        return 11;
    }

    @Override // app.game.Screen
    public void onKeyDown(int i) {
    }

    @Override // app.game.Screen
    public void onKeyUp(int i) {
    }

    /**
     * Wipes the whole digit buffer and rewinds the cursor before leaving, so no partial sequence
     * carries over to the next visit; the target screen id comes from context.pendingCount.
     */
    @Override // app.game.Screen
    public void onConfirm() {
        this.inputCursor = 0;
        for (int i = 0; i < 30; i++) {
            this.recentInputs[i] = -1;
        }
        profile.playSound(18);
        changeScreen(this.context.pendingCount);
    }

    @Override // app.game.Screen
    public void onButton(int i) {
    }

    @Override // app.game.Screen
    public void render() {
        // With Clock.enabled, body frame 11 is drawn as the whole background; otherwise
        // battleState2 prepares the canvases and the shared background is drawn at the menu
        // offset.
        if (Clock.enabled) {
            GameScreen game = this.context;
            renderer.drawGlyphsDefault(game.canvases, game.bodyFrames[11], 160.0f, 240.0f);
        } else {
            this.context.battleState2.prepare(this.context.canvases);
            renderer.drawGlyphsDefault(this.context.canvases, this.context.backgroundImage, 160.0f, this.context.getMenuOffset() + 240);
        }
        // Clipping to glyph -1 keeps the scrolling text inside that panel; resetClipping lifts it
        // before the icons are drawn.
        renderer.setClipToGlyph(this.context.bodyFrames[11], -1, 0);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[11], -1);
        String string = StringTable.getString(212);
        int measureLines = renderer.measureLines(string, 20.0f);
        if (!this.testerMode) {
            // Two copies pageCount pixels apart make the loop seamless: when update wraps
            // scrollOffset from below 0 to pageCount*100, the first copy lands where the second
            // one was. With pageCount 5, at offset 0 the copies sit at base-5 and base; after the
            // wrap to 500 they sit at base and base+5.
            renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA) + ((measureLines / 2) - (this.frameA[4] / 2)) + (this.scrollOffset / 100) - this.pageCount, string, 20.0f);
            renderer.drawText(this.context.textCanvases, this.context.font, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA) + ((measureLines / 2) - (this.frameA[4] / 2)) + (this.scrollOffset / 100), string, 20.0f);
        }
        renderer.resetClipping();
        this.frameA = renderer.findGlyph(this.context.bodyFrames[11], -40);
        drawTileMap(this.facebookIcon, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 40);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[11], -41);
        drawTileMap(this.twitterIcon, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 41);
        this.frameA = renderer.findGlyph(this.context.bodyFrames[11], -9);
        drawImage(this.context.backButton, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), 9);
        if (this.testerMode) {
            renderer.drawGlyphsDefault(this.context.canvases, this.cdnOverlay, 160.0f, 240.0f);
            // Draws the buffer in slot order, not entry order: ten per row, 20 px apart, starting
            // at (50, 350). Slot 13 goes to x 50+3*20=110 and y 350+20=370; slots holding -1 or
            // values outside 0-9 are skipped.
            for (int i10 = 0; i10 < 30; i10++) {
                int i11 = this.recentInputs[i10];
                if (i11 >= 0 && i11 <= 9) {
                    BitmapFontRenderer renderer2 = renderer;
                    GameScreen game2 = this.context;
                    renderer2.drawNumber(game2.canvases, game2.backgroundImage2, i11, ((i10 % 10) * 20) + 50, ((i10 / 10) * 20) + 350, 3);
                }
            }
            renderer.drawNumberWithOptions(this.context.canvases, this.context.backgroundImage2, sounds.getCounter(), 30, 50, 18, false, 0, 0, 255, 255, 255, 80);
            renderer.drawNumberWithOptions(this.context.canvases, this.context.backgroundImage2, RandomSource.nextInt(), 30, 70, 18, false, 0, 0, 255, 255, 255, 80);
            // The first label is highlighted yellow only when getServerUrl equals it exactly; any
            // other URL highlights the second label instead.
            if (sounds.getServerUrl().equals("https://server.example/")) {
                renderer.drawTextColor(160, 115, "https://server.example/", 15.0f, 255, 255, 0, 255);
                renderer.drawTextColor(160, 130, "https://www.game.example/", 15.0f, 155, 155, 155, 255);
            } else {
                renderer.drawTextColor(160, 115, "https://server.example/", 15.0f, 155, 155, 155, 255);
                renderer.drawTextColor(160, 130, "https://www.game.example/", 15.0f, 255, 255, 0, 255);
            }
            renderer.drawTextColor(160, 145, "isAlwaysCDN: " + GameConfig.musicEnabled + "      " + GameScreen.clientCountry, 15.0f, 255, 0, 255, 255);
            renderer.drawTextColor(172, 85, "ADUnit: " + this.context.offsetX, 15.0f, 255, 255, 0, 255);
            renderer.drawTextAt(172, 55, "RemoteConfig fetched: " + RemoteConfig.getInstance().isFetched(), 15.0f);
            renderer.drawTextAt(172, 320, "hasNavigationBar: " + clock.updateViewSize() + ", viewH: " + clock.viewHeight + ", realH: " + clock.screenHeight, 15.0f);
            renderer.drawTextAt(172, 335, "isFromChina: " + GameScreen.isFromChina, 15.0f);
            // Falls back to ? when neither scale check holds.
            String spriteSizeName = RandomSource.is2x() ? "2x" : RandomSource.is4x() ? "4x" : "?";
            renderer.drawTextAt(160, 12, "2.86.1.7  scaleSpec: " + spriteSizeName, 15.0f);
            BitmapFontRenderer renderer3 = renderer;
            GameScreen game3 = this.context;
            renderer3.drawTextWithColor(game3.textCanvases, game3.font, 160, 360, "firstRunVersion: " + this.context.version, 14.0f, 0, 255, 255, 255);
            BitmapFontRenderer renderer4 = renderer;
            GameScreen game4 = this.context;
            renderer4.drawTextWithColor(game4.textCanvases, game4.font, 160, 380, "Performance firstLoading: " + this.context.elapsedTime2 / 1000.0f, 14.0f, 0, 255, 255, 255);
            BitmapFontRenderer renderer5 = renderer;
            GameScreen game5 = this.context;
            renderer5.drawTextWithColor(game5.textCanvases, game5.font, 160, 400, "Performance firstLoading to Menu: " + this.context.elapsedTime / 1000.0f, 14.0f, 0, 255, 255, 255);
            BitmapFontRenderer renderer6 = renderer;
            GameScreen game6 = this.context;
            renderer6.drawTextWithColor(game6.textCanvases, game6.font, 160, 440, "AB Testing", 14.0f, 255, 255, 255, 255);
            LF2JsonData lF2JsonData = this.context.levelData;
            // The whole group block, including the isSimulateEU line, appears only when levelData
            // and its abTesting are both present.
            if (lF2JsonData != null && lF2JsonData.abTesting != null) {
                BitmapFontRenderer renderer7 = renderer;
                GameScreen game7 = this.context;
                renderer7.drawTextWithColor(game7.textCanvases, game7.font, 160, 460, "Group: " + this.context.levelData.abTesting.testGroup, 14.0f, 255, 255, 255, 255);
                BitmapFontRenderer renderer8 = renderer;
                GameScreen game8 = this.context;
                renderer8.drawTextWithColor(game8.textCanvases, game8.font, 160, 480, "randomNumber: " + this.context.levelData.abTesting.randomPositiveNumber, 14.0f, 255, 255, 255, 255);
                BitmapFontRenderer renderer9 = renderer;
                GameScreen game9 = this.context;
                renderer9.drawTextWithColor(game9.textCanvases, game9.font, 160, 510, "isSimulateEU: " + simulateEU, 14.0f, 255, 255, 255, 255);
            }
            if (this.purchaseFlag) {
                renderer.drawTextAt(106, 170, "Network: " + PlatformUtility.placeholderY(), 15.0f);
                renderer.drawTextAt(106, 190, "Compaign: " + PlatformUtility.placeholderX(), 15.0f);
                renderer.drawTextAt(106, 210, "Tracker Name: " + PlatformUtility.placeholderW(), 15.0f);
                renderer.drawTextAt(106, 230, "Tracker Token: " + PlatformUtility.placeholderV(), 15.0f);
                renderer.drawTextAt(106, 250, "AD Group: " + PlatformUtility.placeholderU(), 15.0f);
                renderer.drawTextAt(106, 270, "Creative: " + PlatformUtility.placeholderT(), 15.0f);
                renderer.drawTextAt(106, 290, "Click Label: " + PlatformUtility.placeholderS(), 15.0f);
            }
        }
    }

    @Override // app.game.Screen
    public void onTouchDown(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        // Each call shifts the history back one slot and drops the oldest sample, so this handler
        // works as a per-sample drag update rather than a single press.
        for (int i9 = 9; i9 > 0; i9--) {
            int[] iArr = this.touchXHistory;
            iArr[i9] = iArr[i9 - 1];
            int[] iArr2 = this.touchYHistory;
            iArr2[i9] = iArr2[i9 - 1];
            double[] dArr = this.touchTimes;
            dArr[i9] = dArr[i9 - 1];
        }
        this.touchXHistory[0] = i4 * 100;
        this.touchYHistory[0] = i5 * 100;
        this.touchTimes[0] = PlatformUtility.currentTimeSeconds();
        // Walks from the newest sample while consecutive timestamps are under a second apart; i10
        // ends as the last index whose gap to the next sample passed. Times 10.0, 9.9, 9.8, 7.0
        // give i10 = 1, and the loop breaks at the 2.8 s gap.
        int i10 = -1;
        int i11 = 0;
        while (i11 < 9) {
            double[] dArr2 = this.touchTimes;
            if (!(dArr2[i11] - dArr2[i11 + 1] < 1.0d)) {
                break;
            }
            i10 = i11;
            i11++;
        }
        // Speed needs i10 of at least 1, meaning the first two gaps are both under a second;
        // otherwise both speeds keep their old values. It is the change between samples 0 and i10
        // over their time gap, divided by 30: a y drop of 1000 (10 px) over 0.1 s gives
        // -1000/0.1/30 = -333.
        if (i10 > 0) {
            int[] iArr3 = this.touchXHistory;
            double d = iArr3[0] - iArr3[i10];
            double[] dArr3 = this.touchTimes;
            this.dragSpeedX = (int) ((d / (dArr3[0] - dArr3[i10])) / 30.0d);
            int[] iArr4 = this.touchYHistory;
            this.flingVelocity = (int) ((iArr4[0] - iArr4[i10]) / (dArr3[0] - dArr3[i10]) / 30.0d);
        }
        int i12 = this.scrollOffset;
        int[] iArr5 = this.touchYHistory;
        // The scroll follows the finger directly: a 3 px move between the two newest samples adds
        // 300.
        this.scrollOffset = i12 + (iArr5[0] - iArr5[1]);
        if (this.testerMode) {
            this.scrollX = this.dragOriginX + (i4 - this.touchDownX);
            this.scrollY = this.dragOriginY + (i5 - this.touchDownY);
        }
    }

    @Override // app.game.Screen
    public void onTouchUp(int i, int i2, int i3, int i4, int i5) {
        // Overwrites the newest sample without shifting, stamps lastKeyTime for the hold check in
        // onTouchMove, and stops any fling, so update falls back to the slow automatic drift.
        this.touchXHistory[0] = i4 * 100;
        this.touchYHistory[0] = i5 * 100;
        this.touchTimes[0] = PlatformUtility.currentTimeSeconds();
        this.lastKeyTime = PlatformUtility.currentTimeSeconds();
        this.dragSpeedX = 0;
        this.flingVelocity = 0;
        // Tile -22 enables tester mode only when the second argument is 5; the early return keeps
        // that touch from being read as a digit.
        if (isTileHit(this.context.bodyFrames[11], -22, i4, i5) && i2 == 5) {
            this.testerMode = true;
            Analytics.isTester = true;
            Analytics.trackEvent("Acme Testers");
            GameScreen.log("Key Shown: " + PlatformUtility.currentTimeSeconds());
            return;
        }
        if (this.testerMode) {
            // Digit tiles are -30 to -39, so tile -(d+30) writes d: tile -37 writes 7. After the
            // first hit the cursor wraps modulo 30 and the method returns; every tester-mode
            // touch-up also re-anchors the drag origin.
            for (int i6 = 0; i6 < 10; i6++) {
                if (isTileHit(this.context.bodyFrames[11], -(i6 + 30), i4, i5)) {
                    int[] iArr = this.recentInputs;
                    int i7 = this.inputCursor;
                    iArr[i7] = i6;
                    this.inputCursor = (i7 + 1) % 30;
                    this.touchDownX = i4;
                    this.touchDownY = i5;
                    this.dragOriginX = this.scrollX;
                    this.dragOriginY = this.scrollY;
                    return;
                }
            }
            this.touchDownX = i4;
            this.touchDownY = i5;
            this.dragOriginX = this.scrollX;
            this.dragOriginY = this.scrollY;
        }
    }

    @Override // app.game.Screen
    public void onTouchMove(int i, int i2, int i3, int i4, int i5) {
        // The back tile is checked before the others and leaves through onConfirm.
        if (isTileHit(this.context.bodyFrames[11], -9, i4, i5)) {
            onConfirm();
            return;
        }
        // Tile -40 normally opens the first link. When more than 5 s have passed since the last
        // touch-up stamped lastKeyTime, it instead enables tester mode and shows an ad, without
        // opening the link.
        if (isTileHit(this.context.bodyFrames[11], -40, i4, i5) && PlatformUtility.currentTimeSeconds() - this.lastKeyTime > 5.0d) {
            this.testerMode = true;
            Analytics.isTester = true;
            Analytics.trackEvent("Acme Testers");
            AdManager.getInstance().show();
        } else {
            if (isTileHit(this.context.bodyFrames[11], -40, i4, i5)) {
                clock.openFacebookPage("YOUR_FACEBOOK_PAGE_ID");
                Analytics.trackEvent("Link to Facebook");
                return;
            }
            if (isTileHit(this.context.bodyFrames[11], -41, i4, i5)) {
                clock.openTwitterPage();
                Analytics.trackEvent("Link to Twitter");
            }
        }
    }

    @Override // app.game.Screen
    public void update() {
        int i = 0;
        // Scrolling pauses while markedTiles[1] is set.
        if (!this.context.markedTiles[1]) {
            int velocity = this.flingVelocity;
            // A positive fling loses one fifteenth per frame above 1000 and a flat 100 otherwise,
            // clamped so it never crosses zero: 3000 becomes 2800, then 2614; 150 becomes 50, then
            // 0. Negative speeds mirror this.
            if (velocity != 0) {
                this.scrollOffset += velocity;
                if (velocity > 0) {
                    if (velocity > 1000) {
                        this.flingVelocity = velocity - (velocity / 15);
                    } else {
                        this.flingVelocity = velocity - 100;
                    }
                    if (this.flingVelocity < 0) {
                        this.flingVelocity = 0;
                    }
                } else {
                    if (velocity < -1000) {
                        this.flingVelocity = velocity + (RandomSource.abs(velocity) / 15);
                    } else {
                        this.flingVelocity = velocity + 100;
                    }
                    if (this.flingVelocity > 0) {
                        this.flingVelocity = 0;
                    }
                }
            } else {
                // With no fling, the text drifts by 80 hundredths (0.8 px) per frame toward lower
                // offsets.
                this.scrollOffset -= 80;
            }
            int offset = this.scrollOffset;
            // Going below zero jumps straight to pageCount*100 instead of keeping the remainder;
            // overshooting the top keeps the remainder, so with pageCount 5 an offset of 530
            // becomes 30.
            if (offset < 0) {
                this.scrollOffset = this.pageCount * 100;
            } else {
                if (offset >= this.pageCount * 100) {
                    this.scrollOffset = offset % (this.pageCount * 100);
                }
            }
        }
        if (Clock.enabled) {
            // On the entry tick, tester mode and the resettable unlock flags are cleared and the
            // drag history is marked empty with -1.
            if (this.context.animTick == 0) {
                this.testerMode = false;
                debugUnlocked = false;
                GameData.debugMenuUnlocked = false;
                GameData.debugFlagN = false;
                GameData.debugFlagP = false;
                GameData.debugFlagO = false;
                this.combo660055Entered = false;
                this.unusedFlag = false;
                while (i < 10) {
                    this.touchXHistory[i] = -1;
                    this.touchYHistory[i] = -1;
                    i++;
                }
                this.scrollX = 160;
                this.scrollY = 460;
            }
            // Sequences are matched against the tail of the buffer, which stays the same until a
            // new digit is tapped, so a matched sequence keeps matching every frame. The guards
            // stop each action, and the sound that matchesSequence plays, from repeating.
            if (this.testerMode) {
                // Turning simulateEU on and turning it off use different sequences; each branch
                // saves the value on every frame it runs.
                if (!simulateEU) {
                    simulateEU = matchesSequence(combo814726);
                    PlatformUtility.getInstance().saveBoolean("isSimulateEU", simulateEU);
                }
                if (simulateEU) {
                    simulateEU = !matchesSequence(combo593182);
                    PlatformUtility.getInstance().saveBoolean("isSimulateEU", simulateEU);
                }
                if (!consentReset && matchesSequence(combo731954)) {
                    consentReset = true;
                    PlatformUtility.getInstance().resetGdprConsent();
                }
                if (!this.combo660055Entered) {
                    this.combo660055Entered = matchesSequence(combo660055);
                }
                if (!this.modeUnlocked && matchesSequence(combo3460)) {
                    this.modeUnlocked = true;
                    Shop.ready = true;
                    this.context.chatHandler.release();
                }
                if (!combo666669Entered && matchesSequence(combo666669)) {
                    combo666669Entered = true;
                }
                if (!this.unlockedRng && matchesSequence(combo789456)) {
                    this.unlockedRng = true;
                    PlatformUtility.getInstance().onStop();
                }
                if (!this.purchaseFlag && matchesSequence(combo777799)) {
                    this.purchaseFlag = true;
                }
                if (!GameConfig.soundEnabled && matchesSequence(combo988133)) {
                    GameConfig.soundEnabled = true;
                }
                if (!combo224466Entered && matchesSequence(combo224466)) {
                    combo224466Entered = true;
                }
                if (!combo988199Entered && matchesSequence(combo988199)) {
                    combo988199Entered = true;
                }
                if (!GameData.debugMenuUnlocked) {
                    GameData.debugMenuUnlocked = matchesSequence(combo623099);
                }
                // One sequence sets both debugFlagN and debugFlagP.
                if (!GameData.debugFlagN && matchesSequence(combo668033)) {
                    GameData.debugFlagN = true;
                    GameData.debugFlagP = true;
                }
                if (!this.menuUnlocked && matchesSequence(combo4741)) {
                    this.menuUnlocked = true;
                    this.context.chatHandler.clear();
                }
                if (!GameData.debugFlagO) {
                    GameData.debugFlagO = matchesSequence(combo737022);
                }
            }
        }
    }

    // Checks whether the most recently entered digits end with the given sequence.
    public boolean matchesSequence(int[] iArr) {
        // Compares the last iArr.length slots before inputCursor, oldest first; adding 30 keeps
        // the index non-negative. With the cursor at 2 and a six-digit sequence, the slots read
        // are 26, 27, 28, 29, 0 and 1. Sound 3 plays only on a full match.
        for (int i = 0; i < iArr.length; i++) {
            if (this.recentInputs[(((this.inputCursor - iArr.length) + i) + 30) % 30] != iArr[i]) {
                return false;
            }
        }
        profile.playSound(3);
        return true;
    }
}
