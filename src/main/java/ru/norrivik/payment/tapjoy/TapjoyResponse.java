/*
 * Abstract response base that holds a listener and a name; both setters return the same instance,
 * so configuration calls can be chained.
 */
package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.interfaces.IResponse;

public abstract class TapjoyResponse implements IResponse {
    private IListener listener;
    private String name;

    @Override
    public TapjoyResponse setListener(IListener listener) {
        this.listener = listener;
        return this;
    }

    public String getName() {
        return name;
    }

    public TapjoyResponse setName(String name) {
        this.name = name;

        return this;
    }

    /**
     * Subclasses read the listener here; it stays null until setListener is called.
     */
    protected IListener getListener() {
        return this.listener;
    }
}
