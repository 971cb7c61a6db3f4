/*
 * Wires GameSessionTracker's shared gated sink to the Analytics facade: install hands over a sink
 * adapter that forwards each event to Analytics.track and a gate adapter that reads
 * Analytics.enabled at every emit.
 */
package app.analytics;

import java.util.HashMap;

/** Connects session events to the shared Analytics facade. */
public abstract class AnalyticsBootstrap {

    public static void install() {
        // The gated sink accepts only its first configuration, so calling install again leaves the
        // first adapters in place.
        GameSessionTracker.setSinkAndGate(new SinkAdapter(), new GateAdapter());
    }

    private static final class SinkAdapter implements GameSessionTracker.EventSink {
        @Override
        public void emit(String eventName, HashMap params) {
            Analytics.track(eventName, params);
        }
    }

    private static final class GateAdapter implements GameSessionTracker.Gate {
        @Override
        public boolean isEnabled() {
            return Analytics.enabled;
        }
    }
}
