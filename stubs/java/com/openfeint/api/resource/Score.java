// Stand-in for an OpenFeint score: submitting logs it and answers the callback.
package com.openfeint.api.resource;

import android.util.Log;

public class Score
{
	public static abstract class SubmitToCB
	{
		public abstract void onSuccess(boolean newHighScore);
	}

	public final long score;
	public final String displayText;

	public Score(long score, String displayText)
	{
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb)
	{
		Log.i("OpenFeint", "Score.submitTo " + leaderboard.resourceID + " " + score);
		cb.onSuccess(true);
	}
}
