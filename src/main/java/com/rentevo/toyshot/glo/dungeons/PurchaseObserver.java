/*
 * Abstract receiver of billing answers. ResponseHandler posts each callback to mHandler, so
 * implementations run on that handler's thread, normally their activity's, and not on the billing
 * caller's thread. mHandler is package-private so ResponseHandler, in the same package, can reach
 * it.
 */
package com.rentevo.toyshot.glo.dungeons;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of billing on the Handler of its activity; register it with
 * ResponseHandler.
 */
public abstract class PurchaseObserver {

	protected final Activity mActivity;
	final Handler mHandler;

	public PurchaseObserver(Activity _activity, Handler _handler)
	{
		mActivity = _activity;
		mHandler = _handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
