package ru.norrivik.payment.tapjoy;

/**
 * A request whose run does nothing; TapjoySystem reads its name and currency after finding it
 * through TapjoyListenerRequestFilter.
 */
public class TapjoyListenerRequest extends TapjoyRequest {
    public TapjoyListenerRequest(TapjoySystem system) {
        super(system);
    }

    @Override
    public void run() {
        //do nothing
    }
}
