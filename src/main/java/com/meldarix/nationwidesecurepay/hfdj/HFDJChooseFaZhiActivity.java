/*
 * Lets the user pick a threshold for the phone passed in the intent, from the comma-separated
 * global value g_thresholdList. It then opens the amount screen with the phone and the chosen
 * threshold under fazhi. The list string is split into a JSONArray of strings that backs the grid
 * adapter, and a tap reads its value back from that same array.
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
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

/**
 * 
 * 选择阈值界面
 */
public class HFDJChooseFaZhiActivity extends NationwideBaseActivity {
	
	private View mBack;
	private TextView mPhone;
	private OnClick mOnClickListener;
	private GridView mGridView;
	
	private String mPhoneStr;

	@Override
	public void loadView() {
		this.setContentView(R.layout.activity_hfdj_choose_fazhi);
	}
	
	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.back);
		mPhone = (TextView) this.findViewById(R.id.hfdj_choose_fazhi_phone);
		mGridView = (GridView) this.findViewById(R.id.hfdj_choose_fazhi_gridview);
	}


	@Override
	public void init() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("代扣办理");
		mPhoneStr = this.getIntent().getExtras().getString("phone");
		mPhone.setText(mPhoneStr == null ? "" : mPhoneStr);
		// For example, "10,20,50" becomes three grid cells "10", "20" and "50". Values are not
		// trimmed, so "10, 20" keeps the leading space in the second cell.
		String[] v_thresholds = GlobalDataHelper.getInstance().getString("g_thresholdList").split(",");
		JSONArray v_json = new JSONArray();
		for (int i = 0; i < v_thresholds.length; i++) {
			// Indexes follow the split order, so grid position i shows threshold i and a tap at i
			// reads the same text back.
			v_json.put(i, v_thresholds[i]);
		}
		mGridView.setAdapter(new HFCZChooseMoneyAdapter(this, v_json));
		mGridView.setOnItemClickListener(new ZJOnItemClickListener() {
			
			@Override
			public void onZJItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", mPhoneStr);
				// The threshold is passed on as text, exactly as it appears in the split list.
				bundle.putString("fazhi", ((ZJBaseAdapter)parent.getAdapter()).getData().optString(position));
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFDJChooseFaZhiActivity.this, "hfdj_choose_jine", null,bundle,""));
			}
		});
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		
	}
	
	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				HFDJChooseFaZhiActivity.this.finish();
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
