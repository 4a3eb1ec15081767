/*
 * Collects a card number for a new signed bank card, posts it to the bindBankcard endpoint and
 * hands the returned transaction serial to a payment flow that verifies the card. A tap on next
 * validates the input and queues a message. dealHandler, which switches on the ids queued through
 * sendMessage, then runs BindBankCard, and the HTTP callbacks queue either an error text or the
 * response for dealPay through the same handler. The payment flow's outcome arrives in
 * onActivityResult, where success sets g_refresh, asks for the bound-card list to be refreshed and
 * returns to the my_bindbanknum screen.
 */
package com.meldarix.nationwidesecurepay.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class MyBindBankNumAddBankInputActivity extends NationwideBaseActivity implements ZJHttpListner {
	
	//handler
	private final int mHandler_bind_bankcard = 0xf10028 ; //绑定银行卡
	/**
	 * Message ids matched in dealHandler: showMsg displays msg.obj as a message, and dealData
	 * hands the server's response array to dealPay; the bind id above starts the request.
	 */
	private final int mHandler_showMsg = 0xf10029 ; //消息弹窗
	private final int mHandler_dealData = 0xf1002a ;//查询到绑定的卡片
	
	//按钮
	private View mBack,mNext;

	private EditText mBankCardNum;
	private ZJImageView mBankImg;
	private TextView mTitle; //标题
	
	//监听器
	private OnClick mOnClickListener;
	
	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_bindbanknum_add_bank_input);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mBankImg = (ZJImageView) findViewById(R.id.my_bindbanknum_add_bank_img);
		mBankCardNum = (EditText) findViewById(R.id.my_bindbanknum_add_bank_card_ID_card);
		mNext = findViewById(R.id.next);
	}

	@Override
	public void init() {
		mTitle.setText("新增签约银行卡");
		mTitle.setVisibility(View.VISIBLE);
		
		Bundle v_bundle = getIntent().getExtras();
		// The launching screen must pass extras containing bankUrl, which is loaded as the bank
		// logo with comm_zhanwei_1 given as the fallback image.
		String v_bankUrl = v_bundle.getString("bankUrl");
		//加载图片
		mBankImg.setImageUrl(v_bankUrl, R.drawable.comm_zhanwei_1);
		
		mBankCardNum.addTextChangedListener(new ZJTextWatcher());
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mNext.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dealHandler(Message msg) {
		switch (msg.what) {
		case mHandler_bind_bankcard:
			BindBankCard();
			break;
			
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
			
		case mHandler_dealData:
			dealPay((JSONArray)msg.obj);
			break;

		default:
			break;
		}
	}
	/**
	 * 绑定银行卡
	 */
	private void BindBankCard(){
		HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();			
			// userId comes from the global g_customerId entry, and the card number is sent
			// trimmed, the same form the next-button check validated.
			v_json.put("userId", GlobalDataHelper.getInstance().get("g_customerId"));
			v_json.put("bankCardNum", mBankCardNum.getText().toString().trim());
			// The call below is asynchronous with this activity as listener, so the reply comes
			// back through onZJSuccess or one of the onZJFailure overloads, each filtering by this
			// path.
			String requestUrl = "easyRecharge/"+"bindBankcard";//地址
			//请求接口
			v_net.asynPostTrans(requestUrl, v_json.toString(), null, this);
			//取消窗体
			this.dismissNetDialog();
			// The new progress dialog is kept in mNetDialog so dealPay can close it through
			// dismissNetDialog once the reply arrives.
			mNetDialog = DialogHelper.createNetHintDialog(this, false,"正在添加，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取用户绑定银行卡报文异常：" + e.getMessage());
			// Building the request JSON failed, so nothing was sent; the progress dialog is closed
			// and a generic retry hint is shown instead.
			this.dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "操作失败，请稍后重试！", null);
		}
	}
	/**
	 * 获取交易标识
	 */
	private void dealPay(JSONArray data){
		dismissNetDialog();
		// Reads qn from the first object of the response, so the reply must contain at least one
		// element.
		String v_qn = data.optJSONObject(0).optString("qn");//交易流水号
		//拉取支付
		NationwidesecurepayHelper.unionPayBindBankNum(v_qn, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored; otherwise the extras must contain pay_result.
		if(data != null){
			Bundle bundle = data.getExtras();
			String payResult = bundle.getString("pay_result");
			// Matched case-insensitively, so "SUCCESS" also counts; values other than success,
			// fail and cancel fall through with nothing done.
			if (payResult.equalsIgnoreCase("success")) {
				//银行卡核验成功
				mLogger.info("新增银行卡成功");
				// Setting g_refresh to "1" makes MyBindBankNumDelActivity.onResume prune its
				// selected rows and clear the flag the next time it resumes.
				GlobalDataHelper.getInstance().put("g_refresh", "1");
				sendMessage(NationwideSecurePaySysHandler.REFRESH_USER_BIND_CARD, null);
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,"my_bindbanknum", null, null,""));
				//返回签约银行卡页面
				mAppliaciton.back2Activity("my_bindbanknum");
				
			} else if (payResult.equalsIgnoreCase("fail")) {
				mLogger.info("银联支付失败");
			} else if (payResult.equalsIgnoreCase("cancel")) {
				mLogger.info("银联支付户取消了支付");
			}
		}
	}

	//对侦听器的监听
	private class OnClick extends ZJOnClickListener
	{
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				MyBindBankNumAddBankInputActivity.this.finish();
				break;
			case R.id.next:
				String v_bankNum = mBankCardNum.getText().toString().trim();
				// Input flagged by checkNull is rejected first, then anything shorter than 16
				// characters: a 15-digit entry gets the second toast, a 16-digit one passes. Only
				// the length is checked.
				if(CommHelper.checkNull(v_bankNum)){
					DialogHelper.showToast(MyBindBankNumAddBankInputActivity.this, "请输入银行卡卡号！", 3);
					return;
				}
				
				if(v_bankNum.length()<16){
					DialogHelper.showToast(MyBindBankNumAddBankInputActivity.this, "请正确输入银行卡卡号！", 3);
					return;
				}
				//隐藏虚拟键盘
				NationwidesecurepayHelper.hideKeyBord(MyBindBankNumAddBankInputActivity.this, mBankCardNum);

				// The request is not sent here; the queued message makes dealHandler call
				// BindBankCard.
				sendMessage(mHandler_bind_bankcard, null);
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void onZJFailure(String url, Throwable throwable, String message) {
		// Matched by suffix, so whatever prefix the network module puts before the path still
		// matches; failures of other requests are ignored. Network-level failures show this fixed
		// text, while failures with a status show the server's message.
		if (url.endsWith("easyRecharge/bindBankcard")) {
			sendMessage(mHandler_showMsg, "网络异常，请重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String status, String message) {
		if (url.endsWith("easyRecharge/bindBankcard")) {
			sendMessage(mHandler_showMsg, message);
		}	
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data,
			Map<String, List<String>> headers, int total) {
		if (url.endsWith("easyRecharge/bindBankcard")) {
			// The raw array is passed on; dealPay takes the qn serial from its first object.
			sendMessage(mHandler_dealData, data);
		}
	}

	
}
