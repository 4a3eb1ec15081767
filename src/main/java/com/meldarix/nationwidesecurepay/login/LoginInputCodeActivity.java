/*
 * Second login step, where the user enters the SMS verification code. In init the phone number
 * comes from the launching intent, the stored lock-PIN record is deleted, and an SMS code request
 * is sent right away. The request is sent again on any resume that finds the global flag
 * "g_refresh" set to "1". When the user confirms, a six-character code is passed on with the phone
 * number to the "login_set_pwd" screen through a SYS_INTENT message.
 */
package com.meldarix.nationwidesecurepay.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

public class LoginInputCodeActivity extends NationwideBaseActivity {
	private View mBack;
	private View mNext;
	private EditText mCodeText;
	private OnClick mOnClickListener;

	private String	mPhoneStr;
	private String	mVerfyCodeStr;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_login_input_code);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mNext = findViewById(R.id.next);
		mCodeText = (EditText) findViewById(R.id.login_input_code);
	}

	@Override
	public void init() {
		// Assumes the intent carries extras, since getExtras() is dereferenced directly, and reads
		// the phone number stored under "phone".
		mPhoneStr = getIntent().getExtras().getString("phone");
		try {
			// Removes any lock PIN stored under the helper's key before the user re-authenticates;
			// a failed delete is only logged and init carries on.
			mAppliaciton.getMoudle(DBMoudle.class).deleteById(KVEntity.class, NationwidesecurepayHelper.getLockPinKey());
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("删除锁码异常:" + e.getMessage());
		}
		mCodeText.addTextChangedListener(new ZJTextWatcher());
		getSMSCode();
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mNext.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dealHandler(Message msg) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// getAndRemove consumes the flag, so one "1" causes exactly one resend, and later resumes
		// without a new flag leave the field and code alone.
		if ("1".equals(GlobalDataHelper.getInstance().getAndRemove("g_refresh"))) {
			getSMSCode();
			NationwidesecurepayHelper.showKeyBord(LoginInputCodeActivity.this, mCodeText);
			mCodeText.setText("");
		}
	}

	/**
	 * 获取验证码
	 * */
	private void getSMSCode() {
		try {
			JSONObject v_send = new JSONObject();
			v_send.put("phone", mPhoneStr);
			// loginAccount is sent as an empty string; only the phone identifies the recipient
			// here.
			v_send.put("loginAccount", "");
			v_send.put("clientId", "1086");
			v_send.put("smsPass", "SMS_PASS_PLACEHOLDER");
			DialogHelper.showToast(LoginInputCodeActivity.this, "已向" + mPhoneStr + "发送短信验证码，请注意查收！", 3);
			// No listener is passed, so no success or failure callback reaches this activity. The
			// toast above appears whatever the outcome.
			mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("verify/dxyzmhq", v_send.toString(), null, null);
			dismissNetDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("获取验证码异常：" + e.getMessage());
			dismissNetDialog();
		}
	}

	/**
	 * 确定
	 * */
	private void doNext() {
		String v_code = mCodeText.getText().toString();
		// Empty input is checked before length; for example "12345" gets the second toast and
		// "123456" proceeds. Only the length is checked here, not whether the characters are
		// digits.
		if (CommHelper.checkNull(v_code)) {
			DialogHelper.showToast(LoginInputCodeActivity.this, "请输入短信验证码！", 3);
		} else if (v_code.length() != 6) {
			DialogHelper.showToast(LoginInputCodeActivity.this, "请正确输入短信验证码！", 3);
		} else {
			NationwidesecurepayHelper.hideKeyBord(LoginInputCodeActivity.this, mCodeText);
			mVerfyCodeStr = v_code;
			Bundle v_bundle = new Bundle();
			v_bundle.putString("phone", mPhoneStr);
			v_bundle.putString("verfyCode", mVerfyCodeStr);
			// Navigation goes through the base handler by target name; the next screen receives
			// the keys "phone" and "verfyCode".
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoginInputCodeActivity.this, "login_set_pwd", null, v_bundle, ""));
		}
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				LoginInputCodeActivity.this.finish();
				break;
			case R.id.next:
				doNext();
				break;
			default:
				break;
			}
		}
	}
}
