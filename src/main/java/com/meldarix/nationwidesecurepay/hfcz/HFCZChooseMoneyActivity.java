/*
 * Shows a grid of top-up amounts for a phone number passed in the intent, taking the amounts from
 * the comma-separated global g_activeAmountList. Tapping an amount forwards the phone and amount
 * to a card-selection screen. It goes to "hfcz_choose_bank" with keys "phone"/"data" only when
 * saved cards exist and the user is logged in. Otherwise it goes to "hfcz_choose_bank2" with keys
 * "phone2"/"money2".
 */
package com.meldarix.nationwidesecurepay.hfcz;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.HFCZChooseMoneyAdapter;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

/**
 * 话费充值选择金额的界面
 *
 */
public class HFCZChooseMoneyActivity extends NationwideBaseActivity {

	private View mBack;
	private TextView mTitle;
	private TextView mPhone;
	private GridView mMoneyGridview;
	private HFCZChooseMoneyAdapter mAdapter;
	private OnClick mOnClickListener;
	private String mPhoneStr;
	private JSONArray mMoneyList;
	
	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz_choose_money);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.back);
		mTitle = (TextView) this.findViewById(R.id.title);
		mPhone = (TextView) this.findViewById(R.id.hfcz_choose_money_phone);
		mMoneyGridview = (GridView) this
				.findViewById(R.id.hfcz_choose_money_gridview);
	}

	// 展示接收到的参数
	@Override
	public void init() {
		mTitle.setText("话费充值");
		Bundle v_bundle = getIntent().getExtras();
		
		// The phone is also kept in mPhoneStr, so the click handler can forward it without reading
		// the view.
		mPhone.setText(mPhoneStr = v_bundle.getString("phone"));
		// Each comma-separated entry becomes one grid cell, in order; for example "30,50,100"
		// gives cells 0 to 2. A missing g_activeAmountList would make this split throw.
		String[] v_data = ((String)GlobalDataHelper.getInstance().get("g_activeAmountList")).split(",");
		mMoneyList = new JSONArray();
		for (int i = 0; i < v_data.length; i++) {
			mMoneyList.put(i, v_data[i]);
		}
		mAdapter = new HFCZChooseMoneyAdapter(HFCZChooseMoneyActivity.this, mMoneyList);
		mMoneyGridview.setAdapter(mAdapter);
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);

		mMoneyGridview
				.setOnItemClickListener(new ZJOnItemClickListener() {

					@Override
					public void onZJItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle v_bundle = new Bundle();
						
						JSONArray v_bankCards = NationwidesecurepayHelper.getBankCardRecordList();
						//展示已支持的银行卡列表
						if (v_bankCards == null || v_bankCards.length() == 0 || !GlobalDataHelper.getInstance().containKey("g_customerId")) {
							//跳到话费充值-->选择银行卡界面---未登录或无银行卡记录
							v_bundle.putString("phone2", mPhoneStr);
							// The grid position indexes mMoneyList directly, because the adapter
							// is built from that same array.
							v_bundle.putString("money2", mMoneyList.optString(position));
							sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(
									HFCZChooseMoneyActivity.this, "hfcz_choose_bank2",
									null, v_bundle, ""));
						} else { // 已经登录
							//跳到话费充值-->选择银行卡界面---已登陆
							v_bundle.putString("phone", mPhoneStr);
							v_bundle.putString("data", mMoneyList.optString(position));
							sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(
									HFCZChooseMoneyActivity.this, "hfcz_choose_bank",
									null, v_bundle, ""));
						}
						
					}
				});
	}

	/**
	 * No screen-specific messages are handled here.
	 */
	@Override
	public void dealHandler(Message msg) {

	}
	
	private class OnClick extends ZJOnClickListener {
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

}
