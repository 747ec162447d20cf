/*
 * Carries the result of one SMS send and, on run, turns it into a listener call: a purchase when
 * the result code equals Activity.RESULT_OK, otherwise an error carrying the code and the result
 * data.
 */
package ru.norrivik.payment.sms;

import android.app.Activity;

import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.interfaces.IResponse;

public class SmsResponse implements IResponse {
    private String name;
    private int code;
    private String data;
    /**
     * Must be set before run, since run calls it without a null check.
     */
    private IListener listener;

    public String getName() {
        return name;
    }

    public SmsResponse setName(String name) {
        this.name = name;
        return this;
    }

    public int getCode() {
        return code;
    }

    public SmsResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public String getData() {
        return data;
    }

    public SmsResponse setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public void run() {
        // Any code other than RESULT_OK, such as an SmsManager failure code, goes to onError with
        // code and data passed through unchanged.
        if (this.code == Activity.RESULT_OK) {
            // One sent message counts as one purchase, so the count is fixed at 1.
            listener.onPurchase(name, 1);
        } else {
            listener.onError(name, code, data);
        }
    }

    @Override
    public SmsResponse setListener(IListener listener) {
        this.listener = listener;
        return this;
    }
}
