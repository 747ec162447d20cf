// Stand-in for OpenFeint's delegate: the service's calls to the game.
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate
{
	public void userLoggedIn(CurrentUser currentUser)
	{
	}

	public void userLoggedOut(User previousUser)
	{
	}

	public void onDashboardAppear()
	{
	}

	public void onDashboardDisappear()
	{
	}
}
