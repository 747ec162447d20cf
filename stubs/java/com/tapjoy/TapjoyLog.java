// Stand-in for Tapjoy's log switch.
package com.tapjoy;

public final class TapjoyLog
{
	static boolean enabled;

	public static void enableLogging(boolean enable)
	{
		enabled = enable;
	}
}
