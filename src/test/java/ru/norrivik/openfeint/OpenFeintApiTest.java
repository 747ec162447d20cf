/*
 * Starts the game, initialises the OpenFeint bridge, and checks the engine callbacks and the
 * library's log lines. openFeint() gathers the messages logged under that tag. Game.clearEngine()
 * after Init empties the engine call list, so the later lists hold only dashboard, login and
 * logout calls.
 */
package ru.norrivik.openfeint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.internal.notifications.SimpleNotification;
import com.welberex.FarmFrenzy3.Game;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J14: the OpenFeint calls of the native game, after the game has started. */
@RunWith(RobolectricTestRunner.class)
public class OpenFeintApiTest
{
	private static List<String> openFeint()
	{
		return ShadowLog.getLogsForTag("OpenFeint").stream().map(item -> item.msg).toList();
	}

	@Test
	public void dashboardLoginAchievementsAndScores()
	{
		Game.start();
		OpenFeintApi.Init("Farm3", "key", "secret", "42");
		Game.idle();
		// The fourth Init argument becomes the settings id.
		assertEquals("42", OpenFeint.getSettings().id);
		// With no category listed, an achievement notification is refused.
		assertFalse("notifications are refused while no category is listed",
				SimpleNotification.getDelegate().canShowNotification(new Notification(Notification.Category.Achievement)));
		assertFalse(OpenFeintApi.IsUserLoggedIn());
		assertTrue(OpenFeintApi.IsConnected());
		Game.clearEngine();

		// Two dashboard opens while logged out: only the first logs in, so OnLogin appears once,
		// before two OnDashboardOpen calls.
		OpenFeintApi.ShowDashboard();
		OpenFeintApi.ShowDashboard();
		Game.idle();
		assertEquals("login only while logged out", List.of("OnLogin()", "OnDashboardOpen()", "OnDashboardOpen()"), Game.engine());
		assertTrue(OpenFeintApi.IsUserLoggedIn());

		// The delegate's disappear and logout events reach the engine in that order, appended
		// after the earlier calls.
		OpenFeint.getDelegate().onDashboardDisappear();
		OpenFeint.getDelegate().userLoggedOut(null);
		assertEquals(List.of("OnLogin()", "OnDashboardOpen()", "OnDashboardOpen()", "OnDashboardClose()", "OnLogout()"), Game.engine());

		OpenFeintApi.UnlockAchievement("first_harvest");
		OpenFeintApi.UpdateLeaderboard("best_farm", 1500);
		Game.idle();
		// Both calls have to show up among the library's log messages.
		assertTrue(openFeint().containsAll(List.of("Achievement.unlock first_harvest", "Score.submitTo best_farm 1500")));
	}
}
