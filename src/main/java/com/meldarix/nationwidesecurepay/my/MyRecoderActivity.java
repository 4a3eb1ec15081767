/*
 * Shows a paged list of one account's recharge records and opens a detail screen for a tapped row.
 * Every step runs through handler messages: init, pull-to-refresh and load-more set mPageIndex and
 * post mHandler_query, and query sends an asynchronous request for that page. The success callback
 * computes mPageTotal from the total count and posts the returned array to updateData, while
 * failure callbacks post a message text that rolls the page back. mPageIndex and mPageTotal are
 * shared by all of these paths, so the page must be set before each query is posted.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.Constance;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnScrollListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.nationwidesecurepay.view.listview.ZJListView;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class MyRecoderActivity extends BaseActivity implements AdapterView.OnItemClickListener,ZJHttpListner,ZJListView.ZJListViewListener {
	private ZJListView						mRecoderList;
	private MyRecoderAdapter				mAdapter;
	private View							mBack;
	private TextView						mTitle;
	private OnClick							mOnClickListener;
	/**
	 * Message codes handled by dealHandler; they must stay distinct, since duplicate case labels
	 * in its switch would not compile.
	 */
	private final int						mHandler_query		= 15795156;
	private final int						mHandler_dealData	= 15795157;
	private final int						mHandler_showMsg	= 15795158;

	private String							mQueryPhoneStr;
	/**
	 * 1-based page that is being requested or was last loaded.
	 */
	private int								mPageIndex;
	/**
	 * Page count from the last successful response; it stays 0 until the first one arrives, which
	 * lets query recognise the very first load.
	 */
	private int								mPageTotal;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_recoder);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mRecoderList = (ZJListView) findViewById(R.id.my_recoder_list);
	}

	@Override
	public void init() {

		mTitle.setText("充值记录");

		try {
			// getExtras() returns null when the intent has no extras, so getString would throw;
			// the catch then leaves the phone null.
			mQueryPhoneStr = getIntent().getExtras().getString("phone");
		}
		catch (Exception e) {
			e.printStackTrace();
			mQueryPhoneStr = null;
		}
		mPageIndex = 1;
		mPageTotal = 0;
		sendMessage(mHandler_query, null);
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mRecoderList.setZJListViewListener(this);
		mRecoderList.setOnScrollListener(new ZJOnScrollListener());
		mRecoderList.setOnItemClickListener(new ZJOnItemClickListener() {

			@Override
			public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle pBundle = new Bundle();
				// The row's item is passed as text under "data", and MyRecoderDetailActivity.init
				// parses it back into a JSONObject.
				pBundle.putString("data", parent.getAdapter().getItem(position).toString());
				MyRecoderActivity.this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(MyRecoderActivity.this, "recoder_detail", null, pBundle, ""));
			}
		});
	}

	@Override
	public void dealHandler(Message msg) {
		// Queries, results and errors all come through these codes, so view updates happen only
		// inside this switch.
		switch (msg.what) {
			case mHandler_query:
				query();
				break;
			case mHandler_dealData:
				updateData((JSONArray) msg.obj);
				break;
			case mHandler_showMsg:
				// Only failed queries come here: a failed load-more goes back to the page before it
				// and frees the footer, a failed refresh closes the header, so either can be retried.
				if (mPageIndex > 1) {
					mPageIndex--;
					mRecoderList.setPullLoadEnable(true);
				}
				mRecoderList.stopRefresh();
				DialogHelper.showMsg(this, msg.obj);
				break;
			default:
				break;
		}
	}

	private void query() {
		HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();
			v_json.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
			v_json.put("accountNum", mQueryPhoneStr);
			// The request asks for mPageIndex with a page size of Constance.PAGE_SIZE, for the
			// endpoint's fixed transaction value "100".
			v_json.put("transaction", "100");
			v_json.put("pageIndex", mPageIndex);
			// Must match the page size used to compute mPageTotal in onZJSuccess.
			v_json.put("pageSize", Constance.PAGE_SIZE);
			v_net.asynPostTrans("easyRecharge/queryTradeRecord", v_json.toString(), null, this);
			// The blocking dialog appears only on the first load; a refresh resets the page but
			// keeps mPageTotal nonzero, so only the pull header shows progress.
			if (mPageIndex == 1 && mPageTotal == 0) {
				dismissNetDialog();
				mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在查询，请稍后。。。");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取充值记录报文异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "查询失败，请稍后重试！", null);
		}
	}

	private void updateData(JSONArray data) {
		dismissNetDialog();
		mRecoderList.setRefreshTime(NationwidesecurepayHelper.getCurrentTimehhmmss());
		// An empty first page shows the no-records hint; an empty later page just returns and
		// keeps the rows already shown.
		if (data == null || data.length() == 0) {
			if (mPageIndex == 1) {
				// 显示无充值信息
				DialogHelper.showHintDialog(this, "提示", "您尚无充值记录！", null);
			}
			return;
		}
		// Page 1 (initial load or refresh) replaces the adapter and re-enables the footer; later
		// pages append to the existing adapter with "orderId" as the key argument.
		if (mAdapter == null || mPageIndex == 1) {
			mAdapter = new MyRecoderAdapter(this, data);
			mRecoderList.setAdapter(mAdapter);
			mRecoderList.setPullLoadEnable(true);
			mAdapter.notifyDataSetChanged();
			mRecoderList.requestLayout();
			mRecoderList.stopRefresh();
		}
		else {
			mAdapter.addData(data, true, "orderId");
		}
		// If PAGE_SIZE were 10 and the server reported 25 records, mPageTotal is 3, and the footer
		// is turned off once page 3 has loaded.
		if (mPageIndex >= mPageTotal) {
			mRecoderList.setPullLoadEnable(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.my_recoder_list:
				// 点击的是底部加载栏时不处理
				if (mRecoderList.getFooterViewsCount() == 1 && position + 1 == parent.getAdapter().getCount())
					return;
				mRecoderList.stopRefresh();
				Bundle pBundle = new Bundle();
				pBundle.putString("data", parent.getAdapter().getItem(position).toString());
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "recoder_detail", null, pBundle, ""));
				break;
			default:
				break;
		}
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					MyRecoderActivity.this.finish();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String strMsg) {
		// Only failures of the record query are handled; the URL is matched by suffix.
		if (url.endsWith("easyRecharge/queryTradeRecord")) {
			sendMessage(mHandler_showMsg, "网络异常，请重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String strRspCode, String strMsg) {
		if (url.endsWith("easyRecharge/queryTradeRecord")) {
			sendMessage(mHandler_showMsg, strMsg);
		}
	}

	@Override
	public void onZJSuccess(String url, String strRspCode, JSONArray data, Map<String, List<String>> head, int pTotalCount) {
		if (url.endsWith("easyRecharge/queryTradeRecord")) {
			// Ceiling division: with a page size of 10, 25 records give 2 + 1 = 3 pages, 20 give 2
			// + 0 = 2, and 0 give 0.
			mPageTotal = pTotalCount / Constance.PAGE_SIZE + (pTotalCount % Constance.PAGE_SIZE == 0 ? 0 : 1);
			sendMessage(mHandler_dealData, data);
		}

	}

	@Override
	public void onRefresh() {
		// The page is reset but mPageTotal is kept, so the refresh skips the blocking dialog in
		// query.
		mPageIndex = 1;
		sendMessage(mHandler_query, null);
	}

	@Override
	public void onLoadMore() {
		// The page advances optimistically and is restored if it passes the known total; for
		// example, at page 3 of 3 it becomes 4, is set back to 3, and the footer is turned off.
		mPageIndex++;
		if (mPageIndex > mPageTotal) {
			mPageIndex--;
			DialogHelper.showToast(this, "没有数据了！", 3);
			mRecoderList.setPullLoadEnable(false);
			return;
		}
		sendMessage(mHandler_query, null);
	}

}
