/*
 * Shows the user's bound bank cards and lets them open a card's detail screen or start adding a
 * new card. init, and onResume when the g_refresh flag was "1", post a query message. dealHandler
 * then runs queryBindBankNum, which posts the userId to easyRecharge/queryUserBindBankcard behind
 * a wait dialog. The success callback posts the result array back, and dealQueryBankNum caches it
 * under g_bindBankCards and fills the list through MyBindBankNumAdapter.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class MyBindBankNumActivity extends NationwideBaseActivity implements ZJHttpListner {
	private View mBack;
	private View mAddNewBank;
	private ListView mListView;
	private OnClick mOnClickListener;

	private final int mHandler_showMsg = 15794996;
	private final int mHandler_queryBindNum = 15794997;
	/**
	 * Three ids: show a message, start the query, and handle the query result.
	 */
	private final int mHandler_dealQueryBindNum = 15794998;

	@Override
	public void dealHandler(Message p_msg) {
		if (p_msg.what == this.mHandler_showMsg) {
			DialogHelper.showMsg(this, p_msg.obj);
		} else if (p_msg.what == this.mHandler_queryBindNum) {
			queryBindBankNum();
		} else if (p_msg.what == this.mHandler_dealQueryBindNum) {
			// The result is used when it is a JSONArray or missing (null, no cards). Anything else is
			// ignored.
			if (p_msg.obj == null || p_msg.obj instanceof JSONArray) {
				dealQueryBankNum((JSONArray) p_msg.obj);
			}
		}
	}

	/**
	 * 查询绑定银行卡
	 */
	private void queryBindBankNum() {
		try {

			JSONObject v_send = new JSONObject();
			v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
			HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
			// Results come back through the callbacks at the end of the class, which all match on
			// this URL.
			v_net.asynPostTrans("easyRecharge/queryUserBindBankcard", v_send.toString(), null, this);
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在查询，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取用户二维码报文异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "查询失败，请稍后重试！", null);
		}
	}

	private void dealQueryBankNum(JSONArray p_obj) {
		dismissNetDialog();
		// A null array and an empty array are both treated as having no cards.
		if (p_obj != null && p_obj.length() != 0) {
			mListView.setVisibility(View.VISIBLE);
			// The array is also stored globally under g_bindBankCards, so other code can read it
			// without querying again.
			GlobalDataHelper.getInstance().put("g_bindBankCards", p_obj);
			MyBindBankNumAdapter v_adapter = new MyBindBankNumAdapter(this, p_obj);
			mListView.setAdapter(v_adapter);
			// 点击查询用户绑定银行卡
			this.mListView.setOnItemClickListener(new ZJOnItemClickListener() {

				@Override
				public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject v_obj = (JSONObject) parent.getAdapter().getItem(position);
					String v_bankNum = v_obj.optString("bankCardNum");

					// 传银行卡号
					Bundle v_data = new Bundle();
					v_data.putString("bankNum", v_bankNum);
					MyBindBankNumActivity.this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(MyBindBankNumActivity.this,
							"my_bindbanknum_detail", null, v_data, ""));
				}
			});
		} else {
			DialogHelper.showHintDialog(this, "提示", "您尚无签约银行卡！", null);
			// INVISIBLE hides the list but keeps its space in the layout.
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void findViewsById() {
		this.mBack = findViewById(R.id.back);
		this.mListView = (ListView) this.findViewById(R.id.my_bindbanknum_list);
		this.mAddNewBank = this.findViewById(R.id.my_bindbanknum_sure);
	}

	@Override
	public void init() {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("签约银行卡管理");

		// 刷新数据
		sendMessage(mHandler_queryBindNum, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getAndRemove consumes the flag. If it was "1", one resume triggers one re-query, and the
		// next resume without the flag set again does not.
		String v_str = "1".equals(GlobalDataHelper.getInstance().getAndRemove("g_refresh")) ? "1" : "";
		if ("1".equals(v_str)) {
			sendMessage(mHandler_queryBindNum, null);
		}
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_bindbanknum);
	}

	@Override
	public void setListeners() {
		this.mOnClickListener = new OnClick();
		this.mBack.setOnClickListener(this.mOnClickListener);
		this.mAddNewBank.setOnClickListener(this.mOnClickListener);
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View p_view) {
			if (p_view.getId() == R.id.back) {
				finish();
			} else if (p_view.getId() == R.id.my_bindbanknum_sure) {
				// Opens the add-card screen with no extras.
				MyBindBankNumActivity.this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(MyBindBankNumActivity.this,
						"my_bindbanknum_add_bank", null, null, ""));
			}
		}
	}

	@Override
	public void onZJFailure(String p_url, Throwable tr, String p_msg) {
		if (p_url.equals("easyRecharge/queryUserBindBankcard")) {
			// For a transport failure, a fixed connection-failure text is shown. Server-reported
			// failures show the server's own message.
			this.sendMessage(this.mHandler_showMsg, "网络连接失败，请稍后重试！");
		}

	}

	@Override
	public void onZJFailure(String p_url, String p_code, String p_msg) {
		if (p_url.equals("easyRecharge/queryUserBindBankcard")) {
			this.sendMessage(this.mHandler_showMsg, p_msg);
		}

	}

	@Override
	public void onZJSuccess(String p_url, String p_code, JSONArray p_ret, Map<String, List<String>> p_head, int p_total) {
		if (p_url.equals("easyRecharge/queryUserBindBankcard")) {
			this.sendMessage(this.mHandler_dealQueryBindNum, p_ret);
		}

	}
}
