/*
 * Running this request opens the Tapjoy offer wall through its system, which also schedules a
 * points refresh.
 */
package ru.norrivik.payment.tapjoy;

public class TapjoyOffersRequest extends TapjoyRequest {
	public TapjoyOffersRequest(TapjoySystem system) {
		super(system);
	}

	@Override
	public void run() {
		getSystem().showOffers();
	}
}
