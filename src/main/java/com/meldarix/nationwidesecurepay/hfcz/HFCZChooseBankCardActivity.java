/*
 * Shows the phone number and amount passed in, lists the saved bank cards, and runs the top-up for
 * the card the user taps. A tap stores the card number in mBankCardNum and sets mIsDaikou from the
 * global g_charge_type. It then posts a handler message, and dealHandler turns that into a request
 * (query, BindBankCard), a payment (dealPay) or a screen change. Each async request reports back
 * through onZJSuccess or onZJFailure, which post the next message, so bind and recharge chain
 * together. In normal mode the recharge response is handed to NationwidesecurepayHelper.unionPay,
 * and its outcome returns in onActivityResult. Both the request builders and the callbacks read
 * mBankCardNum and mIsDaikou, so a list tap must come before any request.
 */
package com.meldarix.nationwidesecurepay.hfcz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.comm.SelectBankCardAdapter;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnScrollListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 话费充值选择银行卡
 *
 */
public class HFCZChooseBankCardActivity extends NationwideBaseActivity implements ZJHttpListner{

	private View mBack;
	private TextView mTitle;
	private TextView mPhone;// 待充值手机号码
	private TextView mMoney;// 待充值金额
	private ListView mBankList;// 银行卡列表
	/**
	 * Hidden in init when there are no saved cards.
	 */
	private View mUsedBank;
	private Button mOtherBank;
	private OnClick mOnClickListener;
	private String mBankCardNum; //商户模式下用户选择的银行卡号
	private boolean mIsDaikou; //交易有两种模式 商户模式-普通模式，是不代扣，商户模式-代扣模式是话费充值需要先代扣再充值

