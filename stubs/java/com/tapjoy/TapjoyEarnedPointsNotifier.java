// Stand-in for Tapjoy's callback for points earned on the offer wall.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier
{
	void earnedTapPoints(String currencyName, int amount);
}
