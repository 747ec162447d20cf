/*
 * Drives the static services of EngineActivity from a started Farm3Activity and checks what the
 * user sees. It covers the abort dialog and the renderer state around it, the stack-trace dialog
 * of processException, the browser intent of openWebPage, and the fixed URLs, build flags,
 * download caption and heap log line. setUp starts a fresh game before each test, and tearDown
 * takes it through pause, stop and destroy, so no test sees another test's activity. Game.idle()
 * runs between each service call and the dialog it is checked against.
 */
package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.graphics.EngineRenderer;

/** J5: the engine services that the native game calls. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest
{
	private ActivityController<Farm3Activity> game;

	@Before
	public void setUp()
	{
		game = Game.start();
	}

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	/**
	 * getShownDialogs can list dialogs that were shown at any time during the test, so only those
	 * whose isShowing() is still true are counted.
	 */
	private static int shownAlerts()
	{
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				shown++;
		return shown;
	}

	@Test
	public void abortShowsOneDialogAtATimeAndHideRendersAgain()
	{
		// The renderer is put in Pause first, so the later Render check shows that dismissing the
		// dialog set it, not the game's start.
		EngineRenderer.getInstance().setState(EngineRenderer.EState.Pause);
		EngineActivity.abort("Out of memory", "Fatal");
		// abort takes the message first and the title second. This second abort comes while the
		// first dialog is up, so it must add no dialog: exactly one counts below, with the first
		// call's title and message.
		EngineActivity.abort("Second", "Ignored");
		Game.idle();

		assertEquals(1, shownAlerts());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fatal", shadowOf(dialog).getTitle().toString());
		assertEquals("Out of memory", shadowOf(dialog).getMessage().toString());

		// Pressing the positive button both hides the dialog and returns the renderer to Render.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertFalse(dialog.isShowing());
		assertEquals(EngineRenderer.EState.Render, EngineRenderer.getInstance().getState());

		// Once the first dialog is gone, a new abort must show again, so the one-at-a-time rule
		// only holds while a dialog is up.
		EngineActivity.abort("Again", "Fatal");
		Game.idle();
		assertEquals("Again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void processExceptionShowsTheStackTrace()
	{
		EngineActivity.processException(new IllegalStateException("boom"));
		Game.idle();

		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(message, message.contains("at com.welberex.FarmFrenzy3.GameServicesTest"));
	}

	@Test
	public void openWebPageStartsTheBrowser()
	{
		EngineActivity.openWebPage(EngineActivity.getMoreGamesUrl());

		Intent intent = null;
		// The intent is not there right after the call, so it is polled every 20 ms for at most
		// 100 tries, about two seconds.
		for (int i = 0; i < 100 && intent == null; i++) {
			Game.sleep(20);
			intent = shadowOf(game.get()).getNextStartedActivity();
		}
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://games.welberex.example/more", intent.getDataString());
	}

	@Test
	public void urlsFlagsHeapAndDownloadText()
	{
		assertEquals("market://details?id=com.welberex.FarmFrenzy3", EngineActivity.getRateUrl());
		assertFalse(EngineActivity.isLiteVersion());
		assertFalse(EngineActivity.isF2PVersion());
		assertTrue(EngineActivity.isMarketVersion());
		// The index and count come before the file name: ("data.pack", 2, 5) gives "(2/5)
		// Downloading data.pack...".
		assertEquals("(2/5) Downloading data.pack...", game.get().getDownloadTxt("data.pack", 2, 5));

		EngineActivity.logHeap();
		// The heap line is the second message logged under the tag (index 1). The pattern wants
		// three sizes in MB, each with exactly two decimals.
		String heap = ShadowLog.getLogsForTag("gettings").get(1).msg;
		assertTrue(heap, heap.matches("debug.heap native: allocated \\d+\\.\\d\\dMB of \\d+\\.\\d\\dMB \\(\\d+\\.\\d\\dMB free\\)"));
	}
}
