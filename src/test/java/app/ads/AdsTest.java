/*
 * Exercises GameHarness requests against a local GameServerStub: replies, keeping the session
 * cookie across requests, and the error text once the server is gone.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.server.GameServerStub;

import com.uwan.android.GameHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server transport against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Ads ads = Ads.getInstance();

    /**
     * Stops the server and clears the stored cookie so each test starts without a session.
     */
    @After
    public void stopServer() {
        GameServerStub.stop();
        Ads.rewardedAd = null;
    }

    private String reply(int id, int method, String action, String params) throws Exception {
        return GameHarness.request(id, method, action, params);
    }

    @Test
    public void repliesComeBackAndTheSessionCookieIsKept() throws Exception {
        // The URL uses the port returned by GameServerStub.start(0).
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        Ads.rewardedAd = null;

        assertTrue(reply(117, 1, "echo", "").startsWith("ACTION_OK:"));
        assertEquals("SIGN_UP_OK", reply(101, 2, "signup", "name=ads1&pwd=secret"));
        // The cookie from the signup reply is stored in Ads.rewardedAd.
        assertNotNull(Ads.rewardedAd);
        assertTrue(Ads.rewardedAd.startsWith("JSESSIONID="));
        String profile = reply(102, 1, "load-game-data", "client_version=2.86.1.7");
        assertTrue(profile, profile.startsWith("LOAD_GAME_DATA_OK\n") && profile.contains("\nGems:40\n"));
        // No response for request 102 is left pending once reply has returned it.
        assertEquals(false, ads.hasResponse(102));
    }

    @Test
    public void aStoppedServerGivesNetworkNotAvailable() throws Exception {
        GameHarness.useServer("http://127.0.0.1:" + GameServerStub.start(0) + "/");
        // The server is stopped before any request, so the request reaches nothing.
        GameServerStub.stop();

        assertEquals("Network not available", reply(117, 1, "echo", ""));
    }
}
