/*
 * Checks the subscription screen that the native game opens through the static
 * SubscriberActivity.subscribe(). The subscribe helper takes the intent that the game activity
 * starts, builds the SubscriberActivity from it and returns it. The click helper presses the first
 * Button whose text matches a caption. The test opens the screen twice. Subscribe must start a
 * view intent for the subscribe page with the game's name and finish; Close must start nothing and
 * finish. Either way, the layout is left with no children.
 */
package com.welberex.WelberexSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welberex.FarmFrenzy3.Farm3Activity;
import com.welberex.FarmFrenzy3.Game;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the native game's SubscriberActivity.subscribe(), then Subscribe or Close. */
@RunWith(RobolectricTestRunner.class)
public class SubscriberActivityTest
{
	/**
	 * Each call consumes the next started intent of the game activity, and the activity is then
	 * built from that intent here.
	 */
	private static SubscriberActivity subscribe(Farm3Activity game)
	{
		SubscriberActivity.subscribe();
		Game.idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(SubscriberActivity.class.getName(), started.getComponent().getClassName());
		SubscriberActivity activity = Robolectric.buildActivity(SubscriberActivity.class, started).setup().get();
		Game.idle();
		return activity;
	}

	private static void click(SubscriberActivity activity, String caption)
	{
		ArrayList<View> found = new ArrayList<>();
		activity.findViewById(R.id.SubscriberLayout).findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText also matches plain TextViews that hold the caption, so only Buttons
		// are kept before the first one is clicked.
		found.removeIf(view -> !(view instanceof Button));
		found.get(0).performClick();
	}

	@Test
	public void subscribeOpensThePageAndCloseOnlyFinishes()
	{
		Farm3Activity game = Game.start().get();

		SubscriberActivity activity = subscribe(game);
		ArrayList<View> offer = new ArrayList<>();
		// The offer text must name the game, Farm3.
		activity.findViewById(R.id.SubscriberLayout).findViewsWithText(offer, "Farm3", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(((TextView) offer.get(0)).getText().toString().contains("Farm3"));
		click(activity, "Subscribe");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.welberex.example/subscribe?game=Farm3", page.getDataString());
		assertTrue(activity.isFinishing());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.SubscriberLayout)).getChildCount());

		activity = subscribe(game);
		click(activity, "Close");
		// Close starts no activity, so nothing is left in the queue of started intents.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.SubscriberLayout)).getChildCount());
	}
}
