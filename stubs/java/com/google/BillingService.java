// Stand-in for the in-app billing client's service. There is no market here: billing is reported
// as not supported and every purchase request is refused (unpaid).
package com.google;

import android.content.Context;
import android.util.Log;

public class BillingService
{
	private static final String TAG = "BillingService";

	public static class RequestPurchase
	{
		public final String mProductId;

		public RequestPurchase(String productId)
		{
			mProductId = productId;
		}
	}

	public static class RestoreTransactions
	{
	}

	// There is no market service to configure, bind to or unbind from.
	public static void setConfigured()
	{
	}

	public void setContext(Context context)
	{
	}

	public boolean checkBillingSupported()
	{
		Log.i(TAG, "checkBillingSupported: no market here");
		ResponseHandler.checkBillingSupportedResponse(false);
		return false;
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		Log.i(TAG, "requestPurchase " + productId + ": refused, no market here");
		return false;
	}

	public boolean restoreTransactions()
	{
		Log.i(TAG, "restoreTransactions: no market here");
		return false;
	}

	public void unbind()
	{
	}
}
