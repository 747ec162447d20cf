// Stand-in for OpenFeint's notification pop-up: it keeps the delegate that decides which
// notifications may show.
package com.openfeint.internal.notifications;

import com.openfeint.api.Notification;

public class SimpleNotification
{
	static Notification.Delegate delegate;

	public static void setDelegate(Notification.Delegate delegate)
	{
		SimpleNotification.delegate = delegate;
	}

	public static Notification.Delegate getDelegate()
	{
		return delegate;
	}
}
