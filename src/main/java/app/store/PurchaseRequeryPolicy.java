/*
 * decide picks the outcome from three inputs: whether the query returned an offer, whether it
 * reported a status, and how many requeries have already run.
 */
package app.store;

/**
 * What a purchase waiting for product details does after a product query: launch with the offer,
 * query again (a product neither returned nor reported may still come), or give up.
 */
final class PurchaseRequeryPolicy {

    /** Product queries repeated for one waiting purchase at most. */
    static final int MAX_REQUERIES = 2;

    enum LaunchAction {
        LAUNCH, REQUERY, FAIL
    }

    private PurchaseRequeryPolicy() {
    }

    static LaunchAction decide(boolean hasOffer, boolean hasStatus, int retryCount) {
        if (hasOffer) {
            return LaunchAction.LAUNCH;
        }
        // A reported status always ends in FAIL. Without one, retryCount 0 or 1 asks for another
        // query and retryCount 2 gives up.
        if (!hasStatus && retryCount < MAX_REQUERIES) {
            return LaunchAction.REQUERY;
        }
        return LaunchAction.FAIL;
    }
}
