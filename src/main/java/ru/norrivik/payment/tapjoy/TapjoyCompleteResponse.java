/*
 * Reports earned Tapjoy currency as a purchase: run calls the listener's onPurchase with the
 * response name and the earned count.
 */
package ru.norrivik.payment.tapjoy;

import ru.norrivik.payment.interfaces.IListener;

public class TapjoyCompleteResponse extends TapjoyResponse {
    private int count;

    public int getCount() {
        return count;
    }

    public TapjoyCompleteResponse setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Narrows the return type so calls like setName(...).setListener(...).setCount(...) chain
     * without a cast; the cast holds because the base setter returns this.
     */
    @Override
    public TapjoyCompleteResponse setListener(IListener listener) {
        return (TapjoyCompleteResponse) super.setListener(listener);
    }

    @Override
    public TapjoyCompleteResponse setName(String name) {
        return (TapjoyCompleteResponse) super.setName(name);
    }

    @Override
    public void run() {
        getListener().onPurchase(getName(), count);
    }
}
