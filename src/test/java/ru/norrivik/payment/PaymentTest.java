/*
 * Exercises PaymentManager from the native tryBuy entry and from market, tracker and SMS
 * responses, and reads what reaches the engine through frames(). setUp starts the game and clears
 * the engine call list, so each test sees only its own calls; tearDown destroys the activity.
 * Results are toasts and engine callbacks such as OnPurchase, OnError, OnSent and OnCancel. They
 * carry the product name from payment.xml, not the market SKU.
 */
package ru.norrivik.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;

import com.google.BillingService;
import com.google.Consts;
import com.google.ResponseHandler;
import com.tapjoy.TapjoyConnect;
import com.welberex.FarmFrenzy3.Farm3Activity;
import com.welberex.FarmFrenzy3.Game;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** J8 to J10: payment.xml as the market build loads it, tryBuy from native, the work done at the end of frames. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest
{
	/**
	 * The market SKU of the product reported to the engine as "gold".
	 */
	private static final String GOLD = "com.welberex.farm3.gold";
	private ActivityController<Farm3Activity> game;

	@Before
	public void setUp()
	{
		game = Game.start();
		Game.clearEngine();
	}

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	/** Renders frames: each one posts at most one request and one response. */
	private static List<String> frames()
	{
		// Three frames, with at most one request and one response posted per frame, leave time for
		// a request and its response to come through.
		for (int i = 0; i < 3; i++)
			Game.frame();
		List<String> calls = Game.engine();
		// Render() entries are dropped and the list is cleared, so each call returns only the new
		// payment calls.
		calls.removeIf("Render()"::equals);
		Game.clearEngine();
		return calls;
	}

	@Test
	public void inAppPurchaseIsRefusedUnpaid()
	{
		PaymentManager.tryBuy("gold");

		// An unpaid in-app buy ends in OnError with code 3 and no message, plus a toast.
		assertEquals(List.of("OnError(gold, 3, null)"), frames());
		assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());

		PaymentManager.tryBuy("unknown");
		// An unknown product name gives no engine call at all.
		assertEquals(List.of(), frames());
	}

	@Test
	public void inAppStatesAndResponsesFromTheMarket()
	{
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, GOLD, 1, 0, null);
		// The market's PURCHASED for GOLD becomes OnPurchase with an amount of 100, plus a toast.
		assertEquals(List.of("OnPurchase(gold, 100)"), frames());
		assertEquals("You got 100 items.", ShadowToast.getTextOfLatestToast());

		ResponseHandler.purchaseResponse(Consts.PurchaseState.CANCELED, GOLD, 1, 0, null);
		// CANCELED, and PURCHASED for an unknown SKU, give no engine call.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "other.sku", 1, 0, null);
		assertEquals(List.of(), frames());

		BillingService.RequestPurchase request = new BillingService.RequestPurchase(GOLD);
		ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
		assertEquals(List.of("OnSent(gold)"), frames());
		ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
		assertEquals(List.of("OnCancel(gold)"), frames());
		ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_ERROR);
		// For a purchase request of GOLD, RESULT_OK gives OnSent, RESULT_USER_CANCELED gives
		// OnCancel, and RESULT_ERROR gives OnError with code 6.
		assertEquals(List.of("OnError(gold, 6, null)"), frames());

		// RESULT_OK for restoring transactions sets db_initialized in the activity's preferences.
		ResponseHandler.responseCodeReceived(new BillingService.RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		assertTrue(game.get().getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
	}

	@Test
	public void tapjoyOffersRefreshAndEarnedPoints()
	{
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertEquals("YOUR_TAPJOY_APP_ID", tapjoy.getAppId());
		assertEquals("YOUR_TAPJOY_SECRET_KEY", tapjoy.getSecretKey());

		PaymentManager.tryBuy("tapjoy_offers");
		// Without a points server, both offers and refresh fail with code 1 and that message,
		// under the product tapjoy_coins.
		assertEquals(List.of("OnError(tapjoy_coins, 1, No points server)"), frames());
		PaymentManager.tryBuy("tapjoy_refresh");
		assertEquals(List.of("OnError(tapjoy_coins, 1, No points server)"), frames());

		// Loads a refresh request named quiet whose ignoreErrors attribute hides that same
		// failure, so nothing reaches the engine.
		PaymentManager.getInstance().load(new ByteArrayInputStream(
				"<payment><payments><tapjoy action='refresh' name='quiet' ignoreErrors='true'/></payments></payment>".getBytes()));
		PaymentManager.tryBuy("quiet");
		assertEquals(List.of(), frames());

		// 25 points earned in coins go to the coins listener and are reported as a purchase of 25,
		// plus a toast.
		tapjoy.earnTapPoints("coins", 25);
		assertEquals(List.of("OnPurchase(tapjoy_coins, 25)"), frames());
		assertEquals("You earned 25 coins.", ShadowToast.getTextOfLatestToast());

		// A listener without a currency takes the points of any currency.
		PaymentManager.getInstance().load(new ByteArrayInputStream(
				"<payment><payments><tapjoy action='listener' name='any'/></payments></payment>".getBytes()));
		tapjoy.earnTapPoints("gems", 5);
		assertEquals(List.of("OnPurchase(any, 5)"), frames());
	}

	@Test
	public void smsIsSentAndItsResultDelivered() throws Exception
	{
		// Runs the SMS buy twice: a sent result of RESULT_OK gives OnPurchase of 1, and
		// RESULT_ERROR_NO_SERVICE gives OnError with code 4.
		for (int result : new int[] { Activity.RESULT_OK, SmsManager.RESULT_ERROR_NO_SERVICE }) {
			PaymentManager.tryBuy("sms_gold");
			// The SMS goes out from a frame, so frames() runs before the sent message is read.
			frames();
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals("5554", sms.getDestinationAddress());
			assertEquals("FARM3 GOLD", sms.getText());

			// Sends the sent intent with the result, in place of the radio's report; Game.idle()
			// runs before the result is read.
			sms.getSentIntent().send(game.get(), result, null);
			Game.idle();
			assertEquals(List.of(result == Activity.RESULT_OK ? "OnPurchase(sms_gold, 1)" : "OnError(sms_gold, 4, null)"), frames());
		}
	}

	@Test
	public void loadSkipsUnknownSystemsAndStopsAtAnUnknownAction()
	{
		PaymentManager pm = PaymentManager.getInstance();
		// The paypal entry is skipped as an unknown system. The bogus action stops the load: c
		// after it is never added, and the IllegalArgumentException is shown in a dialog.
		pm.load(new ByteArrayInputStream(("<payment><payments><paypal name='p'/>"
				+ "<tapjoy action='listener' name='a'/><tapjoy action='bogus' name='b'/><tapjoy action='listener' name='c'/>"
				+ "</payments></payment>").getBytes()));
		Game.idle();

		assertNull(pm.getRequest("p"));
		assertNotNull(pm.getRequest("a"));
		assertNull(pm.getRequest("b"));
		assertNull(pm.getRequest("c"));
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.startsWith("java.lang.IllegalArgumentException: Action: bogus"));
	}
}
