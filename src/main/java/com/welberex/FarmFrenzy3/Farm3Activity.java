/*
 * Connects the game's main activity to OpenFeint, payment systems, Flurry analytics and the
 * subscriber screen. When isMarketVersion() is true, onCreate registers in-app, Tapjoy and SMS
 * payment systems with the shared PaymentManager, loads their config and hooks the renderer so
 * payments are polled once per frame. onStart, onStop and onDestroy forward to PaymentManager in
 * every build, and onStart and onStop also open and close a Flurry session. preDownload and
 * afterDownload put confirmation dialogs around the engine's download flow.
 */
package com.welberex.FarmFrenzy3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.welberex.WelberexSubscriber.SubscriberActivity;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyLog;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.graphics.EngineRenderer;
import ru.norrivik.openfeint.OpenFeintApi;
import ru.norrivik.payment.PaymentManager;
import ru.norrivik.payment.inapp.InAppSystem;
import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.listeners.ListenersMixer;
import ru.norrivik.payment.listeners.NativeListener;
import ru.norrivik.payment.sms.SmsSystem;
import ru.norrivik.payment.tapjoy.TapjoySystem;

public class Farm3Activity extends EngineActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs in every build, before the market-only payment setup.
        OpenFeintApi.init(this, getHandler());

        // Non-market builds skip payment systems, purchase toasts and the render hook, and go
        // straight to the subscriber init.
        if (isMarketVersion())
        {
            // All payment systems share one listener, which combines the native listener with the
            // toast listener below.
            IListener defListener = new ListenersMixer(new IListener[] {
                new NativeListener(),
                new IListener() {
                    @Override
                    public void onSent(String name)
                    {
                    }

                    @Override
                    public void onCancel(String name)
                    {
                    }

                    @Override
                    public void onError(String name, int code, String text)
                    {
                        // Every payment error shows the same short toast, whatever the code and
                        // text.
                        Toast.makeText(Farm3Activity.this, R.string.PurchaseError, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onPurchase(String name, int code)
                    {
                        // A zero code shows no message.
                        if (code != 0)
                        {
                            // Looks for a string resource named after the purchase, so a purchase
                            // named "coins" would use R.string.coins. getIdentifier returns 0 when
                            // there is none, and DefaultPurchase is used instead.
                            int res = getResources().getIdentifier(name, "string", getPackageName());
                            if (res == 0)
                                res = R.string.DefaultPurchase;
                            // The code is passed as a format argument, so the chosen string can
                            // show it.
                            String msg = getResources().getString(res, code);

                            Toast.makeText(Farm3Activity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Tapjoy logging follows the inherited debuggable flag.
            TapjoyLog.enableLogging(debuggable);

            PaymentManager pm = PaymentManager.getInstance();

            pm.addSystem(
                    new InAppSystem().setDefaultListener(defListener));

            pm.addSystem(
                    new TapjoySystem().setDefaultListener(defListener));

            SmsSystem sms = new SmsSystem();
            sms.setDefaultListener(defListener);
            pm.addSystem(sms);

            // The config is read after all systems are registered and before pm.onCreate.
            pm.load(getResources().openRawResource(R.raw.payment));

            pm.onCreate(this, getHandler());

            // PaymentManager.tryProcess is polled at the end of every rendered frame.
            EngineRenderer.getInstance().addListener(new EngineRenderer.EngineRenderListener() {
                @Override
                public void onEndRender()
                {
                    PaymentManager.tryProcess();
                }

                @Override
                public void onBeginRender()
                {

                }
            });
        }

        // Runs in every build. SubscriberActivity.subscribe depends on the activity and handler
        // stored here.
        SubscriberActivity.init(getString(R.string.subscribe_name), this, getHandler());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Called even when the market setup was skipped, so in that case PaymentManager gets
        // lifecycle calls with no systems added by this class.
        PaymentManager.getInstance().onStart(this, getHandler());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);

        PaymentManager.getInstance().onStop(this, getHandler());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        PaymentManager.getInstance().onDestroy(this, getHandler());
    }

    @Override
    public void preDownload()
    {
        // Confirming switches to the download layout and starts runDownload. Cancelling the dialog
        // finishes the activity.
        showMessageEx(getResources().getString(R.string.NeedToDownloadMsg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                setContentView(R.layout.download);
                runDownload();
            }
        }, null, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0)
            {
                finish();
            }
        });
    }

    @Override
    public void afterDownload()
    {
        // Confirming and cancelling both continue with the engine's afterDownload, so this dialog
        // only informs.
        showMessageEx(getResources().getString(R.string.InstallComplete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                Farm3Activity.super.afterDownload();
            }
        }, null, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0)
            {
                Farm3Activity.super.afterDownload();
            }
        });
    }
}
