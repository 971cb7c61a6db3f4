/*
 * Maps an authorization result to one AuthOutcome using checks in a fixed order, where the first
 * match wins.
 */
package app.billing;

import java.util.Collections;
import java.util.List;

// Classifies an authorization result by its granted scopes, auth code and resolution.
abstract class AuthResultClassifier 
{

    private static final String GAMES_SCOPE = "https://www.googleapis.com/auth/games_lite";
    private static final String OPENID = "openid";
    private static final String EMAIL = "email";

    enum AuthOutcome 
    {
        VERIFIED_AUTH_CODE,
        IDENTITY_SCOPE_CONSENT_REQUIRED,
        NEW_OR_REVOKED_CONFIRMATION_REQUIRED,
        TRANSIENT_FAILURE
    }

    static AuthOutcome classify(java.util.List<String> grantedScopes,
                                String authCode,
                                boolean hasResolution) 
    {

        // A null scope list is treated as empty, so it can only lead to a resolution outcome or
        // TRANSIENT_FAILURE.
        List<String> scopes = grantedScopes != null ? grantedScopes : Collections.emptyList();

        boolean allGranted =
                scopes.contains(GAMES_SCOPE)
                        && scopes.contains(OPENID)
                        && scopes.contains(EMAIL);

        if (authCode != null
                && !authCode.isBlank()
                && allGranted) 
        {
            return AuthOutcome.VERIFIED_AUTH_CODE;
        }

        // Reached with a resolution and the games scope granted when the code is blank or openid
        // or email is missing; e.g. scopes [games_lite], code "abc" and hasResolution true land
        // here because the first check needs all three scopes.
        if (hasResolution && scopes.contains(GAMES_SCOPE)) 
        {
            return AuthOutcome.IDENTITY_SCOPE_CONSENT_REQUIRED;
        }

        if (hasResolution) 
        {
            return AuthOutcome.NEW_OR_REVOKED_CONFIRMATION_REQUIRED;
        }

        return AuthOutcome.TRANSIENT_FAILURE;
    }
}
