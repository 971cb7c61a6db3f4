/*
 * Draws and drives a settings screen: a panel that slides in, with back, help, language, sign-in,
 * layout, frame-rate and two volume controls, plus terms and privacy links. render passes a saved
 * progress value to drawScene, which shifts every panel element sideways so the panel slides into
 * place as the value rises to 100. Touch input is split over three handlers: onTouchUp arms a drag
 * flag when the point is over a volume knob, onTouchDown rewrites that volume while the flag is
 * set, and onTouchMove handles taps in a fixed priority order and then clears both flags. update
 * registers the slot rectangles that drawing and tap tests look up by id.
 */
package app.game;

import java.util.HashMap;
import app.analytics.Analytics;
import app.audio.AchievementUtil;
import app.audio.SoundPlayer;
import app.billing.CredentialSignInManager;
import app.core.Clock;
import game.GameData;
import game.StringTable;
import game.PlatformChecks;
import app.util.RandomSource;
import app.data.ViewState;

public class SettingsScene extends Screen {
    public SettingsScene(GameScreen context) {
        super(context);
    }

    /**
     * Returns 8, the same index drawScene uses for bodyFrames and render passes to getSavedValue.
     */
    @Override
    public int getScreenId() {
        return 8;
    }

    @Override
    public void onKeyDown(int key) {
        
    }

    @Override
    public void onKeyUp(int key) {
        
    }

    /**
     * Set by a tap on glyph -12. Cleared by a tap on -70, by choosing any language item, or by
     * update when animTick is 0. While it is set, drawScene draws the language overlay and
     * onTouchMove tests only the overlay, after the level-complete check.
     */
    boolean languageMenuOpen;
    
    /**
     * Plays sound 18 and leaves the screen: screen 69 wins when the level is complete, then screen
     * 4 when prevLevel is 4, otherwise screen 25. A tap on the back glyph -4 also lands here.
     */
    @Override
    public void onConfirm() {
        profile.playSound(18);
        if(context.isLevelComplete){
            changeScreen( 69 );
        } else if (context.prevLevel == 4) {
            changeScreen( 4);
        } else {
            changeScreen( 25);
        }
    }

    /**
     * True when loginMethod is not 1 and the name is null, empty or the text "null" in any letter
     * case. drawScene and onTouchMove use it to choose between the sign-in prompt and the
     * signed-in name.
     */
    private boolean hasNoPlayerName() {
        return context.loginMethod != 1 &&
               (context.playerName == null || 
                context.playerName.length() == 0 || 
                context.playerName.toLowerCase().equals("null"));
    }

    @Override
    public void onButton(int button) {
        
    }

    @Override
    public void render() {
        drawScene(context.getSavedValue(8));
    }

