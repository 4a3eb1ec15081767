/*
 * First login/registration step, where the user enters a phone number. On each resume it reads
 * "canback" from the intent to show or hide the back control and to allow or block the system back
 * key, then prefills a previously saved login phone. A valid number is stored and a message is
 * posted to dealHandler, which calls queryUserInfo. The asynchronous reply comes back through the
 * ZJHttpListner callbacks, which post it to dealHandler. dealQueryUserInfo then sends the user to
 * the SMS code screen or the password screen.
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
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class LoginInputPhoneActivity extends NationwideBaseActivity implements ZJHttpListner {
	private View mBack;
	private View mNext;
	private EditText mPhoneText;
	private OnClick mOnClickListener;
	private TextView mTitle;
	/**
	 * Controls both the back view and onBackPressed; it is re-read on every resume.
	 */
	private boolean mCanBack;
	/**
	 * 手机号码
	 * */
	private String mPhoneStr;

	/**
	 * Private message codes that dealHandler matches; the HTTP callbacks and the click handler
	 * post them through sendMessage.
	 */
	private final int mHandler_showMsg = 15794596;
	private final int mHandler_queryUserInfo = 15794597;
	private final int mHandler_dealQueryUserInfo = 15794598;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_login_input_phone);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mNext = findViewById(R.id.next);
		mPhoneText = (EditText) findViewById(R.id.login_input_phone);
		mTitle = (TextView) findViewById(R.id.title);
	}

	@Override
	public void init() {
		mTitle.setText("登录/注册");
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Defaults to true when the key is absent. If the intent has no extras, getExtras()
			// returns null, the call throws, and the catch also falls back to true.
			mCanBack = getIntent().getExtras().getBoolean("canback", true);
		} catch (Exception e) {
			e.printStackTrace();
			mCanBack = true;
		}

		if (!mCanBack) {
			mBack.setVisibility(View.INVISIBLE);
			mBack.setEnabled(false);
		} else {
			mBack.setVisibility(View.VISIBLE);
			mBack.setEnabled(true);
		}
		// Prefills the saved number and puts the cursor at its end; for "13800000000" the
		// selection is 11. Without a saved number only the keyboard is shown.
		if (GlobalDataHelper.getInstance().containKey("g_login_phone")) {// 如果已经保存了登录手机号码则重填
			mPhoneText.setText(GlobalDataHelper.getInstance().getString("g_login_phone"));
			mPhoneText.setSelection(GlobalDataHelper.getInstance().getString("g_login_phone").length());
		} else {
			NationwidesecurepayHelper.showKeyBord(LoginInputPhoneActivity.this, mPhoneText);
		}
	}

	/**
	 * 查询登录账户信息
	 * */
	private void queryUserInfo() {
		try {
			JSONObject v_send = new JSONObject();
			v_send.put("phone", mPhoneStr);
			v_send.put("clientId", "1086");
			// Passes this activity as the listener, which is why every callback below filters on
			// this URL. The previous net dialog is dismissed before a new loading dialog is
			// assigned, so mNetDialog holds at most the latest one.
			mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/queryUserInfo", v_send.toString(), null, this);
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(LoginInputPhoneActivity.this, false, "正在加载，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("查询用户信息异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(LoginInputPhoneActivity.this, "提示", "网络连接异常，请稍后重试！", null);
		}
	}

	@Override
	public void onBackPressed() {
		// When back is disallowed, the system back key is ignored and the screen stays open.
		if (mCanBack) {
			super.onBackPressed();
		}
	}

	/**
	 * 处理登录账户信息查询结果
	 * */
	private void dealQueryUserInfo(JSONArray data) {
		dismissNetDialog();
		// An empty result means no account for the number, so the user goes to the SMS code screen
		// with just the phone.
		if (data.length() == 0) {
			Bundle v_bundler = new Bundle();
			v_bundler.putString("phone", mPhoneStr);
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoginInputPhoneActivity.this, "login_input_code", null, v_bundler, ""));
		} else {
			final String v_userId = data.optJSONObject(0).optString("userId");
			final String v_loginAccount = data.optJSONObject(0).optString("loginAccount");
			// Every non-empty result stores the first record's clientShare globally, whichever
			// branch follows.
			GlobalDataHelper.getInstance().put("g_shareClientInfo2", data.optJSONObject(0).optString("clientShare"));
			boolean v_isSetPwd = data.optJSONObject(0).optBoolean("isSetPwd");
			// isSetPwd true also leads to the SMS code screen; false leads to the password screen,
			// which also receives userId and loginAccount.
			if (v_isSetPwd) {
				Bundle v_bundler = new Bundle();
				v_bundler.putString("phone", mPhoneStr);
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoginInputPhoneActivity.this, "login_input_code", null, v_bundler, ""));
			} else {
				Bundle v_bunBundle = new Bundle();
				v_bunBundle.putString("phone", mPhoneStr);
				v_bunBundle.putString("userId", v_userId);
				v_bunBundle.putString("loginAccount", v_loginAccount);
				sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoginInputPhoneActivity.this, "login_input_pwd", null, v_bunBundle, ""));
			}
		}
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mNext.setOnClickListener(mOnClickListener);
		mPhoneText.addTextChangedListener(new ZJTextWatcher());
	}

	@Override
	public void dealHandler(Message msg) {
		switch (msg.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(LoginInputPhoneActivity.this, msg.obj);
			break;
		case mHandler_queryUserInfo:
			queryUserInfo();
			break;
		case mHandler_dealQueryUserInfo:
			// instanceof is already false for null; the check makes sure only a JSONArray reaches
			// dealQueryUserInfo.
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealQueryUserInfo((JSONArray) msg.obj);
			}
			break;
		default:
			break;
		}
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			int v_id = v.getId();
			switch (v_id) {
			case R.id.back:
				LoginInputPhoneActivity.this.finish();
				break;
			case R.id.next:
				// 确定
				String v_phoneStr = mPhoneText.getText().toString();
				if (CommHelper.checkNull(v_phoneStr)) {
					DialogHelper.showToast(LoginInputPhoneActivity.this, "请输入正确的手机号码！", 3);
				} else if (!v_phoneStr.matches("1\\d{10}")) {
					DialogHelper.showToast(LoginInputPhoneActivity.this, "请输入正确的手机号码！", 3);
				} else {
					NationwidesecurepayHelper.hideKeyBord(LoginInputPhoneActivity.this, mPhoneText);
					mPhoneStr = v_phoneStr;
					// The query is not called directly but is posted as a message, so it runs from
					// dealHandler.
					sendMessage(mHandler_queryUserInfo, null);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onZJFailure(String url, Throwable error, String content) {
		// A transport failure shows a fixed network-error text, while the overload below shows the
		// server's own message.
		if (url.equals("easyRecharge/queryUserInfo")) {
			sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String code, String msg) {
		if (url.equals("easyRecharge/queryUserInfo")) {
			sendMessage(mHandler_showMsg, msg);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers, int total) {
		// Forwards the result array to dealHandler; other URLs are ignored.
		if (url.equals("easyRecharge/queryUserInfo")) {
			sendMessage(mHandler_dealQueryUserInfo, data);
		}
	}
}
