/*
 * Starts the game from an empty app directory and checks its first screen: an EngineGLSurfaceView
 * as the first child of GlLayout and the preloader hidden. It also checks that the engine received
 * the calls for init in English, graphics setup, a 470 by 320 resize and a rendered frame.
 */
package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.norrivik.engine.graphics.EngineGLSurfaceView;

/** J1: the game started from its launcher entry; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
	@Before
	public void setUp()
	{
		// Log output goes to System.out so that a run can be followed.
		ShadowLog.stream = System.out;
		Game.deleteAppDir();
	}

	@Test
	public void startsWithoutDownload()
	{
		Farm3Activity game = Game.start().get();

		FrameLayout gl = game.findViewById(R.id.GlLayout);
		assertTrue(gl.getChildAt(0) instanceof EngineGLSurfaceView);
		assertEquals(View.GONE, game.findViewById(R.id.PreLoader).getVisibility());
		// The calls are joined into one string so each expected call is found as a substring, and
		// a failure prints the whole list.
		String calls = String.join("\n", Game.engine());
		for (String call : new String[] { "Init(en)", "InitGraphics()", "Resize(470, 320)", "Render()" })
			assertTrue(calls, calls.contains(call));
	}
}