    /**
     * progress is treated as a percentage: val maps it to 0..320 pixels, offsetLeft = 320 - val
     * pushes panel items right, and centerX = val - 320 pushes the back button left. At progress
     * 50, val is 160, offsetLeft is 160 and centerX is -160. At 100 both offsets are 0, and the
     * body frame drawn at 480 - val lands at x 160.
     */
    public void drawScene(int progress) {
        int scrollY = 0;
        int val = progress * 320 / 100;
        int centerX = val - 320;
        int offsetLeft = 320 - val;
        // With Clock.enabled the back button slides by centerX and scrollY stays 0. Otherwise
        // scrollY is context.offsetY divided by context.scale, the back button does not slide, and
        // it and most later elements move down by scrollY.
        if (Clock.enabled) {
            renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, 240.0f);
            renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[25],  160.0f, 240.0f);
            glyph = renderer.findGlyph(context.bodyFrames[8], -4);
            renderer.drawGlyph(context.canvases, context.backButton, renderer.getGlyphRight(glyph) + centerX, renderer.getGlyphBottom(glyph) , context.tileFlags[4] ? 1 : 0);
            glyph = renderer.findGlyph(context.bodyFrames[8], -11);
            renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + centerX, renderer.getGlyphBottom(glyph), StringTable.getString(50), 22);
            context.drawHudPanels();
        } else {
            scrollY = (int) (context.offsetY / context.scale);
            context.battleState2.prepare( context.canvases );
            renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, context.getMinY());
            glyph = renderer.findGlyph(context.bodyFrames[8], -4);
            renderer.drawGlyph(context.canvases, context.backButton, renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph) + scrollY, context.tileFlags[4] ? 1 : 0);
            glyph = renderer.findGlyph(context.bodyFrames[8], -11);
            renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(50), 22);
        }

        renderer.drawGlyphsDefault(context.canvases, context.bodyFrames[8], (float) (480 - val), (float) (240 + scrollY));
        glyph = renderer.findGlyph(context.bodyFrames[8], -12);

        renderer.drawGlyph(context.canvases, this.buttonFrame, (float) (renderer.getGlyphRight(glyph) + offsetLeft), (float) ((renderer.getGlyphBottom(glyph) + scrollY)) , 0);
        glyph = renderer.findGlyph(context.bodyFrames[8], -18);
        renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(211), 20);


        // The terms and privacy buttons sit at slots 56 and 57, whose rectangles update registers
        // and onTouchMove tests with isPointInside.
        renderer.drawGlyphScaled(context.canvases, buttonFrame, getSlotX(56) + offsetLeft, getSlotY(56) + scrollY, 0, 255,255,255,255, 770, 771, 0, 60);
        renderer.drawText(context.textCanvases, context.font, getSlotX(56) + offsetLeft, getSlotY(56) + scrollY, "Terms of Services", 12);

        renderer.drawGlyphScaled(context.canvases, buttonFrame, getSlotX(57) + offsetLeft, getSlotY(57) + scrollY, 0, 255,255,255,255, 770, 771, 0, 60);
        renderer.drawText(context.textCanvases, context.font, getSlotX(57) + offsetLeft, getSlotY(57) + scrollY, "Privacy", 12);

        // The layout frame marks glyph -22 when leftHanded is 1 and -23 otherwise, and the label
        // at -21 switches between strings 53 and 54 on the same test.
        glyph = renderer.findGlyph(context.bodyFrames[8], GameData.leftHanded == 1 ? -22 : -23);
        renderer.drawGlyph(context.canvases, this.layoutFrame, (float) (renderer.getGlyphRight(glyph) + offsetLeft), (float) (renderer.getGlyphBottom(glyph) + scrollY), 0);
        glyph = renderer.findGlyph(context.bodyFrames[8], -21);
        if (GameData.leftHanded == 1) {
            renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(53), 18, 80);
        } else {
            renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(54), 18, 80);
        }

        glyph = renderer.findGlyph(context.bodyFrames[8], -19);
        // Each layout toggle takes its layer from tileFlags at its own glyph id: layer 1 or 0 for
        // 19, layer 3 or 2 for 20.
        drawTileMap(context.tileFlags[19] ? context.comboSprite.layers[1] : context.comboSprite.layers[0], renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, 19);
        glyph = renderer.findGlyph(context.bodyFrames[8], -20);
        drawTileMap(context.tileFlags[20] ? context.comboSprite.layers[3] : context.comboSprite.layers[2], renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, 20);

        
        // These slots are drawn only in 60 fps mode. The taps on slots 62 and 63 check the same
        // mode.
        if (sounds.getFpsMode() == 60) {
            renderer.drawGlyph(context.canvases, this.choiceFrame, getSlotX(61) + offsetLeft, getSlotY(61) + scrollY, 0);
            if (PlatformChecks.forcedMode == 1) {
                renderer.drawTextWrapped(context.textCanvases, context.font, getSlotX(61) + offsetLeft, getSlotY(61) + scrollY, StringTable.getString(208) + " " + StringTable.getString(209), 15, 110);
            } else {
                renderer.drawTextWrapped(context.textCanvases, context.font, getSlotX(61) + offsetLeft, getSlotY(61) + scrollY, StringTable.getString(208) + " " + StringTable.getString(210), 15, 110);
            }

            drawTileMap(context.tileFlags[62] ? context.comboSprite.layers[1] : context.comboSprite.layers[0], getSlotX(62) + offsetLeft, getSlotY(62) + scrollY, 62);
            drawTileMap(context.tileFlags[63] ? context.comboSprite.layers[3] : context.comboSprite.layers[2], getSlotX(63) + offsetLeft, getSlotY(63) + scrollY, 63);
        }

        glyph = renderer.findGlyph(context.bodyFrames[8], -13);
        drawImage(this.buttonFrame, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, 13);
        drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(52), 20, 13);
        glyph = renderer.findGlyph(context.bodyFrames[8], -14);
        drawImage(this.buttonFrame, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, 14);
        // onTouchMove checks the same condition for glyph -14. When it holds, the button shows
        // string 146, greyed when there is no player name and with the name under it otherwise.
        // When it fails, the button shows string 44 and a tap opens screen 11.
        if (Clock.enabled && context.loginMethod != 1 && !GameScreen.isFromChina) {
        
            if (hasNoPlayerName()) {
                renderer.drawTextAlignedColor(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(146), 16, 100, 100, 100, 121);
            } else {
                renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, (renderer.getGlyphBottom(glyph) + scrollY) - 6, StringTable.getString(146), 16, 100);
                renderer.drawTextWrapped(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY + 12, context.playerName, 16, 100);
            }
        } else {
            drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(44), 20, 14);
        }

        // sound volume slider; the filled part is clipped to the track bounds
        glyph = renderer.findGlyph(context.bodyFrames[8], -5);
        renderer.drawGlyph(context.canvases, sliderTrack, (float) (renderer.getGlyphRight(glyph) + offsetLeft), (float) (renderer.getGlyphBottom(glyph) + scrollY) , 0);
        // slider runs from -trackWidth at volume 0 to 0 at volume 100, so trackWidth 100 with
        // volume 30 gives -70. The filled layer is shifted by slider inside the clip from glyph
        // -50. The knob sits at slider + trackWidth / 2, which spans -50 to +50 around the glyph
        // for that width.
        int trackWidth = renderer.getCharHeight(sliderTrack, 1);
        int trackStart = -trackWidth;
        int slider = trackStart + trackWidth * SoundPlayer.volume / 100;
        renderer.setClipToGlyphBounds(context.bodyFrames[8], -50, offsetLeft, scrollY);
        renderer.drawGlyph(context.canvases, sliderTrack, (float) (renderer.getGlyphRight(glyph) + offsetLeft + slider), (float) ((renderer.getGlyphBottom(glyph) + scrollY)) , 1);
        renderer.resetClipping();
        renderer.drawGlyph(context.canvases, this.sliderKnob, (float) (renderer.getGlyphRight(glyph) + offsetLeft + slider + trackWidth / 2), (float) ((renderer.getGlyphBottom(glyph) + scrollY)), this.sfxSliderDragged ? 1 : 0);

        glyph = renderer.findGlyph(context.bodyFrames[8], -8);
        renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(55), 16);
        // music volume slider
        glyph = renderer.findGlyph(context.bodyFrames[8], -6);
        renderer.drawGlyph(context.canvases, sliderTrack, (float) (renderer.getGlyphRight(glyph) + offsetLeft), (float) (renderer.getGlyphBottom(glyph) + scrollY), 0);
        // The music slider reuses trackWidth and trackStart from the sound slider and clips to
        // glyph -60 instead.
        int slider2 = trackStart + trackWidth * AchievementUtil.volume / 100;
        renderer.setClipToGlyphBounds(context.bodyFrames[8], -60, offsetLeft, scrollY);
        renderer.drawGlyph(context.canvases, sliderTrack, (float) (renderer.getGlyphRight(glyph) + offsetLeft + slider2), (float) (renderer.getGlyphBottom(glyph) + scrollY), 1);
        renderer.resetClipping();
        renderer.drawGlyph(context.canvases, this.sliderKnob, (float) (renderer.getGlyphRight(glyph) + offsetLeft + slider2 + trackWidth / 2), (float) ((renderer.getGlyphBottom(glyph) + scrollY)), this.musicSliderDragged ? 1 : 0);
        glyph = renderer.findGlyph(context.bodyFrames[8], -9);

        renderer.drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph) + offsetLeft, renderer.getGlyphBottom(glyph) + scrollY, StringTable.getString(56), 16);
        // In state 10 an overlay is drawn on top. Its frame advances every two ticks and wraps at
        // animSprite.getOriginX(): with animTick 7 and a value of 3, the frame is 3 % 3 = 0.
        if (context.state == 10) {
            renderer.drawGlyphsDefault(context.canvases, context.backgroundImage, 160.0f, (float) (240 + context.getMenuOffset()));
            renderer.drawGlyph(context.canvases, context.animSprite, 160.0f, 240.0f, (context.animTick / 2) % context.animSprite.getOriginX());
        }
        // Items follow GameScreen.MENU_ORDER, with item i at glyph -(i + 71). A name is drawn only
        // when its index fits in RandomSource.languageNames, so an out-of-range entry gets a frame
        // but no text.
        if (languageMenuOpen) {
            renderer.drawGlyphsDefault(context.canvases, this.languageSprites, 160.0f, (float) (240 + scrollY));
            glyph = renderer.findGlyph(this.languageSprites, -70);
            context.drawImage(context.footerImage, renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph) + scrollY, 70);
            for(int i = 0; i < GameScreen.MENU_ORDER.length; i++) {
                glyph = renderer.findGlyph(this.languageSprites, -(i + 71));
                context.drawImage(this.languageItemFrame, renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph) + scrollY, i + 71);
                if (GameScreen.MENU_ORDER[i] < RandomSource.languageNames.length) {
                    context.drawText(context.textCanvases, context.font, renderer.getGlyphRight(glyph), renderer.getGlyphBottom(glyph) + scrollY, RandomSource.languageNames[GameScreen.MENU_ORDER[i]], 18, i + 71);
                }
            }
        }
    }

    ViewState languageItemFrame;
    ViewState spareFrame;
    ViewState layoutFrame;
    ViewState buttonFrame;
    ViewState choiceFrame ;
    ViewState sliderKnob;
    ViewState sliderTrack;

    /**
     * Drag flags: onTouchUp sets one when the point is over that knob, onTouchDown moves the
     * volume while it is set, and onTouchMove clears both. While a flag is set, drawScene shows
     * that knob in its pressed frame.
     */
    boolean sfxSliderDragged;
    boolean musicSliderDragged;
    short[][] buttonSprites;
    short[][] languageSprites;
    short[][] labelSprites;

    @Override
    public void onTouchDown(int pointerId, int action, int count, int x, int y, int startX, int startY) {
        
        // Nothing changes unless a knob was armed, and the volume is recomputed only when x is off
        // the knob's current centre.
        if (sfxSliderDragged) {
            glyph = renderer.findGlyph(context.bodyFrames[context.state], -5);
            int trackWidth = renderer.getCharHeight(sliderTrack, 0);
            int knobOffset = -(trackWidth) + trackWidth * SoundPlayer.volume / 100;
            int knobX = renderer.getGlyphRight(glyph) + knobOffset;

            if (x != knobX + trackWidth / 2) {
                // With trackWidth 100 and glyph x 200, x = 200 gives (200 - 250 + 100) * 100 /
                // 100 = 50, and volume 50 draws its knob at x 200.
                SoundPlayer.volume = (x - (renderer.getGlyphRight(glyph) + trackWidth / 2) + trackWidth) * 100 / trackWidth;

            
                // Points past either end give values outside 0..100, so the result is clamped.
                // With the numbers above, x 320 gives 170 and clamps to 100. Integer division
                // truncates toward zero, so x 149 gives -1 and clamps to 0.
                if(SoundPlayer.volume < 0) {
                    SoundPlayer.volume = 0;
                } else if(SoundPlayer.volume > 100) {
                    SoundPlayer.volume = 100;
                }
            }
        }

        // Same mapping as the sound slider, but only this branch calls AchievementUtil.applyVolume
        // after clamping.
        if (musicSliderDragged) {
            glyph = renderer.findGlyph(context.bodyFrames[context.state], -6);
            int trackWidth = renderer.getCharHeight(sliderTrack, 0);
            int knobOffset = -(trackWidth) + trackWidth * AchievementUtil.volume / 100;
            int knobX = renderer.getGlyphRight(glyph) + knobOffset;

            if (x != knobX + trackWidth / 2) {
                AchievementUtil.volume = (x - (renderer.getGlyphRight(glyph) + trackWidth / 2) + trackWidth) * 100 / trackWidth;

                if(AchievementUtil.volume < 0) {
                    AchievementUtil.volume = 0;
                } else if(AchievementUtil.volume > 100) {
                    AchievementUtil.volume = 100;
                }
                AchievementUtil.applyVolume();
            }
        }
    }

    /**
     * Arms a drag when the point is over a knob at its current position. Knob positions use the
     * same slider formula as drawScene, without scrollY or the slide offset. The two tests are
     * independent, so both flags can be set by one point.
     */
    @Override
    public void onTouchUp( int pointerId, int action, int count, int x, int y) {
        
        glyph = renderer.findGlyph(context.bodyFrames[context.state], -5);
        int sfxTrackWidth = renderer.getCharHeight(sliderTrack, 1);
        int sfxOffset = -(sfxTrackWidth) + sfxTrackWidth * SoundPlayer.volume / 100;

        if(renderer.isOverGlyphAt( sliderKnob.layers[0], -1, x, y,  renderer.getGlyphRight(glyph) + sfxOffset + sfxTrackWidth / 2, renderer.getGlyphBottom(glyph) ) ) {
            sfxSliderDragged = true;
        }

        glyph = renderer.findGlyph(context.bodyFrames[context.state], -6);
        int musicTrackWidth = renderer.getCharHeight(sliderTrack, 1);
        int musicOffset = -(musicTrackWidth) + musicTrackWidth * AchievementUtil.volume / 100;

        if(renderer.isOverGlyphAt( sliderKnob.layers[0], -1, x, y,  renderer.getGlyphRight(glyph) + musicOffset + musicTrackWidth / 2, renderer.getGlyphBottom(glyph) ) ) {
            musicSliderDragged = true;
        }
    }

    @Override
    public void onTouchMove( int pointerId, int action, int count, int x, int y) {
        // y1 adds the scroll offset to the level-complete test only; every other test uses y as
        // given.
        int y1 = Clock.enabled ? 0 : (int)(context.offsetY / context.scale);

        // Branches are tried in order and only the first hit acts, so while the language menu is
        // open no settings control after it reacts.
        if (context.isLevelComplete && 
            isTileHit(context.bodyFrames[69], -29, x, y + y1)) {
            changeScreen(6);
        } else if (languageMenuOpen) {
            if (isTileHit(languageSprites, -70, x, y)) {
                languageMenuOpen = false;
            } else {
                // The old index is kept so that a tap on the language already in use closes the
                // menu with no sound, screen change or event.
                int tempLanguageIndex = sounds.getLanguageIndex();

                for(int i = 0; i < GameScreen.MENU_ORDER.length; i++) {
                    if (isTileHit(languageSprites, -(i + 71), x, y)) {
                        sounds.setLanguage( GameScreen.MENU_ORDER[i]);
                        if (tempLanguageIndex != sounds.getLanguageIndex()) {
                            profile.playSound(17);
                            // The current state is saved in nextState2 before switching to screen
                            // 10.
                            context.nextState2 = context.state;
                            changeScreen(10);

                            HashMap<String, String> params2 = new HashMap<String, String>();
                            params2.put("transition", RandomSource.languageName(tempLanguageIndex) + " to " + RandomSource.languageName(sounds.getLanguageIndex()) +  "(" + clock.getLanguageTag()  + ")");
                            Analytics.logEventWithParams("ChangeLanguage2", params2);

                        }
                        languageMenuOpen = false;
                        break;
                     }
                }
            }
        } else if (isTileHit(context.bodyFrames[context.state], -14, x, y)){
            profile.playSound(17);
        
            // With no player name this resets purchase fields, turns music on and clears
            // credential state without leaving the screen; with a name, the tap only plays the
            // sound. In the other case the state is saved in pendingCount and screen 11 opens.
            if (Clock.enabled && context.loginMethod != 1 && !GameScreen.isFromChina) {
                if (hasNoPlayerName()) {
                    context.resetPurchaseFields();
                    context.musicOn = true;
                    CredentialSignInManager.getInstance().clearCredentialState();
                }
            } else {
                context.pendingCount = context.state;
                changeScreen(11);
            }
        } else if (isTileHit(context.bodyFrames[context.state], -13, x, y)) {
            profile.playSound(17);
            context.nextState = context.state;
            changeScreen(16);

            Analytics.logEvent("Scene Settings Action Help");
        
        } else if (isPointInside(x, y, 56)) {
            clock.openTermsOfService();
        } else if (isPointInside(x, y, 57)) {
            clock.openPrivacyPolicy();
        } else if (context.handleScrollTouch(x, y)) {
            if (isHoveredArea(x, y, 51) && Clock.enabled) {
                Analytics.logEvent("Scene Settings Action IAP Gem");
            } else if (isHoveredArea(x, y, 52) && Clock.enabled) {
                Analytics.logEvent("Scene Settings Action IAP Coin");
            }
        } else if (isTileHit(context.bodyFrames[context.state], -20, x, y)) {
            profile.playSound(17);
            GameData.leftHanded = 0;


            Analytics.logEvent("Scene Settings Action Layout Right");
        }  else if (isTileHit(context.bodyFrames[context.state], -19, x, y)){
            profile.playSound(17);
            GameData.leftHanded = 1;

            Analytics.logEvent("Scene Settings Action Layout Left");
        } else if (isTileHit(context.bodyFrames[context.state], -21, x, y)){

            profile.playSound(17);
            if (GameData.leftHanded == 1) {
                GameData.leftHanded = 0;
            } else {
                GameData.leftHanded = 1;
            }
        } else if (isPointInside(x, y, 62) && sounds.getFpsMode() == 60){
            PlatformChecks.forcedMode = 0;
            
        } else if (isPointInside(x, y, 63) && sounds.getFpsMode() == 60){
            PlatformChecks.forcedMode = 1;
            
        } else if (isTileHit(context.bodyFrames[context.state], -12, x, y)){
            languageMenuOpen = true;
            
            Analytics.logEvent("Scene Settings Action Language");
        } else if (isTileHit(context.bodyFrames[context.state], -4, x, y)) {
            onConfirm();
            
        }
        
        // Sound 17 plays when a sound-volume drag ends. After that, both drags end here, whatever
        // was hit.
        if(sfxSliderDragged) {
            profile.playSound(17);
        }

        musicSliderDragged = false;
        sfxSliderDragged = false;
    }

    /**
     * Only when animTick is 0 does this close the language menu and register rectangles for slots
     * 51, 52, 56, 57, 61, 62, 63 and 44. Most of these ids are the ones drawScene and onTouchMove
     * pass to getSlotX, getSlotY, isPointInside and isHoveredArea.
     */
    @Override
    public void update() {
        if(context.animTick == 0) {
            languageMenuOpen = false;

            drawRectOpt( 51, 280 + 14, 13 , 30, 30, true );
            drawRectOpt( 52, 180 + 16, 13 , 30, 30, true );

            drawRectOpt( 56, 41 , 412, 86, 24, true );
            drawRectOpt( 57, 132 + 8, 412, 86, 24, true );

            drawRectOpt( 61, 40, 340 + 10, 185 - 5, 50, true );
            drawRectOpt( 62, 40, 340 + 15, 40, 40, true );
            drawRectOpt( 63, 180, 340 + 15, 40, 40, true );

            // Slot 44 is built from fields of the back-button glyph -4, offset by 160 and 196.
            glyph = renderer.findGlyph(context.bodyFrames[8], -4);
            drawRectOpt( 44, 160 + glyph[6], 196 + glyph[7], glyph[3], glyph[4], true );
        }
    }
}
