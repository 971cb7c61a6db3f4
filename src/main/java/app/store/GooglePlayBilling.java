/*
 * Runs Google Play one-time in-app purchases. initialize builds the billing client and connects.
 * Once setup succeeds, product details are queried for the ids from requestProducts, and the
 * results fill the price, offer and status maps that getPrice and launchBillingFlow read.
 * addPayment posts a launch to the UI thread; if the client is not ready or the offer is not
 * loaded yet, the request is parked as the pending launch and retried after the next connect or
 * query. Purchases from onPurchasesUpdated or queryPurchases go one at a time to the listener for
 * server verification, and a token is consumed only after onVerificationSucceeded.
 */
package app.store;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.asset.PlatformUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 表示 android platform underlying 的 system/google play in app billing API
 */
class GooglePlayBilling implements PurchasesUpdatedListener
{
    /**
     * Created lazily by getInstance; every facade call goes through this one object, so all fields
     * below are shared between UI-thread runnables and billing callbacks.
     */
    private static GooglePlayBilling instance;
	/**
	 * Formatted price per product id from the last successful details query; getPrice reads it,
	 * and it is emptied before each refill.
	 */
	private HashMap prices = new HashMap();
    private HashMap productDetails = new HashMap();
    /**
     * Product id to ProductOffer; launchBillingFlow treats a missing entry as "details not loaded
     * yet" and parks the launch to query again.
     */
    private final HashMap offers = new HashMap();
    /**
     * Product id to a failure reason for products that came back unfetched or without one
     * unambiguous offer; retryLaunch passes that reason on as the launch failure.
     */
    private final HashMap productStatuses = new HashMap();
    /**
     * Holds verification and consume state per purchase token; its boolean results decide whether
     * a callback is acted on or logged as stale.
     */
    private final Campaign verifier = new Campaign();
    /**
     * Receives verifyPurchase requests and onLaunchFailed reasons; set by initialize.
     */
    private app.billing.PurchaseListener listener;
    /**
     * Starts empty, so a details query before requestProducts fails any pending launch with
     * product_list_empty.
     */
    private String[] productIds = new String[0];
    private BillingClient billingClient;
    private Activity activity;
    /**
     * At most one parked purchase request, waiting for a connection or product details; cleared on
     * launch or on any failure.
     */
    private PendingLaunch pendingLaunch;
    /**
     * Set while startConnection is outstanding so overlapping connectBilling calls start only one
     * connection; both listener callbacks clear it.
     */
    private boolean connecting;
    /**
     * Set while a details query is outstanding so a second caller does not start another; that
     * caller relies on the first response calling retryLaunch.
     */
    private boolean queryInFlight;
    /** The Play purchase sheet is up: set when launchBillingFlow returns OK, cleared by onPurchasesUpdated. */
    private boolean purchaseFlowShown;

    private GooglePlayBilling() {
	}

    /**
     * Tolerates a null result so callers can log failures that have no BillingResult.
     */
    private void logResult(String message, BillingResult result) {
        if(result == null) {
            log(message + " billingResult = null");
            return;
        }
        log(message
                + " responseCode: " + result.getResponseCode()
                + ", debugMessage: " + result.getDebugMessage());
    }

