/*
 * Shows a subscription view in a separate activity. init stores the game name, host activity and
 * engine handler in static fields. subscribe posts a start of this activity on that handler, and
 * onCreate builds a Subscriber over the layout and posts showView on the same handler. When the
 * subscriber reports it is hidden, the layout is emptied and the activity finishes. init must run
 * before subscribe or onCreate, since both read these fields.
 */
package com.welberex.WelberexSubscriber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

public class SubscriberActivity extends Activity implements Subscriber.SubscriberListener
{
    private static String gameName;
    private static Activity baseActivity;
    private static Handler handler;
    private static Subscriber mWelberexSubscriber;

    /**
     * Each call overwrites the values from any earlier call.
     */
    public static void init(String gameName, Activity baseActivity, Handler engineHandler)
    {
        SubscriberActivity.baseActivity = baseActivity;
        SubscriberActivity.handler = engineHandler;
        SubscriberActivity.gameName = gameName;
    }

    public static void subscribe()
    {
        // Relies on init having set handler and baseActivity. The activity is started from the
        // handler's thread, not from the caller's.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(baseActivity, SubscriberActivity.class);
                baseActivity.startActivity(intent);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscriber_activity_layout);

        ViewGroup subLayout = findViewById(R.id.SubscriberLayout);
        // Each onCreate replaces the static Subscriber with a new one bound to this activity
        // instance.
        mWelberexSubscriber = new Subscriber(gameName, this, subLayout);
        mWelberexSubscriber.setSubscriberListener(this);
        Log.d("SubscriberActivity", "Try subscribe (" + gameName + ")");

        // showView is deferred to the engine handler instead of being called directly here.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mWelberexSubscriber.showView();
            }
        });
    }

    @Override
    public void OnSubscriberShow()
    {
    }

    @Override
    public void OnSubscriberHide()
    {
        // Clears the subscriber's views before the activity finishes.
        ViewGroup subLayout = findViewById(R.id.SubscriberLayout);
        subLayout.removeAllViews();
        finish();
    }
}
