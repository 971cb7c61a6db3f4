// Stand-in for Play Games Services v2's PlayGames entry point (play-services-games-v2 is not
// served by any reachable registry). Play Games is not rebuilt: the clients it hands out report a
// player who is not signed in.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
