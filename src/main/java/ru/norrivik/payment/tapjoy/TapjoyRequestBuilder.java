/*
 * Collects string-keyed settings and builds one Tapjoy request from them. set parses "action" into
 * a TapjoyAction, rejecting unknown names, and stores "name", "currency" and "ignoreErrors"; get
 * returns the stored values. createRequest picks the request class by action and copies name and
 * currency, plus ignoreErrors for refresh. Fields persist between calls, so one builder can make
 * several requests.
 */
package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IRequest;
import ru.norrivik.payment.interfaces.IRequestBuilder;

public class TapjoyRequestBuilder implements IRequestBuilder {
    private static final String ACTION_TAG = "action";
    private static final String NAME_TAG = "name";
    private static final String CURRENCY_TAG = "currency";
    private static final String IGNORE_ERRORS_TAG = "ignoreErrors";
    private TapjoySystem system;
    private TapjoyAction action;
    private String name;
    private String currencyName;
    private boolean ignoreErrors;

    public TapjoyRequestBuilder(TapjoySystem system) {
        this.system = system;
    }

    /**
     * Precondition: an action must have been set first, because a switch on a null enum value
     * throws NullPointerException.
     */
    @Override
    public IRequest createRequest() {
        TapjoyRequest request = null;

        switch (action) {
            case OFFERS:
                request = new TapjoyOffersRequest(system).setName(name).setCurrencyName(currencyName);
                break;
            case LISTENER:
                request = new TapjoyListenerRequest(system).setName(name).setCurrencyName(currencyName);
                break;
            case REFRESH:
                // setIgnoreErrors comes first because it returns TapjoyRefreshRequest; the base
                // setters return TapjoyRequest, which lacks that method.
                request = new TapjoyRefreshRequest(system).setIgnoreErrors(ignoreErrors).setName(name).setCurrencyName(currencyName);
                break;
        }

        return request;
    }

    @Override
    public TapjoyRequestBuilder set(String key, Object value) {
        // Unknown keys fall through every branch and are ignored; values are converted with
        // toString, so a null value throws.
        if (key.equals(ACTION_TAG)) {
            this.action = TapjoyAction.getAction(value.toString());
            if (action == null) {
                throw new IllegalArgumentException("Action: " + value.toString());
            }
        } else if (key.equals(NAME_TAG)) {
            this.name = value.toString();
        } else if (key.equals(CURRENCY_TAG)) {
            this.currencyName = value.toString();
        } else if (key.equals(IGNORE_ERRORS_TAG)) {
            // parseBoolean ignores case and gives false for anything but "true", so "TRUE" yields
            // true and "yes" yields false.
            this.ignoreErrors = Boolean.parseBoolean(value.toString());
        }

        return this;
    }

    @Override
    public Object get(String key) {
        if (key.equals(ACTION_TAG)) {
            return this.action;
        } else if (key.equals(NAME_TAG)) {
            return this.name;
        } else if (key.equals(CURRENCY_TAG)) {
            return this.currencyName;
        } else if (key.equals(IGNORE_ERRORS_TAG)) {
            // Returned autoboxed as a Boolean.
            return this.ignoreErrors;
        }

        return null;
    }

    public static enum TapjoyAction {
        OFFERS("offers"),
        LISTENER("listener"),
        REFRESH("refresh");
        private String alias;

        TapjoyAction(String alias) {
            this.alias = alias;
        }

        /**
         * Matches the alias exactly and case-sensitively: "refresh" gives REFRESH, while "Refresh"
         * gives null, which set turns into an IllegalArgumentException.
         */
        public static TapjoyAction getAction(String alias) {
            TapjoyAction result = null;
            for (TapjoyAction a : values()) {
                if (a.alias.equals(alias)) {
                    result = a;
                    break;
                }
            }
            return result;
        }
    }
}
