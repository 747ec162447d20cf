/*
 * Sends touches, keys and input-dialog answers to a running game and reads what reaches the engine
 * through Game.engine(). setUp writes empty 800x480 packs so no download is asked, starts the game
 * through its first frame, and clears the log, so each test sees only its own calls. The
 * assertions show that input is held back and delivered at the next Game.frame(), ahead of that
 * frame's Render(). touch and key go to the current EngineActivity instance, and input opens the
 * dialog through the static showInputDialog and returns the latest AlertDialog.
 */
package com.welberex.FarmFrenzy3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.norrivik.engine.EngineActivity;

/** J3 and J4: touches, keys and the text input dialog, on an 854x480 display (800x480 game, 27 px to each side). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp")
public class GameInputTest
{
	private ActivityController<Farm3Activity> game;

	@Before
	public void setUp() throws Exception
	{
		Game.deleteAppDir();
		Game.pack("800x480", "data.pack");
		Game.pack("800x480", "texts_en.pack");
		game = Game.start();
		Game.clearEngine();
	}

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	private static void touch(int action, float x, float y)
	{
		// The arguments are downTime, eventTime, action, x, y and metaState, with both times 0.
		EngineActivity.getInstance().getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static boolean key(int code)
	{
		return EngineActivity.getInstance().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void touchesAndKeysReachTheEngineInGameCoordinates()
	{
		// Display x 27 is game x 0 once the 27 px side band is removed. Likewise 427 maps to 400
		// and 827 to 800, while y is unchanged because the scale is 1 and there is no vertical
		// offset.
		touch(MotionEvent.ACTION_DOWN, 27, 10);
		touch(MotionEvent.ACTION_MOVE, 427, 240);
		touch(MotionEvent.ACTION_UP, 827, 480);
		assertTrue(key(KeyEvent.KEYCODE_A));
		// Volume keys are not consumed, so only KEYCODE_A (29) shows up as a KeyDownEvent.
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue("nothing reaches the engine before the next frame", Game.engine().isEmpty());

		Game.frame();

		assertEquals(List.of("MouseDown(0.0, 10.0)", "MouseMove(400.0, 240.0)", "MouseUp(800.0, 480.0)",
				"KeyDownEvent(29)", "Render()"), Game.engine());
	}

	@Test
	public void backWhileLoadingAsksToQuit()
	{
		// Pausing puts the activity into the state in which Back asks whether to quit.
		game.pause();
		Game.idle();
		// The negative answer comes first, so the second pass checks that Back asks again after a
		// refusal and that the positive answer then finishes the activity.
		for (int answer : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			assertFalse(key(KeyEvent.KEYCODE_BACK));
			Game.idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.get().getString(R.string.QuitDuringLoading), shadowOf(dialog).getMessage().toString());

			dialog.getButton(answer).performClick();
			Game.idle();
			assertEquals(answer == DialogInterface.BUTTON_POSITIVE, game.get().isFinishing());
		}
		// Back is handled by the activity and never reaches the engine as key code 4.
		assertFalse(Game.engine().contains("KeyDownEvent(4)"));
	}

	private static AlertDialog input(String title, String ok, String cancel, String defaultText, boolean emptyAllowed)
	{
		// Every dialog here uses a maximum length of 5 and a letters-only mask. The arguments run
		// title, hint, message, OK caption, cancel caption, default text, maximum length, mask and
		// empty-allowed flag.
		EngineActivity.showInputDialog(title, "Your name", "Type a name", ok, cancel, defaultText, 5, "[A-Za-z]*", emptyAllowed);
		Game.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText field(AlertDialog dialog)
	{
		return (EditText) shadowOf(dialog).getView();
	}

	@Test
	public void inputDialogSendsTheTextAtTheNextFrame()
	{
		AlertDialog dialog = input("Player", "OK", "Cancel", "Bob", false);

		assertEquals("Player", shadowOf(dialog).getTitle().toString());
		assertEquals("Type a name", shadowOf(dialog).getMessage().toString());
		assertEquals("Your name", field(dialog).getHint().toString());
		assertEquals("Bob", field(dialog).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		Game.frame();
		// -1 is DialogInterface.BUTTON_POSITIVE, and -2 is BUTTON_NEGATIVE. Cancel still sends the
		// field's text.
		assertTrue(Game.engine().contains("InputDialogEvent(-1, Bob)"));

		dialog = input("Player", "OK", "Cancel", "Ann", false);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		Game.frame();
		assertTrue(Game.engine().contains("InputDialogEvent(-2, Ann)"));
	}

	@Test
	public void maxLengthMaskAndEmptyField()
	{
		// Empty title and cancel captions, an empty default text, and empty input not allowed.
		AlertDialog dialog = input("", "OK", "", "", false);
		EditText field = field(dialog);

		CharSequence title = shadowOf(dialog).getTitle();
		assertTrue("empty captions are left out", title == null || title.length() == 0);
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse("OK is disabled while the field is empty", dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue("Enter on an empty field does nothing", dialog.isShowing());

		field.append("Al1");
		// The whole appended text is refused, not just the digit, so the field stays empty.
		assertEquals("the mask refuses the digit", "", field.getText().toString());
		field.append("Alexander");
		// "Alexander" is cut to the maximum length of 5.
		assertEquals("Alexa", field.getText().toString());
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		// Once the field has text, Enter acts like OK and closes the dialog.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Game.idle();
		assertFalse(dialog.isShowing());
		Game.frame();
		// Exactly the input event and the frame's render reach the engine, and nothing more.
		assertEquals(List.of("InputDialogEvent(-1, Alexa)", "Render()"), Game.engine());
	}
}
