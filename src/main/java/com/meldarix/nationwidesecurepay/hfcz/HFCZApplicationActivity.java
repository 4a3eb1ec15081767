package com.meldarix.nationwidesecurepay.hfcz;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

/**
 * 话费充值的申请结果页
 * 
 */
public class HFCZApplicationActivity extends NationwideBaseActivity {

	private OnClick mOnClickListener;

	private TextView mPhone;
	private TextView mMoney;
	private TextView mBankCardId;
	private LinearLayout mRegisterLayout;

	private Button mRegister;
	private RelativeLayout mSure;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz_application);
	}

	@Override
	public void findViewsById() {
		mPhone = (TextView) findViewById(R.id.hfcz_application_phone);
		mMoney = (TextView) findViewById(R.id.hfcz_application_money);
		mBankCardId = (TextView) findViewById(R.id.hfcz_application_bank_card);
		mRegister = (Button) findViewById(R.id.hfcz_application_bank_register);
		mRegisterLayout = (LinearLayout) findViewById(R.id.hfcz_application_bank_register_layout);
		mSure = (RelativeLayout) findViewById(R.id.hfcz_application_sure);
	}

	@Override
	public void init() {
		Bundle bundle = this.getIntent().getExtras();
		mPhone.setText(bundle.getString("phone"));
		mMoney.setText(bundle.getString("money"));
		mBankCardId.setText(NationwidesecurepayHelper.formatBankCardNum(bundle.getString("bank_card")));

		// 保存银行卡信息
		NationwidesecurepayHelper.addBankCardRecord(bundle.getString("bank_card"));

		if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
			NationwidesecurepayHelper.addTransPhone(mPhone.getText().toString());
		}
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mRegister.setOnClickListener(mOnClickListener);
		mSure.setOnClickListener(mOnClickListener);
	}

	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {

			switch (v.getId()) {
			case R.id.hfcz_application_sure:

				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZApplicationActivity.this, "load_main", null, null, ""));
				mAppliaciton.back2Activity("load_main");// 主页的标识
				break;
			case R.id.hfcz_application_bank_register:// 会员注册
				GlobalDataHelper.getInstance().put("g_beforLogin_activity", "load_main");
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZApplicationActivity.this, "login_input_phone", null, null, ""));
				break;
			}
		}
	}

	@Override
	public void dealHandler(Message msg) {

	}
}
