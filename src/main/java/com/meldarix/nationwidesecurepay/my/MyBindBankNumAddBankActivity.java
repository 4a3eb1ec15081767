/*
 * Shows the supported banks in a CommSelectBankView and opens the bank-card input screen for the
 * bank the user picks. init schedules a message 300 ms ahead, and dealHandler then runs
 * showBankList. showBankList fills the view in mode 2 or mode 1 depending on g_charge_type, then
 * registers this activity as the selection listener. OnSelectBank passes the chosen bank's icon
 * value on as bankUrl.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.CommSelectBankView;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

public class MyBindBankNumAddBankActivity extends NationwideBaseActivity
		implements CommSelectBankView.SelectBankListener {

	private CommSelectBankView mBankList;
	private OnClick mOnClickListener;
	private View mBack;
	private TextView mTitle;

	private final int mHandler_showUI = 15794372;

	@Override
	public void dealHandler(Message p_msg) {
		switch (p_msg.what) {
		case mHandler_showUI:

			showBankList();

			break;

		default:
			break;
		}

	}

	private void showBankList() {
		Object v_flag = GlobalDataHelper.getInstance().get("g_charge_type");
		// Mode 2 is used only when g_charge_type equals the string "1". An absent or other
		// value, including a non-String, gives mode 1.
		if ("1".equals(v_flag)) {
			this.mBankList.setData(NationwidesecurepayHelper.getSupportBankList(), 2);
		} else {
			this.mBankList.setData(NationwidesecurepayHelper.getSupportBankList(), 1);
		}

		// The listener is attached only after the data is set, so selections are reported only
		// once the delayed fill has run.
		this.mBankList.setSelectBankListener(this);
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_bindbanknum_add_bank);
	}

	@Override
	public void findViewsById() {
		this.mBack = findViewById(R.id.back);
		this.mTitle = (TextView) findViewById(R.id.title);
		this.mBankList = (CommSelectBankView) findViewById(R.id.my_bindbanknum_add_bank_sure_gridview);
	}

	@Override
	public void init() {
		mTitle.setText("新增签约银行卡");
		// Until this delayed message is handled, the bank view stays empty and has no selection
		// listener.
		mSysHandler.sendEmptyMessageDelayed(mHandler_showUI, 300);
	}

	@Override
	public void setListeners() {
		this.mOnClickListener = new OnClick();
		this.mBack.setOnClickListener(this.mOnClickListener);
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			// Only the back button is wired, and it finishes the activity.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	}

	@Override
	public void OnSelectBank(JSONObject p_bank) {
		Bundle v_data = new Bundle();
		// Only the bank's icon field is forwarded, under the key bankUrl, to
		// my_bindbanknum_add_bank_input.
		v_data.putString("bankUrl", p_bank.optString("icon"));
		this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(MyBindBankNumAddBankActivity.this, "my_bindbanknum_add_bank_input",
				null, v_data, ""));
	}
}
