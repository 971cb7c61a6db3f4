/*
 * Stateless static checks that are called before a billing answer is acted on.
 */
package app.store;

import java.util.List;

/** Checks on Play Billing answers before GooglePlayBilling acts on them. */
final class PurchaseValidator {

    private PurchaseValidator() {
    }

    /**
     * True when code equals any of the accepted values; with no accepted values it is always
     * false.
     */
    static boolean isResponseCodeAccepted(int code, int... accepted) {
        for (int value : accepted) {
            if (code == value) {
                return true;
            }
        }
        return false;
    }

    /** True when the answer is OK, the purchase is PURCHASED and it has a token and products. */
    static boolean isReadyForVerification(boolean ok, boolean purchased, String token, List products) {
        // The short-circuit order tests token and products for null before isEmpty, so null inputs
        // give false instead of throwing.
        return ok && purchased && token != null && !token.isEmpty() && products != null && !products.isEmpty();
    }

    /** Null or blank gives null. */
    static String normalizeAccountId(String accountId) {
        return accountId == null || accountId.isBlank() ? null : accountId;
    }
}
