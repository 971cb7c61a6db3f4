// Stand-in for Play Games Services v2's Player: the signed-in player's id and display name.
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();

    String getDisplayName();
}
