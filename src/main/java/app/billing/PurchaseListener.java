package app.billing;

/** Receives the outcome of a Play Billing purchase from app.store.GooglePlayBilling. */
public interface PurchaseListener {

    /** A purchase to be verified on the game server; accountId may be null. */
    void verifyPurchase(String packageName, String productId, String purchaseToken, String obfuscatedAccountId);

    /** The purchase flow could not be started or finished; reason is a short code. */
    void onLaunchFailed(String reason);
}
