/*
 * Bridges the game to the OpenFeint SDK: init stores the activity, a Handler and a flag, and the
 * other calls post work through that Handler so SDK calls run on the Handler's thread. Init
 * registers a notification filter and a delegate, and the delegate forwards login, logout and
 * dashboard events to native methods only when the flag is set. init must run before any posting
 * method, because each one dereferences the stored handler. IsUserLoggedIn and IsConnected query
 * the SDK directly on the caller's thread.
 */
package ru.norrivik.openfeint;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.internal.notifications.SimpleNotification;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OpenFeintApi {
	static Activity activity;
	/**
	 * When false, delegate events are dropped instead of reaching the native callbacks.
	 */
	static Boolean isNative;
	
	private static Handler handler;
	
	public static void init( Activity _activity, Handler _handler, boolean native_ )
	{
		activity = _activity;
		handler = _handler;
		isNative = native_;
	}
	/**
	 * Defaults to forwarding SDK events to native code.
	 */
	public static void init( Activity _activity, Handler _handler )
	{
		init( _activity, _handler, true );		
	}

	/**
	 * Captures the four credentials for the posted task; the secret is deliberately masked in the
	 * log while the other values are printed.
	 */
	public static void Init( final String name, final String key, final String secret, final String id )
	{
		handler.post( new Runnable() {
			public void run() {

				SimpleNotification.setDelegate( new Notification.Delegate() {
					// Only notifications of these categories may be shown
					Notification.Category[] showed = {
						};
					
		            public boolean canShowNotification( Notification n ) {
		            	// Arrays.binarySearch needs showed sorted in the categories' natural
		            	// order; a missing category gives a negative index, so the notification is
		            	// refused without consulting the default rule.
		            	return Arrays.binarySearch(showed, n.getCategory()) > -1 ?  super.canShowNotification(n) : false;
		            }
	            } );

				Log.d("OpenFeint", "Init: ");		
				Log.d("OpenFeint", "name: "+name);		
				Log.d("OpenFeint", "key: "+key);		
				Log.d("OpenFeint", "secret: ***");		
				Log.d("OpenFeint", "id: "+id);		
				Map<String, Object> options = new HashMap<String, Object>();
				// Passed to the SDK through the options map of OpenFeintSettings rather than
				// through a constructor argument.
				options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
				OpenFeintSettings settings = new OpenFeintSettings(name, key, secret, id, options);

				OpenFeint.initialize(activity, settings, new OpenFeintDelegate() {

					public void userLoggedIn(CurrentUser currentUser)
					{
						if ( isNative )
							OnLogin();
					}
					public void userLoggedOut(User previousUser)
					{
						if ( isNative )
							OnLogout();
					}
					public void onDashboardAppear()
					{
						if ( isNative )
							OnDashboardOpen();
					}
					public void onDashboardDisappear()
					{
						if ( isNative )
							OnDashboardClose();
					}
				} );
			}
		} );
	}
	/**
	 * Implemented in native code through JNI; called from the delegate on whatever thread the SDK
	 * uses.
	 */
	public static native void OnLogin();
	public static native void OnLogout();
	public static native void OnDashboardClose();
	public static native void OnDashboardOpen();
	
	public static void ShowDashboard()
	{
		handler.post( new Runnable() {
			public void run() {
				Log.d("OpenFeint", "Show dachboard");		
				// Login is attempted only when online and not yet logged in; the dashboard opens
				// either way.
				if (OpenFeint.isNetworkConnected() && !OpenFeint.isUserLoggedIn()) {
					OpenFeint.login();
				}
				Dashboard.open();
			}
		} );
	}
	
	public static void UnlockAchievement( final String mAchievementID )
	{
		handler.post( new Runnable() {
			public void run() {
				Log.d("OpenFeint", "Unlock achievement "+mAchievementID);
				Achievement achievement = new Achievement( mAchievementID );
				// The success callback is empty, so whether the unlock changed anything is
				// ignored.
				achievement.unlock( new Achievement.UnlockCB() {
					public void onSuccess(boolean changed)
					{
					}
				} );
			}
		} );
	}
	public static void UpdateLeaderboard( final String mLeaderboardID, final int value )
	{
		handler.post( new Runnable() {
			public void run() {
				Log.d("OpenFeint", "Update leaderboard "+mLeaderboardID+" with value "+value);
				// The score carries only the numeric value; the second constructor argument is
				// left null.
				Score score = new Score( value, null );
				Leaderboard leaderboard = new Leaderboard(mLeaderboardID);
				score.submitTo( leaderboard, new Score.SubmitToCB() {
					public void onSuccess(boolean changed)
					{
					}
				} );
			}
		} );
	}

    public static boolean IsUserLoggedIn()
    {
        return OpenFeint.isUserLoggedIn();
    }

    public static boolean IsConnected()
    {
        return OpenFeint.isNetworkConnected();
    }
}
