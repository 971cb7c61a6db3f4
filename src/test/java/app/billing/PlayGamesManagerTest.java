/*
 * Checks that initializing PlayGamesManager on a fresh activity reports not signed in and never
 * calls onPlayGamesSignedIn.
 */
package app.billing;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import signin.SignInListener;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesManagerTest {

    @Test
    public void silentCheckReportsNotSignedIn() {
        boolean[] signedIn = {false};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every callback is empty except onPlayGamesSignedIn, which records whether it was called.
        PlayGamesManager.getInstance().init(activity, new SignInListener() {
            public void onSignedIn(String idToken) {
            }

            public void onSignInFailed() {
            }

            public void onAuthCodeReceived(String authCode) {
            }

            public void onAuthorizationFailed() {
            }

            public void onAuthorizationConfirmationRequired() {
            }

            public void onSignedOut() {
            }

            public void onPlayGamesSignedIn() {
                signedIn[0] = true;
            }
        });
        // Runs the tasks queued on the main looper, so any result posted there is delivered before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(PlayGamesManager.getInstance().isSignedIn());
        assertFalse(signedIn[0]);
    }
}
