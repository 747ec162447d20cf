// Stand-in for the Tapjoy client. There is no offer wall or points server here: showOffers only
// logs, a points request always fails, and points are earned only through earnTapPoints, which
// only a test calls.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect
{
	private static TapjoyConnect instance;

	private final String appId;
	private final String secretKey;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	private TapjoyConnect(String appId, String secretKey)
	{
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		Log.i("TapjoyConnect", "requestTapjoyConnect " + appId);
		instance = new TapjoyConnect(appId, secretKey);
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getSecretKey()
	{
		return secretKey;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier)
	{
		earnedPointsNotifier = notifier;
	}

	public void showOffers()
	{
		Log.i("TapjoyConnect", "showOffers: no offer wall here");
	}

	public void getTapPoints(TapjoyNotifier notifier)
	{
		Log.i("TapjoyConnect", "getTapPoints");
		notifier.getUpdatePointsFailed("No points server");
	}

	/** A test's own call: the offer wall reports points earned in the given currency. */
	public void earnTapPoints(String currencyName, int amount)
	{
		if (earnedPointsNotifier != null)
			earnedPointsNotifier.earnedTapPoints(currencyName, amount);
	}
}
