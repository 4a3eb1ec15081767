/*
 * Collects a bank card number to set up withholding for a phone account, using the phone, bank
 * icon URL, threshold and amount passed in by the starting Intent. findViewsById must run before
 * init, because init writes into the views it looks up. Pressing Next checks the input and the
 * login state, then posts a bind request. The network callbacks answer through sendMessage, and
 * dealHandler then shows the error or passes the returned qn to NationwidesecurepayHelper.
 * onActivityResult hands the stored phone, card, threshold and amount back to that helper.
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

public class HFDJInputBankNumActivity extends NationwideBaseActivity implements
		ZJHttpListner {
	private TextView mtitle;
	private View mBack;
	private OnClick mOnclickListener;
	private ZJImageView mBankIcon;
	private EditText mBankNum;
	private TextView mPhone;
	private TextView mFaZhi;
	private TextView mJinE;

	private String mPhoneStr;
	private String mFaZhiStr;
	private String mJinEStr;
	private View mNext;
	private String mBankNumStr;
	/**
	 * Private message codes that dealHandler uses to tell this screen's own messages apart.
	 */
	private final int mHandler_showMsg = 15794456;
	private final int mHandler_dealBind = 15794457;

	@Override
	public void dealHandler(Message msg) {
		// Only these two codes are acted on, and any other message reaching this override is
		// ignored.
		if (msg.what == mHandler_showMsg) {
			DialogHelper.showMsg(this, msg.obj);
		} else if (msg.what == mHandler_dealBind) {
			// A null or non-array payload on the bind code is dropped without any dialog.
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealBindBankNum((JSONArray) msg.obj);
			}
		}
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mPhone = (TextView) findViewById(R.id.hfdj_inputbanknum_phone);
		mBankIcon = (ZJImageView) findViewById(R.id.hfdj_inputbanknum_icon);
		mBankNum = (EditText) findViewById(R.id.hfdj_inputbanknum_banknum);
		mFaZhi = (TextView) findViewById(R.id.hfdj_inputbanknum_fazhi);
		mJinE = (TextView) findViewById(R.id.hfdj_inputbanknum_jine);
		mNext = findViewById(R.id.next);
		mtitle = (TextView) findViewById(R.id.title);
	}

	@Override
	public void init() {
		mtitle.setText("代扣办理");
		mtitle.setVisibility(View.VISIBLE);
		// The starting Intent must carry extras. Phone, threshold and amount are kept in fields
		// because bindBankNum and onActivityResult read them later.
		Bundle bundle = getIntent().getExtras();
		mPhoneStr = bundle.getString("phone");
		String bankUrl = bundle.getString("bankUrl");
		mFaZhiStr = bundle.getString("fazhi");
		mJinEStr = bundle.getString("jine");

		mPhone.setText(mPhoneStr);
		mFaZhi.setText(mFaZhiStr);
		mJinE.setText(mJinEStr);
		// The placeholder drawable is passed along with the URL of the bank icon.
		mBankIcon.setImageUrl(bankUrl, R.drawable.comm_zhanwei_1);
		mBankNum.addTextChangedListener(new ZJTextWatcher());
	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_hfdj_inputbanknum);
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

	/**
	 * The card number is saved in mBankNumStr before anything can fail, so onActivityResult can
	 * forward it even after a failed request.
	 */
	private void bindBankNum(String bankNum) {
		try {
			mBankNumStr = bankNum;
			JSONObject object = new JSONObject();
			object.put("userId", GlobalDataHelper.getInstance().getString(
					"g_customerId"));

			object.put("bankCardNum", bankNum);
			object.put("transaction", "100");

			// Threshold and amount come from the display strings, formatted by
			// CommHelper.formatMeoney2F before they are sent.
			object.put("threshold", CommHelper.formatMeoney2F(mFaZhiStr));
			object.put("amount", CommHelper.formatMeoney2F(mJinEStr));

			String daijiaoPhone_type = GlobalDataHelper.getInstance().getString(
					"g_daijiao_phone_type");
			// If no global account type is stored, or it is empty, the value "YF" is sent instead.
			if (CommHelper.checkNull(daijiaoPhone_type)) {
				daijiaoPhone_type = "YF";
			}
			object.put("accountType", daijiaoPhone_type);
			object.put("accountNum", mPhoneStr);

			// The post is asynchronous and its answer arrives in the onZJ callbacks below, which
			// match on this same path string. The earlier dialog is dismissed first so that
			// mNetDialog refers to only one progress dialog.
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
		// Only the first object of the response is read, and its "qn" field is passed to the
		// helper.
		dismissNetDialog();
		JSONObject jo = jsonArray.optJSONObject(0);
		String qn = jo.optString("qn");
		NationwidesecurepayHelper.unionPayBindBankNum(qn, this);
	}

	/**
	 * Only emptiness and length are checked. For example, "" gives the first toast, "6222021234"
	 * (10 characters) gives the second, and any input of 16 or more characters passes.
	 */
	private void doNext() {// 快捷支付 根据银行卡号
		String bankNumStr = mBankNum.getText().toString();
		if (CommHelper.checkNull(bankNumStr)) {
			DialogHelper.showToast(this, "请输入银行卡卡号！", 3);
			return;
		}
		if (bankNumStr.length() < 16) {
			DialogHelper.showToast(this, "请正确输入银行卡卡号！", 3);
			return;
		}
		NationwidesecurepayHelper.hideKeyBord(this, mBankNum);
		// Being logged in means the key g_customerId is present, and bindBankNum sends that same
		// value as userId.
		if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
			bindBankNum(bankNumStr);
		} else {
			// not logged in yet: ask the base activity to go to the account page
			sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "hfdj_input_banknum");
		}
	}

	@Override
	public void onZJFailure(String path, Throwable error, String msg) {
		// The throwable variant shows fixed text, while the status variant below shows the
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
			// The whole response array goes through the handler to dealBindBankNum.
			sendMessage(mHandler_dealBind, jsonArray);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mBankNumStr stays null if no bind request was made from this screen.
		NationwidesecurepayHelper.onActivityResult_bind(this, mPhoneStr,
				mBankNumStr, mFaZhiStr, mJinEStr, resultCode, requestCode, data);
	}
}
