/*
 * Tests phone top-up from number entry through the amount, bank and card screens to payment.
 * Payment goes through either the UnionPay page driven by pay() or direct debit when the
 * merchant's activeConsumptionChannel is 2. Results are checked in the server's State: the orders
 * filtered by phone, whether each is paid, and the phone balance, which starts at 8650 for PHONE.
 * The static helpers go, grid, pickBank, pay and toast are shared with the other test classes.
 * Billing's static paying switch is reset after each test.
 */
package com.meldarix.nationwidesecurepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.hfcz.HFCZActivity;
import com.meldarix.nationwidesecurepay.hfcz.HFCZApplication1Activity;
import com.meldarix.nationwidesecurepay.hfcz.HFCZApplicationActivity;
import com.meldarix.nationwidesecurepay.hfcz.HFCZInputBankCardActivity;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.torterio.easyrecharge.pe.R;
import com.unionpay.Billing;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** Phone top-up (hfcz): UnionPay and direct debit, checks on the screen, the contacts picker. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	/**
	 * PHONE has 11 digits and CARD has 19. Shorter forms of both are refused in the validation
	 * test.
	 */
	static final String PHONE = "13800138000", CARD = "6222020200112233445";
	@Rule
	public final AppHost h = new AppHost();
	private State st;

	@Before
	public void setUp() {
		st = h.server.state();
	}

	@After
	public void tearDown() {
		Billing.setPays(false);
	}

	@Test
	public void aTopUpTheBankRefusesLeavesNoPaidOrder() {
		h.launch();
		toCardEntry();
		type(R.id.hfcz_input_bank_card_ID_card, CARD);
		h.click(R.id.next);
		pay(h, CARD);
		assertTrue(h.texts().contains("Payment failed"));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		h.back();
		h.top(HFCZInputBankCardActivity.class);
		// The refused payment still leaves exactly one order for the phone. That order is unpaid,
		// and the balance stays at 8650.
		List<JSONObject> orders = orders(PHONE);
		assertEquals(1, orders.size());
		assertFalse(st.paid(orders.get(0)));
		assertEquals(8650, st.balance(PHONE));
	}

	@Test
	public void aPaidTopUpEndsOnTheResultScreenAndRaisesTheBalance() throws Exception {
		h.storeLogin(PHONE, "abc123");
		h.launch();
		Billing.setPays(true);
		toCardEntry();
		type(R.id.hfcz_input_bank_card_ID_card, CARD);
		h.click(R.id.next);
		pay(h, CARD);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		h.settle();
		// The result screen masks the card in groups of four, keeping only its first four and last
		// four digits visible.
		assertTrue(h.texts().contains("6222 **** **** ***3 445"));
		h.top(HFCZApplication1Activity.class);
		JSONObject order = orders(PHONE).get(0);
		assertTrue(st.paid(order));
		assertEquals(5000, order.getLong("amount"));
		assertEquals(st.userBy("phone", PHONE).getString("customerId"), order.getString("userId"));
		// Grid row 1 is 5000 in hundredths, so the balance goes from 8650 to 13650.
		assertEquals(8650 + 5000, st.balance(PHONE));
		// The paid card is also saved at the head of the local card record list.
		assertEquals(CARD, NationwidesecurepayHelper.getBankCardRecordList().optString(0));
	}

	@Test
	public void directDebitBindsTheCardAndChargesItWithoutUnionPay() throws Exception {
		// Channel 2 makes the card screen bind and charge directly, so no PayActivity ever starts.
		st.merchant().put("activeConsumptionChannel", "2");
		h.storeLogin(PHONE, "abc123");
		h.launch();
		toCardEntry();
		type(R.id.hfcz_input_bank_card_ID_card, CARD);
		h.click(R.id.next);
		// Billing is not paying yet, so the first attempt fails and leaves order 0 unpaid.
		assertTrue(h.texts().contains("银行扣款失败"));
		assertFalse(st.paid(orders(PHONE).get(0)));
		Billing.setPays(true);
		// The retry creates a second order and a second bindBankcard call, yet only one card is
		// stored, so binding the same card again adds no duplicate.
		h.click(R.id.next);
		h.top(HFCZApplicationActivity.class);
		assertEquals(2, h.server.calls.stream().filter("easyRecharge/bindBankcard"::equals).count());
		assertEquals(1, st.cards.size());
		assertTrue(st.paid(orders(PHONE).get(1)));
		assertEquals(8650 + 5000, st.balance(PHONE));
		assertFalse(h.stack.stream().anyMatch(c -> c.get() instanceof PayActivity));
	}

	@Test
	public void anEmptyOrMalformedNumberOrCardIsRefusedBeforeAnyCall() {
		h.launch();
		go(h, "main_hfcz");
		// Keeps the call count so the last assertion can prove that none of the refusals reached
		// the server.
		int calls = h.server.calls.size();
		h.click(R.id.next);
		assertEquals("手机号码不能为空！", toast());
		// Ten digits, one short of a phone number.
		type(R.id.hfcz_phone, "1380013800");
		h.click(R.id.next);
		assertEquals("请输入正确的手机号码！", toast());
		h.top(HFCZActivity.class);
		type(R.id.hfcz_phone, PHONE);
		h.click(R.id.next);
		grid(h, R.id.hfcz_choose_money_gridview, 1);
		pickBank(h);
		h.click(R.id.next);
		assertEquals("请输入银行卡卡号！", toast());
		// 15 digits, so it is refused; CARD has 19.
		type(R.id.hfcz_input_bank_card_ID_card, "622202020011223");
		h.click(R.id.next);
		assertEquals("请正确输入银行卡卡号！", toast());
		assertEquals(calls, h.server.calls.size());
	}

	/** The contacts app's answer, as the screen reads it: a contact, then its numbers. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection falls back to these five columns.
			String[] cols = projection != null ? projection : new String[] {"_id", "contact_id", "display_name", "has_phone_number", "data1"};
			MatrixCursor c = new MatrixCursor(cols);
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++)
				row[i] = cols[i].endsWith("id") ? "7" : cols[i].equals("display_name") ? "张三" : cols[i].equals("data1") ? "+86 138-0013-8000" : "1";
			c.addRow(row);
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void aNumberPickedFromContactsFillsTheField() {
		// Registers the provider under the contacts authority so the screen's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		h.launch();
		go(h, "main_hfcz");
		Activity a = h.top(HFCZActivity.class);
		// A single ACTION_UP on the contact icon is enough to start the picker.
		a.findViewById(R.id.hfcz_phone_icon3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		h.settle();
		// The picker intent is the newest entry in h.external.
		Intent pick = h.external.get(h.external.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// data1 holds the number with a +86 prefix, spaces and dashes, yet the field ends with
		// PHONE. The screen therefore strips the country code and the separators.
		assertEquals(PHONE, ((EditText) a.findViewById(R.id.hfcz_phone)).getText().toString());
	}

	/** Number, amount 50, a bank of the supported list: the card entry screen. */
	private void toCardEntry() {
		go(h, "main_hfcz");
		type(R.id.hfcz_phone, PHONE);
		h.click(R.id.next);
		grid(h, R.id.hfcz_choose_money_gridview, 1);
		pickBank(h);
		h.top(HFCZInputBankCardActivity.class);
	}

	private List<JSONObject> orders(String phone) {
		// Matches on the order's phone field. optString gives an empty string when the field is
		// missing, so such orders never match.
		return st.orders.stream().filter(o -> phone.equals(o.optString("phone"))).collect(Collectors.toList());
	}

	private void type(int id, String text) {
		((EditText) h.top().findViewById(id)).setText(text);
	}

	/**
	 * Reads the message from the hint_text_hint view inside the latest toast. It throws if no
	 * toast has been shown.
	 */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text_hint)).getText().toString();
	}

	/** Opens a screen by its name, as the app does. */
	static void go(AppHost h, String name) {
		// The top screen must be a BaseActivity, or the cast fails.
		BaseActivity a = (BaseActivity) h.top();
		// Uses the message path the app's screens use to open a screen by name. Callers read the
		// new screen from h.top() after the settle.
		a.sendMessage(3, new ActivityIntentInfo(a, name, null, new Bundle(), ""));
		h.settle();
	}

	static void grid(AppHost h, int id, int position) {
		((AdapterView<?>) h.top().findViewById(id)).performItemClick(null, position, position);
		h.settle();
	}

	/** Waits for the bank list the screen fills 300 ms late, then taps the first bank of the first tab. */
	static void pickBank(AppHost h) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		h.settle();
		// The pager's first child is the first tab, and it must be an AdapterView once the list is
		// filled.
		ViewPager pager = h.top().findViewById(R.id.selectbank_viewpager);
		((AdapterView<?>) pager.getChildAt(0)).performItemClick(null, 0, 0);
		h.settle();
	}

	/** Fills the payment page with the card and a PIN and presses Pay; the bank's answer shows. */
	static void pay(AppHost h, String card) {
		// h.top(PayActivity.class) requires the payment page to be on top. Its fields are found by
		// tag and the button by its label.
		View page = h.top(PayActivity.class).getWindow().getDecorView();
		((EditText) page.findViewWithTag("pan")).setText(card);
		((EditText) page.findViewWithTag("pin")).setText("123456");
		find(page, "Pay").performClick();
		h.settle();
	}

	/**
	 * Searches depth-first, parent before children, and returns the first TextView whose text
	 * starts with the given text, or null. A Button is a TextView, so the Pay button is found this
	 * way.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
