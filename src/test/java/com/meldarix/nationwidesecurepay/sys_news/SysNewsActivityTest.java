/*
 * Tests the system news list: paging by scrolling, the unread sign on each row, and whether
 * reading a message is reported to the server, which only happens with a stored login. open
 * reaches the list through message 3 from the top activity. scrollToEnd feeds the activity's
 * scroll listener the states of a drag that ends on the last row, which makes it load more.
 */
package com.meldarix.nationwidesecurepay.sys_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.torterio.easyrecharge.pe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SysNewsActivityTest {
	@Rule
	public final AppHost h = new AppHost();

	@Test
	public void listPagesPastTenAndReadingMarksItForThatUser() {
		h.storeLogin("13800138000", "abc123");
		h.launch();
		ListView list = open();
		// The first page shows 11 rows, the first scroll brings 13 and the second 12, and after
		// that the row at index 11 holds the upgrade notice.
		assertEquals(11, list.getCount());
		assertEquals(View.VISIBLE, sign(list, 0));
		scrollToEnd(list);
		assertEquals(13, list.getCount());
		scrollToEnd(list);
		assertEquals(12, list.getCount());
		assertTrue(list.getAdapter().getItem(11).toString().contains("系统升级通知"));

		// Opening row 0 marks it read for this user, so after going back twice and reopening, its
		// sign is hidden while row 1's still shows.
		list.performItemClick(null, 0, 0);
		h.settle();
		assertTrue(h.texts().contains("服务热线调整 2024-03-15 08:00:00 客服热线4000001086全天服务。"));
		h.click(R.id.back);
		h.click(R.id.back);
		list = open();
		assertEquals(View.INVISIBLE, sign(list, 0));
		assertEquals(View.VISIBLE, sign(list, 1));
	}

	@Test
	public void withoutLoginNothingIsMarkedAtTheBackend() {
		h.launch();
		ListView list = open();
		// Without a login every sign starts hidden, and opening a message must not call
		// message/bcxxckjl.
		assertEquals(View.INVISIBLE, sign(list, 0));
		list.performItemClick(null, 0, 0);
		h.settle();
		h.top(SysNewsDetailActivity.class);
		assertFalse(h.server.calls.contains("message/bcxxckjl"));
	}

	@Test
	public void theFailureHintGoesWithTheScreen() {
		h.launch();
		// The list request answers with error code 20099, so the screen shows a hint dialog; going
		// back must dismiss it along with the screen.
		h.server.register("message/hqxx", (req, s) -> backend.Reply.fail(20099, "某错误"));
		open();
		assertTrue(h.texts().contains("[dialog] 提示 某错误"));
		h.click(R.id.back);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private ListView open() {
		BaseActivity a = (BaseActivity) h.top();
		a.sendMessage(3, new ActivityIntentInfo(a, "setting_sys_news", null, null, ""));
		h.settle();
		return h.top(SysNewsActivity.class).findViewById(R.id.sys_news_list);
	}

	private void scrollToEnd(ListView list) {
		SysNewsActivity a = h.top(SysNewsActivity.class);
		// Touch-scroll comes first, then the selection moves to the last row and the looper runs
		// for 100 ms, then idle, the order a real drag to the end produces.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		h.settle();
	}

	/**
	 * Builds the row's view fresh from the adapter, so the visibility comes from the adapter's
	 * data rather than from what is on screen.
	 */
	private static int sign(ListView list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.listview_sys_news_sign).getVisibility();
	}
}
