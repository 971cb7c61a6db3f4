// Stand-in for play-services-auth's Identity entry point (the library is not served by any
// reachable registry). Sign-in services are not rebuilt: the client it hands out refuses every
// authorization.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {

    private Identity() {
    }

    /** Never null. */
    public static AuthorizationClient getAuthorizationClient(Activity activity) {
        return new AuthorizationClient();
    }
}
