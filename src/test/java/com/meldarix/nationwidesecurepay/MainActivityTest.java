/*
 * Drives the launched main screen through its menu, grid tiles, logout, home-key broadcast and
 * return trips. Each check is made against what the user sees and against the server's recorded
 * calls and state. Each test starts from host.launch(), and most actions are followed by
 * host.settle() before anything is asserted. Menu entries are picked by their visible label, and
 * popupList reopens the more-menu each time it is counted.
 */
package com.meldarix.nationwidesecurepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.login.LoginTest;
import com.meldarix.nationwidesecurepay.main.MainActivity;
import com.meldarix.nationwidesecurepay.my.MyTest;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;
import com.unionpay.Billing;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Set only by tests that read its views or pass it as the callback of a request; the other
	 * tests leave it null.
	 */
	private MainActivity main;

	@Test
	public void menuCheckUpdateRunsTheVersionCheck() {
		host.launch();
		menu("检查升级");
		assertTrue(host.texts().contains("当前版本已是最新版本！"));
		// The server's latest version is raised after the first check reported none. The second
		// check can only report v2.0.1 if it asks the server again.
		host.server.state().setLatestVersion("2.0.1", 0);
		// The first result dialog is dismissed so that its text cannot satisfy the next assertion.
		ShadowDialog.getLatestDialog().dismiss();
		menu("检查升级");
		assertTrue(host.texts().contains("检测到新版：v2.0.1"));
	}

	@Test
	public void aFailedUpdateCheckEndsItsWaitWithTheReason() {
		host.launch();
		// The update-check endpoint now answers with error code 20099 and a message. The app must
		// show that message and leave its waiting state.
		host.server.register("client/khdxbbjc", (req, s) -> backend.Reply.fail(20099, "某错误"));
		menu("检查升级");
		assertFalse(MyTest.waiting());
		assertTrue(host.texts().contains("某错误"));
		ShadowDialog.getLatestDialog().dismiss();
		// With the server stopped the request cannot connect at all, and the app shows its generic
		// network-error text instead of a server message.
		host.server.stop();
		menu("检查升级");
		assertFalse(MyTest.waiting());
		assertTrue(host.texts().contains("网络连接异常，请稍后重试！"));
	}

	@Test
	public void brokenSessionBringsTheDialogAndRetryShakesHandsAgain() {
		host.launch();
		// Dropping every session makes the next request fail on its session, and the app reports
		// this with its connection-failure dialog.
		host.server.dropSessions();
		menu("检查升级");
		assertTrue(host.texts().contains("网络连接失败!"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		// Two handshakes in total: one made before the first update check and one from the
		// dialog's retry button.
		assertEquals(2, host.server.calls.stream().filter("ses/uploadSessionKey"::equals).count());
		menu("检查升级");
		assertTrue(host.texts().contains("当前版本已是最新版本！"));
	}

	@Test
	public void wrongScodeIsRefusedAndTheAppShowsItsDialog() {
		main = (MainActivity) host.launch();
		HttpNetMoudle net = ZJApplication.getInstance().getMoudle(HttpNetMoudle.class);
		Map<String, String> h = new HashMap<>();
		h.put("sessionid", net.getSessionId());
		// The session id is taken from the app, but the scode was not computed by it. The server
		// refuses the request, and the app shows the same dialog as for a broken session.
		h.put("scode", "0123456789abcdef0123456789abcdef");
		net.asynPost("client/khdxbbjc", "{\"clientId\":\"1086\",\"version\":\"2.0\"}", h, main);
		host.settle();
		assertTrue(host.texts().contains("网络连接失败!"));
	}

	@Test
	public void gridTilesAskForLoginOrSayNotOpen() {
		main = (MainActivity) host.launch();
		GridView grid = main.findViewById(R.id.main2_grideview);
		// Tile 1 is not open and gives a toast. Tile 0 needs a login, and with no stored login it
		// brings up the login prompt.
		grid.performItemClick(null, 1, 1);
		host.settle();
		assertEquals("此功能暂未开放!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text_hint)).getText());
		grid.performItemClick(null, 0, 0);
		host.settle();
		assertTrue(host.texts().contains("使用该功能需要您进行注册或登录"));
	}

	@Test
	public void logOutClearsTheLogin() throws Exception {
		host.storeLogin("13800138000", "abc123");
		main = (MainActivity) host.launch();
		// When logged in, the more-menu has 6 entries. After logout it has 4.
		assertEquals(6, popupList().getCount());
		menu("注销");
		assertFalse(GlobalDataHelper.getInstance().containKey("g_customerId"));
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.main1_viewflipper)).getDisplayedChild());
		assertEquals(4, popupList().getCount());
		// Logout also deletes the stored login password row, not only the in-memory customer id.
		assertTrue(ZJApplication.getInstance().getMoudle(DBMoudle.class).query(KVEntity.class, "d_loginPass").isEmpty());
	}

	@Test
	public void homeKeyIsHeardByTheRegisteredReceiver() {
		host.launch();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.settle();
		assertEquals("1", GlobalDataHelper.getInstance().getString("g_homekeydown"));
	}

	@Test
	public void tripsAwayLeaveOneAdLoopSoTheBalanceIsStillRefreshed() {
		host.storeLogin("13800138000", "abc123");
		main = (MainActivity) host.launch();
		for (int i = 0; i < 3; i++) {
			host.click(R.id.main1_share);
			host.back();
		}
		Billing.setPays(true);
		// An order of 1000 for the logged-in phone is charged while Billing is set to pay. Paying
		// is then switched off again, so no later payment in this test goes through.
		Billing.charge(host.server.state().addOrder("recharge", "", "13800138000", 1000).optString("tn"));
		Billing.setPays(false);
		host.click(R.id.main1_share);
		host.back();
		// This phone's balance starts at 8650 (see TopUpTest). 8650 + 1000 = 9650 reads as ￥96.50,
		// so the label was reloaded when the main screen came back after the charge.
		assertEquals("我的余额\n￥96.50", ((TextView) main.findViewById(R.id.main1_blance)).getText().toString());
	}

	private ListView popupList() {
		// Each call taps the more button and reads the newest popup, so the count shows the menu
		// as it is built at that moment.
		host.click(R.id.main_more);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(R.id.popupwindow_list);
	}

	private void menu(String item) {
		LoginTest.menu(host, item);
	}
}
