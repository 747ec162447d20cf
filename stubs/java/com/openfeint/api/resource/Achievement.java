// Stand-in for an OpenFeint achievement: unlocking logs it and answers the callback as changed
// the first time.
package com.openfeint.api.resource;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Achievement
{
	public static abstract class UnlockCB
	{
		public abstract void onSuccess(boolean changed);
	}

	static final Set<String> unlocked = new HashSet<String>();

	public final String resourceID;

	public Achievement(String resourceID)
	{
		this.resourceID = resourceID;
	}

	public void unlock(UnlockCB cb)
	{
		Log.i("OpenFeint", "Achievement.unlock " + resourceID);
		cb.onSuccess(unlocked.add(resourceID));
	}
}
