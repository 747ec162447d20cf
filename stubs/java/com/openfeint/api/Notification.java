// Stand-in for OpenFeint's notification, its category and the delegate that decides whether it
// may be shown.
package com.openfeint.api;

public class Notification
{
	public enum Category
	{
		Foreground, Login, Challenge, HighScore, Leaderboard, Achievement, SocialNotification, Presence, Multiplayer
	}

	public static class Delegate
	{
		public boolean canShowNotification(Notification notification)
		{
			return true;
		}
	}

	private final Category category;

	public Notification(Category category)
	{
		this.category = category;
	}

	public Category getCategory()
	{
		return category;
	}
}
