// Stand-in for the Flurry analytics client: no analytics service is reachable here, so the
// sessions are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i("FlurryAgent", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i("FlurryAgent", "onEndSession");
	}
}
