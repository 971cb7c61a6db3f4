/*
 * Plain public static fields that hold their defaults until the remote configuration assigns them.
 * The ints start at 0 and the booleans at false, so the experiment is off by default.
 * isExperimentOn only reads experimentOn.
 */
package game;

/**
 * The player-risk groups and offers that the ad configuration (app.config.RemoteConfig) sets in
 * GameScreen.loadRemoteConfig: the gems offered to revive, the AI2 churn/spend/finish groups, and
 * whether the store experiment (the store opening at its upper offset) is on.
 */
public class AiFlags {
    public static int savemeAdvancedGems;
    public static int churn, notChurn, spend, notSpend, finishStageEasy2, finishStageEasy4, finishStageEasy10,
            heyzapOnComplete, notWatchRewardedAd;
    public static boolean usingFirestormToRevive;
    public static boolean experimentOn;

    public static boolean isExperimentOn() {
        return experimentOn;
    }
}
