/*
 * Shows the supported banks for the phone passed in the intent. When one is picked, it opens the
 * card-number input screen with the phone and that bank's icon. init only posts a delayed message,
 * and dealHandler then fills the CommSelectBankView and registers this activity as its listener.
 * OnSelectBank can therefore fire only after that message has been handled.
 */
package com.meldarix.nationwidesecurepay.hfdj;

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
import com.torterio.easyrecharge.pe.R;

public class HFDJChooseBankHFActivity extends NationwideBaseActivity 
									  implements CommSelectBankView.SelectBankListener {
	
	/**
	 * Message code for the delayed bank-list load. It must not clash with other codes that
	 * dealHandler receives.
	 */
	private final int mHandler_showUI = 15794516;
	
	private View mBack;
	private TextView mPhone;
	private CommSelectBankView mBankView;
	private OnClick mOnClickListener;
	
	private String mPhoneStr;


	@Override
	public void loadView() {
		this.setContentView(R.layout.activity_hfdj_choose_bank_hf);
	}
	
	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.back);
		mPhone = (TextView) this.findViewById(R.id.hfdj_choose_bank_hf_phone);
		mBankView = (CommSelectBankView) this.findViewById(R.id.hfdj_choose_bank_hf_selectbank);
	}


	@Override
	public void init() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("代扣办理");
		mPhoneStr = this.getIntent().getExtras().getString("phone");
		mPhone.setText(mPhoneStr == null ? "" : mPhoneStr);
		
		// The bank list is filled 300 ms later through the system handler rather than here.
		mSysHandler.sendEmptyMessageDelayed(mHandler_showUI, 300);
	}
	
	private void showBankList() {
		mBankView.setData(NationwidesecurepayHelper.getSupportBankList(), 1);
		mBankView.setSelectBankListener(this);
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
	}
	
	private class OnClick extends ZJOnClickListener{

		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void dealHandler(Message msg){
		switch (msg.what) {
		case mHandler_showUI:
			showBankList();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnSelectBank(JSONObject data) {
		Bundle bundle = new Bundle();
		bundle.putString("phone", mPhoneStr);
		bundle.putString("bankUrl", data.optString("icon"));
		this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFDJChooseBankHFActivity.this, "hfdj_input_banknum_hf", null, bundle, ""));
	}
}
