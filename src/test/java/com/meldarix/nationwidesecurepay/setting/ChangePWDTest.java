/*
 * Drives the password change and the gesture-pattern reset through the main screen's menu, then
 * checks the result on the AppHost server and in later logins. Both tests start from the login
 * that setUp stores, so the flows run on an account whose password is abc12345.
 */
package com.meldarix.nationwidesecurepay.setting;

import static com.meldarix.nationwidesecurepay.login.LoginTest.PHONE;
import static com.meldarix.nationwidesecurepay.login.LoginTest.draw;
import static com.meldarix.nationwidesecurepay.login.LoginTest.logIn;
import static com.meldarix.nationwidesecurepay.login.LoginTest.menu;
import static com.meldarix.nationwidesecurepay.login.LoginTest.restart;
import static com.meldarix.nationwidesecurepay.login.LoginTest.storePin;
import static com.meldarix.nationwidesecurepay.login.LoginTest.storedPin;
import static com.meldarix.nationwidesecurepay.login.LoginTest.toast;
import static com.meldarix.nationwidesecurepay.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.nationwidesecurepay.login.LoginSetLockPinActivity;
import com.meldarix.nationwidesecurepay.main.MainActivity;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.torterio.easyrecharge.pe.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Changing the password and resetting the pattern from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ChangePWDTest {
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// The login is stored before launch, so the first screen is reached logged in; the
		// old-password check in the first test only passes with this exact password.
		host.storeLogin(PHONE, "abc12345");
	}

	@Test
	public void nextStartLogsInWithTheNewPasswordAndTheOldOneIsRefused() throws Exception {
		host.launch();
		menu(host, "修改登录密码");
		type(host, R.id.setting_update_pwd, "abc00000");
		host.click(R.id.next);
		// A wrong current password keeps the user on the first screen, so the correct one can be
		// typed into the same field next.
		assertEquals("登录密码错误，请重新输入！", toast());
		type(host, R.id.setting_update_pwd, "abc12345");
		host.click(R.id.next);
		host.top(ChangePWDActivity2.class);
		type(host, R.id.setting_update_news_pwd, "xyz98765");
		// The confirmation differs by its last digit, which triggers the mismatch toast before
		// anything is sent.
		type(host, R.id.setting_update_news_second_pwd, "xyz98766");
		host.click(R.id.next);
		assertEquals("两次密码不一致", toast());
		type(host, R.id.setting_update_news_second_pwd, "xyz98765");
		host.click(R.id.next);
		assertTrue(host.texts().contains("修改密码成功！"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.top(MainActivity.class);
		// The server keeps ZJEncryptionUtil.encrypt of the password keyed by the phone number, so
		// the check compares that encoded form rather than the plain text.
		assertEquals(ZJEncryptionUtil.encrypt("xyz98765", PHONE), host.server.state().userBy("phone", PHONE).getString("pwd"));

		// A restart while logged in keeps g_customerId; after logging out and restarting it is
		// gone, and the old password must then be refused at login.
		restart(host);
		assertTrue(GlobalDataHelper.getInstance().containKey("g_customerId"));
		menu(host, "注销");
		restart(host);
		assertFalse(GlobalDataHelper.getInstance().containKey("g_customerId"));
		logIn(host, "abc12345");
		assertTrue(host.texts().contains("登录密码错误"));
	}

	@Test
	public void patternResetAsksThePasswordThenANewPattern() throws Exception {
		// The stored pattern 0125 must be drawn on the unlock screen before the menu can be
		// reached.
		storePin(PHONE, "0125");
		host.launch();
		draw(host, R.id.inputlock_lock, 0, 1, 2, 5);
		menu(host, "重置手势密码");
		type(host, R.id.setting_update_pwd, "abc12345");
		host.click(R.id.next);
		host.top(LoginSetLockPinActivity.class);
		// The new pattern is drawn twice because it is only accepted after a matching second
		// drawing; cells 2, 4, 6, 7 are then stored as 2467.
		draw(host, R.id.login_setlock_lock, 2, 4, 6, 7);
		draw(host, R.id.login_setlock_lock, 2, 4, 6, 7);
		host.top(MainActivity.class);
		assertEquals("2467", storedPin(PHONE));
	}
}
