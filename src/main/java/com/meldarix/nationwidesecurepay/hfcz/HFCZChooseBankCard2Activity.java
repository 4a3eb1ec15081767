package com.meldarix.nationwidesecurepay.hfcz;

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

/**
 * 话费充值流程中选择银行页
 * 
 *
 */
public class HFCZChooseBankCard2Activity extends NationwideBaseActivity implements CommSelectBankView.SelectBankListener {
	
	private OnClick mOnClickListener;
	
	private View mBack;
	private TextView mTitle;
	private CommSelectBankView mBankList;
	private TextView mPhone;
	private TextView mMoney;
	
	private final int mHandler_showUI = 0xf1008c;

	@Override
	public void dealHandler(Message msg) {
		switch (msg.what) {
		case mHandler_showUI:
			showBankList();
			break;
		}
	}
	
	/**
	 * 显示银行选择框
	 */
	private void showBankList(){
		if("1".equals(GlobalDataHelper.getInstance().get("g_charge_type"))){
			mBankList.setData(NationwidesecurepayHelper.getSupportBankList(),2);
		}else {
			mBankList.setData(NationwidesecurepayHelper.getSupportBankList(),1);
		}
		mBankList.setSelectBankListener(this);
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz_choose_bank_card2);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mPhone = (TextView) findViewById(R.id.hfcz_choose_bank_card2_phone);
		mMoney = (TextView) findViewById(R.id.hfcz_choose_bank_card2_money);
		mBankList = (CommSelectBankView) findViewById(R.id.hfcz_choose_bank_card2_gridview);
	}

	@Override
	public void init() {
		mTitle.setText("话费充值");
		Bundle bundle = this.getIntent().getExtras();
		mPhone.setText(bundle.getString("phone2"));
		mMoney.setText(bundle.getString("money2"));
		
		mSysHandler.sendEmptyMessageDelayed(mHandler_showUI, 300);
		
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void OnSelectBank(JSONObject data) {
		Bundle bundle = new Bundle();
		bundle.putString("phone", mPhone.getText().toString().trim());
		bundle.putString("money", mMoney.getText().toString().trim());
		bundle.putString("bankUrl", data.optString("icon"));
		sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZChooseBankCard2Activity.this, "hfcz_input_bank_card", null, bundle, ""));
		
	}
	
	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	}
}
