/*
 * Connects the payment layer to the Tapjoy SDK. onCreate keeps the Handler, connects with the
 * appid and secret stored through set, and registers an earned-points notifier that turns each
 * earning into a TapjoyCompleteResponse named after a matching listener request from
 * PaymentManager. Requests drive showOffers and getPoints; a failed points query becomes a
 * TapjoyErrorResponse for any listener request found. Responses carry the default listener and go
 * through PaymentManager.postResponse. Lifecycle callbacks other than onCreate do nothing.
 */
package ru.norrivik.payment.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

import ru.norrivik.payment.PaymentManager;
import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.interfaces.IRequestBuilder;
import ru.norrivik.payment.interfaces.ISystem;

public class TapjoySystem implements ISystem {
    private String appid;
    private String secret;
    /**
     * Set only in onCreate; showOffers posts to it, so it must run after onCreate.
     */
    private Handler handler;
    private IListener defaultListener;

    @Override
    public void onCreate(Context context, Handler handler) {
        this.handler = handler;
        TapjoyLog.enableLogging(true);
        // appid and secret must be set through set before onCreate, since this is the only place
        // they are read.
        TapjoyConnect.requestTapjoyConnect(context.getApplicationContext(), appid, secret);
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
            @Override
            public void earnedTapPoints(String currencyName, int amount) {
                // The filter accepts only TapjoyListenerRequest instances, which the cast relies
                // on; a request for this currency or for no currency matches.
                TapjoyListenerRequest r = (TapjoyListenerRequest) PaymentManager.getInstance().getRequest(new TapjoyListenerRequestFilter(currencyName));
                // With no matching listener request, nothing is posted for the earned amount.
                if (r != null) {
                    PaymentManager.getInstance().postResponse(new TapjoyCompleteResponse().setName(r.getName()).setListener(defaultListener).setCount(amount));
                }
            }
        });
    }

    @Override
    public void onDestroy(Context context, Handler handler) {
    }

    @Override
    public void onStart(Context context, Handler handler) {
    }

    @Override
    public void onStop(Context context, Handler handler) {
    }

    @Override
    public void onPause(Context context, Handler handler) {
    }

    @Override
    public void onResume(Context context, Handler handler) {
    }


    public void showOffers() {
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
        // The refresh is queued on the handler rather than run inline, so it runs after showOffers
        // returns, and it never ignores errors.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TapjoySystem.this.getPoints(false);
            }
        });
    }

    public void getPoints(final boolean ignoreErrors) {
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
            @Override
            public void getUpdatePoints(String currencyName, int pointTotal) {
                Log.d("tapjoy", "currencyName: " + currencyName);
                Log.d("tapjoy", "pointTotal: " + pointTotal);
            }

            @Override
            public void getUpdatePointsFailed(String error) {
                if (!ignoreErrors) {
                    // A null currency makes the filter match any listener request.
                    TapjoyListenerRequest r = (TapjoyListenerRequest) PaymentManager.getInstance().getRequest(new TapjoyListenerRequestFilter(null));
                    if (r != null) {
                        // The error code is fixed at 1, and the SDK's error text becomes the
                        // message.
                        PaymentManager.getInstance().postResponse(new TapjoyErrorResponse().setName(r.getName()).setListener(defaultListener).setError(error).setErrorCode(1));
                    }
                }
            }
        });
    }

    @Override
    public IRequestBuilder getRequestBuilder() {
        return new TapjoyRequestBuilder(this);
    }

    @Override
    public String getName() {
        return "tapjoy";
    }

    @Override
    public TapjoySystem set(String key, Object value) {
        // Other keys are ignored; a null value throws from toString.
        if (key.equals("appid")) {
            this.appid = value.toString();
        } else if (key.equals("secret")) {
            this.secret = value.toString();
        }
        return this;
    }

    @Override
    public Object get(String key) {
        if (key.equals("appid")) {
            return this.appid;
        } else if (key.equals("secret")) {
            return this.secret;
        }
        return null;
    }

    public IListener getDefaultListener() {
        return defaultListener;
    }

    public TapjoySystem setDefaultListener(IListener defaultListener) {
        this.defaultListener = defaultListener;
        return this;
    }
}
