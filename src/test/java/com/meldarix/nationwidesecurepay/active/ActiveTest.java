/*
 * Exercises the activity screens reached from the main screen's ad pager: text and HTML ads with
 * sharing, the prize list, and the dial, egg and shake games. A game is reached through join,
 * which logs in, opens the ad's prize list and presses join. Each draw is then checked against the
 * single draw the server kept and against the awards in its data. Timing is driven by stepping the
 * main looper, and private fields are read by reflection where the games offer no getter.
 */
package com.meldarix.nationwidesecurepay.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.meldarix.nationwidesecurepay.AppHost;
import com.torterio.easyrecharge.pe.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActiveTest {
	@Rule
	public final AppHost h = new AppHost();

	/**
	 * Stops the animation of every dial still on the stack when the test ends.
	 */
	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : h.stack) {
			if (c.get() instanceof DialActivity) {
				((DailView) c.get().findViewById(R.id.active_dail)).stopAnimation();
			}
		}
	}

	@Test
	public void textAndHtmlAdsShowTheirPageAndShare() {
		h.launch();
		clickAd(0);
		h.top(TextActiveActivity.class);
		assertTrue(h.texts(), h.texts().contains("新用户首充优惠 2024-03-01 10:00:00"));
		h.click(R.id.share);
		assertShare("易充值新用户首充立减2元！");
		h.click(R.id.back);
		// Ad 4 is an HTML ad whose page is loaded from the server's files path.
		clickAd(4);
		HtmlActiveActivity html = h.top(HtmlActiveActivity.class);
		WebView web = html.findViewById(R.id.active_html_webview);
		assertEquals(h.server.url() + "files/act.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(h.server.url() + "files/act.html");
		// With two history entries, the first back goes back inside the web view. The second back
		// has nothing left to go back to, so it finishes the activity.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/next.html");
		pressBack(html);
		assertEquals(h.server.url() + "files/act.html", web.getUrl());
		assertFalse(html.isFinishing());
		pressBack(html);
		assertTrue(html.isFinishing());
	}

	@Test
	public void showPrizeListsTheAwardsAndJoinAsksLogin() {
		h.launch();
		clickAd(1);
		h.top(ShowPrizeActivity.class);
		String t = h.texts();
		assertTrue(t, t.contains("幸运大转盘") && t.contains("一等奖 10元话费") && t.contains("二等奖 5元话费") && t.contains("三等奖 1元话费"));
		h.click(R.id.active_showprize_jion);
		// Without a login, joining asks the user to log in and never calls the join check.
		assertTrue(h.texts().contains("使用该功能需要您进行注册或登录"));
		assertFalse(h.server.calls.contains("easyRecharge/isCanJoinActivities"));
		ShadowDialog.getLatestDialog().dismiss();
		h.click(R.id.share);
		assertShare("来易充值转大转盘赢话费！");
	}

	@Test
	public void dialStopsAtTheDrawnLevelAndASecondJoinIsRefused() throws Exception {
		join(1, DialActivity.class);
		DailView dial = h.top().findViewById(R.id.active_dail);
		assertFalse(dial.isRunning());
		tap(dial);
		JSONObject w = assertPrizeShowsTheDraw();
		assertFalse(dial.isRunning());
		// mAngle ends at (level − 1) × 60 modulo 360, a 60° step per award level. Level 1 stops at
		// 0°, level 2 at 60° and level 3 at 120°.
		assertEquals(level(w) * 60 - 60, (int) field(dial, "mAngle") % 360);
		h.click(R.id.back);
		ShowPrizeActivity show = h.top(ShowPrizeActivity.class);
		// A second join by the same user is refused, the button is disabled, and no new draw is
		// stored.
		h.click(R.id.active_showprize_jion);
		assertTrue(h.texts().contains("您已参加过该活动"));
		assertFalse(show.findViewById(R.id.active_showprize_jion).isEnabled());
		assertEquals(1, h.server.state().draws.size());
	}

	@Test
	public void eggTapCracksItPlaysTheSoundAndDraws() throws Exception {
		Activity egg = join(2, PrickEggActiveActivity.class);
		// The egg's tap target. After 2000 ms, b1 shows and b2 is hidden.
		h.click(R.id.test15_t1);
		run(2000);
		assertEquals(View.VISIBLE, egg.findViewById(R.id.test15_b1).getVisibility());
		assertEquals(View.INVISIBLE, egg.findViewById(R.id.test15_b2).getVisibility());
		// The SoundPool sits two private fields deep, mSA and then mSoundPool, so it is read by
		// reflection.
		assertTrue(shadowOf((SoundPool) field(field(egg, "mSA"), "mSoundPool")).wasResourcePlayed(R.raw.egg));
		assertPrizeShowsTheDraw();
	}

	@Test
	public void shakeFiresOnlyPastTheThreshold() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before join, so the shake screen can register for it when it
		// starts.
		shadowOf(sm).addSensor(acc);
		ShakeActiveActivity shake = (ShakeActiveActivity) join(3, ShakeActiveActivity.class);
		assertTrue(shadowOf(sm).hasListener(shake));
		// Each axis of the first reading is 14 in size. After 2.5 s nothing has been drawn and the
		// shake screen is still on top.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] {14f, -14f, 14f}).setTimestamp(1).build());
		run(2500);
		h.top(ShakeActiveActivity.class);
		assertTrue(h.server.state().draws.isEmpty());
		// The second reading reaches 14.5 on one axis. The activity unregisters at once, and a
		// draw follows after 2.5 s.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] {0f, 9.8f, -14.5f}).setTimestamp(2).build());
		assertFalse(shadowOf(sm).hasListener(shake));
		run(2500);
		assertPrizeShowsTheDraw();
	}

	@Test
	public void repliesWithoutDataEndTheWaitAndALostJoinStopsTheDial() {
		// Both endpoints succeed with null data. The prize list must still end its wait, and the
		// join must be treated as no prize.
		h.server.register("easyRecharge/queryActivitiesAward", (req, s) -> new backend.Reply(0, "成功", null, 0));
		h.server.register("easyRecharge/joinActivities", (req, s) -> new backend.Reply(0, "成功", null, 0));
		h.storeLogin("13800138000", "abc123");
		h.launch();
		clickAd(1);
		assertFalse(h.top(ShowPrizeActivity.class).getNetDialog().isShowing());
		h.click(R.id.active_showprize_jion);
		DailView dial = h.top(DialActivity.class).findViewById(R.id.active_dail);
		tap(dial);
		assertFalse(dial.isRunning());
		assertTrue(h.texts(), h.texts().contains("很遗憾，您未中奖！"));
		ShadowDialog.getLatestDialog().dismiss();
		h.back();
		h.click(R.id.active_showprize_jion);
		dial = h.top(DialActivity.class).findViewById(R.id.active_dail);
		// With the server stopped the join fails on tap, and the dial must stop rather than keep
		// spinning.
		h.server.stop();
		tap(dial);
		assertFalse(dial.isRunning());
		assertTrue(h.texts(), h.texts().contains("网络连接异常，请稍后重试！"));
	}

	/** Logs in, opens the activity of the data file's index from the main screen's ads, and joins. */
	private Activity join(int ad, Class<? extends Activity> game) {
		h.storeLogin("13800138000", "abc123");
		h.launch();
		clickAd(ad);
		h.top(ShowPrizeActivity.class);
		h.click(R.id.active_showprize_jion);
		return h.top(game);
	}

	private void clickAd(int i) {
		// Jumps to the page without smooth scrolling, then clicks each pager child whose view id
		// equals the ad index.
		ViewPager pager = h.top().findViewById(R.id.main1_adpager);
		pager.setCurrentItem(i, false);
		h.settle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getId() == i) {
				pager.getChildAt(c).performClick();
			}
		}
		h.settle();
	}

	private void tap(DailView dial) {
		// An ACTION_UP at the centre of the dial's layout size starts it; no DOWN event is sent.
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dial.getLayoutParams().width / 2,
				dial.getLayoutParams().height / 2, 0));
		h.settle();
	}

	private void run(long ms) {
		// Advances the main looper in 100 ms steps, so 2000 ms is 20 steps. This way, delayed
		// tasks that post further delayed tasks run in order.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		h.settle();
	}

	private void pressBack(Activity a) {
		// Sends a key down and then a key up, as a real key press would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void assertShare(String msg) {
		// The share screen may start as an outside intent or as the top activity. In the second
		// case the test backs out of it afterwards, so the caller is on the ad screen again.
		Intent i = h.external.isEmpty() ? h.top().getIntent() : h.external.get(h.external.size() - 1);
		assertEquals("com.meldarix.nationwidesecurepay.share.ShareActivity", i.getComponent().getClassName());
		assertEquals(msg, i.getStringExtra("shareMsg"));
		if (h.external.isEmpty()) {
			h.back();
		}
	}

	/** The prize screen shows the one draw the backend kept: the award won, "not won", or no prize. */
	private JSONObject assertPrizeShowsTheDraw() {
		h.top(GetPrizeActivity.class);
		List<JSONObject> draws = h.server.state().draws;
		assertEquals(1, draws.size());
		String t = h.texts();
		// A null awardId means nothing was won, and the method then returns null.
		if (draws.get(0).isNull("awardId")) {
			assertTrue(t, t.contains("很遗憾，您未中奖！"));
			return null;
		}
		JSONObject w = award(draws.get(0).optString("awardId"));
		// An award of type 0 shows the thank-you text. Any other type shows 您获得 followed by the
		// award's name.
		assertTrue(t, t.contains(w.optInt("awardType") == 0 ? "您未中奖 谢谢参与！" : "您获得" + w.optString("awardName")));
		return w;
	}

	private JSONObject award(String id) {
		JSONArray all = h.server.state().data.optJSONArray("activities");
		for (int i = 0; i < all.length(); i++) {
			JSONArray awards = all.optJSONObject(i).optJSONArray("awards");
			for (int j = 0; awards != null && j < awards.length(); j++) {
				if (awards.optJSONObject(j).optString("awardId").equals(id)) {
					return awards.optJSONObject(j);
				}
			}
		}
		// An award id missing from every activity fails the test.
		throw new AssertionError(id);
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private int level(JSONObject w) {
		// Activity 1 of the data is the dial's, and the level is the award's 1-based place in its
		// list. The match is by identity, which works because award() returns the very object held
		// in the state's data.
		JSONArray all = h.server.state().data.optJSONArray("activities").optJSONObject(1).optJSONArray("awards");
		for (int j = 0; j < all.length(); j++) {
			if (all.optJSONObject(j) == w) {
				return j + 1;
			}
		}
		throw new AssertionError(w);
	}
}
