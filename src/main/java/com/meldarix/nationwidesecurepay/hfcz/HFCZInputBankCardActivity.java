/*
 * Runs the bank-card step of a phone top-up: it shows the phone number and amount passed in by the
 * previous screen, checks the typed card number, then starts a recharge. When the global charge
 * type is "1", the recharge response carries pay data that is handed to UnionPay, and the pay
 * result returns through onActivityResult. When it is "2", the user must be logged in and the card
 * must already be bound; an unbound card is bound first, and that success triggers the recharge.
 * Network callbacks only post messages, and dealHandler does the requests, dialogs and navigation.
 */
package com.meldarix.nationwidesecurepay.hfcz;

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

public class HFCZInputBankCardActivity extends NationwideBaseActivity implements ZJHttpListner {

	private View mBack;
	private TextView mTitle;
	private TextView mPhone;
	private TextView mMoney;
	private ZJImageView mBankImg;//银行卡图标
	private EditText mBankCardNum;
	private View mNext;//下一步
	
	private OnClick mOnClickListener;
	
	/**
	 * Message codes that dealHandler switches on; each value must be distinct so sendMessage
	 * reaches the right case.
	 */
	private final int mHandler_query = 0xf10028;
	private final int mHandler_dealData  = 0xf10029;
	private final int mHandler_showMsg = 0xf1002a;
	private final int mHandler_query_daikou = 0xf1002b;
	
