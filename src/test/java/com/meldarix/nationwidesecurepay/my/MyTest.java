/*
 * Tests the account area of the app: the user's QR code, trade records with paging and
 * pull-to-refresh, bound phones with their thresholds and deletion, bank cards with unbinding and
 * adding, and what happens on empty or failing replies. setUp stores a login and reads the user's
 * customerId from server state. card() and binding() put rows straight into the State lists the
 * server answers from, so the screens show them. Billing.setPays decides whether a UnionPay charge
 * succeeds; it is static, so tearDown turns it off after every test. The helpers search the view
 * tree, count list rows without header and footer, and send pull gestures.
 */
package com.meldarix.nationwidesecurepay.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import com.unionpay.uppay.PayActivity;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.nationwidesecurepay.view.listview.ZJListView;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.torterio.easyrecharge.pe.R;
import com.unionpay.Billing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class MyTest {
	private static final String PHONE = "13800138000";
	@Rule
	public final AppHost h = new AppHost();
	private State st;
	private String user;

	@Before
	public void setUp() {
		st = h.server.state();
		h.storeLogin(PHONE, "abc123");
		// storeLogin creates the server user, so its customerId can key the cards, bindings and
		// orders made below.
		user = st.userBy("phone", PHONE).optString("customerId");
	}

	@After
	public void tearDown() {
		// Billing keeps its setting statically, so a test that turned payments on would otherwise
		// leak it into the next.
		Billing.setPays(false);
	}

	@Test
	public void accountPageShowsTheUsersQrCode() throws Exception {
		openMy();
		assertTrue(h.texts().contains(PHONE));
		// The app keeps the QR code as a hex string of PNG bytes; it is decoded with ImageIO and
		// read with ZXing.
		byte[] png = ZJEncryptionUtil.hexDecode(GlobalDataHelper.getInstance().getString("g_userQrCode"));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
		// The decoded text must end with the referrer label and this phone.
		assertTrue(text, text.endsWith("推荐人：" + PHONE));
		ImageView qr = h.top().findViewById(R.id.my_msg_two_QR_img);
		// The image shown must be the same bitmap width as the stored PNG.
		assertEquals(img.getWidth(), ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void recordsPageThroughPaidAndUnpaidOrdersAndOpenDetail() {
		// Thirteen orders of 100 to 1300; only orders 3, 6, 9 and 12 get charged, because i % 3 ==
		// 0 only for those.
		for (int i = 1; i <= 13; i++) {
			JSONObject o = st.addOrder("recharge", user, PHONE, i * 100);
			Billing.setPays(i % 3 == 0);
			Billing.charge(o.optString("tn"));
		}
		Billing.setPays(false);
		openMy();
		h.click(R.id.my_msg_recoder_layout);
		ZJListView list = h.top().findViewById(R.id.my_recoder_list);
		// The first page holds 10 rows, and the newest order, 1300, appears as "13.00" at position
		// 1, after the header.
		assertEquals(10, rows(list));
		assertEquals("13.00", rowText(list, 1, R.id.listview_my_recoder_money));

		st.addOrder("recharge", user, PHONE, 4200);
		// Clearing the input time shows that the pull gesture itself records user input.
		GlobalDataHelper.getInstance().clear("g_user_input_time");
		pull(list, 10, 400);
		h.top(MyRecoderActivity.class);
		assertTrue(GlobalDataHelper.getInstance().containKey("g_user_input_time"));
		assertEquals(10, rows(list));
		// The refresh reloads page one, so the order of 4200 added after the first load now leads
		// as "42.00".
		assertEquals("42.00", rowText(list, 1, R.id.listview_my_recoder_money));
		View more = list.findViewById(R.id.zjlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		h.settle();
		// Loading more adds the remaining 4 of the 14 orders; the last is the oldest, 100, or
		// "1.00", and with nothing left the footer hides.
		assertEquals(14, rows(list));
		assertEquals("1.00", rowText(list, 14, R.id.listview_my_recoder_money));
		assertEquals(View.GONE, more.getVisibility());

		// Position 2 is the 1300 order; 13 % 3 is 1, so it was never charged and the detail says
		// so.
		list.performItemClick(null, 2, 0);
		h.settle();
		h.top(MyRecoderDetailActivity.class);
		assertTrue(h.texts(), h.texts().contains("充值金额 13.00 手机号码 " + PHONE));
		assertTrue(h.texts(), h.texts().contains("银联未扣款，订单未支付"));
		h.back();
		// Position 3 is the 1200 order; 12 % 3 is 0, so it was paid and the error line stays
		// hidden.
		list.performItemClick(null, 3, 0);
		h.settle();
		assertTrue(h.texts(), h.texts().contains("充值金额 12.00"));
		assertEquals(View.GONE, h.top().findViewById(R.id.my_recoder_detail_error).getVisibility());
	}

	@Test
	public void thresholdChangeIsSavedByTheBackendAndShownBack() {
		String card = card("6222020200112233445");
		// A threshold of "2000" shows as "20.00".
		JSONObject b = binding(PHONE, card, "2000");
		openMy();
		h.click(R.id.my_msg_phone_layout);
		ListView list = h.top(MyPhoneActivity.class).findViewById(R.id.my_phone_list);
		list.performItemClick(null, 0, 0);
		h.settle();
		h.top(MyPhoneDetailActivity.class);
		assertTrue(h.texts(), h.texts().contains("20.00"));
		h.click(R.id.my_phone_detail_changebank);
		// With only one card there is nothing to move the phone to, so the change is refused.
		assertEquals("您签约银行卡张数小于2，不能更换银行卡！", toast());
		h.click(R.id.my_phone_detail_fazhi_onoff_icon);
		GridView grid = h.top().findViewById(R.id.my_phone_detail_fazhi_gridview);
		// Grid item 2 sets the threshold to 3000; the server updates this same binding object and
		// leaves the amount unchanged.
		grid.performItemClick(null, 2, 2);
		h.settle();
		assertEquals("3000", b.optString("threshold"));
		assertEquals("5000", b.optString("amount"));
		assertTrue(h.texts(), h.texts().contains("30.00"));
		h.back();
		// The phone list shows the new threshold after going back, so the change reached the list
		// too.
		assertEquals("30.00", rowText(list, 0, R.id.listview_my_phone_fazhi));
	}

	@Test
	public void uncheckedDeleteIsRefusedAndACheckedPhoneIsRemoved() {
		String card = card("6222020200112233445");
		binding(PHONE, card, "2000");
		JSONObject other = binding("13900139000", card, "1000");
		openMy();
		h.click(R.id.my_msg_phone_layout);
		// Confirming with nothing checked shows a toast and never calls the delete route.
		h.click(R.id.del);
		h.click(R.id.my_phone_del_confirm);
		assertEquals("您未选择解除代缴手机号码！", toast());
		assertFalse(h.server.calls.contains("easyRecharge/deleteBindMerchantUser"));
		ListView list = h.top(MyPhoneDelActivity.class).findViewById(R.id.my_phone_del_list);
		// Row 1 is the second binding, so only that phone is deleted after the dialog is
		// confirmed.
		find(list.getChildAt(1), CheckBox.class).performClick();
		h.click(R.id.my_phone_del_confirm);
		confirm();
		assertFalse(st.bindings.contains(other));
		assertEquals(1, st.bindings.size());
		assertEquals(1, list.getAdapter().getCount());
		h.back();
		list = h.top(MyPhoneActivity.class).findViewById(R.id.my_phone_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		h.settle();
		// The remaining phone's card number is shown masked with groups of four digits.
		assertEquals("6222 **** **** ***3 445", ((TextView) h.top(MyPhoneDetailActivity.class).findViewById(R.id.my_phone_detail_banknum)).getText());
	}

	@Test
	public void aCardWithoutPhonesIsUnboundAndANewCardIsAdded() {
		// The first card has no phones, so its detail offers unbinding; the second keeps a
		// binding.
		card("6222020200112233445");
		String used = card("6222000033334444");
		binding(PHONE, used, "2000");
		openMy();
		h.click(R.id.my_msg_bank_card_layout);
		ListView list = h.top(MyBindBankNumActivity.class).findViewById(R.id.my_bindbanknum_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		h.settle();
		assertTrue(h.texts(), h.texts().contains("解除签约该银行卡"));
		h.click(R.id.my_bindbanknum_detail_del);
		confirm();
		// Unbinding is finished by paying on the UnionPay page with that card.
		pay("6222020200112233445");
		assertEquals("解除绑定成功！", toast());
		assertEquals(1, st.cards.size());
		assertEquals("6222000033334444", st.cards.get(0).optString("bankCardNum"));
		h.back();
		h.click(R.id.my_msg_bank_card_layout);
		list = h.top(MyBindBankNumActivity.class).findViewById(R.id.my_bindbanknum_list);
		assertEquals(1, list.getAdapter().getCount());

		h.click(R.id.my_bindbanknum_sure);
		// Runs 300 ms of posted main-thread work so the bank grid is on screen before it is
		// searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView banks = find(h.top().findViewById(R.id.my_bindbanknum_add_bank_sure_gridview), GridView.class);
		banks.performItemClick(null, 0, 0);
		h.settle();
		EditText num = h.top(MyBindBankNumAddBankInputActivity.class).findViewById(R.id.my_bindbanknum_add_bank_card_ID_card);
		// Twelve digits are refused as a card number.
		num.setText("622202020011");
		h.click(R.id.next);
		assertEquals("请正确输入银行卡卡号！", toast());
		num.setText("6222020200155667788");
		h.click(R.id.next);
		pay("6222020200155667788");
		list = h.top(MyBindBankNumActivity.class).findViewById(R.id.my_bindbanknum_list);
		assertEquals(2, list.getAdapter().getCount());
		// The new card is listed second, masked down to its last digits.
		assertTrue(rowText(list, 1, R.id.listview_my_bindbanknum_num).endsWith("***7 788"));
		h.back();
		h.top(MyMsgActivity.class);
	}

	@Test
	public void aPhoneMovesToAnotherCardAndOpensOnlyItsRecords() {
		card("6222020200112233445");
		String other = card("6222000033334444");
		// The phone is bound to the first card, so the selection list offers only the other card.
		JSONObject b = binding(PHONE, st.cards.get(0).optString("bindBankcardId"), "2000");
		st.addOrder("recharge", user, PHONE, 3000);
		st.addOrder("recharge", user, "13900139000", 5000);
		// The second order belongs to another phone, so the phone's own records must show only the
		// first.
		openMy();
		h.click(R.id.my_msg_phone_layout);
		((ListView) h.top().findViewById(R.id.my_phone_list)).performItemClick(null, 0, 0);
		h.settle();
		h.click(R.id.my_phone_detail_changebank);
		ListView cards = h.top(MyBindBankNumSelectBankActivity.class).findViewById(R.id.my_bindbanknum_select_list);
		assertEquals(1, cards.getAdapter().getCount());
		cards.performItemClick(null, 0, 0);
		h.settle();
		assertEquals(other, b.optString("bindBankcardId"));
		// A 16-digit number is masked in a different pattern from the 19-digit one above.
		assertEquals("6222 **** **** 4444 ", ((TextView) h.top(MyPhoneDetailActivity.class).findViewById(R.id.my_phone_detail_banknum)).getText());
		h.click(R.id.my_phone_detail_record);
		ListView list = h.top(MyRecoderActivity.class).findViewById(R.id.my_recoder_list);
		assertEquals(1, rows(list));
		assertEquals(PHONE, rowText(list, 1, R.id.listview_my_recoder_phone));
	}

	@Test
	public void aCardsPhonesAreManagedFromTheCard() {
		String card = card("6222020200112233445");
		binding(PHONE, card, "2000");
		JSONObject other = binding("13900139000", card, "1000");
		openMy();
		h.click(R.id.my_msg_bank_card_layout);
		((ListView) h.top().findViewById(R.id.my_bindbanknum_list)).performItemClick(null, 0, 0);
		h.settle();
		// The card's detail lists both phones bound to it.
		assertTrue(h.texts(), h.texts().contains(PHONE + " 13900139000 管理当前银行卡签约手机号"));
		h.click(R.id.my_bindbanknum_detail_del);
		h.click(R.id.my_bindbanknum_del_del);
		assertEquals("您未选择手机号码！", toast());
		ListView list = h.top(MyBindBankNumDelActivity.class).findViewById(R.id.my_bindbanknum_del_list);
		find(list.getChildAt(1), CheckBox.class).performClick();
		h.click(R.id.my_bindbanknum_del_del);
		confirm();
		assertFalse(st.bindings.contains(other));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void repliesWithoutRowsCloseTheWaitAndShowTheEmptyScreens() {
		card("6222020200112233445");
		// A reply without rows must still close the wait dialog and leave the detail usable.
		h.server.register("easyRecharge/queryBindMerchantUser", (req, s) -> new backend.Reply(0, "成功", null, 0));
		openMy();
		h.click(R.id.my_msg_bank_card_layout);
		((ListView) h.top().findViewById(R.id.my_bindbanknum_list)).performItemClick(null, 0, 0);
		h.settle();
		// waiting() checks that no progress dialog is still shown.
		assertFalse(waiting());
		assertEquals(View.VISIBLE, h.top(MyBindBankNumDetailActivity.class).findViewById(R.id.my_bindbanknum_detail_del).getVisibility());
		h.back();
		h.back();
		h.click(R.id.my_msg_phone_layout);
		assertFalse(waiting());
		assertTrue(h.texts(), h.texts().contains("您尚无签约手机号码记录！"));
		h.back();
		// With no cards returned, the card screen shows its empty text instead.
		h.server.register("easyRecharge/queryUserBindBankcard", (req, s) -> new backend.Reply(0, "成功", null, 0));
		h.click(R.id.my_msg_bank_card_layout);
		assertFalse(waiting());
		assertTrue(h.texts(), h.texts().contains("您尚无签约银行卡！"));
	}

	@Test
	public void deleteSelectionHoldsWhatIsCheckedAfterRowsLeaveTheScreen() {
		String card = card("6222020200112233445");
		binding(PHONE, card, "2000");
		binding("13900139000", card, "1000");
		openMy();
		h.click(R.id.my_msg_phone_layout);
		h.click(R.id.del);
		ListView list = h.top(MyPhoneDelActivity.class).findViewById(R.id.my_phone_del_list);
		MyPhoneDelAdapter a = (MyPhoneDelAdapter) list.getAdapter();
		// Row 1 checked, scrolled off and back into an unchecked row's view, then unchecked there.
		find(a.getView(1, null, list), CheckBox.class).performClick();
		View recycled = a.getView(0, null, list);
		a.getView(1, recycled, list);
		find(recycled, CheckBox.class).performClick();
		// An empty selection yields an empty id string.
		assertEquals("", a.getSelectId());
		// Row 1 checked, its view off the screen when all are unselected.
		find(a.getView(1, null, list), CheckBox.class).performClick();
		// Unselecting all must also clear a checked row whose view is not on screen.
		h.click(R.id.my_phone_del_allunselected);
		assertEquals("", a.getSelectId());
	}

	@Test
	public void aFailedLoadMoreOrRefreshOfRecordsCanBeTriedAgain() {
		// Twenty-five orders, so more pages remain after the first.
		for (int i = 1; i <= 25; i++) st.addOrder("recharge", user, PHONE, i * 100);
		openMy();
		h.click(R.id.my_msg_recoder_layout);
		ZJListView list = h.top().findViewById(R.id.my_recoder_list);
		List<Integer> asked = new Vector<>();
		// From here every records query fails, and the requested pageIndex is noted.
		h.server.register("easyRecharge/queryTradeRecord", (req, s) -> {
			asked.add(req.optInt("pageIndex"));
			return backend.Reply.fail(20099, "某错误");
		});
		View more = list.findViewById(R.id.zjlistview_footer_content);
		more.performClick();
		h.settle();
		more.performClick();
		h.settle();
		pull(list, 10, 400);
		pull(list, 10, 400);
		// A failed load-more does not advance the page, so both tries ask for page 2; both
		// refreshes ask for page 1.
		assertEquals("[2, 2, 1, 1]", asked.toString());
	}

	/** Whether a wait (progress) dialog is up. */
	public static boolean waiting() {
		// Only a progress dialog that is still showing counts; dismissed ones stay in the shadow's
		// list.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
		return false;
	}

	private String card(String num) {
		// Cards are added straight to server state with a fresh id; the id is returned for
		// bindings.
		JSONObject c = State.obj("bindBankcardId", st.newId("B"), "userId", user, "bankCardNum", num);
		st.cards.add(c);
		return c.optString("bindBankcardId");
	}

	private JSONObject binding(String phone, String cardId, String threshold) {
		String num = "";
		// Copies the number of the card with this id; with no such card the number stays empty.
		for (JSONObject c : st.cards) if (c.optString("bindBankcardId").equals(cardId)) num = c.optString("bankCardNum");
		JSONObject b = State.obj("bindAccountId", st.newId("A"), "userId", user, "accountNum", phone, "accountType", "YF",
				"bankCardNum", num, "bindBankcardId", cardId, "threshold", threshold, "amount", "5000");
		st.bindings.add(b);
		return b;
	}

	private void confirm() {
		// button1 is the positive button of the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		h.settle();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text_hint)).getText().toString();
	}

	/** Pays the UnionPay page in front with this card, the bank set to pay. */
	private void pay(String card) {
		Billing.setPays(true);
		View page = h.top(PayActivity.class).getWindow().getDecorView();
		((EditText) page.findViewWithTag("pan")).setText(card);
		((EditText) page.findViewWithTag("pin")).setText("123456");
		// The loop runs at most once: it clicks the Pay text view if one is found and does nothing
		// if it is null.
		for (View v = find(page, TextView.class, "Pay"); v != null; v = null) v.performClick();
		h.settle();
		// Closes the result dialog shown after payment.
		confirm();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		return find(v, type, null);
	}

	private static <T extends View> T find(View v, Class<T> type, String text) {
		// Searches depth first, with a view before its children; when text is given the match is
		// also cast to TextView, so type must be a TextView kind.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) return found;
		}
		return null;
	}

	private void openMy() {
		h.launch();
		h.click(R.id.main1_my);
		h.top(MyMsgActivity.class);
	}

	private static int rows(ListView list) {
		// Counts only data rows, leaving out header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view at an adapter position, which counts header views, so the first
		// records row is at position 1.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void pull(View list, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All events share time t, so the list sees one continuous gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		// Moves in 30-pixel steps; from 10 to 400 that makes 14 moves, the last exactly at 400.
		for (float y = from; y <= to; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		// The list's tap, if it takes one, fires after its pressed-state time, before the reply comes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		h.settle();
	}
}
