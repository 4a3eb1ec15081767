/*
 * Password login for an existing account. It receives phone, userId and loginAccount from the
 * intent. A valid password is kept and a message is posted that calls login, which encrypts the
 * password with the login account as the second argument and posts it. On success, dealLogin
 * records the session in global data and the local database. It then opens the lock-PIN setup
 * screen, returns to the activity saved before login, or finishes.
 */
package com.meldarix.nationwidesecurepay.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBException;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class LoginInputPwdActivity extends NationwideBaseActivity implements ZJHttpListner {
	private View mBack;
	private View mNext;
	private OnClick mOnclickListener;
	private TextView mHelpPhone;
	private EditText mPWD;

	private String mPhoneStr;
	private String mUserId;
	private String mLoginAccount;
	/**
	 * Set only in doNext just before login is triggered; login and dealLogin both read it.
	 */
	private String mPassStr;

	/**
	 * Private message codes handled by dealHandler; the HTTP callbacks and doNext post them.
	 */
	private final int mHandler_showMsg = 15794616;
	private final int mHandler_login = 15794617;
	private final int mHandler_dealLogin = 15794618;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_login_input_pwd);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mNext = findViewById(R.id.next);
		mHelpPhone = (TextView) findViewById(R.id.login_input_pwd_helpphone);
		mPWD = (EditText) findViewById(R.id.login_input_pwd_pwd);
	}

	@Override
	public void setListeners() {
		mOnclickListener = new OnClick();
		mBack.setOnClickListener(mOnclickListener);
		mNext.setOnClickListener(mOnclickListener);
		mHelpPhone.setOnClickListener(mOnclickListener);
	}

	@Override
	public void init() {
		// The help-line text comes from global data; tapping it calls callPhone.
		mHelpPhone.setText(GlobalDataHelper.getInstance().getString("g_help_phone"));
		Bundle v_bundle = getIntent().getExtras();
		mPhoneStr = v_bundle.getString("phone");
		mUserId = v_bundle.getString("userId");
		mLoginAccount = v_bundle.getString("loginAccount");
		mPWD.addTextChangedListener(new ZJTextWatcher());
	}

	@Override
	protected void onResume() {
		super.onResume();
		NationwidesecurepayHelper.showKeyBord(LoginInputPwdActivity.this, mPWD);
	}

	@Override
	public void dealHandler(Message message) {
		switch (message.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(LoginInputPwdActivity.this, message.obj);
			break;
		case mHandler_login:
			login();
			break;
		case mHandler_dealLogin:
			if (message.obj != null && message.obj instanceof JSONArray) {
				dealLogin((JSONArray) message.obj);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 * */
	private void login() {
		try {
			JSONObject v_send = new JSONObject();
			v_send.put("loginAccount", mLoginAccount);
			v_send.put("pwd", ZJEncryptionUtil.encrypt(mPassStr, mLoginAccount));
			v_send.put("clientId", "1086");
			// The loading dialog appears only when this call returns true; when it returns false
			// nothing is shown and no error is raised.
			if (mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTransNoReapetOneSecond("customer/yhdl", v_send.toString(), null, this)) {
				dismissNetDialog();
				mNetDialog = DialogHelper.createNetHintDialog(LoginInputPwdActivity.this, false, "正在登录，请稍后。。。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissNetDialog();
			DialogHelper.showHintDialog(LoginInputPwdActivity.this, "提示", "登录失败，请稍后重试！", null);
		}
	}

	/**
	 * 处理登录
	 * */
	private void dealLogin(JSONArray data) {
		dismissNetDialog();
		// Posts the relogin and bind-card refresh notifications first, then stores the account,
		// phone, password and customerId from the first result record in global data.
		sendMessage(NationwideSecurePaySysHandler.RELOGIN_OK, null);
		sendMessage(NationwideSecurePaySysHandler.REFRESH_USER_BIND_CARD, null);
		GlobalDataHelper.getInstance().put("g_login_account", mLoginAccount);
		GlobalDataHelper.getInstance().put("g_login_phone", mPhoneStr);
		GlobalDataHelper.getInstance().put("g_login_pass", mPassStr);
		GlobalDataHelper.getInstance().put("g_customerId", data.optJSONObject(0).optString("customerId"));

		// The previously stored phone is read before the write below replaces it, so the check at
		// the end compares against the last login's phone.
		List<KVEntity> v_phone = null;
		try {
			v_phone = mAppliaciton.getMoudle(DBMoudle.class).query(KVEntity.class, "d_loginPhone");
		} catch (DBException e1) {
			v_phone = null;
			e1.printStackTrace();
		}
		try {
			mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(new KVEntity("d_login_account", mLoginAccount), "d_login_account");
			// The password is stored through use3desEncode; a failure in any of the three writes
			// is only printed, and the flow continues.
			mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(new KVEntity("d_loginPass", NationwidesecurepayHelper.use3desEncode(mPassStr)), "d_loginPass");
			mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(new KVEntity("d_loginPhone", mPhoneStr), "d_loginPhone");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			List<KVEntity> v_list = mAppliaciton.getMoudle(DBMoudle.class).query(KVEntity.class, NationwidesecurepayHelper.getLockPinKey());
			// Lock-PIN setup opens, with the cached QR code cleared, if there is no PIN record, no
			// earlier phone, or a different phone. For example, a previous "13800000000" with a
			// current "13900000000" goes to setup.
			if (v_list == null || v_list.size() == 0 || v_phone == null || v_phone.size() == 0 || !mPhoneStr.equals(v_phone.get(0).getValue())) {
				GlobalDataHelper.getInstance().clear("g_userQrCode");
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoginInputPwdActivity.this, "login_set_lockpin", null, null, ""));
			} else {
				String v_lockPin = v_list.get(0).getValue();
				// A PIN record with an empty value also opens setup, but here the QR cache is
				// kept.
				if (CommHelper.checkNull(v_lockPin)) {
					sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoginInputPwdActivity.this, "login_set_lockpin", null, null, ""));
				} else {
					// Returns to the activity name saved before login and removes that entry;
					// without one, this screen just closes.
					if (!CommHelper.checkNull(GlobalDataHelper.getInstance().getString("g_beforLogin_activity"))) {
						mAppliaciton.back2Activity(GlobalDataHelper.getInstance().getAndRemove("g_beforLogin_activity").toString());
					} else {
						finish();
					}
				}
			}
		} catch (Exception e) {
			// Any exception here is only printed, which leaves the user on this screen with no
			// navigation.
			e.printStackTrace();
		}
	}

	/**
	 * 点击确定
	 * */
	private void doNext() {
		String v_pass = mPWD.getText().toString();
		if (CommHelper.checkNull(v_pass)) {
			DialogHelper.showToast(LoginInputPwdActivity.this, "请输入登录密码！", 3);
		} else if (!v_pass.matches("\\w{6,18}")) {
			DialogHelper.showToast(LoginInputPwdActivity.this, "请输入正确的密码！", 3);
		} else {
			NationwidesecurepayHelper.hideKeyBord(LoginInputPwdActivity.this, mPWD);
			mPassStr = v_pass;
			sendMessage(mHandler_login, null);
		}
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			if (v_id == R.id.back) {
				LoginInputPwdActivity.this.finish();
			} else if (v_id == R.id.next) {
				doNext();
			} else if (v_id == R.id.login_input_pwd_helpphone) {
				NationwidesecurepayHelper.callPhone(LoginInputPwdActivity.this, null);
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String content) {
		// Both failure callbacks react only to the login URL and show their text through
		// mHandler_showMsg.
		if (url.equals("customer/yhdl")) {
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String code, String msg) {
		if (url.equals("customer/yhdl")) {
			sendMessage(mHandler_showMsg, msg);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers, int total) {
		if (url.equals("customer/yhdl")) {
			sendMessage(mHandler_dealLogin, data);
		}
	}
}
