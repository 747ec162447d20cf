/*
 * Reports a failed Tapjoy points query: run passes the name, error code and error text to the
 * listener's onError. Each setter returns this type, so setName, setListener, setError and
 * setErrorCode chain in any order.
 */
package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IListener;

public class TapjoyErrorResponse extends TapjoyResponse {
    private int errorCode;
    private String error;

    /**
     * Returns this directly instead of casting the base result; both give the same object.
     */
    @Override
    public TapjoyErrorResponse setName(String name) {
        super.setName(name);
        return this;
    }

    @Override
    public TapjoyErrorResponse setListener(IListener listener) {
        return (TapjoyErrorResponse) super.setListener(listener);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public TapjoyErrorResponse setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getError() {
        return error;
    }

    public TapjoyErrorResponse setError(String error) {
        this.error = error;
        return this;
    }

    @Override
    public void run() {
        // The listener must have been set, because getListener is dereferenced without a null
        // check.
        getListener().onError(getName(), errorCode, this.error);
    }
}
