/*
 * Lists the user's signed phone numbers and opens detail or delete pages for them. init posts a
 * single query. Its success callback routes the array to dealQueryBindPhone, which keeps it in
 * mData, builds a new MyPhoneAdapter and wires item clicks. Rows and lists are passed to other
 * pages through global data keys: "t_myphone_jsonobj" holds the tapped row and
 * "t_my_phone_listdata" holds mData for the delete page. onResume re-applies mData so changes made
 * there show without querying again.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class MyPhoneActivity extends BaseActivity implements ZJHttpListner {
	// 返回
	private View mBack;
	// 签约手机号列表
	private ListView mPhoneList;
	// 删除
	private View mDel;

	private MyPhoneAdapter mAdapter;
	// 数据
	private JSONArray mData;
	// 点击事件
	private OnClick mOnClickListener;
	// 显示消息
	private final int mHandler_showMsg = 15795096;
	// 查询已绑定的手机号
	private final int mHandler_queryBindPhone = 15795097;
	// 处理查询已绑定的手机号
	private final int mHandler_dealQueryBindPhone = 15795098;

	@Override
	protected void onResume() {
		super.onResume();
		// 删除页面为本列表设置的刷新标志在此取走（其数据已在mData中改好），不留给详情页
		GlobalDataHelper.getInstance().getAndRemove("g_refresh");
		// mAdapter exists only after a non-empty result. Before that, the list stays hidden until
		// dealQueryBindPhone shows it. If mData has been emptied, the adapter is only notified so
		// it redraws its now-empty contents.
		if (mAdapter != null) {
			if (mData != null && mData.length() != 0) {
				mAdapter.setData(mData);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mPhoneList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_phone);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mPhoneList = (ListView) findViewById(R.id.my_phone_list);
		mDel = findViewById(R.id.del);
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.title)).setText("签约手机号管理");
		// Queried once per activity, not on every resume; coming back from other pages relies on
		// mData.
		sendMessage(mHandler_queryBindPhone, null);
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mDel.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dealHandler(Message msg) {
		switch (msg.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
		case mHandler_queryBindPhone:
			queryBindPhone();
			break;
		case mHandler_dealQueryBindPhone:
			// A missing (null) result means no records; other non-array results are ignored.
			if (msg.obj == null || msg.obj instanceof JSONArray) {
				dealQueryBindPhone((JSONArray) msg.obj);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询已绑定的手机号
	 */
	private void queryBindPhone() {
		try {
			JSONObject send = new JSONObject();
			send.put("userId", GlobalDataHelper.getInstance().getString(
					"g_customerId"));
			send.put("transaction", "100");
			HttpNetMoudle net = mAppliaciton.getMoudle(HttpNetMoudle.class);
			net.asynPostTrans("easyRecharge/queryBindMerchantUser",
					send.toString(), null, this);
			// 显示等待框
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false,
					"正在查询，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！", null);
		}
	}

	private void dealQueryBindPhone(JSONArray array) {
		dismissNetDialog();
		// With no records, both the list and the delete button are hidden, so delete cannot be
		// used on an empty list.
		if (array == null || array.length() == 0) {
			DialogHelper.showHintDialog(this, "提示", "您尚无签约手机号码记录！", null);
			mPhoneList.setVisibility(View.INVISIBLE);
			mDel.setVisibility(View.INVISIBLE);
		} else {
			mDel.setVisibility(View.VISIBLE);
			mPhoneList.setVisibility(View.VISIBLE);
			mData = array;
			mPhoneList
					.setAdapter(mAdapter = new MyPhoneAdapter(this, mData));
			mPhoneList
					.setOnItemClickListener(new ZJOnItemClickListener() {
						@Override
						public void onZJItemClick(AdapterView<?> parent,
								View v, int position, long id) {
							// The row is read from the list's own adapter, so the position always
							// indexes the data currently shown.
							JSONObject temp = (JSONObject) parent.getAdapter()
									.getItem(position);
							GlobalDataHelper.getInstance().put(
									"t_myphone_jsonobj", temp);
							sendMessage(
									SystemHandler.SYS_INTENT,
									new ActivityIntentInfo(
											MyPhoneActivity.this,
											"my_phone_detail", null, null, ""));
						}
					});
		}
	}

	/**
	 * 去删除记录
	 */
	private void go2DelRecord() {
		// This guards the case where no non-empty result has arrived yet.
		if (mData == null || mData.length() == 0) {
			DialogHelper.showHintDialog(this, "提示", "您尚无签约手机号码！", null);
		} else {
			// The mData object itself is put in global data, and onResume later re-applies that
			// same reference.
			GlobalDataHelper.getInstance().put("t_my_phone_listdata", mData);
			sendMessage(SystemHandler.SYS_INTENT,
					new ActivityIntentInfo(MyPhoneActivity.this,
							"my_phone_del", null, null, ""));
		}
	}

	/**
	 * 点击事件
	 */
	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.del:
				go2DelRecord();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String msg) {
		// Matched with equals, so the url must be exactly the path passed to asynPostTrans.
		if (url.equals("easyRecharge/queryBindMerchantUser")) {
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String code, String msg) {
		if (url.equals("easyRecharge/queryBindMerchantUser")) {
			sendMessage(mHandler_showMsg, msg);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray jsonArray,
			Map<String, List<String>> header, int total) {
		if (url.equals("easyRecharge/queryBindMerchantUser")) {
			// A null array is still sent; dealHandler treats it as no records.
			sendMessage(mHandler_dealQueryBindPhone, jsonArray);
		}
	}

}
