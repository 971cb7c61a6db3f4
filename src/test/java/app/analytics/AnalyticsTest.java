/*
 * Checks that Analytics writes events to the log under the tag "Analytics" only while enabled is
 * true.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsReachTheLogOnlyWhileEnabled() {
        // The finally block restores enabled so later tests do not run with logging switched off.
        try {
            Analytics.enabled = false;
            Analytics.logEvent("hidden", Collections.singletonMap("k", "v"));
            Analytics.track("hidden", null);
            assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());

            Analytics.enabled = true;
            // The name and key/value pairs are logged together, as "shown {k=v}".
            Analytics.logEvent("shown", "k", "v");
            assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
            assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("shown {k=v}"));
        } finally {
            Analytics.enabled = true;
        }
    }
}