    /**
     * Maps both null and "" to null, so an empty offer token is treated as absent and
     * setOfferToken is skipped at launch.
     */
    static String nullIfEmpty(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Does nothing unless the verifier allows a purchase query and an activity exists; the query
     * itself runs on the UI thread.
     */
    private void queryPurchasesOnUi() {
        if(!verifier.canQueryPurchases() || activity == null) return;
        activity.runOnUiThread(() -> queryPurchases());
    }

    /**
     * Lists owned INAPP purchases and feeds any non-empty result through onPurchasesUpdated, so
     * unconsumed purchases take the same verification path as new ones.
     */
    private void queryPurchases() {
        final BillingClient client = billingClient;
        if(client == null) return;

        log("\tbillingClient.queryPurchasesAsync()");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        client.queryPurchasesAsync(
                params,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        // Failures inside the callback are recorded instead of being thrown back
                        // into the billing library.
                        try {
                            log("\t\tonQueryPurchasesResponse(), list.size(): " + list.size());
                            // A non-empty list also clears purchaseFlowShown, because
                            // onPurchasesUpdated resets it before anything else.
                            if(!list.isEmpty())
                            {
                                onPurchasesUpdated(billingResult, list);
                            }
                        }
                        catch (Exception exception) {
                            FirebaseCrashlytics.getInstance().recordException(exception);
                        }
                    }
                }
        );
    }

    /**
     * Loads details for every id in productIds; a missing or unready client is sent to
     * connectBilling, whose setup callback calls back here.
     */
    private void queryProducts() {
        final BillingClient client = billingClient;
        if(client == null || !client.isReady()) {
            connectBilling();
            return;
        }
        if(queryInFlight) return;

        final String[] skus = productIds;
        // Goes through handleError, so a parked launch fails with product_list_empty instead of
        // waiting forever.
        if(skus.length == 0) {
            handleError("product_list_empty", null);
            return;
        }

        final ArrayList products = new ArrayList();
        for(String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        // Set before the async call so any caller arriving before the response returns early.
        queryInFlight = true;
        client.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result)
                    {
                        // Cleared first so the error path below also leaves it reset and a later
                        // requery can start.
                        queryInFlight = false;
                        logResult("onProductDetailsResponse()", billingResult);
                        // On failure the maps keep the contents of the last successful query.
                        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            handleError("product_query_failed", billingResult);
                            return;
                        }
                        // Every map is emptied before refilling, so a product the store no longer
                        // returns loses its price and offer.
                        productDetails.clear();
                        prices.clear();
                        offers.clear();
                        productStatuses.clear();
                        List<ProductDetails> details = result.getProductDetailsList();
                        if(details != null) {
                            // The loop variable shadows the productDetails field, so inside the
                            // loop the name means each returned ProductDetails.
                            for(ProductDetails productDetails : details) {
                                // A product without a single usable one-time offer gets a status
                                // but no price or offer, so a pending launch for it fails with
                                // that status.
                                ProductDetails.OneTimePurchaseOfferDetails offer = getOneTimeOffer(productDetails);
                                if(offer == null) {
                                    productStatuses.put(productDetails.getProductId(), "missing_or_ambiguous_offer");
                                    log("Missing or ambiguous one-time offer for sku: " + productDetails.getProductId());
                                    continue;
                                }
                                // An empty token becomes null and is then left off the launch
                                // parameters.
                                String offerToken = nullIfEmpty(offer.getOfferToken());
                                log("Product query: sku=" + productDetails.getProductId()
                                        + ", price=" + offer.getFormattedPrice()
                                        + ", offerTokenPresent=" + (offerToken != null));
                                prices.put(productDetails.getProductId(), offer.getFormattedPrice());
                                offers.put(productDetails.getProductId(), new ProductOffer(productDetails, offerToken));
                            }
                        }
                        List<UnfetchedProduct> unfetched = result.getUnfetchedProductList();
                        if(unfetched != null) {
                            for(UnfetchedProduct unfetchedProduct : unfetched) {
                                // The status string carries the store's status code, so the launch
                                // failure reason shows why the product was not fetched.
                                productStatuses.put(unfetchedProduct.getProductId(),
                                        "unfetched_product_status_" + unfetchedProduct.getStatusCode());
                                log("Unfetched product: id=" + unfetchedProduct.getProductId()
                                        + ", type=" + unfetchedProduct.getProductType()
                                        + ", status=" + unfetchedProduct.getStatusCode());
                            }
                        }
                        // The maps are fresh now, so a parked launch can launch, requery or fail.
                        retryLaunch();
                    }
                });
    }

    /**
     * Repeating the same sku and account keeps the existing record and its retryCount, so repeated
     * taps do not reset the requery limit; a different sku or account replaces it with a count of
     * zero.
     */
    private void savePendingLaunch(String sku, String accountId) {
        if(pendingLaunch != null
                && pendingLaunch.sku.equals(sku)
                && equalsNullSafe(pendingLaunch.accountId, accountId)) return;
        pendingLaunch = new PendingLaunch(sku, accountId);
    }

    /**
     * Single exit for launch failures: drops the pending launch, logs, sends an analytics event
     * with reason, sku ("" when null) and any response code, records an exception and tells the
     * listener.
     */
    private void launchFailed(String reason, String sku, BillingResult billingResult) {
        pendingLaunch = null;
        logResult("IAP launch failed: reason=" + reason + ", sku=" + sku, billingResult);
        HashMap parameters = new HashMap();
        parameters.put("reason", reason);
        parameters.put("productIdentifier", sku == null ? "" : sku);
        if(billingResult != null) parameters.put("responseCode", Integer.toString(billingResult.getResponseCode()));
        app.analytics.Analytics.logEvent("IAP launch failed", parameters);
        FirebaseCrashlytics.getInstance().recordException(
                new IllegalStateException("Google Play IAP launch failed: " + reason));
        if(listener != null) listener.onLaunchFailed(reason);
    }

    /**
     * PurchaseRequeryPolicy.decide picks the next step from whether the offer is loaded, whether a
     * status is known and how many requeries have happened.
     */
    private void retryLaunch() {
        PendingLaunch pending = pendingLaunch;
        if(pending == null) return;
        String status = (String)productStatuses.get(pending.sku);
        PurchaseRequeryPolicy.LaunchAction action = PurchaseRequeryPolicy.decide(
                offers.containsKey(pending.sku), status != null, pending.retryCount);
        if(action == PurchaseRequeryPolicy.LaunchAction.LAUNCH) launchBillingFlow(pending.sku, pending.accountId);
        else if(action == PurchaseRequeryPolicy.LaunchAction.REQUERY) {
            // Incremented before querying so the policy sees a growing count and can stop asking
            // for requeries.
            ++pending.retryCount;
            queryProducts();
        }
        else if(status != null) handleError(status, null);
        else {
            pendingLaunch = null;
            launchFailed("purchase_prerequisite_retry_exhausted", pending.sku, null);
        }
    }

    /**
     * Uses the single offer when present, otherwise the offer list only if it holds exactly one
     * entry; an empty or multi-entry list gives null.
     */
    private ProductDetails.OneTimePurchaseOfferDetails getOneTimeOffer(ProductDetails details) {
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        if(offer != null) return offer;
        List offers = details.getOneTimePurchaseOfferDetailsList();
        return offers == null || offers.size() != 1 ? null : (ProductDetails.OneTimePurchaseOfferDetails)offers.get(0);
    }

    /**
     * Two nulls compare equal, so a launch without an account id matches another without one.
     */
    private static boolean equalsNullSafe(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Pairs the details with the offer token that launchBillingFlow passes into BillingFlowParams.
     */
    private static final class ProductOffer {
        final ProductDetails details;
        final String offerToken;

        ProductOffer(ProductDetails details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }
    }

    /**
     * retryCount is the one mutable field; retryLaunch raises it on each requery.
     */
    private static final class PendingLaunch {
        final String sku;
        final String accountId;
        int retryCount;

        PendingLaunch(String sku, String accountId) {
            this.sku = sku;
            this.accountId = accountId;
        }
    }

    /**
     * Without a client, any parked launch fails at once; a ready client goes straight to
     * queryProducts; otherwise a single connection is started.
     */
    private void connectBilling() {
        final BillingClient client = billingClient;
        if(client == null) {
            PendingLaunch pending = pendingLaunch;
            if(pending != null) {
                pendingLaunch = null;
                launchFailed("billing_client_unavailable", pending.sku, null);
            }
            return;
        }
        if(client.isReady()) {
            queryProducts();
            return;
        }
        // While a connection is starting, further callers return and rely on
        // onBillingSetupFinished to run the query.
        if(connecting) return;
        connecting = true;
        log("billingClient.startConnection() 連線至 Google Plays");
        client.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected()
            {
                // Reset so the next connectBilling can reconnect; handleError then fails any
                // parked launch.
                connecting = false;
                log("\tonBillingServiceDisconnected()");
                handleError("billing_service_disconnected", null);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                connecting = false;
                logResult("onBillingSetupFinished()", billingResult);
                // A successful setup continues into queryProducts, which ends in retryLaunch.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) queryProducts();
                else handleError("billing_setup_failed", billingResult);
            }
        });
    }

    /**
     * Runs only after server verification; without a client the token is handed to the verifier to
     * consume later.
     */
    private void consumePurchase(String purchaseToken) {
        final BillingClient client = billingClient;
        if(client == null) {
            verifier.deferConsume(purchaseToken);
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        log("billingClient.consumeAsync() after server verification");
        try {
            client.consumeAsync(consumeParams
                    , new ConsumeResponseListener()
            {
                @Override public void onConsumeResponse(BillingResult billingResult, String outToken)
                {
                    // The response code is checked by PurchaseValidator against OK and
                    // ITEM_NOT_OWNED.
                    boolean consumed = PurchaseValidator.isResponseCodeAccepted(
                            billingResult.getResponseCode(),
                            BillingClient.BillingResponseCode.OK,
                            BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
                    // A false result means this token is no longer tracked, so the response is
                    // dropped.
                    if(!verifier.finishConsume(outToken, consumed)) {
                        log("Ignore stale consume response");
                        return;
                    }
                    // After a consume, owned purchases are queried again so any other unconsumed
                    // purchase is verified next.
                    if(consumed) queryPurchasesOnUi();
                    else logResult("onConsumeResponse()", billingResult);
                }
            });
        }
        catch(RuntimeException exception) {
            // If consumeAsync throws, the token is deferred instead of lost.
            verifier.deferConsume(purchaseToken);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * With a parked launch the error becomes that launch's failure reason; otherwise it is only
     * logged.
     */
    private void handleError(String command, BillingResult billingResult) {
        PendingLaunch pending = pendingLaunch;
        if(pending == null) logResult(command, billingResult);
        else {
            pendingLaunch = null;
            launchFailed(command, pending.sku, billingResult);
        }
    }

    static GooglePlayBilling getInstance(){
        if(instance == null){
            instance = new GooglePlayBilling();
        }
        return instance;
    }

    /**
     * Called only for non-null ids. Rejects empty ids, ids with leading or trailing whitespace ("
     * abc" fails because trimming changes it), "null" in any case, more than 64 characters, '@',
     * and line breaks.
     */
    private boolean isValidAccountId(String accountId) {
        String trimmedId = accountId.trim();
        return !trimmedId.isEmpty()
                && trimmedId.equals(accountId)
                && !"null".equalsIgnoreCase(trimmedId)
                && trimmedId.length() <= 64
                && trimmedId.indexOf('@') < 0
                && trimmedId.indexOf('\n') < 0
                && trimmedId.indexOf('\r') < 0;
    }

    /**
     * Checks run in order: client exists, client ready, offer loaded; only then is the purchase
     * sheet requested.
     */
    private void launchBillingFlow(String sku, String accountId) {
        final BillingClient client = billingClient;
        if(client == null) {
            launchFailed("billing_client_unavailable", sku, null);
            return;
        }
        // Parked, then the connect, query and retryLaunch chain launches it.
        if(!client.isReady()) {
            savePendingLaunch(sku, accountId);
            connectBilling();
            return;
        }
        ProductOffer offer = (ProductOffer)offers.get(sku);
        // Connected but details missing: park and query, and the query response retries.
        if(offer == null) {
            savePendingLaunch(sku, accountId);
            queryProducts();
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(offer.details);
        if(offer.offerToken != null) productParams.setOfferToken(offer.offerToken);
        BillingFlowParams.ProductDetailsParams params = productParams.build();
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(ImmutableList.of(params));
        // The account id is attached only when the caller supplied one.
        if(accountId != null) {
            flowParams.setObfuscatedAccountId(accountId);
        }
        try {
            BillingResult billingResult = client.launchBillingFlow(activity, flowParams.build());
            logResult("billingClient.launchBillingFlow() sku=" + sku, billingResult);
            // OK only means the sheet opened; the outcome arrives later in onPurchasesUpdated,
            // which clears purchaseFlowShown.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                pendingLaunch = null;
                purchaseFlowShown = true;
            }
            else launchFailed("launch_billing_flow_failed", sku, billingResult);
        }
        catch(RuntimeException exception) {
            pendingLaunch = null;
            launchFailed("launch_billing_flow_exception", sku, null);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    void log(String s)
	{
		PlatformUtility.log2("IAP4: " + s);
	}

    /**
     * Ends and drops the client, so later calls fail with billing_client_unavailable or defer
     * consumes until initialize runs again; prices is left as it was, so getPrice still returns
     * the last prices.
     */
    void release() {
        BillingClient client = billingClient;
        if(client != null) {
            client.endConnection();
            billingClient = null;
        }
        verifier.reset();
        pendingLaunch = null;
        offers.clear();
        productStatuses.clear();
        connecting = false;
        queryInFlight = false;
        purchaseFlowShown = false;
        activity = null;
    }

    /** A launch waits for the connection or product details, or the purchase sheet is up. */
    boolean isPurchaseFlowActive() {
        return pendingLaunch != null || purchaseFlowShown;
    }

    /**
     * Whether a purchase is with the server for verification, as reported by the verifier.
     */
    boolean isVerifying() {
        return verifier.isVerifying();
    }

    /**
     * Lets the verifier resume, then re-queries owned purchases on the UI thread.
     */
    void resumePending() {
        verifier.resumeVerification();
        queryPurchasesOnUi();
    }

    void onVerificationFailed(String purchaseToken) {
        // A false result means the token is not the one being verified, so nothing else happens.
        if(!verifier.failVerification(purchaseToken)) log("Ignore stale server verification failure");
    }

    /**
     * The consume runs on the UI thread; without an activity the token is deferred.
     */
    void onVerificationSucceeded(String purchaseToken) {
        if(!verifier.succeedVerification(purchaseToken)) {
            log("Ignore stale server verification success");
            return;
        }
        if(activity == null) verifier.deferConsume(purchaseToken);
        else activity.runOnUiThread(() -> consumePurchase(purchaseToken));
    }

    void onResume() {
        // Queries only with a live client and when the verifier allows a query on resume.
        if(billingClient != null && verifier.shouldQueryOnResume())
        {
            log("SystemGooglePlayIAB4.onResume()");
            queryPurchases();
        }
    }

    /**
     * Copies the ids and queries now only if the client is ready and an activity exists; otherwise
     * they wait for the query after the next connection.
     */
    void requestProducts(String[] productIdentifiers) {
        productIds = new String[productIdentifiers.length];

        String message = "";
        for(int index = 0; index < productIdentifiers.length; ++index) {
            productIds[index] = productIdentifiers[index];
            message += productIds[index] + ", ";
        }

        log("-------------------------------------------------");
        log("SystemGooglePlayIAB4.requestIAPData(): " + message);

        if(activity != null && billingClient != null && billingClient.isReady())
        {
            activity.runOnUiThread(() -> queryProducts());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchaseList)
    {
        // Cleared before any checks, so even an error or cancelled result marks the sheet as
        // closed.
        purchaseFlowShown = false;
        try {
            if(billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                logResult("onPurchasesUpdated()", billingResult);
                return;
            }
            if(purchaseList == null) {
                log("onPurchasesUpdated(), purchaseList = null");
                return;
            }
            // Only one purchase is verified at a time; this list is dropped, and the purchases are
            // picked up by a later queryPurchases.
            if(verifier.isVerifying()) {
                log("A Google Play purchase is already being verified");
                return;
            }

            log("onPurchasesUpdated(), list.size(): " + purchaseList.size());
            for(final Purchase purchase : (List<Purchase>)purchaseList) {
                List purchaseIdentifier = purchase == null ? null : purchase.getProducts();
                String token = purchase == null ? null : purchase.getPurchaseToken();
                // Skips nulls and purchases not in PURCHASED state, such as pending ones, plus
                // those PurchaseValidator rejects for token or products.
                if(!PurchaseValidator.isReadyForVerification(true, purchase != null
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED, token, purchaseIdentifier)) {
                    log("\tSkip purchase that is not ready for verification."
                            + " state: " + (purchase == null ? "null" : purchase.getPurchaseState()));
                    continue;
                }
                // Purchases covering several products are recorded and skipped, never verified.
                if(purchaseIdentifier.size() != 1) {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(
                            "Unsupported Google Play purchase product count: " + purchaseIdentifier.size()));
                    continue;
                }
                // A false result means another token is already being verified, so the rest of the
                // list waits.
                if(!verifier.startVerification(token)) {
                    log("Another Google Play purchase verification has already started");
                    return;
                }
                final String purchaseIdentifierString = (String)purchaseIdentifier.get(0);
                String accountIdentifier = PurchaseValidator.normalizeAccountId(purchase.getAccountIdentifiers() != null
                        ? purchase.getAccountIdentifiers().getObfuscatedAccountId()
                        : null);
                try {
                    log("\tuwanGooglePlayIAB.verifyGooglePlayIAB() sku: " + purchaseIdentifierString
                            + ", purchaseTime: " + new Date(purchase.getPurchaseTime()));

                    app.analytics.Analytics.log("uwanGooglePlayIAB verifyGooglePlayIAB");

                    // The server's answer comes back through onVerificationSucceeded or
                    // onVerificationFailed with the same token.
                    listener.verifyPurchase(
                            purchase.getPackageName()
                            , purchaseIdentifierString
                            , token
                            , accountIdentifier);
                }
                catch (Exception exception) {
                    // Cancelled so the verifier is not left holding a token that never reached the
                    // server.
                    verifier.cancelVerification(token);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
                // Only the first eligible purchase is handed off; the rest wait for a later
                // purchase query.
                return;
            }
        }
        catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * 付款
     *
     */
    void addPayment(final String productIdentifier, final String userId)
	{
		log("SystemGooglePlayIAB4.addPayment()");
        app.analytics.Analytics.log("SystemGooglePlayIAB4 addPayment");

        if(productIdentifier == null || productIdentifier.isEmpty()) {
            launchFailed("invalid_product_identifier", productIdentifier, null);
            return;
        }
        if(userId != null && !isValidAccountId(userId)) {
            launchFailed("invalid_obfuscated_account_id", productIdentifier, null);
            return;
        }
        if(activity == null) {
            launchFailed("activity_unavailable", productIdentifier, null);
            return;
        }
        activity.runOnUiThread(() -> launchBillingFlow(productIdentifier, userId));
    }

    /**
     * 取得 System IAB 背後底層 Store 顯示的指定 product identifier 產品價格
     *
     * @param productIdentifier 產品 identifier
     */
    String getPrice(String productIdentifier)
    {
        // Returns null for products with no price from the last successful query.
        if(prices.containsKey(productIdentifier))
        {
            return (String)prices.get(productIdentifier);
        }
        return null;
    }

    /**
     * A null identifier leaves everything untouched. Otherwise the client is built with this
     * object as the purchase listener, pending one-time purchases and automatic service
     * reconnection enabled, and the connection then triggers the first product query.
     */
    void initialize(
        Activity activity
        , app.billing.PurchaseListener listener
        , String identifier) {
        if(identifier == null) return;

        this.activity = activity;
        this.listener = listener;

        PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(pendingParams)
                .enableAutoServiceReconnection()
                .build();
        connectBilling();
    }
}
