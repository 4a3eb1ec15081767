package com.meldarix.nationwidesecurepay.hfcz;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
public class HFCZApplication1Activity extends NationwideBaseActivity {

	private OnClick mOnClickListener;

	private TextView mPhone;
	private TextView mMoney;
	private TextView mBankCardId;

	private RelativeLayout mSure;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz_application1);
	}

	@Override
	public void findViewsById() {
		mPhone = (TextView) findViewById(R.id.hfcz_application1_phone);
		mMoney = (TextView) findViewById(R.id.hfcz_application1_money);
		mBankCardId = (TextView) findViewById(R.id.hfcz_application1_bank_card);
		mSure = (RelativeLayout) findViewById(R.id.hfcz_application1_sure);
	}

	@Override
	public void init() {
		Bundle bundle = this.getIntent().getExtras();
		mPhone.setText(bundle.getString("phone"));
		mMoney.setText(bundle.getString("money"));
		mBankCardId.setText(NationwidesecurepayHelper.formatBankCardNum(bundle.getString("bank_card")));

		// 保存银行卡信息
		if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
			NationwidesecurepayHelper.addBankCardRecord(bundle.getString("bank_card"));
			NationwidesecurepayHelper.addTransPhone(mPhone.getText().toString());
		}
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mSure.setOnClickListener(mOnClickListener);
	}

	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {

			switch (v.getId()) {
			case R.id.hfcz_application1_sure:
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZApplication1Activity.this, "load_main", null, null, ""));
				mAppliaciton.back2Activity("load_main");// 主页的标识
				break;
			}
		}
	}

	@Override
	public void dealHandler(Message msg) {

	}
}
