/*
 * Shows the login choice screen (id 64). It offers a "play now" option and, unless
 * GameScreen.isFromChina is set, a credential sign-in option. render() and onTouchMove() both
 * locate the buttons through the glyphs tagged -1 and -2 in bodyFrames[64], so the drawn buttons
 * and their hit areas always match. A background overlay appears for ten seconds after startTime
 * is set to a positive value.
 */
package app.game;

import app.analytics.Analytics;
import app.asset.PlatformUtility;
import app.billing.CredentialSignInManager;
import game.StringTable;

public class NewLoginScene extends Screen {
    public long startTime;

    public NewLoginScene(GameScreen context) {
        super(context);
    }

    @Override
    public int getScreenId() {
        return 64;
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onButton(int tag) {
    }

    @Override
    public void render() {
        GameScreen ctx = this.context;

        renderer.drawGlyphsDefault(ctx.canvases, ctx.bodyFrames[64], 160.0f, 240.0f);

        // Play Now button
        short[] playNowFrame = this.frameA = renderer.findGlyph(ctx.bodyFrames[64], -1);
        drawImage(ctx.logoSprite, renderer.getGlyphRight(playNowFrame), renderer.getGlyphBottom(this.frameA), 1);
        drawText(ctx.textCanvases, ctx.font, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), StringTable.getString(154), 20.0f, 1);

        // Google sign-in button, hidden when isFromChina is set
        if (!GameScreen.isFromChina) {
            short[] otherOptionFrame = this.frameA = renderer.findGlyph(ctx.bodyFrames[64], -2);
            drawImage(ctx.coinSprite, renderer.getGlyphRight(otherOptionFrame), renderer.getGlyphBottom(this.frameA), 2);
            drawText(ctx.textCanvases, ctx.font, renderer.getGlyphRight(this.frameA), renderer.getGlyphBottom(this.frameA), StringTable.getString(155), 16.0f, 2);
        }

        // Shown for 10 seconds once startTime has been set
        if ((this.startTime > 0) && PlatformUtility.currentTimeSeconds() - startTime < 10) {
            renderer.drawGlyphsDefault(ctx.canvases, ctx.backgroundImage, 160.0f, ctx.getMenuOffset() + 240);
        }
    }

    @Override
    public void onTouchDown(int pointerId, int clusterId, int action, int x, int y, int pressure, int size) {
    }

    @Override
    public void onTouchUp(int pointerId, int clusterId, int action, int x, int y) {
    }

    @Override
    public void onTouchMove(int pointerId, int clusterId, int action, int x, int y) {
        // Play now sets loginMethod to 4 and starts the campaign before switching to screen 39.
        if (isTileHit(context.bodyFrames[64], -1, x, y)) {
            context.loginMethod = 4;
            Campaign.start();
            profile.playSound(17);
            changeScreen(39);
            Analytics.logEvent("Init6NewLogin Play Now");
        } else if (!GameScreen.isFromChina && isTileHit(context.bodyFrames[64], -2, x, y)) {
            CredentialSignInManager.getInstance().signIn();
            profile.playSound(17);
            Analytics.logEvent("Init6NewLogin Google Sign In");
        }
    }

    @Override
    public void update() {
        // animTick is 0 only on the first update, so the screen-view event is logged once per
        // entry.
        if (context.animTick == 0) {
            Analytics.logEvent("Init6NewLogin");
        }
    }
}
