/*
 * Fans every IListener event out to each listener in the wrapped array, in array order, passing
 * the same arguments unchanged, so several listeners can stand where one is expected.
 */
package ru.norrivik.payment.listeners;

import ru.norrivik.payment.interfaces.IListener;

public class ListenersMixer implements IListener {
    /**
     * Stored as given without a copy, so later writes into the caller's array change who is
     * notified; a null array fails on the first event.
     */
    private IListener[] listeners;

    public ListenersMixer(IListener[] listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onPurchase(String name, int count) {
        // An exception from one listener ends the loop, so listeners later in the array miss that
        // event.
        for (IListener l : listeners) {
            l.onPurchase(name, count);
        }
    }

    @Override
    public void onError(String name, int code, String message) {
        for (IListener l : listeners) {
            l.onError(name, code, message);
        }
    }

    @Override
    public void onCancel(String name) {
        for (IListener l : listeners) {
            l.onCancel(name);
        }
    }

    @Override
    public void onSent(String name) {
        for (IListener l : listeners) {
            l.onSent(name);
        }
    }
}