	private final int mHandler_bind_bankcard = 0xf1002c;
	
	
	/**
	 * Set on each Next click before any request goes out. onZJSuccess reads it to route a recharge
	 * success either straight to the next screen or into UnionPay payment.
	 */
	private boolean mIsDaikou;
	
	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz_input_bank_card);
		//初始隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mPhone = (TextView)findViewById(R.id.hfcz_input_bank_card_phone);
		mMoney = (TextView)findViewById(R.id.hfcz_input_bank_card_money);
		mBankImg = (ZJImageView)findViewById(R.id.hfcz_input_bank_card_img);
		mBankCardNum = (EditText)findViewById(R.id.hfcz_input_bank_card_ID_card);
		mNext = findViewById(R.id.next);
	}

	@Override
	public void init() {
		mTitle.setText("话费充值");
		mTitle.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		
		// Reads the phone, money and bankUrl extras from the starting intent. The shown phone and
		// money text is read back later for the recharge request and for the next screen's bundle.
		mPhone.setText(bundle.getString("phone"));
		mMoney.setText(bundle.getString("money"));
		String bankUrl = bundle.getString("bankUrl");
		mBankImg.setImageUrl(bankUrl,R.drawable.comm_zhanwei_1);
		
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
		switch(msg.what){
		case mHandler_query:
			//发起充值请求
			query();
			break;
		case mHandler_dealData:
			dealPay((JSONArray)msg.obj);	
			break;
		case mHandler_showMsg:
			DialogHelper.showMsg(this,msg.obj);
			break;
		// Charge type "2" success skips UnionPay and forwards the phone, amount and card number to
		// the "hfcz_application" screen.
		case mHandler_query_daikou:
			//关闭动画
			dismissNetDialog();
			
			Bundle bundle = new Bundle();
			bundle.putString("phone", mPhone.getText().toString().trim());//充值的手机号
			bundle.putString("money", mMoney.getText().toString().trim());
			bundle.putString("bank_card", mBankCardNum.getText().toString().trim());
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZInputBankCardActivity.this,"hfcz_application", null, bundle,""));
			
			break;
		case mHandler_bind_bankcard:
			//绑定银行卡
			BindBankCard();
			break;
			
		}
	}

	/**
	 * 网络处理--发起话费充值请求
	 */
	private void query(){
		HttpNetMoudle net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject json = new JSONObject();
			// userId is sent only when a customer id is stored, so a charge-type "1" guest
			// recharge omits it.
			if(GlobalDataHelper.getInstance().containKey("g_customerId")){
				json.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));	
			}
			
			json.put("merchantId", GlobalDataHelper.getInstance().get("g_merchant_id"));
			
			json.put("bankCardNum", mBankCardNum.getText().toString().trim());
			json.put("rechargePhone", mPhone.getText().toString().trim());
			// The existing comment says the amount is sent in fen; formatMeoney2F does the
			// conversion from the shown money text.
			json.put("tradeAmount", CommHelper.formatMeoney2F(mMoney.getText().toString()));//以分为单位
			
			// This path is also the flag that the onZJ callbacks match with endsWith, so both must
			// change together.
			net.asynPostTrans("easyRecharge/recharge", json.toString(),null, this);
			
			// Any dialog held in mNetDialog is dismissed before a new one replaces it, so only one
			// loading dialog is referenced at a time.
			dismissNetDialog();
			//显示动画效果
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取话费充值报文异常："+e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(HFCZInputBankCardActivity.this, "提示", "查询失败，请稍后重试！", null);
		}
		
	}
	
	
	/**
	 * 网络处理--进行用户的绑定银行卡
	 */
	private void BindBankCard(){
		HttpNetMoudle net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject json = new JSONObject();
			// Uses get without a containKey check. Only the charge-type "2" click path sends this
			// message, and it checks login first.
			json.put("userId", GlobalDataHelper.getInstance().get("g_customerId"));
			json.put("bankCardNum", mBankCardNum.getText().toString().trim());
			
			net.asynPostTrans("easyRecharge/bindBankcard", json.toString(),null, this);
			
			dismissNetDialog();
			//显示动画效果
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取用户绑定银行卡报文异常："+e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(HFCZInputBankCardActivity.this, "提示", "查询失败，请稍后重试！", null);
		}
		
	}

	/**
	 * 处理银联支付
	 */
	private void dealPay(JSONArray data){
		dismissNetDialog();
		// Only the first element of the response array is used; a missing element shows a retry
		// hint instead of paying.
		JSONObject pay = data.optJSONObject(0);
		if(pay == null){
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "支付异常，请重试！", null);
		}else{
			// The payData string goes to UnionPay, whose outcome comes back later in
			// onActivityResult.
			String payData = data.optJSONObject(0).optString("payData");
			NationwidesecurepayHelper.unionPay(payData,this);	
		}
	}
	
	
	/**
	 * 点击事件处理类。
	 */
	private class OnClick extends ZJOnClickListener{

		@Override
		public void onZJClick(View v) {
			switch(v.getId()){
			case R.id.back:
				HFCZInputBankCardActivity.this.finish();
				break;
			case R.id.next:
				
				String bankNum = mBankCardNum.getText().toString().trim();
				
				// An empty entry is rejected first. Any trimmed entry shorter than 16 characters
				// is rejected next, so a 15-digit number shows the second toast and sends nothing.
				if(CommHelper.checkNull(bankNum)){
					DialogHelper.showToast(HFCZInputBankCardActivity.this, "请输入银行卡卡号！", 3);
					break;
				}
				if(bankNum.length()<16){
					DialogHelper.showToast(HFCZInputBankCardActivity.this, "请正确输入银行卡卡号！", 3);
					break;
				}
				//隐藏键盘
				NationwidesecurepayHelper.hideKeyBord(HFCZInputBankCardActivity.this,
						mBankCardNum);
				
				//按充值类型处理
				if("1".equals(GlobalDataHelper.getInstance().get("g_charge_type"))){
					mIsDaikou = false;
					sendMessage(mHandler_query, null);
				}else if("2".equals(GlobalDataHelper.getInstance().get("g_charge_type"))){
					
					mIsDaikou = true;
					// Daikou requires a customer id. Without one, SHOW_NEDD_LOGIN is sent with
					// this screen's name and no request goes out.
					if(!GlobalDataHelper.getInstance().containKey("g_customerId")){
						//未登录，跳转登录
						sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "hfcz_input_bank_card");
						break;
					}
					
					
					//判断用户是否绑定银行卡
					JSONArray data = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
					if(data ==null || data.length() ==0){
						sendMessage(mHandler_bind_bankcard, null);
					}else{
						
						//查看用户银行卡是否绑定
						boolean inBankNum = false;
						// Compares each bound card with the typed number as exact strings. The
						// first match sends one query and stops the loop; if nothing matches, the
						// card is bound first.
						for(int i =0;i<data.length();i++){
							if(data.optJSONObject(i).optString("bankCardNum").equals(bankNum)){
								sendMessage(mHandler_query, null);
								inBankNum = true;
								break;
							}
						}
						
						
						if(!inBankNum){
							sendMessage(mHandler_bind_bankcard, null);
						}
					}
				}
				
				
				break;
			}	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No result intent means nothing is reported, so the screen stays as it is.
		if (data == null) {
			return ;
		}

		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			mLogger.info("银联支付成功");
			
			Bundle bundle = new Bundle();
			bundle.putString("phone", mPhone.getText().toString().trim());//充值的手机号
			bundle.putString("money", mMoney.getText().toString().trim());
			bundle.putString("bank_card", mBankCardNum.getText().toString().trim());
			// After a successful payment, logged-in users go to "hfcz_application1" and guests to
			// "hfcz_application", each with the same bundle. Fail and cancel are only logged.
			if(GlobalDataHelper.getInstance().containKey("g_customerId")){
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZInputBankCardActivity.this,"hfcz_application1", null, bundle,""));	
			}else{
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZInputBankCardActivity.this,"hfcz_application", null, bundle,""));	
			}
		} else if (str.equalsIgnoreCase("fail")) {
			mLogger.info("银联支付失败");
		} else if (str.equalsIgnoreCase("cancel")) {
			mLogger.info("银联支付户取消了支付");
		}
	
	}


	/**
	 * 网络请求失败
	 */
	@Override
	public void onZJFailure(String flag, Throwable e, String errorResponse) {
		// A transport failure on either endpoint shows a fixed network-error message; failures on
		// other flags are ignored.
		if(flag.endsWith("easyRecharge/recharge") ||
				flag.endsWith("easyRecharge/bindBankcard")){
			sendMessage(mHandler_showMsg, "网络异常，请重试！");
		}
	}

	/**
	 * 网络请求失败
	 */
	@Override
	public void onZJFailure(String flag, String code, String errorResponse) {
		//异常信息
		if(flag.endsWith("easyRecharge/recharge") ||flag.endsWith("easyRecharge/bindBankcard")){
			// A server-reported error shows the response text as the dialog message.
			sendMessage(mHandler_showMsg,errorResponse);
		}
	}

	@Override
	public void onZJSuccess(String flag, String code, JSONArray data,
			Map<String, List<String>> httpHeaders, int total) {
		//请求成功结果
		if(flag.endsWith("easyRecharge/recharge")){
			
			//判断是代扣成功还是普通成功
			if(mIsDaikou){
				// The data is passed on for charge type "2", but that handler case does not read
				// it.
				sendMessage(mHandler_query_daikou, data);
			}else{
				sendMessage(mHandler_dealData, data);	
			}
			
		}else if(flag.endsWith("easyRecharge/bindBankcard")){
			
			// A bind success goes straight into the recharge with the same card. mIsDaikou is
			// still true here, so the recharge success leads to the daikou screen.
			sendMessage(mHandler_query, null);
		}
	}
	
}
