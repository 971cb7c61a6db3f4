// Stand-in for play-services-auth's AuthorizationResult: the granted scopes, the server auth code
// and, when the user still has to act, the PendingIntent that asks them.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import java.util.List;

public class AuthorizationResult {

    private final String serverAuthCode;
    private final List<String> grantedScopes;
    private final PendingIntent pendingIntent;

    public AuthorizationResult(String serverAuthCode, List<String> grantedScopes, PendingIntent pendingIntent) {
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
        this.pendingIntent = pendingIntent;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public List<String> getGrantedScopes() {
        return grantedScopes;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
