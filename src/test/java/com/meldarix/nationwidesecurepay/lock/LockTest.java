/*
 * Drives the gesture lock screen for a user whose login and pattern are stored before the app
 * starts. setUp writes both, so launch lands on InputLockPinActivity. The tests draw with
 * LoginTest.draw, whose cells run 0..8 row by row. The stored pin "0125" matches the drawn cells
 * 0, 1, 2, 5, and 3, 4, 5, 8 is the wrong pattern. The tests then check the unlock, the relock
 * after idle time and the home key, the remaining-tries counter, the fail screen after the fourth
 * miss, and the resets that clear the stored pin.
 */
package com.meldarix.nationwidesecurepay.lock;

import static com.meldarix.nationwidesecurepay.login.LoginTest.PHONE;
import static com.meldarix.nationwidesecurepay.login.LoginTest.draw;
import static com.meldarix.nationwidesecurepay.login.LoginTest.storePin;
import static com.meldarix.nationwidesecurepay.login.LoginTest.storedPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.nationwidesecurepay.login.LoginInputPhoneActivity;
import com.meldarix.nationwidesecurepay.main.MainActivity;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gesture lock: when the app locks, unlocking, and the four tries. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		// Login and pin must exist before launch, or the app would open logged out with no lock to
		// test.
		host.storeLogin(PHONE, "abc12345");
		storePin(PHONE, "0125");
		host.launch();
	}

	@Test
	public void locksAfterAutoLoginIdleAndHomeKeyAndTheRightPatternUnlocks() throws Exception {
		InputLockPinActivity lock = host.top(InputLockPinActivity.class);
		// The tries line stays hidden until the first miss.
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.inputlock_num_line).getVisibility());
		draw(host, R.id.inputlock_lock, 3, 4, 5, 8);
		assertEquals(View.VISIBLE, lock.findViewById(R.id.inputlock_num_line).getVisibility());
		// After one wrong pattern the counter reads 3, so one miss out of four is spent.
		assertEquals("3", ((TextView) lock.findViewById(R.id.inputlock_num)).getText().toString());
		draw(host, R.id.inputlock_lock, 0, 1, 2, 5);
		host.top(MainActivity.class);
		assertEquals("0", GlobalDataHelper.getInstance().getString("g_isLockScreen"));

		// Back-dates the last input by four minutes; with the 56 s idled next, 296 s pass with no
		// input, and the following unlock draw shows the app locked again.
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis() - 4 * 60 * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
		host.settle();
		draw(host, R.id.inputlock_lock, 0, 1, 2, 5);
		host.top(MainActivity.class);

		// The system-dialog broadcast with reason "homekey" stands for pressing Home and must lock
		// the app again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.settle();
		host.top(InputLockPinActivity.class);
		// Resetting from the lock screen leads to login with the back button hidden and the stored
		// pattern deleted.
		host.click(R.id.inputlock_rest);
		assertEquals(View.INVISIBLE, host.top(LoginInputPhoneActivity.class).findViewById(R.id.back).getVisibility());
		assertNull(storedPin(PHONE));
	}

	@Test
	public void fourWrongPatternsOpenTheFailScreenWhoseResetGoesToLogin() throws Exception {
		// Three misses keep the lock screen up; the next check shows it is still on top.
		for (int i = 0; i < 3; i++) {
			draw(host, R.id.inputlock_lock, 3, 4, 5, 8);
		}
		host.top(InputLockPinActivity.class);
		// The fourth miss replaces the lock screen with the fail screen.
		draw(host, R.id.inputlock_lock, 3, 4, 5, 8);
		host.top(InputLockPinFailActivity.class);
		host.click(R.id.intputlock_fail_reset);
		host.top(LoginInputPhoneActivity.class);
		assertNull(storedPin(PHONE));
		// The reset records "load_main" as the screen to return to after login.
		assertEquals("load_main", GlobalDataHelper.getInstance().getString("g_beforLogin_activity"));
	}
}
