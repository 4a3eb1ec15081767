/*
 * Takes a bank card number to bind to a phone account, with phone and bank icon URL supplied by
 * the starting Intent. No threshold or amount is involved. Next validates the card, checks the
 * login key and posts a bind request. The HTTP callbacks send messages to dealHandler, which
 * either shows an error or passes the returned qn to NationwidesecurepayHelper. onActivityResult
 * returns only the phone and card number to onActivityResult_bind_hf.
 */
package com.meldarix.nationwidesecurepay.hfdj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class HFDJInputBankNumHFActivity extends NationwideBaseActivity
		implements ZJHttpListner {
	private TextView mtitle;
	private View mBack;
	private OnClick mOnclickListener;
	private ZJImageView mBankIcon;
	private EditText mBankNum;
	private TextView mPhone;

	private String mPhoneStr;
	private View mNext;
	private String mBankNumStr;
	/**
	 * These codes exist only so dealHandler can recognise the messages this screen sends itself.
	 */
	private final int mHandler_showMsg = 15794476;
	private final int mHandler_dealBind = 15794477;

	@Override
	public void dealHandler(Message msg) {
		if (msg.what == mHandler_showMsg) {
			DialogHelper.showMsg(this, msg.obj);
		} else if (msg.what == mHandler_dealBind) {
			// A bind message whose payload is null or not a JSONArray is ignored.
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealBindBankNum((JSONArray) msg.obj);
			}
		}
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mPhone = (TextView) findViewById(R.id.hfdj_inputbanknum_hf_phone);
		mBankIcon = (ZJImageView) findViewById(R.id.hfdj_inputbanknum_hf_icon);
		mBankNum = (EditText) findViewById(R.id.hfdj_inputbanknum_banknum);
		mNext = findViewById(R.id.next);
		mtitle = (TextView) findViewById(R.id.title);
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.title)).setText("代扣办理");
		mtitle.setVisibility(View.VISIBLE);
		// getExtras must be non-null. Only phone and bankUrl are read, and the phone is kept for
		// the request and for onActivityResult.
		Bundle bundle = getIntent().getExtras();
		mPhoneStr = bundle.getString("phone");
		String bankUrl = bundle.getString("bankUrl");

		mPhone.setText(mPhoneStr);
		mBankIcon.setImageUrl(bankUrl, R.drawable.comm_zhanwei_1);
		mBankNum.addTextChangedListener(new ZJTextWatcher());
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfdj_inputbanknum_hf);
	}

	@Override
	public void setListeners() {
		mOnclickListener = new OnClick();
		mBack.setOnClickListener(mOnclickListener);
		mNext.setOnClickListener(mOnclickListener);
	}

	private class OnClick extends ZJOnClickListener {

		@Override
		public void onZJClick(View v) {
			if (v.getId() == R.id.back) {
				finish();
			} else if (v.getId() == R.id.next) {
				doNext();
			}
		}

	}

	private void bindBankNum(String bankNum) {
		try {
			// The card number is stored for onActivityResult before the request body is built.
			mBankNumStr = bankNum;
			JSONObject object = new JSONObject();
			object.put("userId", GlobalDataHelper.getInstance().getString(
					"g_customerId"));

			object.put("bankCardNum", bankNum);
			object.put("transaction", "100");

			String daijiaoPhone_type = GlobalDataHelper.getInstance()
					.getString(
					"g_daijiao_phone_type");
			// A missing or empty global account type falls back to "HF" here.
			if (CommHelper.checkNull(daijiaoPhone_type)) {
				daijiaoPhone_type = "HF";
			}
			object.put("accountType", daijiaoPhone_type);
			object.put("accountNum", mPhoneStr);

			// The response arrives asynchronously in the onZJ callbacks, which filter on this
			// path. The progress dialog is replaced, not stacked.
			mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans(
					"easyRecharge/bindBankcardAndAccount",
					object.toString(), null, this);
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false,
					"正在办理，请稍后。。。");

		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("绑定银行卡和账户异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "网络连接异常，请稍后重试！",
					null);
		}
	}

	// 绑定银行卡和代扣账后
	private void dealBindBankNum(JSONArray jsonArray) {
		dismissNetDialog();
		// Reads the "qn" field of the first array element and passes it to the helper with this
		// activity.
		JSONObject jo = jsonArray.optJSONObject(0);
		String qn = jo.optString("qn");
		NationwidesecurepayHelper.unionPayBindBankNum(qn, this);
	}

	private void doNext() {// 快捷支付 根据银行卡号
		String bankNumStr = mBankNum.getText().toString();
		if (CommHelper.checkNull(bankNumStr)) {
			DialogHelper.showToast(this, "请输入银行卡卡号！", 3);
			return;
		}
		// Only the length is validated, so any input of at least 16 characters, such as 16 digits,
		// goes ahead.
		if (bankNumStr.length() < 16) {
			DialogHelper.showToast(this, "请正确输入银行卡卡号！", 3);
			return;
		}
		// The keyboard is hidden whether the request is sent or a login is requested.
		NationwidesecurepayHelper.hideKeyBord(this, mBankNum);
		if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
			bindBankNum(bankNumStr);
		} else {
			// not logged in yet: ask the base activity to go to the account page
			sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "hfdj_input_banknum_hf");
		}
	}

	@Override
	public void onZJFailure(String path, Throwable error, String msg) {
		// Transport errors show fixed text, while status errors in the next overload show the
		// server's message.
		if (path.equals("easyRecharge/bindBankcardAndAccount")) {
			sendMessage(mHandler_showMsg, "网络连接失败,请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String path, String statusCode, String msg) {
		if (path.equals("easyRecharge/bindBankcardAndAccount")) {
			sendMessage(mHandler_showMsg, msg);
		}
	}

	@Override
	public void onZJSuccess(String path, String code, JSONArray jsonArray,
			Map<String, List<String>> headers, int total) {
		if (path.equals("easyRecharge/bindBankcardAndAccount")) {
			// The response array is passed on through the handler, not handled here.
			sendMessage(mHandler_dealBind, jsonArray);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mBankNumStr is null unless bindBankNum ran in this activity instance.
		NationwidesecurepayHelper.onActivityResult_bind_hf(this, mPhoneStr,
				mBankNumStr, resultCode, requestCode, data);
	}
}
