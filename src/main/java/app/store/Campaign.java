/*
 * Tracks one purchase token through verification and consume. startVerification claims the slot;
 * cancel frees it, fail frees it and pauses, and succeed hands the token to the consume slot and
 * pauses. deferConsume or finishConsume frees that slot, and resumeVerification lifts the pause.
 * Every step checks the token, so a callback for another token leaves the state unchanged.
 */
package app.store;

/**
 * Purchase-verification state for GooglePlayBilling: one server verification and one consume at a
 * time, and a pause after each verification until the game has reloaded its data
 * (resumeVerification, through PaymentFacade.resume()). Purchase queries wait while any of these
 * holds.
 */
final class Campaign {

    private String verifyingToken;
    private String consumingToken;
    private boolean paused;

    boolean canQueryPurchases() {
        return !paused && verifyingToken == null && consumingToken == null;
    }

    boolean shouldQueryOnResume() {
        return canQueryPurchases();
    }

    boolean isVerifying() {
        return verifyingToken != null;
    }

    /** False while another verification or a consume is in progress. */
    boolean startVerification(String token) {
        // The pause is not checked here, so a verification can start while queries still wait for
        // resumeVerification.
        if (verifyingToken != null || consumingToken != null) {
            return false;
        }
        verifyingToken = token;
        return true;
    }

    /** Drops the verification without a pause, so the same token can be verified again. */
    void cancelVerification(String token) {
        if (token != null && token.equals(verifyingToken)) {
            verifyingToken = null;
        }
    }

    /** True only for the token being verified. */
    boolean failVerification(String token) {
        // For example, while A is being verified, a failure reported for B returns false and
        // changes nothing.
        if (token == null || !token.equals(verifyingToken)) {
            return false;
        }
        verifyingToken = null;
        paused = true;
        return true;
    }

    /** True only for the token being verified, which then moves on to being consumed. */
    boolean succeedVerification(String token) {
        if (token == null || !token.equals(verifyingToken)) {
            return false;
        }
        verifyingToken = null;
        consumingToken = token;
        // Both the pause and the consume slot now block queries, until resumeVerification runs and
        // the consume ends.
        paused = true;
        return true;
    }

    /**
     * The consume cannot run now. The purchase stays owned, so a later purchase query finds it
     * again.
     */
    void deferConsume(String token) {
        if (token != null && token.equals(consumingToken)) {
            consumingToken = null;
        }
    }

    /** True only for the token being consumed. */
    boolean finishConsume(String token, boolean consumed) {
        if (token == null || !token.equals(consumingToken)) {
            return false;
        }
        consumingToken = null;
        return true;
    }

    void resumeVerification() {
        paused = false;
    }

    void reset() {
        // Clears all three at once, whatever step was in progress.
        verifyingToken = null;
        consumingToken = null;
        paused = false;
    }
}
