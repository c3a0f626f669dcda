package com.rentevo.toyshot.glo.dungeons;

/**
 * Codes by which billing answers.
 */
public class Consts {

	/** The answer to a billing request; RESULT_ERROR is a purchase that was not paid. */
	public enum ResponseCode {
		/**
		 * RESULT_USER_CANCELED and RESULT_ERROR both mean nothing was paid.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_ERROR
	}

	/** The state of an item that billing reports. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
