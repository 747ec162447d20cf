/*
 * Forwards each broadcast it receives, with the same context and intent, first to MdotmReceiver
 * and then to Tapjoy's referral tracker.
 */
package com.welberex.FarmFrenzy3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.atminn.urbanroundup.MdotmReceiver;
import com.tapjoy.TapjoyReferralTracker;

public class InstallReferrerBroadcast extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new MdotmReceiver().onReceive(context, intent);
        new TapjoyReferralTracker().onReceive(context, intent);
    }
}
