/*
 * Runs registration and login end to end through the app's screens. The AppHost server keeps users
 * and sent SMS codes and logs the routes called. Its static helpers type, draw, storePin,
 * storedPin, logIn, menu, restart and toast are shared with other tests such as LockTest. A
 * pattern is stored in DBMoudle under "d_lock_pin_" plus the phone, 3DES-encoded, and storedPin
 * reads it back for the asserts. Screen moves run through host.settle(), so every helper that
 * clicks or draws settles before returning.
 */
package com.meldarix.nationwidesecurepay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.main.MainActivity;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.nationwidesecurepay.view.lock.LockPatternView;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.torterio.easyrecharge.pe.R;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration, login and the pattern set after them, through the app's screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The known user's phone, shared with LockTest through static imports.
	 */
	public static final String PHONE = "13800138000";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void newUserRegistersWithTheSmsCodeAndSetsAPattern() throws Exception {
		String phone = "13900001111";
		host.launch();
		menu(host, "注册/登录");
		// Ten digits, so the phone check refuses it with a toast and the screen does not change.
		type(host, R.id.login_input_phone, "2390000111");
		host.click(R.id.next);
		assertEquals("请输入正确的手机号码！", toast());
		type(host, R.id.login_input_phone, phone);
		host.click(R.id.next);
		host.top(LoginInputCodeActivity.class);
		// The code is taken from what the server recorded as the last SMS to this phone.
		type(host, R.id.login_input_code, host.server.state().lastSms(phone));
		host.click(R.id.next);
		host.click(R.id.login_setting_pwd_agreement);
		host.top(LoginRegisterAgreementActivity.class);
		assertTrue(host.texts().contains("易充值用户服务协议"));
		host.click(R.id.back);
		setPassword("abcd1234", true);
		host.top(LoginSetLockPinActivity.class);
		// Three cells are refused as too short.
		draw(host, R.id.login_setlock_lock, 0, 1, 2);
		assertEquals("手势密码长度不能小于4！", toast());
		draw(host, R.id.login_setlock_lock, 0, 1, 2, 5);
		assertEquals("请再次绘制手势密码：", text(R.id.login_setlock_note));
		// The confirmation 0, 2, 5 still matches 0125: the stored pin is "0125", so the view adds
		// cell 1 when the path passes over it from 0 to 2.
		draw(host, R.id.login_setlock_lock, 0, 2, 5);
		MainActivity main = host.top(MainActivity.class);
		JSONObject user = host.server.state().userBy("phone", phone);
		// The server must hold the password encrypted with the phone as key, the same way the test
		// computes it.
		assertEquals(ZJEncryptionUtil.encrypt("abcd1234", phone), user.getString("pwd"));
		assertEquals(user.getString("customerId"), GlobalDataHelper.getInstance().getString("g_customerId"));
		assertEquals("0125", storedPin(phone));
		// After registration the main screen's flipper shows child 1, not the first child.
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.main1_viewflipper)).getDisplayedChild());
	}

	@Test
	public void wrongSmsCodeGoesBackToTheCodeScreenWithANewCode() {
		String phone = "13900002222";
		host.launch();
		menu(host, "注册/登录");
		type(host, R.id.login_input_phone, phone);
		host.click(R.id.next);
		String code = host.server.state().lastSms(phone);
		// Picks a code that differs from the one sent, so verification is sure to fail.
		type(host, R.id.login_input_code, code.equals("123456") ? "654321" : "123456");
		host.click(R.id.next);
		// First with the agreement unchecked, which only shows a toast, then checked, which
		// submits the wrong code.
		setPassword("abcd1234", false);
		setPassword("abcd1234", true);
		assertTrue(host.texts().contains("短信验证码过期，请重试！"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		host.top(LoginInputCodeActivity.class);
		// Two SMS requests, the first send and the resend, and no user created.
		assertEquals(2, host.server.calls.stream().filter("verify/dxyzmhq"::equals).count());
		assertEquals(null, host.server.state().userBy("phone", phone));
	}

	@Test
	public void knownUserLogsInAndAWrongPasswordIsRefused() throws Exception {
		// The stored password is encrypted exactly as the app would send it, so only "abc12345"
		// matches.
		host.server.state().addUser(PHONE, ZJEncryptionUtil.encrypt("abc12345", PHONE));
		host.launch();
		logIn(host, "abc99999");
		assertTrue(host.texts().contains("登录密码错误"));
		assertFalse(GlobalDataHelper.getInstance().containKey("g_customerId"));
		ShadowDialog.getLatestDialog().dismiss();
		type(host, R.id.login_input_pwd_pwd, "abc12345");
		Thread.sleep(1100); // the app sends one login a second
		host.click(R.id.next);
		// Drawn twice: once to set the pattern and once to confirm it.
		draw(host, R.id.login_setlock_lock, 6, 4, 2, 5);
		draw(host, R.id.login_setlock_lock, 6, 4, 2, 5);
		host.top(MainActivity.class);
		// 6, 4, 2, 5 is stored as "6425"; the cells between them are not adjacent to the line, so
		// none is added.
		assertEquals("6425", storedPin(PHONE));
		// a known phone with a pattern goes straight back after the next login
		menu(host, "注销");
		Thread.sleep(1100);
		logIn(host, "abc12345");
		host.top(MainActivity.class);
		assertTrue(GlobalDataHelper.getInstance().containKey("g_customerId"));
	}

	/**
	 * Both password fields get the same value and the agreement box is set as asked; the 2 s idle
	 * runs in either case, even when no success toast follows.
	 */
	private void setPassword(String pwd, boolean agree) {
		host.top(LoginSettingPwdActivity.class);
		type(host, R.id.login_setting_pwd_first_pwd, pwd);
		type(host, R.id.login_setting_pwd_second_pwd, pwd);
		((CheckBox) host.top().findViewById(R.id.login_setting_pwd_check)).setChecked(agree);
		host.click(R.id.next);
		if (!agree) {
			assertEquals("您未接收协议！", toast());
		}
		// the pattern screen follows the success toast after 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		host.settle();
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hint_text_hint)).getText().toString();
	}

	/**
	 * Returns null when no row exists for the phone, otherwise the decoded pattern digits.
	 */
	public static String storedPin(String phone) throws Exception {
		List<KVEntity> l = ZJApplication.getInstance().getMoudle(DBMoudle.class).query(KVEntity.class, "d_lock_pin_" + phone);
		return l.isEmpty() ? null : NationwidesecurepayHelper.use3desDecode(l.get(0).getValue());
	}

	/** From the main screen's menu to the password screen of a known phone, then the password. */
	public static void logIn(AppHost host, String pwd) {
		// Assumes the main screen is on top and the phone already registered, so the next screen
		// asks for the password and not an SMS code.
		menu(host, "注册/登录");
		type(host, R.id.login_input_phone, PHONE);
		host.click(R.id.next);
		type(host, R.id.login_input_pwd_pwd, pwd);
		host.click(R.id.next);
	}

	public static void type(AppHost host, int id, String s) {
		((EditText) host.top().findViewById(id)).setText(s);
	}

	/** Touches down on the first cell (0..8, row by row), moves over the others and lifts. */
	public static void draw(AppHost host, int viewId, int... cells) {
		// An unmeasured view has no cells to hit, so it is laid out at 600×600 first.
		LockPatternView v = host.top().findViewById(viewId);
		if (v.getWidth() == 0) {
			v.layout(0, 0, 600, 600);
		}
		// Cell size comes from the view size less padding, divided into a 3×3 grid.
		float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
		float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Aims at the centre of each cell; for example, with no padding and a 600-pixel view,
			// w is 200, and cell 5 sits at column 2 and row 1, so x is 500 and y is 300.
			x = v.getPaddingLeft() + w * (cells[i] % 3 + 0.5f);
			y = v.getPaddingTop() + h * (cells[i] / 3 + 0.5f);
			// Event times are the indexes, so they rise in order; only the first event is a down.
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The lift happens where the last move ended, and settling lets the screen act on the
		// finished pattern.
		v.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
		host.settle();
	}

	/** A pattern as LoginSetLockPinActivity stores it. */
	public static void storePin(String phone, String pin) throws Exception {
		ZJApplication.getInstance().getMoudle(DBMoudle.class).insertOrUpdateById(
				new KVEntity("d_lock_pin_" + phone, NationwidesecurepayHelper.use3desEncode(pin)), "d_lock_pin_" + phone);
	}

	/** Ends every screen and forgets what the app kept in memory, then starts it again. */
	public static void restart(AppHost host) throws InterruptedException {
		// Finishes from the top of the stack down, then settles so every screen is gone before
		// memory is cleared.
		for (int i = host.stack.size() - 1; i >= 0; i--) {
			host.stack.get(i).get().finish();
		}
		host.settle();
		GlobalDataHelper.getInstance().clearAll();
		// The process lives on here, and HttpNetMoudle drops a second login sent within a second.
		Thread.sleep(1100);
		host.launch();
	}

	public static void menu(AppHost host, String item) {
		host.click(R.id.main_more);
		// The popup opened by the main screen's more button is found as the latest popup window.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = p.getContentView().findViewById(R.id.popupwindow_list);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are matched by equality with the adapter's item, so the label must match
			// exactly.
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				host.settle();
				return;
			}
		}
		// Fails the test when no item matches rather than clicking nothing.
		throw new AssertionError("no menu item " + item);
	}
}
