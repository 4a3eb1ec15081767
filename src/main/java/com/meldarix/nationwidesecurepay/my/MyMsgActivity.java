/*
 * Shows the user's "My" page with the signed phone number from global data, a QR code image and
 * three buttons that open other pages. onResume shows the QR from the hex string cached under
 * "g_userQrCode". If there is no cached QR and the user is logged in, it posts mHandler_query, and
 * query() sends the request with this activity as the listener. Callbacks never touch views: they
 * post mHandler_dealData or mHandler_showMsg, and dealHandler then calls setData or shows the
 * message. Each button except back first passes through chekLogin.
 */
package com.meldarix.nationwidesecurepay.my;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class MyMsgActivity extends BaseActivity implements ZJHttpListner {
	// 标题
	private TextView mTitle;
	// 返回
	private View mBack;
	// 签约手机号
	private TextView mPhoneText;
	// 二维码
	private ImageView mQRImg;
	// 交易记录
	private Button mRecoder;
	// 签约手机号管理
	private Button mPhone;
	// 银行卡管理
	private Button mBankCard;

	// 点击事件
	private OnClick mOnClickListener;

	// 用来显示消息
	private final int mHandler_showMsg = 15795078;
	/**
	 * These codes are the `what` values dealHandler switches on. The network callbacks send them
	 * to hand results back to dealHandler.
	 */
	private final int mHandler_query = 15795076;
	private final int mHandler_dealData = 15795077;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_msg);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mPhoneText = (TextView) findViewById(R.id.my_msg_phone);
		mQRImg = (ImageView) findViewById(R.id.my_msg_two_QR_img);
		mRecoder = (Button) findViewById(R.id.my_msg_recoder_layout);
		mPhone = (Button) findViewById(R.id.my_msg_phone_layout);
		mBankCard = (Button) findViewById(R.id.my_msg_bank_card_layout);
	}

	@Override
	public void init() {
		mTitle.setText("我的");
		// The QR image is fixed at 200 dp square, converted to pixels. These are LinearLayout
		// params, matching a LinearLayout parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				CommHelper.dip2px(this, 200.0F), CommHelper.dip2px(this, 200.0F));
		mQRImg.setLayoutParams(params);
		// Without a customer id, the login page is requested at once, passing this page's name
		// "main_my_msg".
		if (!GlobalDataHelper.getInstance().containKey("g_customerId")) {
			sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "main_my_msg");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a login done on another page shows when the user comes back.
		// It relies on findViewsById having already bound mPhoneText.
		mPhoneText.setText(GlobalDataHelper.getInstance().getString(
				"g_login_phone"));
		// A cached QR skips the network entirely. The query runs only when logged in, so with
		// neither a cache nor a login the image stays empty.
		if (!GlobalDataHelper.getInstance().containKey("g_userQrCode")) {
			if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
				sendMessage(mHandler_query, null);
			}
		} else {
			mQRImg.setImageBitmap(NationwidesecurepayHelper
					.decodeBitmapFromHex(GlobalDataHelper.getInstance()
							.getString("g_userQrCode")));
		}
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
		mRecoder.setOnClickListener(mOnClickListener);
		mPhone.setOnClickListener(mOnClickListener);
		mBankCard.setOnClickListener(mOnClickListener);
	}

	@Override
	public void dealHandler(Message msg) {
		switch (msg.what) {
		case mHandler_query:
			query();
			break;
		case mHandler_dealData:
			setData((JSONArray) msg.obj);
			break;
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
		default:
			break;
		}
	}

	private void query() {
		// 查询二维码
		HttpNetMoudle net = mAppliaciton.getMoudle(HttpNetMoudle.class);
		JSONObject send;
		try {
			send = new JSONObject();
			send.put("userId", GlobalDataHelper.getInstance().getString(
					"g_customerId"));
			// The request body is {"userId": <g_customerId>}. The result arrives through
			// onZJSuccess or onZJFailure, which match on this same path.
			net.asynPostTrans("easyRecharge/queryUserQrcode", send.toString(),
					null, this);
			// 显示等待框
			dismissNetDialog();
			mNetDialog = DialogHelper.createNetHintDialog(this, false,
					"正在加载，请稍后。。。");
		} catch (Exception e) {
			e.printStackTrace();
			// Reached if building the JSON or starting the request throws. The wait dialog is
			// cleared before the hint so both are not left on screen.
			mLogger.error("获取用户二维码报文异常：" + e.getMessage());
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "查询失败，请稍后重试！", null);
		}
	}

	private void setData(JSONArray array) {
		// The wait dialog is closed for every result, including null or empty ones.
		dismissNetDialog();
		if (array != null && array.length() != 0) {
			// Only the first element's "qrCode" is used. Caching it makes later resumes draw it
			// without a query. An empty result caches nothing, so the next resume queries again.
			GlobalDataHelper.getInstance().put("g_userQrCode",
					array.optJSONObject(0).optString("qrCode"));
			mQRImg.setImageBitmap(NationwidesecurepayHelper
					.decodeBitmapFromHex(array.optJSONObject(0).optString(
							"qrCode")));
		}
	}

	/**
	 * Returns true if "g_customerId" is present. Otherwise it shows the dialog and returns false
	 * at once, without waiting for the user's choice. "确定" requests the login page, and "取消" only
	 * closes the dialog.
	 */
	private boolean chekLogin() {
		if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
			return true;
		} else {
			DialogHelper.createHintDialog(this, "提示", "您未登陆，请登陆！", "确定", "取消",
					new ZJOnDialogClickListener() {
						@Override
						public void onZJClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN,
									"main_my_msg");
						}
					}, new ZJOnDialogClickListener() {
						@Override
						public void onZJClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

			return false;
		}
	}

	/**
	 * 点击事件
	 */
	private class OnClick extends ZJOnClickListener {

		/**
		 * The three feature buttons share one pattern: check login, then send SYS_INTENT with the
		 * target name.
		 */
		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.my_msg_recoder_layout:
				if (chekLogin()) {
					sendMessage(
							SystemHandler.SYS_INTENT,
							new ActivityIntentInfo(MyMsgActivity.this,
									"my_recoder", null, null, ""));
				}
				break;
			case R.id.my_msg_phone_layout:
				if (chekLogin()) {
					sendMessage(
							SystemHandler.SYS_INTENT,
							new ActivityIntentInfo(MyMsgActivity.this,
									"my_phone", null, null, ""));
				}
				break;
			case R.id.my_msg_bank_card_layout:
				if (chekLogin()) {
					sendMessage(
							SystemHandler.SYS_INTENT,
							new ActivityIntentInfo(MyMsgActivity.this,
									"my_bindbanknum", null, null, ""));
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onZJFailure(String url, Throwable error, String msg) {
		// Only responses for the QR query are handled. endsWith also matches a url that carries a
		// host prefix. A network failure shows fixed text, while a server failure shows the
		// server's msg.
		if (url.endsWith("easyRecharge/queryUserQrcode")) {
			sendMessage(mHandler_showMsg, "网络异常，请重试！");
		}
	}

	@Override
	public void onZJFailure(String url, String code, String msg) {
		if (url.endsWith("easyRecharge/queryUserQrcode")) {
			sendMessage(mHandler_showMsg, msg);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray jsonArray,
			Map<String, List<String>> header, int total) {
		if (url.endsWith("easyRecharge/queryUserQrcode")) {
			// Only the array is passed on; code, header and total are unused.
			sendMessage(mHandler_dealData, jsonArray);
		}
	}

}
