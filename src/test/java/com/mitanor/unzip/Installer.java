package com.mitanor.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberex.FarmFrenzy3.Game;
import com.welberex.FarmFrenzy3.R;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the installer screen from its launcher entry and waits for its copy to end. The screen
 * keeps its storage paths in static fields, so each test class starts it in one test only.
 */
final class Installer
{
	static final String READY = "资源准备完毕，请安装程序。";
	static final String ERROR = "数据异常，请联系客服！";

	static MainActivity start()
	{
		ShadowLog.stream = System.out;
		// The device's shared storage, which gives the app its OBB folder.
		ShadowEnvironment.addExternalDir("sdcard");
		MainActivity installer = Game.launch(MainActivity.class).get();
		TextView tip = installer.findViewById(R.id.cop_tip);
		for (int i = 0; i < 100 && !tip.getText().toString().equals(READY) && !tip.getText().toString().equals(ERROR); i++) {
			Game.sleep(50);
			Game.idle();
		}
		System.out.println("tip: " + tip.getText() + ", progress: "
				+ ((ProgressBar) installer.findViewById(R.id.progress_bar)).getProgress() + "%");
		return installer;
	}

	static void assertInstallerStarted(MainActivity installer, File apk)
	{
		Intent install = shadowOf(installer).getNextStartedActivity();
		System.out.println("started: " + install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.welberex.FarmFrenzy3.FileProvider/files/" + apk.getName(), install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
