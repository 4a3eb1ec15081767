/*
 * Base for the app's screens: each resume sets the keyboard to pan the layout, and each back press
 * records the current time under g_user_input_time.
 */
package com.meldarix.nationwidesecurepay;

import android.view.WindowManager;

import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class NationwideBaseActivity extends BaseActivity {

	public NationwideBaseActivity() {
	}

	@Override
	protected void onResume() {
		// SOFT_INPUT_ADJUST_PAN---键盘弹出不会遮挡页面，而是将整个布局上移
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onResume();
	}

	//记录用户操作的时间，用于需要超时的控件
	@Override
	public void onBackPressed() {
		// The time is stored in milliseconds before super.onBackPressed, so it is recorded even
		// when the back press closes the screen.
		GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
		super.onBackPressed();
	}
}
