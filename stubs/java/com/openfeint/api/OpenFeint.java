// Stand-in for the OpenFeint client. There is no OpenFeint server here: the network is reported
// as connected, and the delegate given to initialize is called as the service would call it.
package com.openfeint.api;

import android.content.Context;
import android.util.Log;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint
{
	static OpenFeintSettings settings;
	static OpenFeintDelegate delegate;
	static CurrentUser currentUser;

	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate)
	{
		Log.i("OpenFeint", "initialize " + settings.name + " id " + settings.id);
		OpenFeint.settings = settings;
		OpenFeint.delegate = delegate;
	}

	public static OpenFeintSettings getSettings()
	{
		return settings;
	}

	public static OpenFeintDelegate getDelegate()
	{
		return delegate;
	}

	public static boolean isNetworkConnected()
	{
		return true;
	}

	public static boolean isUserLoggedIn()
	{
		return currentUser != null;
	}

	public static void login()
	{
		currentUser = new CurrentUser();
		if (delegate != null)
			delegate.userLoggedIn(currentUser);
	}
}
