package consent;

import android.app.Activity;

/**
 * Access to the user's consent information.
 */
public interface ConsentInformation {

    /**
     * Defines the user's consent status.
     */
    public enum ConsentStatus {
        /**
         * The consent status could not be determined.
         */
        UNKNOWN,

        /**
         * Consent is not required.
         */
        NOT_REQUIRED,

        /**
         * Consent is required.
         */
        REQUIRED
    }

    /**
     * Listener that receives callback when consent has been successfully updated.
     */
    public interface ConsentInfoUpdateSuccessListener {
        /**
         * Takes no arguments. Read the status from this interface once the callback fires.
         */
        void onConsentInfoUpdateSuccess();
    }

    /**
     * Listener that receives callback when consent update has encountered error.
     */
    public interface ConsentInfoUpdateFailureListener {
        /**
         * Success and failure come through separate listeners passed to requestConsentInfoUpdate.
         * formError carries the cause of the failure.
         */
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /**
     * Requests an update of the user's consent information.
     *
     * @param activity current activity from which consent is updated
     */
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  ConsentInfoUpdateSuccessListener successListener,
                                  ConsentInfoUpdateFailureListener failureListener);

    /** Returns if App can request ads. */
    boolean canRequestAds();

    /** Reset to default state. */
    void reset();
}
