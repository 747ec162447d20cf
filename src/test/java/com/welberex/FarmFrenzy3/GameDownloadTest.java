/*
 * Drives the game activity's first-launch pack download against an HttpServer that the test runs
 * on localhost:8080. It also checks which resolution, scale and offsets the activity uses for
 * packs already on disk. Each test starts from an empty app folder, and tearDown stops whatever
 * server and activity are left. serve records each requested path in requested. dialog asserts on
 * the latest AlertDialog, and awaitDialog polls on the wall clock until a message appears, because
 * the download does not run on the main looper alone.
 */
package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.norrivik.engine.graphics.EngineGLSurfaceView;

/** J2 and the resolution rules of J1, on a pack server on localhost:8080 that the test runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp")
public class GameDownloadTest
{
	/**
	 * Null until serve is called, and null in tests that need no server.
	 */
	private HttpServer server;
	/**
	 * Paths in arrival order, so the assertion also fixes the order in which packs are fetched.
	 */
	private final List<String> requested = new ArrayList<>();
	private ActivityController<Farm3Activity> game;

	@Before
	public void setUp()
	{
		Game.deleteAppDir();
	}

	@After
	public void tearDown()
	{
		if (server != null)
			server.stop(0);
		if (game != null)
			game.pause().stop().destroy();
	}

	/** Serves every path with the status: on 200 a pack of 20000 bytes named after it, on 302 a redirect to https. */
	private void serve(int status) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			byte[] body = new byte[20000];
			// The redirect points at port 8443, where nothing is served.
			if (status == 302)
				exchange.getResponseHeaders().add("Location", "https://localhost:8443" + exchange.getRequestURI().getPath());
			// A length of -1 tells HttpServer there is no body, so only status 200 writes the
			// 20000 bytes.
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			if (status == 200)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		server.start();
	}

	private static AlertDialog dialog(String message)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void awaitDialog(String message)
	{
		// Gives up after 100 rounds of 50 ms plus idling and asserts nothing itself. The dialog
		// call that follows fails if the message never came.
		for (int i = 0; i < 100 && !message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()); i++) {
			Game.sleep(50);
			Game.idle();
		}
	}

	@Test
	public void downloadsThePacksFromTheDialogToTheRunningGame() throws Exception
	{
		serve(200);
		game = Game.launch(Farm3Activity.class);
		Farm3Activity activity = game.get();

		// Accepting the first question starts the download.
		dialog(activity.getString(R.string.NeedToDownloadMsg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		awaitDialog(activity.getString(R.string.InstallComplete));

		// Only the packs of 800x480 in the device's language; each under its own name.
		assertEquals(List.of("/800x480/data.pack", "/800x480/texts_en.pack"), requested);
		TextView text = activity.findViewById(R.id.dowloadProgressText);
		assertEquals("(2/2) Downloading texts_en.pack...", text.getText().toString());
		ProgressBar bar = activity.findViewById(R.id.dowloadProgressBar);
		// A full bar shows that both packs finished.
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals(List.of("data.pack", "texts_en.pack"), List.of(Game.data("800x480").list()).stream().sorted().toList());
		// The saved file has exactly the 20000 bytes the server sent.
		assertEquals(20000, Files.size(new File(Game.data("800x480"), "data.pack").toPath()));

		// Confirming the finished install puts the GL surface view into GlLayout.
		dialog(activity.getString(R.string.InstallComplete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(((FrameLayout) activity.findViewById(R.id.GlLayout)).getChildAt(0) instanceof EngineGLSurfaceView);
	}

	@Test
	public void backOnTheFirstDialogCloses()
	{
		game = Game.launch(Farm3Activity.class);

		// Back on the first question finishes the activity rather than just closing the dialog.
		dialog(game.get().getString(R.string.NeedToDownloadMsg)).onBackPressed();
		Game.idle();

		assertTrue(game.get().isFinishing());
	}

	@Test
	public void serverRefusingOrUnreachableClosesAfterConnectionFailed() throws Exception
	{
		// 302 to https is a redirect that isn't followed.
		for (int status : new int[] { 404, 302, 0 }) {
			// Each round gets a fresh server, or none at all for status 0, where nothing listens
			// on the port.
			if (server != null)
				server.stop(0);
			if (status != 0)
				serve(status);
			game = Game.launch(Farm3Activity.class);
			Farm3Activity activity = game.get();
			dialog(activity.getString(R.string.NeedToDownloadMsg)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Game.idle();
			awaitDialog(activity.getString(R.string.ConnectionFailed));

			dialog(activity.getString(R.string.ConnectionFailed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Game.idle();
			assertTrue(activity.isFinishing());
			// A failed download leaves no pack behind.
			assertFalse(new File(Game.data("800x480"), "data.pack").exists());
			// Destroyed inside the loop so the next round launches a fresh activity. The fields
			// are nulled afterwards so tearDown does not stop them a second time.
			game.pause().stop().destroy();
		}
		game = null;
		server = null;
	}

	@Test
	public void packsAlreadyThereStartTheGameCentred() throws Exception
	{
		// Game.pack with no entries writes an empty archive. The file's presence is enough to skip
		// the download question.
		Game.pack("800x480", "data.pack");
		Game.pack("800x480", "texts_en.pack");

		game = Game.start();

		Farm3Activity activity = game.get();
		assertEquals("800x480", activity.getResolution().toString());
		assertEquals(1f, activity.getScale(), 0f);
		// An 854-wide display with the 800x480 game at scale 1 leaves (854 - 800) / 2 = 27 px on
		// each side.
		assertEquals(27f, activity.getDisplaceX(), 0f);
		assertEquals(0f, activity.getDisplaceY(), 0f);
		// The engine is sized to the game's resolution, not to the display.
		assertTrue(Game.engine().contains("Resize(800, 480)"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void theLargestFittingResolutionIsScaledToTheDisplay() throws Exception
	{
		Game.pack("1024x768", "data.pack");

		game = Game.launch(Farm3Activity.class);

		Farm3Activity activity = game.get();
		assertEquals("1024x768", activity.getResolution().toString());
		// Scaling to fit the 800 px height gives 800 / 768 ≈ 1.0417. The width becomes 1024 ×
		// 1.0417 ≈ 1066.7, which leaves (1280 - 1066.7) / 2 ≈ 106.7 px on each side.
		assertEquals(800f / 768, activity.getScale(), 1e-5);
		assertEquals((1280 - 1024 * 800f / 768) / 2, activity.getDisplaceX(), 1e-3);
		assertEquals(0f, activity.getDisplaceY(), 0f);
	}
}
