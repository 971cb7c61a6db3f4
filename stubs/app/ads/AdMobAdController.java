// Stand-in for the game's ad controller over the ad SDKs (AdMob, AppLovin); no ad SDK is referenced
// and ad networks are not rebuilt. No ad ever fills: an interstitial is never shown, and a rewarded
// video is ready, and then finishes, only when a test's own call (setRewardedFill,
// finishRewardedVideo) says so.
package app.ads;

import app.core.BaseScreen;

public class AdMobAdController {

    private final BaseScreen game;
    private boolean rewardedFill;
    private boolean videoShowing;

    /** firstUnit and secondUnit are the ad unit ids, appId the ad app id. */
    public AdMobAdController(BaseScreen game, String firstUnit, String secondUnit, String appId) {
        this.game = game;
    }

    public void enableAppLovin() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        release();
    }

    /** Requests ads; none fill here. */
    public void loadAds() {
    }

    /** Called every ten ticks; nothing is loading here. */
    public void onDestroyed() {
    }

    /** No interstitial fills, so none is shown. */
    public void showInterstitial() {
    }

    /** Drops any loaded ad. */
    public void release() {
        rewardedFill = false;
        videoShowing = false;
    }

    /** Forgets the last ad click; no ad is ever shown, so there is none. */
    public void clear() {
    }

    /** When an ad was last clicked (ms); 0: never. */
    public long lastClickTime() {
        return 0;
    }

    /** Which ad was last clicked; "": none. */
    public String lastAdIndex() {
        return "";
    }

    public boolean isRewardedReady() {
        return rewardedFill;
    }

    /** Shows the rewarded video when one has filled; false when none is ready. */
    public boolean showRewardedVideo(boolean revive, Object campaign, String placement) {
        if (!rewardedFill) {
            return false;
        }
        videoShowing = true;
        return true;
    }

    /** For tests: makes a rewarded video ready (or not). */
    public void setRewardedFill(boolean fill) {
        rewardedFill = fill;
    }

    /** For tests: the rewarded video being shown is watched to the end. */
    public void finishRewardedVideo() {
        if (videoShowing) {
            videoShowing = false;
            rewardedFill = false;
            game.onVideoFinished();
        }
    }
}
