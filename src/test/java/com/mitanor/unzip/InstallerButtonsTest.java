package com.mitanor.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		shadowOf(installer).clearNextStartedActivities();

		installer.findViewById(R.id.customer_service).performClick();
		Intent browser = shadowOf(installer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://h5.support.example/apps/kefu?from=android", browser.getDataString());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		installer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(installer.isFinishing());

		Thread.sleep(2100); // the screen measures the 2 s on the wall clock
		installer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a Back more than 2 s later only shows the toast again", installer.isFinishing());

		installer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(installer.isFinishing());
	}
}
