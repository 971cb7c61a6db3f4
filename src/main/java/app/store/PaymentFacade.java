/*
 * Public entry point for in-app billing, forwarding each call to the GooglePlayBilling singleton
 * and adding an analytics event for addPayment. The capability methods return fixed answers: no
 * restore, no subscriptions, status 0, and every activity result reported as handled. isBusy and
 * isProcessing both combine a pending or open purchase sheet with a running server verification.
 */
package app.store;

import android.app.Activity;
import android.content.Intent;

import app.asset.ActivityHost;

import java.util.HashMap;

/**
 * Platform 平台 in app billing system underlying payment 介面
 */
public class PaymentFacade
{
	//==============================================================================================
	// 資料成員
	//==============================================================================================
	private static PaymentFacade instance; // 單例實體
	
	private	ActivityHost billing;
	/**
	 * The same object is handed to GooglePlayBilling in initialize as its purchase listener.
	 */
	private app.billing.PurchaseCallback callback;
	
	//==============================================================================================
	// 建構元與解構
	//==============================================================================================
	/**
	 * 建構元 
	 */
	private PaymentFacade()
	{
	}
	
	/**
	 * 取得本類別之唯一實體 
	 */
	public static PaymentFacade getInstance()
	{
		if(instance == null)
		{
			instance = new PaymentFacade();
		}
		return instance;
	}
	
	//==============================================================================================
	// 工具函式區域
	//==============================================================================================
	/**
     * 付款
     *
     */
	public void addPayment(String productIdentifier, String obfuscatedAccountId)
	{
        // Validation and failures happen inside GooglePlayBilling; the analytics event below is
        // sent even when the launch is rejected.
        GooglePlayBilling.getInstance().addPayment(productIdentifier, obfuscatedAccountId);

        HashMap map = new HashMap();
        map.put("productIdentifier", productIdentifier);
        app.analytics.Analytics.logEvent("IAP addPayment", map);
	}

	public String getPrice(String productIdentifier)
	{
		return GooglePlayBilling.getInstance().getPrice(productIdentifier);
	}
	
	public int getStatus()
	{
		return 0;
	}

	public void initialize(
			Activity activity
			, app.billing.PurchaseCallback callback
			, String identifier)
	{
		this.callback = callback;
        // Forwards the identifier unchanged; a null identifier makes GooglePlayBilling skip setup
        // entirely.
        GooglePlayBilling.getInstance().initialize(activity, callback, identifier);
	}
	
	public boolean isRestoreSupported()
	{
		return false;
	}
	
	public boolean isSubscriptionSupported()
	{
		return false;
	}

	public boolean handleActivityResult(
			int requestCode
			, int resultCode
			, Intent data)
	{
		// Reports every result as handled, whatever the request or result code.
		return true;
	}

	public void release()
	{
        GooglePlayBilling.getInstance().release();
	}

	public void resume()
	{
        // Resumes server verification and re-queries owned purchases.
        GooglePlayBilling.getInstance().resumePending();
	}

	public void onVerificationFailed(String purchaseToken) {
        GooglePlayBilling.getInstance().onVerificationFailed(purchaseToken);
    }

	public void onVerificationSucceeded(String purchaseToken) {
        GooglePlayBilling.getInstance().onVerificationSucceeded(purchaseToken);
	}
	
	public void onResume() {
        GooglePlayBilling.getInstance().onResume();
	}

	public void requestProducts(String[] products) {
        GooglePlayBilling.getInstance().requestProducts(products);
	}

	public void setBilling(ActivityHost billing)
	{
		this.billing = billing;
	}

	public void setDiscount(double discount) {
	}

	/** A purchase launch is waiting or the Play purchase sheet is up. */
	public boolean isPurchaseFlowActive() {
		return GooglePlayBilling.getInstance().isPurchaseFlowActive();
	}

	/** The game server is verifying a purchase. */
	public boolean isVerifying() {
		return GooglePlayBilling.getInstance().isVerifying();
	}

	public boolean isBusy() {
		// True while a launch is parked, the purchase sheet is open or the server is verifying;
		// isProcessing gives the same result.
		return isPurchaseFlowActive() || isVerifying();
	}

	public boolean isProcessing() {
		return isPurchaseFlowActive() || isVerifying();
	}
}
