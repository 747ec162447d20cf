// Stand-in for the in-app billing client's response handler: it hands billing answers to the
// registered observer. There is no market here, so purchase states and responses arrive only
// through a test's own call.
package com.google;

public class ResponseHandler
{
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver)
	{
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver)
	{
		if (observer == purchaseObserver)
			observer = null;
	}

	public static void checkBillingSupportedResponse(boolean supported)
	{
		if (observer != null)
			observer.onBillingSupported(supported);
	}

	public static void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
			int quantity, long purchaseTime, String developerPayload)
	{
		if (observer != null)
			observer.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
	}

	public static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
		if (observer != null)
			observer.onRequestPurchaseResponse(request, responseCode);
	}

	public static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
	{
		if (observer != null)
			observer.onRestoreTransactionsResponse(request, responseCode);
	}
}
