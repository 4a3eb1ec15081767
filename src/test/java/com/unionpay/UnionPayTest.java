/*
 * Opens the payment plug-in's PayActivity as a calling app would, fills its pages and reads the
 * pay_result extra the caller gets back. Billing's static setting decides whether the bank pays
 * and records which orders were paid, so the After method sets it back to refusing after every
 * test. The helpers find views by leading text, gather visible text for assertions and run the
 * main looper; waitFor also sleeps so that work off the main thread can finish.
 */
package com.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.unionpay.mobile.uppay.v2.UPLauncherV2;
import com.unionpay.uppay.PayActivity;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The SDK stand-in hosting the plug-in's pages, driven as the app's callers use it. */
@RunWith(RobolectricTestRunner.class)
public class UnionPayTest {
	private static final String CARD = "6222020200112233445";

	/** An app-side caller: reads pay_result as the app's handlers do. */
	public static class Caller extends Activity {
		/**
		 * Stays null until result() delivers the pay activity's result.
		 */
		String payResult;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// data must carry extras; a result without an intent would throw here.
			payResult = data.getExtras().getString("pay_result");
		}
	}

	/**
	 * Kept by startPay so that result() can hand the result back for the same request.
	 */
	private Caller caller;
	private Intent started;

	@After
	public void bankRefusesAgain() {
		Billing.setPays(false);
	}

	@Test
	public void paymentIsRefusedUnlessTheBankIsSetToPay() {
		// Billing starts out refusing, so paying shows a failure box; after OK the page stays
		// open, and only back finishes it with cancel, leaving TN100 unpaid.
		PayActivity pay = startPay("TN100");
		payWith(pay, CARD, "123456");
		assertTrue(texts(box()).contains("Payment failed"));
		ok();
		assertFalse(pay.isFinishing());
		pay.onBackPressed();
		assertEquals("cancel", result(pay));
		assertFalse(Billing.isPaid("TN100"));
	}

	@Test
	public void paymentSucceedsOnceTheBankIsSetToPay() {
		Billing.setPays(true);
		// The amount 1234 in the order string is shown as 12.34 and is padded to twelve digits,
		// 000000001234, for f55's trans_amt.
		PayActivity pay = startPay("TN200;amount=1234");
		assertTrue(texts(pay.getWindow().getDecorView()).contains("12.34"));
		assertEquals("000000001234", ((Map<?, ?>) pay.params.get("f55")).get("trans_amt"));
		payWith(pay, CARD, "123456");
		ok();
		assertEquals("success", result(pay));
		assertTrue(Billing.isPaid("TN200;amount=1234"));
	}

	@Test
	public void aWrongPinIsShownAndNothingIsCharged() {
		Billing.setPays(true);
		PayActivity pay = startPay("TN300");
		// A two-digit PIN gets a box naming the PIN, and the order stays unpaid even though the
		// bank would pay.
		payWith(pay, CARD, "12");
		assertTrue(texts(box()).contains("PIN"));
		assertFalse(Billing.isPaid("TN300"));
	}

	@Test
	public void backOnAPayPageWithoutRulesCancels() {
		PayActivity pay = startPay("TN400");
		// With pay_rules removed before page 16 is shown, back must still cancel.
		pay.params.remove("pay_rules");
		pay.goToPage(16);
		pay.onBackPressed();
		assertEquals("cancel", result(pay));
	}

	@Test
	public void balanceEnquiryRunsOnTheCarrierAndShowsItsAnswer() {
		caller = Robolectric.buildActivity(Caller.class).setup().get();
		// The enquiry starts the panel without asking for a result, so the plain next started
		// activity is opened.
		UPLauncherV2.startBalanceEnquire(caller, CARD, "00", "");
		final PayActivity panel = open(shadowOf(caller).getNextStartedActivity());
		click(panel, "Enquire");
		// With no card reader the enquiry fails, and the message masks the card down to its last
		// four digits, 3445.
		waitFor(() -> texts(panel.getWindow().getDecorView()).contains("No card reader"));
		assertTrue(texts(panel.getWindow().getDecorView()).contains("balance of card **** 3445 cannot be read"));

		click(panel, "Reset");
		// After Reset the first text field gets 1234, an invalid card number; the new error must
		// replace the reader message instead of adding to it.
		find(panel.getWindow().getDecorView(), EditText.class, null).setText("1234");
		click(panel, "Enquire");
		String shown = texts(panel.getWindow().getDecorView());
		assertTrue(shown.contains("The card number is wrong"));
		assertFalse(shown.contains("No card reader"));
	}

	@Test
	public void theCardListPaysWithTheChosenCard() {
		Billing.setPays(true);
		// Passing card_list opens a card picker instead of the card form; choosing the card ending
		// 4444 must carry only that card into page 16, so no pan is typed later.
		PayActivity pay = open(new Intent().putExtra("tn", "TN500").putExtra("mode", "00")
				.putExtra("mobile", "13800000000")
				.putExtra("card_list", new String[] {"6222000011112222", "6222000033334444"}));
		click(pay, "**** 4444");
		click(pay, "Pay with this card");
		String page16 = texts(pay.getWindow().getDecorView());
		assertTrue(page16.contains("Card: **** 4444"));
		assertFalse(page16.contains("2222"));
		payWith(pay, null, "123456");
		ok();
		// No caller exists here, so the result is read straight from the activity's shadow.
		assertEquals("success", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
	}

	private PayActivity startPay(String tn) {
		caller = Robolectric.buildActivity(Caller.class).setup().get();
		// startPay must return 0 and start PayActivity for a result; that intent is kept for
		// result().
		assertEquals(0, UPPayAssistEx.startPay(caller, null, null, tn, "00"));
		started = shadowOf(caller).getNextStartedActivityForResult().intent;
		return open(started);
	}

	private static PayActivity open(Intent intent) {
		// setup runs the lifecycle up to resume, and idling the looper then runs anything the
		// activity posted.
		PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Fills page 16's rules and presses its pay button; waits for the transaction's answer. */
	private static void payWith(PayActivity pay, String card, String pin) {
		// Page 16's fields are found by their tags; a null card leaves the pan field as it is, for
		// flows where the card was already chosen.
		View page = pay.getWindow().getDecorView();
		if (card != null)
			((EditText) page.findViewWithTag("pan")).setText(card);
		((EditText) page.findViewWithTag("pin")).setText(pin);
		click(pay, "Pay");
		waitFor(() -> box() != null);
	}

	private String result(PayActivity pay) {
		// Requires the pay activity to be finishing, then delivers its code and intent to the
		// caller as the system would, and returns what onActivityResult read.
		assertTrue(pay.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return caller.payResult;
	}

	/** The stand-in's message box showing (its button says OK), or null. */
	private static View box() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dialogs that are no longer showing; only a dialog whose
		// button1 reads OK counts.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View ok = shown.get(i).findViewById(android.R.id.button1);
			if (shown.get(i).isShowing() && ok instanceof TextView && "OK".contentEquals(((TextView) ok).getText()))
				return shown.get(i).getWindow().getDecorView();
		}
		return null;
	}

	private static void ok() {
		// Throws NullPointerException when no box is showing.
		box().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, String text) {
		find(a.getWindow().getDecorView(), TextView.class, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) {
		// Up to 500 rounds of idling and 10 ms sleeps, about five seconds; on timeout it returns
		// quietly and leaves the next assertion to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first view of the type whose text starts with text (any text when null). */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		// When text is given, a view of the right type is cast to TextView, so type must then be a
		// TextView subtype.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().startsWith(text)))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		// Only the root call throws, and only when a text was asked for and nothing matched;
		// nested calls return null so that siblings are still searched.
		if (v == v.getRootView() && text != null)
			throw new AssertionError("nothing shows " + text);
		return null;
	}

	private static String texts(View v) {
		// Depth-first concatenation of every TextView's text, each followed by a space, hidden
		// views included.
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append(' ');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
