/*
 * Declares the callbacks a sign-in manager reports each outcome through. Implementers must supply
 * all of them except onPlayGamesSignedIn, which does nothing unless overridden.
 */
package signin;

/**
 * Receives the outcome of Google sign-in (CredentialSignInManager) and Play Games sign-in
 * (PlayGamesManager). The game implements it.
 */
public interface SignInListener {

    /** A Google ID credential was obtained; idToken goes to the game server. */
    void onSignedIn(String idToken);

    void onSignInFailed();

    /** The server auth code for the legacy account recovery or binding. */
    void onAuthCodeReceived(String authCode);

    void onAuthorizationFailed();

    /** A new or revoked grant waits for the user; CredentialSignInManager.launchPendingIntent shows it. */
    void onAuthorizationConfirmationRequired();

    void onSignedOut();

    default void onPlayGamesSignedIn() {
    }
}
