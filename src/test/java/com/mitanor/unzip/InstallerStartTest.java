/*
 * Runs the installer copy once to the ready tip and checks the finished screen: a full progress
 * bar, a clickable green install button, and the version and space labels. It also checks where
 * each extracted entry was written, and that the package installer is started both when the copy
 * ends and again on a click. A second test fixes the unit steps of FileUtils.byteTransform.
 */
package com.mitanor.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitanor.unzip.utils.FileUtils;
import com.welberex.FarmFrenzy3.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 and the install button of J13; also the README's start command for the installer. */
@RunWith(RobolectricTestRunner.class)
public class InstallerStartTest
{
	@Test
	public void extractsAndStartsThePackageInstaller()
	{
		MainActivity installer = Installer.start();

		assertEquals(Installer.READY, ((TextView) installer.findViewById(R.id.cop_tip)).getText().toString());
		assertEquals(100, ((ProgressBar) installer.findViewById(R.id.progress_bar)).getProgress());
		TextView install = installer.findViewById(R.id.app_install);
		assertTrue(install.isClickable());
		assertEquals(R.drawable.bf_install_btn_green, shadowOf(install.getBackground()).getCreatedFromResId());
		assertEquals("版 本：  v1.0.0", ((TextView) installer.findViewById(R.id.app_version)).getText().toString());
		// The free-space part is a number followed by one unit letter B, K, M or G and a trailing
		// space, the same format byteTransform produces.
		assertTrue(((TextView) installer.findViewById(R.id.install_space)).getText().toString()
				.matches("游戏大小：48.0M/当前剩余[0-9.]+[BKMG] "));

		// .apk entries go to the app's external files dir, the rest under external storage.
		File apk = new File(installer.getExternalFilesDir(""), "farm3.apk");
		assertTrue(apk.isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "farm3/data/main.dat").isFile());
		// The apk is written only under the app's files dir, not also under external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "farm3.apk").exists());
		Installer.assertInstallerStarted(installer, apk);

		install.performClick();
		// A click starts a second install intent identical to the one started automatically.
		Installer.assertInstallerStarted(installer, apk);
	}

	@Test
	public void byteTransformUnits()
	{
		// Below 1024 the value stays in bytes with no decimal. 1536 / 1024 gives 1.5 K, and
		// 4096000000 / 1024³ ≈ 3.815 gives 3.8 G.
		assertEquals("1023B ", FileUtils.byteTransform(1023));
		assertEquals("1.5K ", FileUtils.byteTransform(1536));
		assertEquals("2.0M ", FileUtils.byteTransform(2L * 1024 * 1024));
		assertEquals("3.8G ", FileUtils.byteTransform(4096000000L));
	}
}
