/*
 * Keeps one static observer and forwards billing answers to it. register replaces any earlier
 * observer. unregister clears the field only if the given observer is still the current one, so a
 * late unregister from an older activity leaves a newer registration in place.
 */
package com.rentevo.toyshot.glo.dungeons;

/**
 * Hands the answers of billing to the registered observer, on the observer's Handler. An answer
 * that comes while no observer is registered is dropped.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver _observer)
	{
		sPurchaseObserver = _observer;
	}

	public static synchronized void unregister(PurchaseObserver _observer)
	{
		if(sPurchaseObserver == _observer)
		{
			sPurchaseObserver = null;
		}
	}

	public static void checkBillingSupportedResponse(final boolean _supported, final String _type)
	{
		// The field is read once into a local, so an unregister between the null check and the
		// post cannot turn into a null call; the callback still reaches the observer that was
		// current at that moment.
		final PurchaseObserver observer = sPurchaseObserver;
		if(observer != null)
		{
			observer.mHandler.post(new Runnable() {
				public void run()
				{
					observer.onBillingSupported(_supported, _type);
				}
			});
		}
	}

	public static void purchaseResponse(final Consts.PurchaseState _purchaseState, final String _productId,
			final int _quantity, final long _purchaseTime, final String _developerPayload)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if(observer != null)
		{
			// The Runnable runs later on the observer's handler, so the purchase arguments are
			// captured as finals.
			observer.mHandler.post(new Runnable() {
				public void run()
				{
					observer.onPurchaseStateChange(_purchaseState, _productId, _quantity, _purchaseTime, _developerPayload);
				}
			});
		}
	}

	public static void responseCodeReceived(final BillingService.RequestPurchase _request,
			final Consts.ResponseCode _responseCode)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if(observer != null)
		{
			observer.mHandler.post(new Runnable() {
				public void run()
				{
					observer.onRequestPurchaseResponse(_request, _responseCode);
				}
			});
		}
	}
}
