/*
 * Base for Tapjoy requests, holding the owning system plus a name and an optional currency name
 * that responses and filters read.
 */
package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IRequest;

public abstract class TapjoyRequest implements IRequest {
    private TapjoySystem system;
    private String name;
    /**
     * Null means the request is not tied to one currency, and TapjoyListenerRequestFilter then
     * treats it as matching any currency.
     */
    private String currencyName;

    public TapjoyRequest(TapjoySystem system) {
        this.system = system;
    }

    public TapjoySystem getSystem() {
        return system;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the base type, so in a chain subclass setters such as setIgnoreErrors must come
     * before setName and setCurrencyName.
     */
    public TapjoyRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getCurrencyName() {
        return this.currencyName;
    }

    public TapjoyRequest setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }
}
