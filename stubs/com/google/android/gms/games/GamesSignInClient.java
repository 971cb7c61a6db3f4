// Stand-in for Play Games Services v2's GamesSignInClient: the check always succeeds and says the
// player is not authenticated.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        // Fixed at false; the real check reports the player's actual sign-in state.
        return Tasks.forResult(new AuthenticationResult(false));
    }
}
