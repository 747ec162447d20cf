/*
 * Covers the game activity's lifecycle: pause and resume, which tear down and rebuild the GL view,
 * a rotation that keeps the same activity, and destroy. It also covers the Menu key toggling the
 * debug overlay in a debuggable build. Each test starts its own game with Game.start and destroys
 * it at the end. The engine calls are read back through Game.engine().
 */
package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.fs.FileSystem;
import ru.norrivik.engine.graphics.EngineGLSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/** J6 and J7: pause, resume, destroy and the debug overlay. */
@RunWith(RobolectricTestRunner.class)
public class GameLifecycleTest
{
	@Test
	public void pauseTearsTheViewDownAndResumeRebuildsIt()
	{
		ActivityController<Farm3Activity> game = Game.start();
		Farm3Activity activity = game.get();
		Game.clearEngine();

		game.pause();
		Game.idle();
		// Pause tells the engine to pause and then drops its graphics. The view is removed and the
		// preloader is shown in its place.
		assertEquals(List.of("PauseGame()", "ResetGraphics()"), Game.engine());
		assertNull(activity.getView());
		assertEquals(0, ((FrameLayout) activity.findViewById(R.id.GlLayout)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.PreLoader).getVisibility());
		for (int i = 0; i < 10; i++)
			Game.frame();
		// Up to five renders may still arrive after pause, but no more over ten frames.
		assertTrue("frames stop, beyond the five extra ones", Collections.frequency(Game.engine(), "Render()") <= 5);

		Game.clearEngine();
		game.resume();
		Game.idle();
		assertTrue(((FrameLayout) activity.findViewById(R.id.GlLayout)).getChildAt(0) instanceof EngineGLSurfaceView);
		activity.onWindowFocusChanged(true);
		Game.surface(activity);
		// Resume reinitialises the graphics, resizes the engine and resumes the game before the
		// first render. The resize is reported landscape, as the rotation test also shows with a
		// 320x470 surface.
		assertEquals(List.of("InitGraphics()", "Resize(470, 320)", "ResumeGame()", "Render()"), Game.engine());

		// Paused again before the resume has created its view.
		game.pause().resume();
		// The quick pause and resume above runs without idling. The view must still be rebuilt
		// after this further pause and resume.
		game.pause();
		Game.idle();
		game.resume();
		Game.idle();
		assertTrue(((FrameLayout) activity.findViewById(R.id.GlLayout)).getChildAt(0) instanceof EngineGLSurfaceView);

		// The tmp folder exists while the game runs. Destroy sends Exit() and deletes the folder.
		File tmp = new File(FileSystem.getTmpFolder());
		assertTrue(tmp.isDirectory());
		game.pause().stop().destroy();
		assertTrue(Game.engine().contains("Exit()"));
		assertFalse(tmp.exists());
	}

	@Test
	public void turningTheDeviceKeepsTheRunningGame()
	{
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<Farm3Activity> game = Game.start();
		Farm3Activity activity = game.get();
		Game.clearEngine();

		RuntimeEnvironment.setQualifiers("+port");
		game.configurationChange();
		Game.idle();
		// A rotation keeps the same activity instance instead of recreating it.
		assertSame(activity, game.get());
		assertFalse(activity.isFinishing());
		activity.getView().getRenderer().onSurfaceChanged(Game.GL, 320, 470);
		Game.frame();
		// A portrait 320x470 surface is still passed to the engine as 470 wide by 320 high.
		assertEquals(List.of("Resize(470, 320)", "Render()"), Game.engine());
		game.pause().stop().destroy();
	}

	@Test
	public void menuTogglesTheDebugOverlayInADebuggableBuild()
	{
		// Set before start, so the activity sees a debuggable build when it is created.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ActivityController<Farm3Activity> game = Game.start();
		Farm3Activity activity = game.get();
		View info = activity.findViewById(R.id.InfoLayout);
		assertEquals(View.INVISIBLE, info.getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, info.getVisibility());
		EngineActivity.setInfoText("fps 60");
		// Idling 2 s lets the overlay refresh its text, which shows the version line above the
		// info text.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("v1.0.0\nfps 60", ((TextView) activity.findViewById(R.id.InfoText)).getText().toString());

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// A second Menu press hides the overlay again.
		assertEquals(View.INVISIBLE, info.getVisibility());
		game.pause().stop().destroy();
	}
}
