/*
 * Checks the installer screen's customer-service button and its Back handling after
 * Installer.start has run the copy. The test registers a non-stock browser for https views, clicks
 * the button and checks that an implicit view intent is sent. It then presses Back three times:
 * the first press only shows a toast, a press more than 2 s later only shows it again, and an
 * immediate third press finishes the screen.
 */
package com.mitanor.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.welberex.FarmFrenzy3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13: customer service and the double Back. */
@RunWith(RobolectricTestRunner.class)
public class InstallerButtonsTest
{
	@Test
	public void customerServiceThenBackTwice() throws InterruptedException
	{
		MainActivity installer = Installer.start();
		// Drops the package-installer intent started when the copy ends, so the next started
		// activity is the one from the click.
		shadowOf(installer).clearNextStartedActivities();
		// A device whose only browser isn't the stock one.
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(installer.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(installer.getPackageManager()).addIntentFilterForActivity(other, web);
		// With checking on, starting an intent that no activity resolves throws. The browser
		// registered above is what lets the click succeed.
		shadowOf(installer.getApplication()).checkActivities(true);

		installer.findViewById(R.id.customer_service).performClick();
		Intent browser = shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://h5.support.example/apps/kefu?from=android", browser.getDataString());
		// No component means the intent was left implicit rather than bound to one browser.
		assertNull(browser.getComponent());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		installer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(installer.isFinishing());

		Thread.sleep(2100); // the screen measures the 2 s on the wall clock
		installer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a Back more than 2 s later only shows the toast again", installer.isFinishing());

		// This press comes straight after the previous one, inside the 2 s window, so it finishes
		// the screen.
		installer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(installer.isFinishing());
	}
}
