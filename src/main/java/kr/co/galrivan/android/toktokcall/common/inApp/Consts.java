package kr.co.galrivan.android.toktokcall.common.inApp;

/**
 * In-app billing constants.
 */
public class Consts {
	/** A purchase's state; the ordinal is what PurchaseDatabase stores. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/** The billing service's answer to a request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_BILLING_UNAVAILABLE
	}

	public static final String ITEM_TYPE_INAPP = "inapp";
}
