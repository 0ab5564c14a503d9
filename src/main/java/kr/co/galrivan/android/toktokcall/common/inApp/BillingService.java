package kr.co.galrivan.android.toktokcall.common.inApp;

import android.content.Context;

/**
 * Stand-in for Google Play's in-app billing service, which is not part of this project: it
 * answers every request with billing unavailable, so nothing is ever paid through it. Only a
 * test's own call to recordPurchase puts a purchase in the app's log (PurchaseDatabase) and tells
 * the registered PurchaseObserver, as the real service's purchase notice would.
 */
public class BillingService {
	private static PurchaseObserver sObserver;
	private static int sStartId;

	private Context mContext;

	/** A purchase request, as answered through onRequestPurchaseResponse. */
	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/** A restore request, as answered through onRestoreTransactionsResponse. */
	public static class RestoreTransactions {
		private final int mStartId;

		RestoreTransactions(int startId) {
			mStartId = startId;
		}

		public int getStartId() {
			return mStartId;
		}
	}

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) sObserver = null;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** Answers that billing is not supported. */
	public boolean checkBillingSupported() {
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(false, Consts.ITEM_TYPE_INAPP);
				}
			});
		}
		return false;
	}

	/** Answers that billing is unavailable: nothing is bought. */
	public boolean requestPurchase(String productId, String developerPayload) {
		final PurchaseObserver observer = sObserver;
		final RequestPurchase request = new RequestPurchase(productId);
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
				}
			});
		}
		return false;
	}

	/** Answers that billing is unavailable: there is nothing to restore. */
	public boolean restoreTransactions() {
		final PurchaseObserver observer = sObserver;
		final RestoreTransactions request = new RestoreTransactions(++sStartId);
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
				}
			});
		}
		return false;
	}

	/**
	 * For tests only: records an order's state in PurchaseDatabase and tells the registered
	 * observer, as Google Play's purchase notice did.
	 */
	public void recordPurchase(final Consts.PurchaseState state, String orderId, final String productId,
			final long purchaseTime, final String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(mContext);
		db.insertOrder(orderId, productId, state, purchaseTime, developerPayload);
		db.close();
		final PurchaseObserver observer = sObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(state, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}
}
