/*
 * Final registration step: the user enters a password twice, the code checks its format, that both
 * entries match and that the agreement box is ticked, then posts the registration request. The
 * phone number and verification code come from the intent extras. Network callbacks arrive through
 * ZJHttpListner and are forwarded as handler messages to dealHandler, which dispatches on the
 * message code. On success, account data goes into global data and the database, and lock-pattern
 * setup opens after a delay. Verification-code errors show a dialog that returns to the code-input
 * screen; other failures show the server message.
 */
package com.meldarix.nationwidesecurepay.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 设置密码界面。
 */
public class LoginSettingPwdActivity extends NationwideBaseActivity implements
ZJHttpListner {
	/**
	 * Used to close the keyboard once the second entry matches a valid first entry.
	 */
	private InputMethodManager imManager;
	private View mBack, mNext;
	private EditText mFirstPwd, mSecondPwd;
	private CheckBox mCheck;
	private TextView mAgreement;
	private View mParentView;
	/**
	 * Message codes handled in dealHandler; they must differ from one another for the switch to
	 * dispatch correctly.
	 */
	private final int mHandler_showMsg = 0x00f101cc;

	private final int mHandler_register = 0x00f101cd;
	private final int mHandler_dealRegister = 0x00f101ce;
	private final int mHandler_VerfyCodeError = 0x00f101cf;
	private OnClick mOnClickListener;
	/**
	 * mPhoneStr and mVerfyCodeStr are set in init from the extras; mPassStr is set only in doNext,
	 * after validation.
	 */
	private String mPhoneStr, mVerfyCodeStr, mPassStr;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_login_setting_pwd);
	}
	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mNext = findViewById(R.id.next);
		mFirstPwd = (EditText) findViewById(R.id.login_setting_pwd_first_pwd);
		mSecondPwd = (EditText) findViewById(R.id.login_setting_pwd_second_pwd);
		mCheck = (CheckBox) findViewById(R.id.login_setting_pwd_check);
		mAgreement = (TextView) findViewById(R.id.login_setting_pwd_agreement);
		mParentView = findViewById(R.id.login_setting_pwd_parentview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard opens on the first field only while that field is empty, so returning to a
		// filled form does not pop it up.
		if (CommHelper.checkNull(mFirstPwd.getText().toString())) {
			NationwidesecurepayHelper.showKeyBord(this, mFirstPwd);
		}
	}

	@Override
	public void init() {
		imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAgreement.setText(Html.fromHtml("<u>易充值协议</u>"));

		Bundle v_bundle = getIntent().getExtras();
		// Expects extras carrying "phone" and "verfyCode".
		mPhoneStr = v_bundle.getString("phone");
		mVerfyCodeStr = v_bundle.getString("verfyCode");

		mFirstPwd.addTextChangedListener(new ZJTextWatcher());
		mSecondPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 记录用户操作时间
				GlobalDataHelper.getInstance()
				.put("g_user_input_time",
						System.currentTimeMillis());
				String v_pass1 =mFirstPwd.getText().toString();
				String v_pass = s.toString();
				//隐藏软键盘
				if (v_pass.equals(v_pass1)&&v_pass1.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
					imManager.hideSoftInputFromWindow(mSecondPwd.getWindowToken(), 0); //强制隐藏键盘
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 记录用户操作时间
				GlobalDataHelper.getInstance()
				.put("g_user_input_time",
						System.currentTimeMillis());
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 记录用户操作时间
				GlobalDataHelper.getInstance()
				.put("g_user_input_time",
						System.currentTimeMillis());
			}
		});
		// The agreement box starts unticked, so the user must tick it on this screen.
		mCheck.setChecked(false);
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mNext.setOnClickListener(mOnClickListener);
		mAgreement.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dealHandler(Message msg) {
		// Messages posted by doNext and by the network callbacks are dispatched here by their
		// code.
		switch (msg.what) {
		case mHandler_VerfyCodeError://验证码错误或过期
			dealVerycodeError();
			break;
		case mHandler_register:// 注册
			doRegister();
			break;
		case mHandler_dealRegister:// 注册成功
			// Only a non-null JSONArray payload is processed; any other payload is ignored without
			// feedback.
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealRegister((JSONArray) msg.obj);
			}
			break;
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
		}
	}

	/**
	 * 处理验证码错误或过期
	 */
	private void dealVerycodeError() {
		OnDialogClick v_onDialogClick = new OnDialogClick();
		DialogHelper.showHintDialogWithListener(this, "提示", "短信验证码过期，请重试！", v_onDialogClick, false);
	}


	/**
	 * Clears both password fields, sets g_refresh to "1" and goes back to the screen registered as
	 * "login_input_code".
	 */
	private class OnDialogClick extends ZJOnDialogClickListener{
		@Override
		public void onZJClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mFirstPwd.setText("");
			mSecondPwd.setText("");
			GlobalDataHelper.getInstance().put("g_refresh", "1");
			mAppliaciton.back2Activity("login_input_code");

		}

	}



	/**
	 * The password is sent encrypted with the phone number passed to ZJEncryptionUtil.encrypt,
	 * together with fixed client, channel, version and OS fields plus the device IMEI. The
	 * progress dialog is shown only when the post call returns true. An exception clears the
	 * dialog and shows a failure hint.
	 */
	private void doRegister() {
		try {
			JSONObject v_send = new JSONObject();
			v_send.put("phone", mPhoneStr);
			v_send.put("pwd",
					ZJEncryptionUtil.encrypt(mPassStr, mPhoneStr));
			v_send.put("clientId", "1086");
			v_send.put("channelNo", "1");
			v_send.put("version", "2.0");
			v_send.put("verifyCode", mVerfyCodeStr);
			v_send.put("osId", "1");
			v_send.put("imei", NationwidesecurepayHelper.getIMEI(this));
			if (mAppliaciton.getMoudle(HttpNetMoudle.class)
					.asynPostTransNoReapetOneSecond(
							"easyRecharge/userReg",
							v_send.toString(), null, this)) {
				dismissNetDialog();
				mNetDialog = DialogHelper
						.createNetHintDialog(this, false, "正在处理，请稍后。。。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "注册失败，请稍后重试！", null);
		}
	}

	/**
	 * Saves the account in global data and reads the customer id from the first element's userId
	 * field. It then posts the login-hide and card-refresh messages and clears the cached QR code.
	 * Next it persists the account, the 3DES-encoded password and the phone to the database;
	 * database errors are only printed, and the success toast still shows.
	 */
	private void dealRegister(JSONArray data) {
		dismissNetDialog();
		//存登录账户
		GlobalDataHelper.getInstance().put(
				"g_login_account", mPhoneStr);
		//存登录电话
		GlobalDataHelper.getInstance().put(
				"g_login_phone", mPhoneStr);

		GlobalDataHelper.getInstance().put(
				"g_login_pass", mPassStr);
		//存储customerId
		GlobalDataHelper.getInstance().put("g_customerId",data.optJSONObject(0).optString("userId"));


		sendMessage(NationwideSecurePaySysHandler.doHideLogin,
				null);// 启动界面初始化
		sendMessage(NationwideSecurePaySysHandler.REFRESH_USER_BIND_CARD,
				null);// 启动消息中心数据初始化
		

		// 清除用户二维码
		GlobalDataHelper.getInstance().clear("g_userQrCode");

		try {
			mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(
					new KVEntity("d_login_account",
							mPhoneStr), "d_login_account");
			mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(
					new KVEntity("d_loginPass",
							NationwidesecurepayHelper.use3desEncode(mPassStr)),
					"d_loginPass");
			mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(
					new KVEntity("d_loginPhone",
							mPhoneStr), "d_loginPhone");
		} catch (Exception e) {
			e.printStackTrace();
		}
		DialogHelper.showToast(this, "恭喜您注册成功！", 1);
		Message v_msg = new Message();
		v_msg.what = SystemHandler.SYS_INTENT;
		v_msg.obj = new ActivityIntentInfo(this, "login_set_lockpin", null,
				null, "");//进入手势密码设置页面
		// Lock-pattern setup is opened through the system handler 2000 ms after the toast.
		mSysHandler.sendMessageDelayed(v_msg, 2000);
	}

	private void doNext() {
		String v_pass1 = mFirstPwd.getText().toString();
		// The checks run in order: format, then match, then agreement. The first one that fails
		// shows a toast and stops, so later checks are not reached.
		if ("".equals(v_pass1)||!v_pass1.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
			DialogHelper.showToast(this, "请输入正确的密码(8-16位数字和字母组合)！",3);
			return;
		}
		String v_pass2 = mSecondPwd.getText().toString();
		if (!v_pass1.equals(v_pass2)) {
			DialogHelper.showToast(this, "两次输入密码不一致！", 3);
			return;
		}
		if (!mCheck.isChecked()) {
			DialogHelper.showToast(this, "您未接收协议！", 2);
			return;
		}
		NationwidesecurepayHelper.hideKeyBord(this, mFirstPwd);
		NationwidesecurepayHelper.hideKeyBord(this, mSecondPwd);

		// mPassStr is assigned only after all checks pass, and doRegister reads it when the
		// message is handled.
		mPassStr = v_pass1;
		sendMessage(mHandler_register, null);
	}

	private void go2RegisterAgreement() {
		sendMessage(SystemHandler.SYS_INTENT,
				new ActivityIntentInfo(this, "login_register_agreement", null,
						null, ""));
	}
	@Override
	public void onZJFailure(String action, Throwable error, String msg) {
		// 快速注册
		if (action.equals("easyRecharge/userReg")) {
			// Only the registration action is handled; a transport failure shows a fixed
			// network-error message.
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String action, String code, String msg) {
		if (action.equals("easyRecharge/userReg")) {
			// These three codes lead to the verification-code dialog; any other code shows the
			// message returned by the server.
			if(code.equals("70015") || 
					code.equals("12016")||
					code.equals("12017")
					){//短信验证码错误或未输入验证码

				sendMessage(mHandler_VerfyCodeError, null);
			}else{
				sendMessage(mHandler_showMsg, msg);
			}
		}
	}

	@Override
	public void onZJSuccess(String action, String code, JSONArray data, Map<String, List<String>> respHelder, int total) {
		if (action.equals("easyRecharge/userReg")) {
			// The response array is passed on unchanged, and dealHandler acts on it only if it is
			// a JSONArray.
			sendMessage(mHandler_dealRegister, data);
		}
	}

	/**
	 * Routes clicks by view id to back, next, or the agreement screen.
	 */
	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				finish();
				break;
			case R.id.next:
				doNext();
				break;
			case R.id.login_setting_pwd_agreement:
				go2RegisterAgreement();
				break;
			}
		}
	}
}
