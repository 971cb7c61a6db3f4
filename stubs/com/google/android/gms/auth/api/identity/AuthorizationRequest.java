// Stand-in for play-services-auth's AuthorizationRequest: holds what the game asks for (account,
// scopes, offline access for a server client id).
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real class, this stub has no getters, so the account, scopes and server client id it
 * keeps are never read back.
 */
public class AuthorizationRequest {

    private final Account account;
    private final List<Scope> requestedScopes;
    private final String serverClientId;

    private AuthorizationRequest(Builder builder) {
        account = builder.account;
        requestedScopes = new ArrayList<>(builder.requestedScopes);
        serverClientId = builder.serverClientId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Account account;
        private List<Scope> requestedScopes = new ArrayList<>();
        private String serverClientId;

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public Builder setRequestedScopes(List<Scope> scopes) {
            requestedScopes = scopes;
            return this;
        }

        public Builder requestOfflineAccess(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(this);
        }
    }
}
