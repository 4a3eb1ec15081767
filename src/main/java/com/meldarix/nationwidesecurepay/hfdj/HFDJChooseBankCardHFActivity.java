/*
 * Shows the bank cards the app already knows for the phone number passed in the intent, and binds
 * the tapped card to that phone account. A card that resolves to a card id through getBankCardId
 * is posted by id to bindMerchantUser. Any other card is posted by its number to
 * bindBankcardAndAccount, and the entry equal to the other-card label opens the bank chooser
 * instead. HTTP callbacks arrive through ZJHttpListner, are routed by URL into private handler
 * messages, and dealHandler then closes the wait dialog and hands the result to
 * NationwidesecurepayHelper. mPhoneStr and mBankNumStr are shared state read later by those result
 * paths and by onActivityResult, so both are set before any request is sent.
 */
package com.meldarix.nationwidesecurepay.hfdj;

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
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class HFDJChooseBankCardHFActivity extends NationwideBaseActivity 
										  implements ZJHttpListner {

	/**
	 * Private message codes used with sendMessage so that network results reach dealHandler.
	 * dealHandler switches on them, so they must stay distinct from each other and from any other
	 * code it receives.
	 */
	private final int mHandler_showMsg = 15794436;
	private final int mHandler_dealBindWithNoBindCard = 15794437;
	private final int mHandler_dealBindWithBindCard = 15794438;
	
	private View mBack;
	private View mUsedBank;
	private TextView mPhone;
	private ListView mBankListView;
	private Button mOtherBank;
	private OnClick mOnClickListener;
	
	/**
	 * Phone number taken from the intent extra "phone". It may be null, which is shown as empty
	 * text, and it is also sent as accountNum in both bind requests.
	 */
	private String mPhoneStr;
	/**
	 * Text of the last tapped list entry, including the other-card label. The bind-success path
	 * and onActivityResult pass it on to identify the card that was used.
	 */
	private String mBankNumStr;

	@Override
	public void loadView() {
		this.setContentView(R.layout.activity_hfdj_choose_bankcard_hf);
	}
	
	@Override
	public void findViewsById() {
		mBack = this.findViewById(R.id.back);
		mPhone = (TextView) this.findViewById(R.id.hfdj_choose_bankcard_hf_phone);
		mBankListView = (ListView) this.findViewById(R.id.hfdj_choose_bankcard_hf_list);
		mUsedBank = this.findViewById(R.id.hfdj_choose_bank_card_bank_show);
		mOtherBank = (Button) this.findViewById(R.id.hfdj_choose_bank_card_use_other_bank_btn);
	}


	@Override
	public void init() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("代扣办理");
		mPhoneStr = this.getIntent().getExtras().getString("phone");
		mPhone.setText(mPhoneStr == null ? "" : mPhoneStr);
		
		// The list is wired only when at least one card exists. With a null or empty list, the
		// used-card section is hidden instead and no item listener is set.
		JSONArray v_bankCards = NationwidesecurepayHelper.getAllBankCardList();
		if(v_bankCards != null && v_bankCards.length() != 0){
			mBankListView.setAdapter(new SelectBankCardAdapter(this, v_bankCards));
			mBankListView.setOnScrollListener(new ZJOnScrollListener());
			mBankListView.setOnItemClickListener(new ZJOnItemClickListener() {
				
				@Override
				public void onZJItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter's backing JSONArray holds plain strings, so the tapped position
					// indexes straight into it.
					String bankCard = ((ZJBaseAdapter)parent.getAdapter()).getData().optString(position);
					mBankNumStr = bankCard;
					String v_bankCardId = NationwidesecurepayHelper.getBankCardId(bankCard);
					// The literal label acts as a sentinel entry in the card list. Tapping it
					// opens the same bank chooser as the other-bank button, carrying only the
					// phone, and sends no bind request.
					if("使用其他银行卡".equals(bankCard)){
						Bundle bundle = new Bundle();
						bundle.putString("phone", mPhoneStr);
						sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFDJChooseBankCardHFActivity.this, "hfdj_choose_bank_hf", null, bundle, ""));
					}else{
						// A card with a non-empty id is bound by that id through bindMerchantUser.
						// A card without one is bound by its number through
						// bindBankcardAndAccount.
						if(!CommHelper.checkNull(v_bankCardId)){	//跨行卡
							bindWithBindCard(v_bankCardId, mPhoneStr);
						}else{	//同行卡
							bindWithNoBindCard(bankCard, mPhoneStr);
						}
					}
				}
			});
			NationwidesecurepayHelper.getTotalHeightofListView(mBankListView);
		}else{
			mUsedBank.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 跨行卡绑定
	 * @param bankId
	 * @param phone
	 */
	private void bindWithBindCard(String bankId,String phone){
		// Without a stored customer id the request would have no user, so the login prompt is
		// raised with this activity's base name and nothing is posted.
		if(!GlobalDataHelper.getInstance().containKey("g_customerId")){
			this.sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, NationwidesecurepayHelper.getBaseActivityName(this.getClass()));
		}else{
			try {
				JSONObject v_send = new JSONObject();
				v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
				v_send.put("bindBankcardId", bankId);
				v_send.put("transaction", "100");	//默认给100
				String v_type = GlobalDataHelper.getInstance().getString("g_daijiao_phone_type");
				if(CommHelper.checkNull(v_type)){	//类型为空时，默认为HF类型
					v_type = "HF";
				}
				v_send.put("accountType", v_type);
				v_send.put("accountNum", mPhoneStr);
				// The request is asynchronous with this activity as listener. Its reply comes back
				// through onZJSuccess or onZJFailure keyed by this exact URL string, so the
				// strings there must match.
				mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/bindMerchantUser", v_send.toString(),null,this);
				//显示网络等待对话框
				this.dismissNetDialog();
				// Replaces any earlier wait dialog held in mNetDialog. dealBindWithBindCard
				// dismisses it once the reply has been handled.
				mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("绑定银行卡和账户异常："+e.getMessage());
				this.dismissNetDialog();
				DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！", null);
			}
		}
	}
	
	/**
	 * 跨行卡绑定界面处理
	 * @param data
	 */
	private void dealBindWithBindCard(JSONArray data) {
		this.dismissNetDialog();	//解除对话框
		NationwidesecurepayHelper.bindOk_hf(this, mPhoneStr, mBankNumStr);
	}

	/**
	 * 普通卡绑定界面处理
	 * @param data	返回的数据
	 */
	private void dealBindWithNoBindCard(JSONArray data) {
		this.dismissNetDialog();	//解除对话框
		JSONObject jo = data.optJSONObject(0);
		String v_qn = jo.optString("qn");
		NationwidesecurepayHelper.unionPayBindBankNum(v_qn,this);
	}

	/**
	 * 绑定同行卡
	 * @param bankNum
	 */
	private void bindWithNoBindCard(String bankNum,String phone) {
		if(!GlobalDataHelper.getInstance().containKey("g_customerId")){
			this.sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, NationwidesecurepayHelper.getBaseActivityName(this.getClass()));
		}else{
			try {
				JSONObject v_send = new JSONObject();
				v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
				v_send.put("bankCardNum", bankNum);
				v_send.put("transaction", "100");	//默认给100
				String v_type = GlobalDataHelper.getInstance().getString("g_daijiao_phone_type");
				if(CommHelper.checkNull(v_type)){	//类型为空时，默认为HF类型
					v_type = "HF";
				}
				v_send.put("accountType", v_type);
				v_send.put("accountNum", mPhoneStr);
				mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/bindBankcardAndAccount", v_send.toString(),null,this);
				//显示网络等待对话框
				this.dismissNetDialog();
				mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在绑定，请稍后。。。");
			} catch (Exception e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("绑定银行卡和账户异常："+e.getMessage());
				this.dismissNetDialog();
				DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！", null);
			}
		}
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mOtherBank.setOnClickListener(mOnClickListener);
	}
	
	private class OnClick extends ZJOnClickListener{

		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				HFDJChooseBankCardHFActivity.this.finish();
				break;
			// Opens the bank chooser with the phone in the same way as the sentinel list entry
			// does.
			case R.id.hfdj_choose_bank_card_use_other_bank_btn:
				Bundle bundle = new Bundle();
				bundle.putString("phone", mPhoneStr);
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(HFDJChooseBankCardHFActivity.this, "hfdj_choose_bank_hf", null, bundle, ""));
				break;
			default:
				break;
			}
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of activities started from here are forwarded together with the phone and the
		// last tapped card text, so the helper can act on them.
		NationwidesecurepayHelper.onActivityResult_bind_hf(this, mPhoneStr, mBankNumStr, resultCode, requestCode, data);
	}

	
	@Override
	public void dealHandler(Message msg){
		switch (msg.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
		case mHandler_dealBindWithNoBindCard:
			// Only a JSONArray payload is handled. A null or other object is dropped here without
			// further action.
			if(msg.obj != null && msg.obj instanceof JSONArray){
				dealBindWithNoBindCard((JSONArray)msg.obj);
			}
			break;
		case mHandler_dealBindWithBindCard:
			if(msg.obj != null && msg.obj instanceof JSONArray){
				dealBindWithBindCard((JSONArray)msg.obj);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String message) {
		// For a transport failure, both endpoints show the same generic network-error text. Any
		// other URL is ignored.
		if(url.equals("easyRecharge/bindBankcardAndAccount")){
			this.sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}else if(url.equals("easyRecharge/bindMerchantUser")){
			this.sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String code, String message) {
		// For a server-side failure, the message returned with the error code is shown unchanged.
		if(url.equals("easyRecharge/bindBankcardAndAccount")){
			this.sendMessage(mHandler_showMsg, message);
		}else if(url.equals("easyRecharge/bindMerchantUser")){
			this.sendMessage(mHandler_showMsg, message);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data,
			Map<String, List<String>> headers, int total) {
		
		// Each endpoint's success becomes its own handler message. The URL strings must match the
		// ones posted by the two bind methods.
		if(url.equals("easyRecharge/bindBankcardAndAccount")){
			this.sendMessage(mHandler_dealBindWithNoBindCard, data);
			
		}else if(url.equals("easyRecharge/bindMerchantUser")){
			this.sendMessage(mHandler_dealBindWithBindCard, data);
		}
	}

}
