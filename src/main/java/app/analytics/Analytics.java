package app.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * The game's analytics facade: events, purchases, revenue and config values are written to the
 * device log under the tag "Analytics", and only while {@link #enabled} is true.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    /** Nothing is logged while false; GameSessionTracker reads it through AnalyticsBootstrap. */
    public static boolean enabled = true;

    /** Set by the debug screen's tester combos. */
    public static boolean isTester;

    /** Restored from the preferences ("isUT"). */
    public static boolean isUT;

    private Analytics() {
    }

    public static void log(String message) {
        write("log", message, null);
    }

    public static void logEvent(String event) {
        write("event", event, null);
    }

    public static void logEvent(String event, Map<?, ?> params) {
        write("event", event, params);
    }

    /** An event with one parameter. */
    public static void logEvent(String event, String key, String value) {
        write("event", event, Collections.singletonMap(key, value));
    }

    public static void logEventParams(String event, Map<?, ?> params) {
        logEvent(event, params);
    }

    public static void logEventWith(String event, Map<?, ?> params) {
        logEvent(event, params);
    }

    public static void logEventWithParams(String event, Map<?, ?> params) {
        logEvent(event, params);
    }

    public static void track(String event, Map<?, ?> params) {
        write("track", event, params);
    }

    public static void trackEvent(String event) {
        write("track", event, null);
    }

    public static void logPurchase(String event, Map<?, ?> params, float price) {
        write("purchase", event + " price=" + price, params);
    }

    public static void logRevenueValue(float value, String currency) {
        write("revenue", value + " " + currency, null);
    }

    /** A config value (user property) under group and key. */
    public static void setConfig(String group, String key, String value) {
        write("config", group + "." + key + "=" + value, null);
    }

    private static void write(String kind, String text, Map<?, ?> params) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, kind + (isTester ? " [tester] " : " ") + text + (params == null ? "" : " " + params));
    }
}
