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
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions
	{
	}

	private static boolean configured;
	private Context mContext;

	public static void setConfigured()
	{
		configured = true;
	}

	public void setContext(Context context)
	{
		mContext = context;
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
		mContext = null;
	}
}
