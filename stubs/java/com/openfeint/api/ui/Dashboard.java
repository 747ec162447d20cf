// Stand-in for OpenFeint's dashboard: opening it tells the delegate that it appears.
package com.openfeint.api.ui;

import android.util.Log;

import com.openfeint.api.OpenFeint;

public class Dashboard
{
	public static void open()
	{
		Log.i("OpenFeint", "Dashboard.open");
		if (OpenFeint.getDelegate() != null)
			OpenFeint.getDelegate().onDashboardAppear();
	}
}
