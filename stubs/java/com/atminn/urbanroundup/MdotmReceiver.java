// Stand-in for the MdotM install tracker: there is no tracking server here, so the referrer it
// receives is only logged.
package com.atminn.urbanroundup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MdotmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("MdotmReceiver", "referrer: " + intent.getStringExtra("referrer"));
	}
}
