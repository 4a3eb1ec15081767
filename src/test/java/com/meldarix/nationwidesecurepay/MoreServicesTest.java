/*
 * Runs the extra services opened from the home screen. Card balance enquiry and credit-card
 * repayment must reject bad input locally, then hand the card or order to the UnionPay payment
 * activity. The phone balance and package screens must show the server's figures. Screens are
 * opened by name through TopUpTest.go, and fields are filled on whichever activity is on top.
 */
package com.meldarix.nationwidesecurepay;

import static com.meldarix.nationwidesecurepay.TopUpTest.CARD;
import static com.meldarix.nationwidesecurepay.TopUpTest.go;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.meldarix.nationwidesecurepay.more.BanKYuEActivity;
import com.meldarix.nationwidesecurepay.more.XYKHKActivity;
import com.torterio.easyrecharge.pe.R;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "more" services: card balance enquiry, credit card repayment, phone balance and package. */
@RunWith(RobolectricTestRunner.class)
public class MoreServicesTest {
	@Rule
	public final AppHost h = new AppHost();

	@Test
	public void theBalanceEnquiryOpensTheSdkPanelForTheCard() {
		h.launch();
		go(h, "more_bankyue");
		// A 12-digit number is refused with a toast. The 19-digit CARD padded with spaces is
		// accepted and reaches the panel trimmed.
		type(R.id.more_bankyue_banknum, "622202020011");
		h.click(R.id.next);
		assertEquals("请正确输入银行卡卡号！", TopUpTest.toast());
		h.top(BanKYuEActivity.class);
		type(R.id.more_bankyue_banknum, " " + CARD + " ");
		h.click(R.id.next);
		PayActivity panel = h.top(PayActivity.class);
		assertEquals("balanceenquire", panel.getIntent().getStringExtra("trans_type"));
		assertEquals(CARD, panel.getIntent().getStringExtra("pan"));
	}

	@Test
	public void repaymentRefusesABadAmountThenPaysThroughUnionPay() throws Exception {
		h.launch();
		go(h, "main_xykhk");
		type(R.id.xykhk_card_num, CARD);
		EditText money = h.top().findViewById(R.id.xykhk_money);
		money.setText("12.345");
		// After a ten-digit whole amount the field reads empty, so it is refused while typing,
		// before any button is pressed.
		money.setText("1234567890");
		assertEquals("", money.getText().toString());
		// 0.00 stays in the field but is refused on submit, with a toast and no repayment call.
		money.setText("0.00");
		h.click(R.id.xykhk_card_ok);
		assertEquals("请正确输入还款金额！", ShadowToast.getTextOfLatestToast());
		assertFalse(h.server.calls.contains("easyRecharge/creditCardPayments"));
		h.top(XYKHKActivity.class);
		money.setText("123456789.5");
		h.click(R.id.xykhk_card_ok);
		JSONObject order = h.server.state().orders.get(0);
		assertEquals("repayment", order.getString("type"));
		// The amount is stored in hundredths: 123456789.5 × 100 = 12345678950, which needs a long.
		assertEquals(12345678950L, order.getLong("amount"));
		assertEquals(order.getString("tn"), h.top(PayActivity.class).getIntent().getStringExtra("tn"));
	}

	@Test
	public void phoneBalanceAndPackageShowTheBackendsRows() {
		h.storeLogin(TopUpTest.PHONE, "abc123");
		h.launch();
		go(h, "main_hfye");
		// 86.50 plus a 5.00 gift balance gives 91.50 available, all taken from the server's rows
		// for this phone.
		assertTrue(h.texts().contains("当前余额： 86.50元 赠送余额 5.00元 可用总额 91.50元"));
		go(h, "main_phone_tc");
		assertTrue(h.texts().contains("运营商 中国移动 品牌 全球通 套餐 全球通58元套餐"));
	}

	private void type(int id, String text) {
		((EditText) h.top().findViewById(id)).setText(text);
	}
}
