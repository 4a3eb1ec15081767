/*
 * Walks the phone-signing flow, logged in, for both kinds the server records. In YF the user picks
 * a threshold and an amount and pays a card check through UnionPay. In HF the user chooses a card
 * that is already bound. Each test reads st.bindings afterwards to confirm what reached the
 * server. Billing's paying switch is static, so it is reset after every test.
 */
package com.meldarix.nationwidesecurepay;

import static com.meldarix.nationwidesecurepay.TopUpTest.CARD;
import static com.meldarix.nationwidesecurepay.TopUpTest.go;
import static com.meldarix.nationwidesecurepay.TopUpTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.meldarix.nationwidesecurepay.hfdj.HFDJActivity;
import com.meldarix.nationwidesecurepay.hfdj.HFDJBindOkActivity;
import com.meldarix.nationwidesecurepay.hfdj.HFDJBindOkHFActivity;
import com.meldarix.nationwidesecurepay.hfdj.HFDJInputBankNumActivity;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.torterio.easyrecharge.pe.R;
import com.unionpay.Billing;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

/** Signing a phone for automatic top-up (hfdj): YF with threshold and amount, HF with a bound card. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {
	@Rule
	public final AppHost h = new AppHost();
	/**
	 * The server's state, taken in setUp before launch so that a test can seed cards first.
	 */
	private State st;

	@Before
	public void setUp() {
		st = h.server.state();
		// Every test here runs logged in as TopUpTest.PHONE.
		h.storeLogin(TopUpTest.PHONE, "abc123");
	}

	@After
	public void tearDown() {
		Billing.setPays(false);
	}

	@Test
	public void aYFSigningFromTheRecentListPaysTheCardCheckAndShowsAsABinding() {
		h.launch();
		// Recording a recent phone makes the recent-number list visible and gives it row 0.
		NationwidesecurepayHelper.addTransPhone("13900139000");
		go(h, "hfdj_hfdj");
		HFDJActivity a = h.top(HFDJActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.hfdj_record).getVisibility());
		grid(h, R.id.hfdj_user_list, 0);
		assertEquals("13900139000", ((EditText) a.findViewById(R.id.hfdj_phone)).getText().toString());
		h.click(R.id.next);
		// Threshold row 0 and amount row 1 end up as threshold 1000 and amount 5000 in the
		// binding.
		grid(h, R.id.hfdj_choose_fazhi_gridview, 0);
		grid(h, R.id.hfdj_choose_jine_gridview, 1);
		TopUpTest.pickBank(h);
		h.top(HFDJInputBankNumActivity.class);
		((EditText) h.top().findViewById(R.id.hfdj_inputbanknum_banknum)).setText(CARD);
		h.click(R.id.next);
		// Paying is switched on only now, just before the payment page, so the card check
		// succeeds.
		Billing.setPays(true);
		TopUpTest.pay(h, CARD);
		// button1 is the dialog's positive button, and pressing it leads on to the bind-ok screen.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		h.settle();
		h.top(HFDJBindOkActivity.class);
		assertTrue(h.texts().contains("13900139000"));
		JSONObject b = st.bindings.get(0);
		assertEquals("13900139000", b.optString("accountNum"));
		assertEquals("YF", b.optString("accountType"));
		assertEquals("1000", b.optString("threshold"));
		assertEquals("5000", b.optString("amount"));
		// The binding's qn must be an order that Billing marked as paid.
		assertTrue(Billing.isPaid(b.optString("qn")));
	}

	@Test
	public void anHFSigningWithABoundCardEndsOnItsBindOkScreen() throws Exception {
		// Seeds a bound card B1 owned by the logged-in user's customerId, so the HF card list has
		// one row to pick.
		st.cards.add(State.obj("bindBankcardId", "B1", "userId", st.userBy("phone", TopUpTest.PHONE).getString("customerId"), "bankCardNum", CARD));
		h.launch();
		go(h, "hfdj_hfdj");
		((EditText) h.top().findViewById(R.id.hfdj_phone)).setText("18600186000");
		h.click(R.id.next);
		grid(h, R.id.hfdj_choose_bankcard_hf_list, 0);
		h.top(HFDJBindOkHFActivity.class);
		assertTrue(h.server.calls.contains("easyRecharge/bindMerchantUser"));
		JSONObject b = st.bindings.get(0);
		assertEquals("HF", b.optString("accountType"));
		assertEquals("B1", b.optString("bindBankcardId"));
		// An HF binding carries no threshold.
		assertFalse(b.has("threshold"));
	}
}
