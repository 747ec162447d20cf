/*
 * Sends payment SMS messages through SmsManager and turns the sent-status broadcast into an
 * SmsResponse posted to PaymentManager. sendSms registers a one-shot receiver for the "SMS_SENT"
 * action, then sends with a PendingIntent that fires that action; the receiver posts a response
 * with the request name, result code, data and default listener, then unregisters itself. Every
 * lifecycle callback only records the latest Context, which sendSms uses.
 */
package ru.norrivik.payment.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.payment.PaymentManager;
import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.interfaces.IRequestBuilder;
import ru.norrivik.payment.interfaces.ISystem;

public class SmsSystem implements ISystem {
    private Context context;
    private IListener defaultListener;

    /**
     * name is final because the anonymous receiver captures it to label the response.
     */
    public void sendSms(final String name, String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        Log.d("payment", "begin sms (" + message + ") to " + phoneNumber);
        try {
            Intent sendIntent = new Intent(SENT);
            // The same action string is used for this intent and the receiver's filter, which is
            // what ties the sent broadcast back to this receiver.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    sendIntent, 0);
            // Registered before sendTextMessage so the sent broadcast cannot arrive before a
            // receiver is listening.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("SMS INFO DATA", String.valueOf(this.getResultData()));
                    Log.d("SMS INFO CODE", this.getResultCode() + "");
                    Log.d("SMS INFO STR", this.toString());
                    int resultCode = getResultCode();
                    String data = getResultData();
                    // defaultListener is read when the broadcast arrives, not when sending began,
                    // so a setDefaultListener call in between changes who is told.
                    PaymentManager.getInstance().postResponse(
                            new SmsResponse().setName(name).setCode(resultCode).setData(data)
                                    .setListener(defaultListener));
                    // Unregistering after the first broadcast makes each receiver handle exactly
                    // one result; the outer context is used because the callback's parameter
                    // shadows it.
                    SmsSystem.this.context.unregisterReceiver(this);
                }
            }, new IntentFilter(SENT));
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, sentPI, null);
        } catch (Exception e) {
            EngineActivity.processException("payment - sendSms", e);
        }
    }

    @Override
    public IRequestBuilder getRequestBuilder() {
        return new SmsRequestBuilder(this);
    }

    @Override
    public String getName() {
        return "sms";
    }

    @Override
    public void onCreate(Context context, Handler handler) {
        updateContext(context);
    }

    @Override
    public void onDestroy(Context context, Handler handler) {
        updateContext(context);
    }

    @Override
    public void onStart(Context context, Handler handler) {
        updateContext(context);
    }

    @Override
    public void onStop(Context context, Handler handler) {
        updateContext(context);
    }

    @Override
    public void onPause(Context context, Handler handler) {
        updateContext(context);
    }

    @Override
    public void onResume(Context context, Handler handler) {
        updateContext(context);
    }

    /**
     * All six lifecycle callbacks funnel here, so whichever ran last decides the Context used by
     * the next send.
     */
    private void updateContext(Context context) {
        this.context = context;
    }

    /**
     * Ignores every key and returns this so calls can still be chained.
     */
    @Override
    public SmsSystem set(String key, Object value) {
        return this;
    }

    @Override
    public Object get(String key) {
        return null;
    }

    public void setDefaultListener(IListener defaultListener) {
        this.defaultListener = defaultListener;
    }

    public IListener getDefaultListener() {
        return defaultListener;
    }
}
