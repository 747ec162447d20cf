/*
 * Makes the installer's copy fail by placing a plain file where the archive needs a folder. It
 * then checks the result: the error tip, an unclickable install button with the gray background,
 * and no activity started.
 */
package com.mitanor.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.welberex.FarmFrenzy3.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: an entry that can't be written. */
@RunWith(RobolectricTestRunner.class)
public class InstallerErrorTest
{
	@Test
	public void aFileWhereAFolderMustGoLeavesTheButtonGray() throws Exception
	{
		// A file stands where the zip's "farm3/" folder must be created.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "farm3").createNewFile());

		// The blocking file must exist before start, because Installer.start runs the whole copy
		// during launch.
		MainActivity installer = Installer.start();

		assertEquals(Installer.ERROR, ((TextView) installer.findViewById(R.id.cop_tip)).getText().toString());
		TextView install = installer.findViewById(R.id.app_install);
		assertFalse(install.isClickable());
		assertEquals(R.drawable.bf_install_btn_gray, shadowOf(install.getBackground()).getCreatedFromResId());
		// Null here means the package installer was never started.
		assertNull(shadowOf(installer).getNextStartedActivity());
	}
}
