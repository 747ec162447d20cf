package com.welberex.WelberexSubscriber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Offers to subscribe to the publisher's news about one game. The offer is shown inside the
 * layout given to the constructor; the listener is told when it shows and when it hides.
 */
public class Subscriber
{
	public interface SubscriberListener
	{
		public void OnSubscriberShow();
		public void OnSubscriberHide();
	}

	static final String SUBSCRIBE_URL = "https://www.welberex.example/subscribe?game=";

	private final String gameName;
	private final Activity activity;
	private final ViewGroup layout;
	private SubscriberListener listener;
	private View view;

	public Subscriber(String gameName, Activity activity, ViewGroup layout)
	{
		this.gameName = gameName;
		this.activity = activity;
		this.layout = layout;
	}

	public void setSubscriberListener(SubscriberListener listener)
	{
		this.listener = listener;
	}

	public void showView()
	{
		LinearLayout offer = new LinearLayout(activity);
		offer.setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(activity);
		text.setText("Subscribe to the news about " + gameName + "?");
		offer.addView(text);

		addButton(offer, "Subscribe", true);
		addButton(offer, "Close", false);

		view = offer;
		layout.addView(view);
		if (listener != null)
			listener.OnSubscriberShow();
	}

	/** A button that hides the offer, after opening the subscribe page when asked. */
	private void addButton(LinearLayout offer, String caption, final boolean subscribe)
	{
		Button button = new Button(activity);
		button.setText(caption);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (subscribe)
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(SUBSCRIBE_URL + Uri.encode(gameName))));
				hideView();
			}
		});
		offer.addView(button);
	}

	private void hideView()
	{
		layout.removeView(view);
		if (listener != null)
			listener.OnSubscriberHide();
	}
}
