package app.billing;

/**
 * The game object's callback: PlatformUtility calls onExitRequested before the app exits;
 * PaymentFacade hands it the purchase results.
 */
public interface PurchaseCallback extends PurchaseListener {
	void onExitRequested();
}
