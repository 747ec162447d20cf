/*
 * Bridges IListener events to native code: construction calls the static native Init, and each
 * callback forwards its arguments unchanged to the matching native method.
 */
package ru.norrivik.payment.listeners;

import ru.norrivik.payment.interfaces.IListener;

public class NativeListener implements IListener {
    public NativeListener() {
        // The native library must already be loaded when this runs, or the call throws
        // UnsatisfiedLinkError and no instance is created.
        Init();
    }

    @Override
    public void onPurchase(String name, int count) {
        OnPurchase(name, count);
    }

    @Override
    public void onError(String name, int code, String message) {
        OnError(name, code, message);
    }

    @Override
    public void onCancel(String name) {
        OnCancel(name);
    }

    @Override
    public void onSent(String name) {
        OnSent(name);
    }

    /**
     * Static, so it takes no instance; it still runs on every construction, not once per class.
     */
    private static native void Init();

    private native void OnPurchase(String name, int count);

    private native void OnError(String name, int code, String message);

    private native void OnCancel(String name);

    private native void OnSent(String name);

}
