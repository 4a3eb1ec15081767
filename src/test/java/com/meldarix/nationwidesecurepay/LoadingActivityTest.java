/*
 * Drives the app's launch path under AppHost against the local backend. Each test may first set up
 * server state or a stored login, then calls launch, which runs until quiet. It then checks which
 * backend calls were made, what global data holds, and which screen or dialog is in front. Covers
 * the first start, forced and optional updates, automatic login with a right and a wrong password,
 * and retry after a failed initialisation.
 */
package com.meldarix.nationwidesecurepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.main.MainActivity;
import com.meldarix.nationwidesecurepay.setting.UpdateAPKActivity;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	/**
	 * The same phone number is used as the stored account and as the salt of the password hash
	 * that storeLogin registers on the server.
	 */
	private static final String PHONE = "13800138000";
	/**
	 * As a JUnit rule, the host starts a fresh backend before each test and finishes every
	 * activity afterwards.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void firstStartReachesMainThroughHandshakeAndMerchantSettings() {
		// launch returns the activity in front once everything has settled, so the cast shows that
		// main was reached.
		MainActivity main = (MainActivity) host.launch();
		// The list must match exactly and in order: two handshake calls, the version check, then
		// the three merchant setting queries.
		assertEquals(Arrays.asList("ses/getPublicKey", "ses/uploadSessionKey", "client/khdxbbjc", "easyRecharge/queryMerchant",
				"easyRecharge/queryActivities", "easyRecharge/queryClientTransPaymentSupportBank"), host.server.calls);
		// These values come from the merchant query for client 1086.
		assertEquals("M1086", GlobalDataHelper.getInstance().getString("g_merchant_id"));
		assertEquals("4000001086", GlobalDataHelper.getInstance().getString("g_help_phone"));
		LinearLayout dots = main.findViewById(R.id.main1_pagecontainer);
		// Five dot images are expected, the first drawn from dot5 and the second from dot4.
		assertEquals(5, dots.getChildCount());
		assertEquals(R.drawable.dot5, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot4, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// With no stored login, the flipper shows child 0; after an automatic login it shows child
		// 1.
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.main1_viewflipper)).getDisplayedChild());
	}

	@Test
	public void forcedUpdateLeavesOnlyUpdateOrExitAndDownloadsTheApk() throws Exception {
		// A second argument of 1 makes version 2.1 a forced update.
		host.server.state().setLatestVersion("2.1", 1);
		host.launch();
		host.top(LoadingActivity.class);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// texts also collects the dialog that is showing.
		assertTrue(host.texts().contains("检测到新版：v2.1"));
		assertEquals("更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Back must not close a forced update dialog, and startup goes no further, so the merchant
		// query is never called.
		d.onBackPressed();
		host.settle();
		assertTrue(d.isShowing());
		assertFalse(host.server.calls.contains("easyRecharge/queryMerchant"));

		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		// the install message ends in shutdown (System.exit): keep the JVM
		ZJApplication.getInstance().getSysHandler().removeMessages(15801328);
		UpdateAPKActivity up = host.top(UpdateAPKActivity.class);
		// The progress shows 100% and the saved file must match the stub APK byte for byte.
		assertEquals("100%", ((TextView) up.findViewById(R.id.updateapp_progress)).getText().toString());
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "nationwidesecurepaysys1086/update.apk");
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/backend/files/update.apk").toPath()), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void optionalUpdateCanBeLeftForLater() {
		// A second argument of 0 makes the update optional.
		host.server.state().setLatestVersion("2.1", 0);
		host.launch();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// For the optional update, "更新" sits on the negative button, so the positive button is the
		// choice that continues without updating.
		assertEquals("更新", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.top(MainActivity.class);
	}

	@Test
	public void storedAccountLogsInByItselfAndMainShowsItsBalance() throws Exception {
		// Registers the user on the server and stores the account the way the login screen does.
		host.storeLogin(PHONE, "abc123");
		MainActivity main = (MainActivity) host.launch();
		// The login call is made without any click, and the balance returned by the backend then
		// shows on main.
		assertTrue(host.server.calls.contains("customer/yhdl"));
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.main1_viewflipper)).getDisplayedChild());
		assertEquals("我的余额\n￥86.50", ((TextView) main.findViewById(R.id.main1_blance)).getText().toString());
	}

	@Test
	public void storedAccountWithAWrongPasswordStartsLoggedOut() throws Exception {
		host.storeLogin(PHONE, "abc123");
		// Overwrites the stored password with one the server does not accept, so the automatic
		// login fails.
		ZJApplication.getInstance().getMoudle(DBMoudle.class)
				.insertOrUpdateById(new KVEntity("d_loginPass", NationwidesecurepayHelper.use3desEncode("wrong1")), "d_loginPass");
		MainActivity main = (MainActivity) host.launch();
		assertFalse(GlobalDataHelper.getInstance().containKey("g_customerId"));
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.main1_viewflipper)).getDisplayedChild());
	}

	@Test
	public void failedInitialisationOffersRetry() {
		// The extra path sends every call to a URL the server does not serve, so initialisation
		// fails.
		System.setProperty("backend.url", host.server.url() + "gone/");
		host.launch();
		assertTrue(host.texts().contains("初始化失败"));
		// The real URL is restored before retrying, so the retry reaches the server and continues
		// to main.
		System.setProperty("backend.url", host.server.url());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.top(MainActivity.class);
	}
}
