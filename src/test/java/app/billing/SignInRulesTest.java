/*
 * Checks the pure sign-in rules. AuthResultClassifier maps granted scopes, the auth code and the
 * success flag to an outcome. SignInStateMachine accepts a result only for its newest ticket and
 * only once per ticket.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SignInRulesTest {

    private static final String GAMES = "https://www.googleapis.com/auth/games_lite";

    @Test
    public void classifierOnGrantedMissingScopeAndFailedResults() {
        // All three scopes plus a code give a verified code. The games scope alone asks for
        // identity consent. Null scopes and a null code ask for confirmation. A blank code with a
        // failed result counts as transient.
        List<String> all = Arrays.asList(GAMES, "openid", "email");
        assertEquals(AuthResultClassifier.AuthOutcome.VERIFIED_AUTH_CODE,
                AuthResultClassifier.classify(all, "code", true));
        assertEquals(AuthResultClassifier.AuthOutcome.IDENTITY_SCOPE_CONSENT_REQUIRED,
                AuthResultClassifier.classify(Arrays.asList(GAMES), "code", true));
        assertEquals(AuthResultClassifier.AuthOutcome.NEW_OR_REVOKED_CONFIRMATION_REQUIRED,
                AuthResultClassifier.classify(null, null, true));
        assertEquals(AuthResultClassifier.AuthOutcome.TRANSIENT_FAILURE,
                AuthResultClassifier.classify(all, " ", false));
    }

    @Test
    public void stateMachineAcceptsOnlyTheCurrentTicket() {
        SignInStateMachine machine = new SignInStateMachine();
        SignInStateMachine.Ticket old = machine.nextTicket();
        SignInStateMachine.Ticket current = machine.nextTicket();
        // An older ticket is ignored once a newer one has been issued.
        assertEquals(SignInStateMachine.SignInResult.IGNORED, machine.handleResult(old, true, true));
        assertEquals(SignInStateMachine.SignInResult.AUTHENTICATED, machine.handleResult(current, true, true));
        assertEquals(true, machine.isAuthenticated());

        SignInStateMachine.Ticket next = machine.nextTicket();
        // A successful call without authentication reports that authentication is required and
        // clears the authenticated flag.
        assertEquals(SignInStateMachine.SignInResult.AUTHENTICATION_REQUIRED, machine.handleResult(next, true, false));
        assertEquals(false, machine.isAuthenticated());
        // the same failure again is ignored: its sequence has moved on
        assertEquals(SignInStateMachine.SignInResult.IGNORED, machine.handleResult(next, false, false));

        // After reset even the latest ticket is ignored, while fail() reports FAILED without
        // needing a ticket.
        machine.reset();
        assertEquals(SignInStateMachine.SignInResult.IGNORED, machine.handleResult(next, true, true));
        assertEquals(SignInStateMachine.SignInResult.FAILED, machine.fail());
    }
}
