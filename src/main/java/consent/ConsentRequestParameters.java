/*
 * Holds the options for one consent information request as read-only values taken from a builder.
 * The builder collects settings through setters that return itself, and build hands the builder to
 * the package-private constructor. The constructor copies each field out through the builder's
 * static accessors, so later builder changes do not reach an object that is already built.
 */
package consent;

/** Class stores consent request parameters. */
public class ConsentRequestParameters {

    private final boolean tagForUnderAge;

    private final String adSource;

    private final DebugSettings consentDebugSettings;

    private final String appVersion;

    /**
     * Reads every value once, at construction. The builder only offers a setter for debug
     * settings, so tagForUnderAge stays false and appVersion and adSource stay null.
     */
    ConsentRequestParameters(ConsentRequestParametersBuilder builder,
                             ParametersTag constructorTag) {
        this.tagForUnderAge = ConsentRequestParametersBuilder.isTagForUnderAge(builder);
        this.adSource = ConsentRequestParametersBuilder.getAdSource(builder);
        this.consentDebugSettings = ConsentRequestParametersBuilder.getConsentDebugSettings(builder);
        this.appVersion = ConsentRequestParametersBuilder.getAppVersion(builder);
    }

    public DebugSettings getConsentDebugSettings() {
        return consentDebugSettings;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isTagForUnderAge() {
        return tagForUnderAge;
    }

    public final String getAdSource() {
        return adSource;
    }

    /**
     * Builder class to configure {@code ConsentRequestParameters} parameters.
     */
    public static final class ConsentRequestParametersBuilder {

        private boolean tagForUnderAge;

        private String appVersion;

        private String adSource;

        private DebugSettings consentDebugSettings;

        /**
         * These static package-level accessors let the outer constructor read the builder's
         * private fields.
         */
        static DebugSettings getConsentDebugSettings(ConsentRequestParametersBuilder builder) {
            return builder.consentDebugSettings;
        }

        static String getAdSource(ConsentRequestParametersBuilder builder) {
            return builder.adSource;
        }

        static String getAppVersion(ConsentRequestParametersBuilder builder) {
            return builder.appVersion;
        }

        static boolean isTagForUnderAge(ConsentRequestParametersBuilder builder) {
            return builder.tagForUnderAge;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this, null);
        }

        /**
         * Sets the debug settings used for the request.
         */
        public ConsentRequestParametersBuilder setConsentDebugSettings(
                DebugSettings consentDebugSettings) {
            // If this is never called, or null is passed, the built parameters have no debug
            // settings. One builder can be reused, and each build takes its current values.
            this.consentDebugSettings = consentDebugSettings;
            return this;
        }
    }
}
