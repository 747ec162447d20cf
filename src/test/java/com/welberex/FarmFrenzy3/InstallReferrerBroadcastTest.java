/*
 * Does the system's part of the install-referrer broadcast. It resolves the intent against the
 * manifest, builds each matching receiver from its class name with the no-argument constructor,
 * and calls onReceive with the app and the intent. Then it checks the log line of both trackers.
 */
package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J20: the market's INSTALL_REFERRER broadcast, delivered to the receivers that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerBroadcastTest
{
	@Test
	public void bothTrackersReceiveTheReferrer() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=market");

		// The system's part, which Robolectric leaves out for manifest receivers.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
		// Only one receiver matches, yet two tags are checked below, so that one receiver has to
		// reach the second tracker itself.
		assertEquals(1, receivers.size());
		for (ResolveInfo receiver : receivers)
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(app, referrer);

		// Each tag's first message must be exactly "referrer: " followed by the referrer extra.
		assertEquals("referrer: utm_source=market", ShadowLog.getLogsForTag("MdotmReceiver").get(0).msg);
		assertEquals("referrer: utm_source=market", ShadowLog.getLogsForTag("TapjoyReferralTracker").get(0).msg);
	}
}
