/*
 * Stand-in for the store's billing service (not rebuilt). It answers through ResponseHandler as
 * billing does: billing is supported unless a test's call says otherwise, and a purchase is not
 * paid (RESULT_ERROR) unless a test's call set the answer of the next one.
 */
package com.rentevo.toyshot.glo.dungeons;

import android.content.Context;

public class BillingService {

	private static boolean billingSupported = true;
	private static Consts.ResponseCode nextPurchaseAnswer;

	private Context mContext;

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String _productId, String _developerPayload)
		{
			mProductId = _productId;
			mDeveloperPayload = _developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	/** A test's call: the answer to the next purchase, once. */
	public static synchronized void answerNextPurchase(Consts.ResponseCode _answer)
	{
		nextPurchaseAnswer = _answer;
	}

	/** A test's call: whether billing is supported on this device. */
	public static void setBillingSupported(boolean _supported)
	{
		billingSupported = _supported;
	}

	public void setContext(Context _context)
	{
		mContext = _context;
	}

	/** Sends the request; the answer comes to onBillingSupported. */
	public boolean checkBillingSupported()
	{
		ResponseHandler.checkBillingSupportedResponse(billingSupported, "inapp");
		return true;
	}

	public boolean requestPurchase(String _productId, String _itemType, String _developerPayload)
	{
		Consts.ResponseCode answer;
		synchronized (BillingService.class)
		{
			answer = nextPurchaseAnswer == null ? Consts.ResponseCode.RESULT_ERROR : nextPurchaseAnswer;
			nextPurchaseAnswer = null;
		}
		RequestPurchase request = new RequestPurchase(_productId, _developerPayload);
		if(answer == Consts.ResponseCode.RESULT_OK)
		{
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, _productId, 1, System.currentTimeMillis(), _developerPayload);
		}
		ResponseHandler.responseCodeReceived(request, answer);
		return true;
	}

	public void unbind()
	{
		mContext = null;
	}
}