	/**
	 * These message codes must stay distinct from each other and from SYS_INTENT and SHOW_NEDD_LOGIN, which are
	 * also passed to sendMessage here and fall to the default branch of dealHandler.
	 */
	private final int mHandler_query = 15794196;
	private final int mHandler_dealData = 15794197;
	private final int mHandler_showMsg = 15794198;
	private final int mHandler_query_userBindBankcard = 15794199;
	private final int mHandler_bind_bankcard = 15794200;
	private final int mHandler_query_daikou = 15794201;
	
	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfcz_choose_bank_card);
	}

	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.back);
		mTitle = (TextView) this.findViewById(R.id.title);
		mPhone = (TextView) this.findViewById(R.id.hfcz_choose_bank_card_phone);
		mMoney = (TextView) this.findViewById(R.id.hfcz_choose_bank_card_money);

		mBankList = (ListView) this.findViewById(R.id.hfcz_choose_bank_card_list);
		mUsedBank = this.findViewById(R.id.hfcz_choose_bank_card_bank_show);
		mOtherBank = (Button) this.findViewById(R.id.hfcz_choose_bank_card_use_other_bank_btn);
	}

	/**
	 * Expects intent extras "phone" and "data" (the amount), which HFCZChooseMoneyActivity puts in
	 * its logged-in branch. Without extras, v_bundle is null and the next lines throw.
	 */
	@Override
	public void init() {
		mTitle.setText("话费充值");

		// 拿到号码和金额
		Bundle v_bundle = getIntent().getExtras();
		mPhone.setText(v_bundle.getString("phone"));
		mMoney.setText(v_bundle.getString("data"));
		
	    JSONArray v_bankCards = NationwidesecurepayHelper.getBankCardRecordList();// 展示已支持的银行卡列表
		// With no saved cards, no adapter or click listener is set, so no request can start from
		// this list. Only the "use other bank" button stays usable.
		if(v_bankCards != null && v_bankCards.length() !=0){
			mBankList.setAdapter(new SelectBankCardAdapter(this, v_bankCards));
		    NationwidesecurepayHelper.getTotalHeightofListView(mBankList);// 设置listView显示长度
		    mBankList.setOnScrollListener(new ZJOnScrollListener());
		    
		    //listview 点击事件
		    mBankList.setOnItemClickListener(new ZJOnItemClickListener() {
				@Override
				public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {
					mBankCardNum = ((ZJBaseAdapter) (parent.getAdapter())).getData().optString(position);
					// Only "1" and "2" are handled. For any other g_charge_type value, the tap
					// just records the card number and nothing else happens.
					if("1".equals(GlobalDataHelper.getInstance().get("g_charge_type"))){//商户模式-普通模式
						mIsDaikou = false;
						sendMessage(mHandler_query, null);
					}else if("2".equals(GlobalDataHelper.getInstance().get("g_charge_type"))){//商户模式-代扣模式
						mIsDaikou = true;
						// Login is judged only by whether the global map has g_customerId.
						if(GlobalDataHelper.getInstance().containKey("g_customerId")){//用户已登录
							JSONArray v_data = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
							if(v_data == null || v_data.length() == 0){ //没有绑定过银行卡
								sendMessage(mHandler_bind_bankcard, null);
							}else{
							   // Linear scan for an exact string match on bankCardNum, stopping at
							   // the first hit. For example, with bound cards "A" and "B":
							   // choosing "B" goes straight to recharge, while choosing "C" goes
							   // to binding first. After a successful bind, onZJSuccess moves on
							   // to recharge.
							   boolean v_isBound = false;
							   for (int i = 0; i < v_data.length(); i++) {
								   JSONObject v_cardInfo = v_data.optJSONObject(i);
								   String v_bankCardNum = v_cardInfo.optString("bankCardNum");
								   if(v_bankCardNum.equals(mBankCardNum)){
									   v_isBound = true;
									   break;
								   }
							   }
							   if(v_isBound){  //已经绑定过银行卡,调用话费充值的接口
								   sendMessage(mHandler_query, null);
							   }else{ //没有绑定过该银行卡，需要绑定该银行卡
								   sendMessage(mHandler_bind_bankcard, null);
							   }
						    }
						}else{ //用户未登录
							// The tag "hfcz_choose_bank" is passed along with the login prompt.
							sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "hfcz_choose_bank");
						}
					}
				}
			});
		}else{ //银行卡信息为空
			mUsedBank.setVisibility(View.GONE);
		}

	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mOtherBank.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dealHandler(Message msg) {
		switch (msg.what) {
		case mHandler_query:
			query();
			break;
		case mHandler_dealData:
			dealPay((JSONArray) msg.obj);
			break;
		case mHandler_showMsg:// 显示提示信息
			DialogHelper.showMsg(this, msg.obj);
			break;
		case mHandler_query_userBindBankcard://查询客户已绑银行信息
			queryUserBindBankCard();
			break;
		case mHandler_bind_bankcard://绑定银行卡
			BindBankCard();
			break;
		case mHandler_query_daikou: //代扣模式下充值请求完成，跳转下一页面
			// Reached only after a successful recharge in withholding mode. In that mode no
			// payment step runs here, so it closes the loading dialog and forwards phone, money
			// and card to "hfcz_application".
			dismissNetDialog();
			Bundle v_bundle = new Bundle();
			v_bundle.putString("phone", mPhone.getText().toString().trim());
			v_bundle.putString("money", mMoney.getText().toString().trim());
			v_bundle.putString("bank_card", mBankCardNum);
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZChooseBankCardActivity.this, "hfcz_application", null, v_bundle, ""));
			break;
		default:
			break;
		}

	}

	/**
	 * 封装充值参数（用户号，商户号，银行卡号，充值手机号，充值金额）并请求充值
	 */
	private void query() {

		// userId is added only when logged in; merchantId always comes from g_merchant_id.
		// tradeAmount is the displayed amount after CommHelper.formatMeoney2F.
		HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();
			if(GlobalDataHelper.getInstance().containKey("g_customerId")){
				v_json.put("userId",
					   GlobalDataHelper.getInstance().getString("g_customerId"));
			}
			// 从全局里面取出商户号
			v_json.put("merchantId",GlobalDataHelper.getInstance().get("g_merchant_id"));
			v_json.put("bankCardNum", mBankCardNum);
			v_json.put("rechargePhone", mPhone.getText().toString().trim());
			v_json.put("tradeAmount", CommHelper.formatMeoney2F(mMoney.getText().toString()));
			
			// The reply comes back asynchronously through onZJSuccess or onZJFailure, with a
			// method ending in "easyRecharge/recharge".
			v_net.asynPostTrans("easyRecharge/recharge", v_json.toString(), null, this);// 获取充值支付参数
			
			// Any earlier dialog is dismissed before the loading dialog is created, so only one
			// stays on screen. The reference is kept in mNetDialog so later steps can dismiss it.
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");

		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取话费充值报文异常：" + e.getMessage());

			this.dismissNetDialog();
			DialogHelper.showHintDialog(HFCZChooseBankCardActivity.this, "提示", "查询失败，请稍后重试！", null);
		}

	}
	
	/**
	 * 查询客户已绑定银行卡信息
	 */
	private void queryUserBindBankCard() {
		HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();
			v_json.put("userId",GlobalDataHelper.getInstance().get("g_customerId"));
			// Its reply is routed in onZJSuccess: empty data or a total of 0 leads to binding,
			// anything else to recharge.
			v_net.asynPostTrans("easyRecharge/queryUserBindBankcard", v_json.toString(), null, this);
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");

		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取用户绑定银行卡报文异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(HFCZChooseBankCardActivity.this, "提示", "查询失败，请稍后重试！", null);
		}

	}
	
	/**
	 * 绑定客户银行卡信息
	 */
	private void BindBankCard() {
		HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject v_json = new JSONObject();
			v_json.put("userId",GlobalDataHelper.getInstance().get("g_customerId"));
			v_json.put("bankCardNum",mBankCardNum);
			// On success, onZJSuccess goes straight to the recharge request (mHandler_query).
			v_net.asynPostTrans("easyRecharge/bindBankcard", v_json.toString(), null, this);
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");

		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("获取用户绑定银行卡报文异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(HFCZChooseBankCardActivity.this, "提示", "查询失败，请稍后重试！", null);
		}

	}

	/**
	 * 点击按钮拉取支付
	 * 
	 * @param data
	 *            支付参数
	 */
	private void dealPay(JSONArray data) {
		// Uses only the first element of the response array. An empty array or a non-object first
		// element gives null and shows the payment error hint.
		dismissNetDialog();

		// 拿到支付报文
		JSONObject v_pay = data.optJSONObject(0);
		if (v_pay == null) {
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "支付异常，请重试！", null);
		} else {
			//获取报文拉取交易
			String v_payData = data.optJSONObject(0).optString("payData");
			// The "payData" string is passed unchanged to the payment helper; its result arrives
			// later in onActivityResult.
			NationwidesecurepayHelper.unionPay(v_payData, HFCZChooseBankCardActivity.this);
			
		}
	}
	
	/**
	 * 接受支付返回的参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; only "pay_result" in the returned extras
		// matters. Only a case-insensitive "success" moves on: to "hfcz_application1" when
		// g_customerId is present, otherwise to "hfcz_application". "fail" and "cancel" are only
		// logged, and the user stays on this screen.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");

			if (payResult.equalsIgnoreCase("success")) {
				// 支付成功后
				mLogger.info("银联支付成功");
				Bundle v_bundle = new Bundle();
				
				v_bundle.putString("phone", mPhone.getText().toString().trim());
				v_bundle.putString("money", mMoney.getText().toString().trim());
				v_bundle.putString("bank_card", mBankCardNum);
				if(GlobalDataHelper.getInstance().containKey("g_customerId")){ //登陆客户
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZChooseBankCardActivity.this, "hfcz_application1", null,v_bundle, ""));
				}else{//未登陆客户
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFCZChooseBankCardActivity.this, "hfcz_application", null,v_bundle, ""));
				}
				

			} else if (payResult.equalsIgnoreCase("fail")) {
				// 支付失败
				mLogger.info("银联支付失败");

			} else if (payResult.equalsIgnoreCase("cancel")) {
				// 用户中断了支付操作
				mLogger.info("银联支付户取消了支付");

			}
		}
	}

	@Override
	public void onZJFailure(String method, Throwable err, String msg) {
		// Failures from other endpoints are ignored. This overload shows a fixed network-error
		// text, while the String overload below shows the server-supplied msg.
		if(method.endsWith("easyRecharge/recharge") || method.endsWith("easyRecharge/queryUserBindBankcard") || method.endsWith("easyRecharge/bindBankcard") ){
			sendMessage(mHandler_showMsg, "网络异常，请重试！");
		}
	}

	@Override
	public void onZJFailure(String method, String err, String msg) {
		if(method.endsWith("easyRecharge/recharge") || method.endsWith("easyRecharge/queryUserBindBankcard") || method.endsWith("easyRecharge/bindBankcard")){
			sendMessage(mHandler_showMsg, msg);
		}

	}

	@Override
	public void onZJSuccess(String method, String code, JSONArray data, Map<String, List<String>> headers,int total) {
		
		// The flow is chained by endpoint. bindBankcard success leads to recharge.
		// queryUserBindBankcard leads to bind when total is 0 or data is empty, and to
		// recharge otherwise.
		if(method.endsWith("easyRecharge/recharge")){
			// mIsDaikou, set on the last list tap, decides the path. Withholding mode skips
			// payment and navigates. Normal mode passes the response on to dealPay.
			if(mIsDaikou){
				sendMessage(mHandler_query_daikou, null);
			}else{
				sendMessage(mHandler_dealData, data);
			}
		}else if(method.endsWith("easyRecharge/queryUserBindBankcard")){
			if(total == 0 || data.length() == 0){ //未绑定
				sendMessage(mHandler_bind_bankcard, null);
			}else{
				sendMessage(mHandler_query, null);
			}
		}else if(method.endsWith("easyRecharge/bindBankcard")){
			sendMessage(mHandler_query, null);
		}
		
	}
	/**
	 * 定义listener 类
	 * 
	 */
	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:// 关闭当前页
				finish();
				break;
			case R.id.hfcz_choose_bank_card_use_other_bank_btn:// 使用其他银行卡
				Bundle bundle = new Bundle();
				bundle.putString("phone2", mPhone.getText().toString().trim());
				bundle.putString("money2", mMoney.getText().toString().trim());
				sendMessage(
						SystemHandler.SYS_INTENT,
						new ActivityIntentInfo(HFCZChooseBankCardActivity.this,
								"hfcz_choose_bank2", null, bundle, ""));
				break;
			default:
				break;
			}
		}

	}

}
