/*
 * Only the listener type lives here; a form load or show reports through its single callback.
 */
package consent;

/** A consent form loaded by {@link ConsentHelper#loadConsentForm}. */
public interface ConsentForm {

    /** Receives the end of a consent form load or show; formError is null on success. */
    interface Listener {
        void onFinished(FormError formError);
    }
}
