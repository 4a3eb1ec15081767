package com.meldarix.nationwidesecurepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.thread.ZJThreadPool;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Does the host's part under Robolectric: starts the backend stand-in, builds each activity the app
 * starts with its intent (or brings a singleTask one that is already there to the front), hands a
 * finished activity's result back to the one that asked, and idles the main looper while the app's
 * own threads finish.
 */
public class AppHost extends ExternalResource {
	/** Set by the start to print each screen the app shows. */
	public static boolean print;

	public BackendServer server;
	/** The activities alive, oldest first; the last one is in front. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents the app started that no class of the app answers (install, share, call...). */
	public final List<Intent> external = new ArrayList<>();
	private final List<Object[]> asked = new ArrayList<>();
	private Dialog shownDialog;

	/** Starts the backend and points the app at it; a test's @Rule runs it before the test. */
	@Override
	public void before() {
		forgetStatics();
		wakeSleepers();
		server = new BackendServer();
		server.start();
		System.setProperty("backend.url", server.url());
	}

	@Override
	public void after() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).get().finish();
		}
		settle();
		server.stop();
		wakeSleepers();
		// What the app's threads still had to say is heard now, not in the next test.
		settle();
	}

	/** Wakes the app's threads that sleep in a loop, so that those whose screen has gone end now. */
	private static void wakeSleepers() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().startsWith("com.meldarix.") && e.getKey().getState() == Thread.State.TIMED_WAITING) {
					e.getKey().interrupt();
					break;
				}
			}
		}
	}

	/**
	 * A user the server knows, with the account stored as the login screens store it, so that the
	 * next launch() logs in by itself.
	 */
	public void storeLogin(String phone, String password) {
		shadowOf(Looper.getMainLooper()).idle();
		server.state().addUser(phone, ZJEncryptionUtil.encrypt(password, phone));
		DBMoudle db = ZJApplication.getInstance().getMoudle(DBMoudle.class);
		try {
			db.insertOrUpdateById(new KVEntity("d_login_account", phone), "d_login_account");
			db.insertOrUpdateById(new KVEntity("d_loginPass", NationwidesecurepayHelper.use3desEncode(password)), "d_loginPass");
			db.insertOrUpdateById(new KVEntity("d_loginPhone", phone), "d_loginPhone");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its LAUNCHER activity and runs until it is quiet. */
	public Activity launch() {
		return open(new Intent(ZJApplication.getInstance(), LoadingActivity.class));
	}

	/** Starts a screen by intent, in front of the others, and runs until quiet. */
	public Activity open(Intent intent) {
		show(intent, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity a = top();
		if (!type.isInstance(a)) {
			throw new AssertionError("in front: " + (a == null ? "nothing" : a.getClass().getSimpleName())
					+ ", not " + type.getSimpleName());
		}
		return (T) a;
	}

	/** Clicks a view of the activity in front, then runs until quiet. */
	public void click(int id) {
		View v = top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
		}
		v.performClick();
		settle();
	}

	public void back() {
		top().onBackPressed();
		settle();
	}

	/** Runs the main looper and the app's threads until nothing moves. */
	public void settle() {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			boolean moved = false;
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				moved = true;
			}
			moved |= arrange();
			if (appThreadsBusy()) {
				moved = true;
				sleep(10);
			} else if (!moved) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				sleep(5);
			}
			quiet = moved ? 0 : quiet + 1;
		}
		showDialog();
	}

	/** Finishes and starts activities as the app asked; true when anything changed. */
	private boolean arrange() {
		boolean moved = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (a.isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				c.pause().stop().destroy();
				for (Object[] ask : asked) {
					if (ask[1] == a) {
						Activity requester = (Activity) ask[0];
						if (!requester.isFinishing()) {
							shadowOf(requester).receiveResult((Intent) ask[2], shadowOf(a).getResultCode(),
									shadowOf(a).getResultIntent());
						}
					}
				}
				if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
					stack.get(stack.size() - 1).resume();
					printScreen();
				}
				moved = true;
			}
		}
		List<IntentForResult> started = new ArrayList<>();
		IntentForResult next;
		while ((next = (IntentForResult) instrumentation("getNextStartedActivityForResult")) != null) {
			instrumentation("getNextStartedActivity");
			started.add(0, next);
		}
		for (IntentForResult f : started) {
			show(f.intent, f.requestCode);
			moved = true;
		}
		return moved;
	}

	private void show(Intent intent, int requestCode) {
		Class<? extends Activity> type = appActivity(intent);
		if (type == null) {
			external.add(intent);
			return;
		}
		int at = singleTask(type) ? stack.size() - 1 : -1;
		while (at >= 0 && (stack.get(at).get().getClass() != type || stack.get(at).get().isFinishing())) {
			at--;
		}
		if (at >= 0) {
			// Brought to the front: those above it finish; arrange() removes them and resumes it.
			for (int j = stack.size() - 1; j > at; j--) {
				stack.get(j).get().finish();
			}
			stack.get(at).newIntent(intent);
			return;
		}
		Activity requester = top();
		if (requester != null) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		stack.add(c);
		if (requestCode >= 0 && requester != null) {
			asked.add(new Object[] {requester, c.get(), intent});
		}
		c.setup();
		printScreen();
	}

	private static boolean singleTask(Class<? extends Activity> type) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
					new ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Robolectric keeps the started intents, newest first, behind package-private calls. */
	private static Object instrumentation(String call) {
		try {
			Object shadow = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
			Method m = shadow.getClass().getDeclaredMethod(call);
			m.setAccessible(true);
			return m.invoke(shadow);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> appActivity(Intent intent) {
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Whether the app, the backend or the SDK stand-in still has work: a task queued for the app's pool,
	 * a thread just started or a pool thread that took a task, not yet in its code, or a thread in
	 * their code that runs or waits (on a lock, another thread or the backend). Quiet are idle pool
	 * threads and those that sleep in a loop of theirs (the ads, the wave).
	 */
	private static boolean appThreadsBusy() {
		try {
			Field f = ZJThreadPool.class.getDeclaredField("mPool");
			f.setAccessible(true);
			if (!((ThreadPoolExecutor) f.get(ZJThreadPool.getInstance())).getQueue().isEmpty()) {
				return true;
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		threads:
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] st = e.getValue();
			ThreadGroup g = t.getThreadGroup(); // the JVM's own threads (group "system") show no frames either
			if (t == Thread.currentThread() || g == null || "system".equals(g.getName())
					|| st.length > 0 && st[0].getClassName().equals("java.lang.Thread") && st[0].getMethodName().equals("sleep")) {
				continue;
			}
			boolean plain = true; // only the frames of a thread or a pool around a task
			for (StackTraceElement f : st) {
				String c = f.getClassName();
				if (c.startsWith("com.meldarix.") || c.startsWith("com.unionpay.") || c.startsWith("backend.")) {
					return true;
				}
				if (f.getMethodName().equals("getTask")) {
					continue threads; // an idle pool thread
				}
				plain &= c.equals("java.lang.Thread") || c.startsWith("java.util.concurrent.");
			}
			if (plain && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** The texts a person sees on the screen in front (and on its dialog, if one shows). */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), sb);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("[dialog]");
			collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(' ').append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private void printScreen() {
		if (print && top() != null) {
			System.out.println("== screen " + top().getTitle() + " (" + top().getClass().getSimpleName() + "):" + texts());
		}
	}

	private void showDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (print && d != null && d.isShowing() && d != shownDialog) {
			shownDialog = d;
			StringBuilder sb = new StringBuilder();
			collect(d.getWindow().getDecorView(), sb);
			System.out.println("== dialog on " + top().getTitle() + ":" + sb);
		}
	}

	/** The framework keeps activities and login data in statics; a new test starts without them. */
	private static void forgetStatics() {
		GlobalDataHelper.getInstance().clearAll();
		try {
			Field f = ZJApplication.class.getDeclaredField("mAliveActivitys");
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
