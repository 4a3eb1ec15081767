/*
 * Lets the user pick an amount from the comma-separated global value g_amountList, for the phone
 * and threshold received in the intent. Tapping an amount forwards phone, fazhi and jine together.
 * It picks the next screen by whether any bank card is known: with none it opens the bank chooser,
 * otherwise the saved-card list.
 */
package com.meldarix.nationwidesecurepay.hfdj;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

/**
 * 
 * 选择金额
 */
public class HFDJChooseJinEActivity extends NationwideBaseActivity {
	
	private View mBack;
	private TextView mPhone;
	private OnClick mOnClickListener;
	private TextView mFaZhi;
	private GridView mGridView;
	
	private String mPhoneStr;
	/**
	 * Threshold text received under fazhi. It is shown on screen and passed on unchanged.
	 */
	private String mFaZhiStr;

	@Override
	public void loadView() {
		this.setContentView(R.layout.activity_hfdj_choose_jine);
	}
	
	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.back);
		mPhone = (TextView) this.findViewById(R.id.hfdj_choose_jine_phone);
		mFaZhi = (TextView) this.findViewById(R.id.hfdj_choose_jine_fazhi);
		mGridView = (GridView) this.findViewById(R.id.hfdj_choose_jine_gridview);
	}


	@Override
	public void init() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("代扣办理");
		Bundle v_bundle = this.getIntent().getExtras();
		mPhoneStr = v_bundle.getString("phone");
		mFaZhiStr = v_bundle.getString("fazhi");
		mPhone.setText(mPhoneStr == null ? "" : mPhoneStr);
		mFaZhi.setText(mFaZhiStr == null ? "" : mFaZhiStr);
		// Split the same way as the threshold list. "30,50,100" yields three cells in that order,
		// with no trimming.
		String[] v_amountLists = GlobalDataHelper.getInstance().getString("g_amountList").split(",");
		JSONArray v_json = new JSONArray();
		for (int i = 0; i < v_amountLists.length; i++) {
			v_json.put(i, v_amountLists[i]);
		}
		mGridView.setAdapter(new HFCZChooseMoneyAdapter(this,v_json));
		mGridView.setOnItemClickListener(new ZJOnItemClickListener() {
			
			@Override
			public void onZJItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", mPhoneStr);
				bundle.putString("fazhi", mFaZhiStr);
				bundle.putString("jine", ((ZJBaseAdapter)parent.getAdapter()).getData().optString(position));
				// The card list is read on every tap, not when the screen opens. A null list and a
				// zero-length list both count as having no cards.
				JSONArray v_data = NationwidesecurepayHelper.getAllBankCardList();
				if(v_data == null || v_data.length() == 0){
					//没有银行卡时直接跳到选择银行界面
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFDJChooseJinEActivity.this, "hfdj_choose_bank", null, bundle,""));
				}else{
					// With at least one known card, the saved-card list screen opens with the same
					// three values.
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFDJChooseJinEActivity.this, "hfdj_choose_bankcard", null, bundle,""));
				}
				
			}
		});
		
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
				HFDJChooseJinEActivity.this.finish();
				break;
			default:
				break;
			}
			
		}
		
	}

	
	/**
	 * This screen has no private message codes, so dealHandler ignores every message.
	 */
	@Override
	public void dealHandler(Message msg){
		switch (msg.what) {
		default:
			break;
		}
	}

}
