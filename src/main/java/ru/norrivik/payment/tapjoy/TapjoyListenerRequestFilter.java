package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IRequest;
import ru.norrivik.payment.interfaces.IRequestFilter;

/**
 * Selects TapjoyListenerRequest instances, optionally narrowed to one currency; every other
 * request type is rejected.
 */
public class TapjoyListenerRequestFilter implements IRequestFilter {
    private String currencyName;

    public TapjoyListenerRequestFilter(String currencyName) {
        this.currencyName = currencyName;
    }

    @Override
    public boolean accept(IRequest request) {
        // With filter "gems", a request whose currency is "gems" or null passes and one with
        // "coins" fails; a null or empty filter name skips the currency check.
        if (currencyName != null && currencyName.length() != 0) {
            // a listener built without a currency takes every currency
            return (request instanceof TapjoyListenerRequest) && (((TapjoyListenerRequest) request).getCurrencyName() == null
                    || currencyName.equals(((TapjoyListenerRequest) request).getCurrencyName()));
        }

        // Reached for a null or empty currency name, as TapjoySystem passes on a points failure,
        // so any listener request matches.
        return request instanceof TapjoyListenerRequest;
    }
}
