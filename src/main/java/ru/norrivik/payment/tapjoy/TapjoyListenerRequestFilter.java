package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IRequest;
import ru.norrivik.payment.interfaces.IRequestFilter;

public class TapjoyListenerRequestFilter implements IRequestFilter {
    private String currencyName;

    public TapjoyListenerRequestFilter(String currencyName) {
        this.currencyName = currencyName;
    }

    @Override
    public boolean accept(IRequest request) {
        if (currencyName != null && currencyName.length() != 0) {
            return (request instanceof TapjoyListenerRequest) && (currencyName.equals(((TapjoyListenerRequest) request).getCurrencyName()));
        }

        return request instanceof TapjoyListenerRequest;
    }
}
