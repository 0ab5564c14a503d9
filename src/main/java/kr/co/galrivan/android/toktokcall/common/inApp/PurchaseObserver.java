package kr.co.galrivan.android.toktokcall.common.inApp;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers, on the handler's thread, once registered with
 * BillingService.register.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/** activity: the screen this observer serves (its subclass keeps it). */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
