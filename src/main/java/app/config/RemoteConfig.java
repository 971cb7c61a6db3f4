package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad and experiment settings (ad campaign per attribution key, revive gem offer, the AI2 risk
 * groups). This build has no remote configuration service: the values are local defaults, and a
 * key without a default gives the caller's default.
 */
public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();
    private final Map<String, String> values = new HashMap<String, String>();

    public static RemoteConfig getInstance() {
        return instance;
    }

    /** Never fetched: no remote source. */
    public boolean isFetched() {
        return false;
    }

    public int getInt(String key, int defaultValue) {
        String value = values.get(key);
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }
}
