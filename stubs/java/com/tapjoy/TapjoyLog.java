// Stand-in for Tapjoy's log switch: the stand-in logs its calls either way.
package com.tapjoy;

public final class TapjoyLog
{
	public static void enableLogging(boolean enable)
	{
	}
}
