/*
 * Opens the settings screens (help, about and version check) by name and checks their texts and
 * dialogs against the AppHost server. go asks the top activity to open a screen, and button checks
 * a button's label on the latest dialog before clicking it, so each step works on the dialog that
 * the previous click left open.
 */
package com.meldarix.nationwidesecurepay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.torterio.easyrecharge.pe.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
	@Rule
	public final AppHost h = new AppHost();

	@Before
	public void setUp() {
		h.launch();
	}

	@Test
	public void aboutShowsTheVersionAndItsCloseAsksFirst() {
		go("setting_help");
		assertTrue(h.texts().contains("帮助 易充值有那些功能？"));
		go("setting_about");
		assertTrue(h.texts().contains("版本号：v2.0"));
		h.click(R.id.about_close);
		assertTrue(h.texts().contains("您确定要退出系统吗？"));
		// Cancelling the exit prompt must leave About on top.
		button(DialogInterface.BUTTON_NEGATIVE, "取消");
		h.top(AboutActivity.class);
	}

	@Test
	public void newerVersionBringsTheUpdateDialogAndUpdateOpensTheDownload() throws Exception {
		go("setting_check_update");
		h.click(R.id.setting_check_update_down);
		assertTrue(h.texts().contains("当前版本已是最新版本！"));
		ShadowDialog.getLatestDialog().dismiss();

		// With 0 as the second argument the dialog offers a later-update button and an update
		// button; the forced test passes 1 and gets a single update button.
		h.server.state().setLatestVersion("2.1", 0);
		// a file the server lacks: the update screen's download fails instead of installing (shutdown)
		h.server.state().data.getJSONObject("version").put("file", "files/missing.apk");
		h.click(R.id.setting_check_update_down);
		assertTrue(h.texts().contains("检测到新版：v2.1"));
		button(DialogInterface.BUTTON_POSITIVE, "下次更新");
		h.top(CheckUpdateActivity.class);
		h.click(R.id.setting_check_update_down);
		button(DialogInterface.BUTTON_NEGATIVE, "更新");
		UpdateAPKActivity up = h.top(UpdateAPKActivity.class);
		// The download URL handed to the update screen is the server's base URL followed by the
		// file path set above.
		assertEquals(h.server.url() + "files/missing.apk", up.getIntent().getExtras().getString("appurl"));
		assertTrue(h.texts().contains("更新失败！"));
	}

	@Test
	public void forcedUpdateGoesStraightToTheDownload() throws Exception {
		go("setting_check_update");
		h.server.state().setLatestVersion("3.0", 1);
		h.server.state().data.getJSONObject("version").put("file", "files/missing.apk");
		h.click(R.id.setting_check_update_down);
		button(DialogInterface.BUTTON_POSITIVE, "更新");
		h.top(UpdateAPKActivity.class);
	}

	/**
	 * Message 3 with an ActivityIntentInfo naming the screen makes the current activity open that
	 * screen; settle lets the new activity come up before the test goes on.
	 */
	private void go(String name) {
		BaseActivity a = (BaseActivity) h.top();
		a.sendMessage(3, new ActivityIntentInfo(a, name, null, null, ""));
		h.settle();
	}

	private void button(int which, String label) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(label, d.getButton(which).getText().toString());
		d.getButton(which).performClick();
		h.settle();
	}
}
