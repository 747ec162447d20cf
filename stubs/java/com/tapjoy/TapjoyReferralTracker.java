// Stand-in for Tapjoy's install referral tracker: there is no Tapjoy server here, so the
// referrer it receives is only logged.
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TapjoyReferralTracker extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("TapjoyReferralTracker", "referrer: " + intent.getStringExtra("referrer"));
	}
}
