/*
 * Shows the phone, threshold and amount passed in the launching intent, lists the stored bank
 * cards, and binds the tapped card for automatic deduction. A card with a stored card ID is sent
 * to bindMerchantUser, and one without is sent to bindBankcardAndAccount. The "use other bank
 * card" row and the mOtherBank button both open the hfdj_choose_bank screen with the same three
 * extras. Network callbacks are posted with sendMessage under private codes that dealHandler
 * switches on; its handlers dismiss the loading dialog and pass control to
 * NationwidesecurepayHelper. mBankNumStr, set on each tap, is shared with the bind-success handler
 * and onActivityResult.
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

/**
 * 代扣办理 选择银行卡进行绑定
 */
public class HFDJChooseBankCardActivity extends NationwideBaseActivity implements ZJHttpListner {

	private View mBack;
	private TextView mPhone;
	private TextView mFaZhi;
	private TextView mJinE;
	private ListView mBankListView;
	private View mUsedBank;
	private Button mOtherBank;

	private String mPhoneStr;
	private String mFaZhiStr;
	private String mJinEStr;

	private OnClick mOnClickListener;
	/**
	 * Last tapped list entry; it stays null until a row is tapped.
	 */
	private String mBankNumStr;

	@Override
	public void dealHandler(Message msg) {
		// Each case matches a private code declared at the end of the class; for the two bind
		// cases, a payload that is not a JSONArray is dropped silently.
		switch (msg.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
		case mHandler_dealBindWithNoBindCard:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealBindWithNoBindCard((JSONArray) msg.obj);
			}
			break;
		case mHandler_dealBindWithBindCard:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealBindWithBindCard((JSONArray) msg.obj);
			}
			break;

		}
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mPhone = (TextView) findViewById(R.id.hfdj_choose_bankcard_phone);
		mFaZhi = (TextView) findViewById(R.id.hfdj_choose_bankcard_fazhi);
		mJinE = (TextView) findViewById(R.id.hfdj_choose_bankcard_jine);
		mBankListView = (ListView) findViewById(R.id.hfdj_choose_bankcard_list);
		mUsedBank = findViewById(R.id.hfdj_choose_bankcard_jine_bank_show);
		mOtherBank = (Button) findViewById(R.id.hfdj_choose_bankcard_jine_use_other_bank_btn);
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.title)).setText("代扣办理");

		// The three extras are kept in fields because both bind requests, the other-bank intent
		// and onActivityResult reuse them.
		Bundle v_bundle = getIntent().getExtras();
		mPhoneStr = v_bundle.getString("phone");
		mFaZhiStr = v_bundle.getString("fazhi");
		mJinEStr = v_bundle.getString("jine");

		// Missing extras show as empty text, but the fields themselves stay null.
		mPhone.setText(mPhoneStr == null ? "" : mPhoneStr);
		mFaZhi.setText(mFaZhiStr == null ? "" : mFaZhiStr);
		mJinE.setText(mJinEStr == null ? "" : mJinEStr);

		JSONArray v_bankCards = NationwidesecurepayHelper.getAllBankCardList();
		// With no stored cards, the whole used-bank section is hidden, and the list gets no
		// adapter or listeners.
		if (v_bankCards == null || v_bankCards.length() == 0) {
			mUsedBank.setVisibility(View.GONE);
		} else {
			mBankListView.setAdapter(new SelectBankCardAdapter(this, v_bankCards));
			mBankListView.setOnScrollListener(new ZJOnScrollListener());
			mBankListView.setOnItemClickListener(new ZJOnItemClickListener() {
				@Override
				public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's data is read by position as a string, so each row is a
					// card-number string; getBankCardId looks up its stored binding ID, if there
					// is one.
					String bankCard = ((ZJBaseAdapter) parent.getAdapter()).getData().optString(position);
					String v_bankCardId = NationwidesecurepayHelper.getBankCardId(bankCard);
					
					// Stored before dispatch so that the success handler and onActivityResult can
					// pass the chosen card on; when the label row is tapped, it holds the label
					// text.
					mBankNumStr=bankCard;
					
					// This label row leads to the same screen as the mOtherBank button, with
					// identical extras.
					if("使用其他银行卡".equals(bankCard)){
						//去选择其他银行卡
						Bundle bundle = new Bundle();
						bundle.putString("phone", mPhoneStr);
						bundle.putString("fazhi", mFaZhiStr);
						bundle.putString("jine", mJinEStr);
						sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(
								HFDJChooseBankCardActivity.this, "hfdj_choose_bank", null, bundle, ""));
					}else{
						//已有绑定卡ID，按卡ID绑定
						if(!CommHelper.checkNull(v_bankCardId)){
							bindWithBindCard(v_bankCardId, mPhoneStr);
						}else{
							//无绑定卡ID，按卡号绑定
							bindWithNoBindCard(bankCard, mPhoneStr);
						}
					}
				}
			});
			NationwidesecurepayHelper.getTotalHeightofListView(mBankListView);
		}

	}

	/**
	 * 使用已绑定银行卡的ID绑定代扣账户
	 */
	private void bindWithBindCard(String bankId, String phone) {
		// Without a stored customer ID no request is sent. SHOW_NEDD_LOGIN is sent with this
		// screen's base activity name instead.
		if (!GlobalDataHelper.getInstance().containKey("g_customerId")) {
			// No request is made and no loading dialog is shown when the customer ID is absent.
			sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, NationwidesecurepayHelper
					.getBaseActivityName(this.getClass()));
			return;
		}

		// Both money values go through formatMeoney2F before sending, and transaction is always
		// "100".
		try {
			JSONObject v_send = new JSONObject();
			v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
			v_send.put("bindBankcardId", bankId);
			v_send.put("transaction", "100");
			v_send.put("threshold", CommHelper.formatMeoney2F(mFaZhiStr));
			v_send.put("amount", CommHelper.formatMeoney2F(mJinEStr));
			String v_type = GlobalDataHelper.getInstance().getString("g_daijiao_phone_type");
			// When checkNull reports the stored account type as empty, "YF" is sent instead.
			if (CommHelper.checkNull(v_type)) {
				v_type = "YF";
			}
			v_send.put("accountType", v_type);
			v_send.put("accountNum", mPhoneStr);

			// asynPostTrans returns before the response arrives; the result comes back through
			// onZJSuccess or onZJFailure, keyed by this URL.
			mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/bindMerchantUser",
					v_send.toString(), null, this);

			// Any dialog already open is dismissed first, so mNetDialog refers only to the new
			// loading hint.
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");

		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("绑定银行卡和账户异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！", null);
		}
	}
	
	/**
	 * The response array is not read; bindOk receives the phone, the tapped card string, the
	 * threshold and the amount.
	 */
	private void dealBindWithBindCard(JSONArray data){
		dismissNetDialog();
		
		NationwidesecurepayHelper.bindOk(this, mPhoneStr, mBankNumStr, mFaZhiStr, mJinEStr);
	}

	private void dealBindWithNoBindCard(JSONArray data) {
		dismissNetDialog();
		
		// Only the first element's "qn" value is read and handed to unionPayBindBankNum together
		// with this activity.
		String v_qn = data.optJSONObject(0).optString("qn");
		NationwidesecurepayHelper.unionPayBindBankNum(v_qn,this);
	}

	/**
	 * 使用银行卡号绑定银行卡和代扣账户
	 */
	private void bindWithNoBindCard(String bankNum, String phone) {
		// Same login guard as in bindWithBindCard.
		if (!GlobalDataHelper.getInstance().containKey("g_customerId")) {
			sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, NationwidesecurepayHelper
					.getBaseActivityName(this.getClass()));
			return;
		}

		try {
			JSONObject v_send = new JSONObject();
			v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
			// This request differs from bindWithBindCard only in sending the card number under
			// bankCardNum, the endpoint and the hint text.
			v_send.put("bankCardNum", bankNum);
			v_send.put("transaction", "100");
			v_send.put("threshold", CommHelper.formatMeoney2F(mFaZhiStr));
			v_send.put("amount", CommHelper.formatMeoney2F(mJinEStr));
			String v_type = GlobalDataHelper.getInstance().getString("g_daijiao_phone_type");
			if (CommHelper.checkNull(v_type)) {
				v_type = "YF";
			}
			v_send.put("accountType", v_type);
			v_send.put("accountNum", mPhoneStr);

			mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/bindBankcardAndAccount",
					v_send.toString(), null, this);

			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在绑定，请稍后。。。");

		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("绑定银行卡和账户异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！", null);
		}
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfdj_choose_bankcard);
	}

	@Override
	public void setListeners() {
		// A single listener instance serves both views and tells them apart by view ID in
		// onZJClick.
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mOtherBank.setOnClickListener(mOnClickListener);
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				finish();
				break;
			case R.id.hfdj_choose_bankcard_jine_use_other_bank_btn:
				Bundle bundle = new Bundle();
				bundle.putString("phone", mPhoneStr);
				bundle.putString("fazhi", mFaZhiStr);
				bundle.putString("jine", mJinEStr);
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(
						HFDJChooseBankCardActivity.this, "hfdj_choose_bank", null, bundle, ""));
				break;
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String message) {
		// When the failure carries a Throwable, both endpoints get the same fixed network-error
		// text.
		if (url.equals("easyRecharge/bindBankcardAndAccount")) {
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}else if(url.equals("easyRecharge/bindMerchantUser")){
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String error, String message) {
		// Here the server's message is shown as given, for either endpoint.
		if (url.equals("easyRecharge/bindBankcardAndAccount")) {
			sendMessage(mHandler_showMsg, message);
		}else if(url.equals("easyRecharge/bindMerchantUser")){
			sendMessage(mHandler_showMsg, message);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers,
			int total) {
		// Results are posted rather than handled here so that dealHandler runs the dialog and
		// helper calls; URLs other than the two bind endpoints are ignored.
		if (url.equals("easyRecharge/bindBankcardAndAccount")) {
			sendMessage(mHandler_dealBindWithNoBindCard, data);
		}else if(url.equals("easyRecharge/bindMerchantUser")){
			sendMessage(mHandler_dealBindWithBindCard, data);
		}
	}

	/**
	 * These codes must stay distinct from each other and from the other codes passed to
	 * sendMessage, such as SYS_INTENT and SHOW_NEDD_LOGIN.
	 */
	private final int mHandler_showMsg = 15794416;
	private final int mHandler_dealBindWithNoBindCard = 15794417;
	private final int mHandler_dealBindWithBindCard = 15794418;


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the helper together with the launch extras and the current
		// card choice, which is null if no row was tapped.
		NationwidesecurepayHelper.onActivityResult_bind(this, mPhoneStr, mBankNumStr, mFaZhiStr, mJinEStr, resultCode,
				requestCode, data);
	}
}
