/*
 * Startup screen that drives a chain of handler messages: session setup on a pool thread, version
 * check, merchant info, activities, supported bank list, then automatic login with stored
 * credentials, and finally the "load_main" screen. Each network step posts a request with this
 * activity as listener, and onZJSuccess and onZJFailure map the request path to a message that
 * dealHandler handles. A failure in any step before login opens the retry-or-exit dialog, while a
 * failed or skipped login simply moves on to the main screen. Results are kept in GlobalDataHelper
 * for later screens, and the order matters because queryActivities reads the merchant id stored by
 * the merchant step.
 */
package com.meldarix.nationwidesecurepay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.thread.ZJThreadPool;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class LoadingActivity extends NationwideBaseActivity implements ZJHttpListner {
	// ----------------------------处理器变量区-------------------------------------//
	private final int mHandler_showMsg = 0x00f10000;
	private final int mHandler_next = 0x00f10001;
	private final int mHandler_initSes = 0x00f10002;
	private final int mHandler_initSesFail = 0x00f10003;
	private final int mHandler_checkApp = 0x00f10004;
	private final int mHandler_dealCheckApp = 0x00f10005;
	private final int mHandler_queryMerchantInfo = 0x00f10006;
	private final int mHandler_dealQueryMerchantInfo = 0x00f10007;
	private final int mHandler_queryActivities = 0x00f10008;
	private final int mHandler_dealQueryActivities = 0x00f10009;
	private final int mHandler_netError = 0x00f1000a;
	public final int mHandler_querySupportBankList = 0x00f1000b;
	public final int mHandler_dealQuerySupportBankList = 0x00f1000c;
	private final int mHandler_dologin = 0x00f1000d;
	private final int mHandler_dologinOk = 0x00f1000e;
	private final int mHandler_DologinFail = 0x00f1000f;

	/**
	 * Set once the server has returned an update entry, so that a retry through mHandler_checkApp
	 * skips the version check and does not show the update dialog again.
	 */
	private boolean checkApped;
	/**
	 * Both fields are set by dealCheckAPP before the update dialog is shown and read by
	 * mDialogClickListener when a button is pressed.
	 */
	private String mVersionUrl;
	private boolean mIsMustRenew;//是否强制更新
	//----------------业务数据区---------------
	private String mLoginAccount;
	/**
	 * Filled by dologin from the local database and copied to global data only after the server
	 * accepts the login.
	 */
	private String mPassStr;
	private String mPhoneStr;

	// ----------------------------内部类变量区-------------------------------------//
	private ZJOnDialogClickListener mDialogClickListener;

	// ----------------------------构造函数区-------------------------------------//
	public LoadingActivity() {
		mLoginAccount = null;
		mPassStr = null;
		mPhoneStr = null;
		// One listener serves both buttons of the update dialog, so its branch depends on
		// mIsMustRenew having been set before the dialog was shown.
		mDialogClickListener = new ZJOnDialogClickListener() {
			
			@Override
			public void onZJClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(mIsMustRenew){
					// Mandatory update: the positive button ("更新") opens the update screen with
					// the download URL and the negative one ("退出") shuts the app down, so startup
					// does not continue.
					if(which==DialogInterface.BUTTON_POSITIVE){
						Bundle extra = new Bundle();
						extra.putString("appurl", mVersionUrl);
						sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoadingActivity.this, "setting_updateAPP", null, extra, ""));
					}else if(which==DialogInterface.BUTTON_NEGATIVE){
						mAppliaciton.shutdown();
					}
				}else{
					// Optional update: the positive button is "下次更新" and resumes startup at the
					// merchant query, while the negative button "更新" opens the update screen
					// instead.
					if(which==DialogInterface.BUTTON_POSITIVE){
						sendMessage(mHandler_queryMerchantInfo, null);
					}else if(which==DialogInterface.BUTTON_NEGATIVE){
						Bundle extra = new Bundle();
						extra.putString("appurl", mVersionUrl);
						sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoadingActivity.this, "setting_updateAPP", null, extra, ""));
					}
				}
				
			}
		};

	}

	// -----------------------------声明周期函数区---------------------------------//
	@Override
	public void loadView() {
		setContentView(R.layout.activity_loading);
	}

	/**
	 * Session setup is posted with a 10 ms delay, so initSES runs from the handler after this call
	 * has returned rather than inside it.
	 */
	@Override
	public void init() {
		// 这里开始初始化
		mSysHandler.sendEmptyMessageDelayed(mHandler_initSes, 10);
	}

	@Override
	public void findViewsById() {

	}

	@Override
	public void setListeners() {

	}

	// -----------------------------回调处理区---------------------------------//
	@Override
	public void dealHandler(Message msg) {
		// The deal cases act only when msg.obj is a JSONArray; any other payload is dropped and
		// the chain stops at that step.
		switch (msg.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(this, msg.obj);
			break;
		case mHandler_next:
			sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(LoadingActivity.this, "load_main", null, null, null));
			finish();
			break;
		case mHandler_initSes:
			initSES();
			break;
		case mHandler_initSesFail:
			SESFail();
			break;
		case mHandler_checkApp:
			if(!checkApped){
				checkAPP();
			}else{
				sendMessage(mHandler_queryMerchantInfo, null);
			}
			
			break;
		case mHandler_dealCheckApp:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealCheckAPP((JSONArray) msg.obj);
			}
			break;
		case mHandler_queryMerchantInfo:
			queryMerchant();
			break;
		case mHandler_dealQueryMerchantInfo:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealQueryMerchantInfo((JSONArray) msg.obj);
			}
			break;
		case mHandler_queryActivities:
			queryActivities();
			break;
		case mHandler_dealQueryActivities:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealQueryActivities((JSONArray) msg.obj);
			}
			break;
			
		case mHandler_querySupportBankList:
			querySupportBankList();
			break;
		case mHandler_dealQuerySupportBankList:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dealQuerySupportBankList((JSONArray) msg.obj);
			}
			break;
		case mHandler_dologin:
			dologin();
			break;
		case mHandler_dologinOk:
			if (msg.obj != null && msg.obj instanceof JSONArray) {
				dologinOk((JSONArray) msg.obj);
			}
			break;
		case mHandler_DologinFail:
			dologinFail();
			break;
		default:
			break;
		}
	}

	/**
	 * Retry-or-exit dialog used by every failed startup step before login.
	 */
	private void SESFail() {
		DialogHelper.createHintDialog(this, "提示", "初始化失败",
				"重试", "退出", new ZJOnDialogClickListener() {
					
					@Override
					public void onZJClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
						// If a session already exists, retrying resumes at the version check,
						// which goes straight to the merchant query once checkApped is true;
						// otherwise the session setup is run again.
						if (mHttpNetMoudle.getInitSession()) {
							sendMessage(mHandler_checkApp, null);
						} else {
							sendMessage(mHandler_initSes, null);
						}
					}
				},
				new ZJOnDialogClickListener() {
					
					@Override
					public void onZJClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mAppliaciton.shutdown();
					}
				}).show();
	}
	
	
	/**
	 * Automatic login from stored values; without a complete stored login the user goes to the
	 * main screen not logged in.
	 */
	private void dologin(){
		DBMoudle mDBMoudle = mAppliaciton.getMoudle(DBMoudle.class);
		// An empty query makes get(0) throw, and any exception here, including a failed 3DES
		// decode, skips login.
		try {
			mLoginAccount = mDBMoudle.query(KVEntity.class,"d_login_account").get(0).getValue();
			mPhoneStr = mDBMoudle.query(KVEntity.class,"d_loginPhone").get(0).getValue();
			mPassStr = NationwidesecurepayHelper.use3desDecode(mDBMoudle.query(KVEntity.class,"d_loginPass").get(0).getValue());
		} catch (Exception e) {
			sendMessage(mHandler_next, null);
			return;
		}
		// The same skip applies when any of the three values is null or empty according to
		// CommHelper.checkNull.
		if(CommHelper.checkNull(mLoginAccount) ||
				CommHelper.checkNull(mPhoneStr) ||
				CommHelper.checkNull(mPassStr)){
			sendMessage(mHandler_next, null);
		}else{
			try {
				JSONObject sendJson = new JSONObject();
				sendJson.put("loginAccount", mLoginAccount);
				// The decoded password is encrypted again with the account as the second argument
				// before it is sent.
				sendJson.put("pwd", ZJEncryptionUtil.encrypt(mPassStr, mLoginAccount));
				sendJson.put("clientId", "1086");
				HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
				// The result comes back under the path "customer/yhdl" and reaches dologinOk or
				// dologinFail.
				mHttpNetMoudle.asynPostTransNoReapetOneSecond("customer/yhdl", sendJson.toString(), null, this);
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(mHandler_next, null);
			}
		}
	}
	/**
	 * Order of steps: relogin and bind-card refresh messages, then the credentials and the
	 * customerId of the first array element go into global data with login_ok set to "1", then the
	 * main screen, then the user info query.
	 */
	private void dologinOk(JSONArray data){
		sendMessage(NationwideSecurePaySysHandler.RELOGIN_OK, null);
		sendMessage(NationwideSecurePaySysHandler.REFRESH_USER_BIND_CARD, null);
		GlobalDataHelper.getInstance().put("g_login_account", mLoginAccount);
		GlobalDataHelper.getInstance().put("g_login_phone", mPhoneStr);
		GlobalDataHelper.getInstance().put("g_login_pass", mPassStr);
		GlobalDataHelper.getInstance().put("g_customerId", data.optJSONObject(0).optString("customerId"));
		GlobalDataHelper.getInstance().put("login_ok", "1");
		sendMessage(mHandler_next, null);
		sendMessage(NationwideSecurePaySysHandler.QUERY_USER_INFO, null);
	}
	private void dologinFail(){
		sendMessage(mHandler_next, null);
	}

	public String getSDCardPathEx() {

		String mount = new String();
		try {
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;

				// "fat" is tested first, so a line matching both gets the "*" prefix.
				if (line.contains("fat")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount = mount.concat("*" + columns[1] + "\n");
					}
				} else if (line.contains("fuse")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount = mount.concat(columns[1] + "\n");
					}
				}
			}
			br.close();
			proc.destroy();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mount;
	}

	/**
	 * 通过cat /proc/mounts命令解析挂载列表来获取sd卡路径，
	 * 找不到时返回Environment.getExternalStorageDirectory()的路径。
	 */
	public static String getSDCardPath() {
		// The first line containing both "sdcard" and ".android_secure" with at least five
		// space-separated fields wins. For example, "/dev/x /mnt/sdcard/.android_secure tmpfs ro
		// 0" has five fields and returns "/mnt/sdcard".
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();
		BufferedInputStream in = null;
		BufferedReader inBr = null;
		try {
			Process p = run.exec(cmd);
			in = new BufferedInputStream(p.getInputStream());
			inBr = new BufferedReader(new InputStreamReader(in));

			String lineStr;
			// Each line read is written to the log before it is matched.
			while ((lineStr = inBr.readLine()) != null) {
				ZJLogger.getInstance().info("CommonUtil:getSDCardPath==" + lineStr);
				// 获得命令执行后在控制台的输出信息
				if (lineStr.contains("sdcard") && lineStr.contains(".android_secure")) {
					String[] strArray = lineStr.split(" ");
					if (strArray != null && strArray.length >= 5) {
						String result = strArray[1].replace("/.android_secure", "");
						return result;
					}
				}
				// 检索命令执行后的返回值
				if (p.waitFor() != 0 && p.exitValue() == 1) {
					// p.exitValue()==0表示正常结束，1：非正常结束

					Log.e("CommonUtil:getSDCardPath", "命令执行失败!");
				}
			}
		} catch (Exception e) {
			Log.e("CommonUtil:getSDCardPath", e.toString());
		} finally {
			// The finally block closes both readers, including when a match returns early from
			// inside the loop.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inBr != null) {
				try {
					inBr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when no line matched or an exception was caught.
		return Environment.getExternalStorageDirectory().getPath();
	}

	// ----------------------------功能函数区-------------------------------------//
	private void initSES() {
		// Both storage paths are only written to the log; nothing else in this class uses them.
		ZJLogger.getInstance().info("path=" + getSDCardPath());
		ZJLogger.getInstance().info("path2=" + getSDCardPathEx());
		// synInitSession blocks, so it runs on a pool thread, and its result is reported back
		// through sendMessage so that the next step is handled by dealHandler.
		ZJThreadPool.getInstance().addRunnable(new Runnable() {
			
			@Override
			public void run() {
				HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
				if (mHttpNetMoudle.synInitSession()) {
					sendMessage(mHandler_checkApp, null);
				} else {
					sendMessage(mHandler_initSesFail, null);
				}
			}
		});
		
	}

	private void checkAPP() {
		HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject sendJson = new JSONObject();
			// These are fixed request fields; the same clientId "1086" is sent by the other
			// startup and login requests.
			sendJson.put("clientId", "1086");
			sendJson.put("version", "2.0");
			sendJson.put("recommendType", "1");
			sendJson.put("recommender", "1");
			mHttpNetMoudle.asynPostTrans("client/khdxbbjc", sendJson.toString(), null, this);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("发送版本检测报文异常：" + e.getMessage());
			sendMessage(mHandler_initSesFail, null);
		}
	}
	private void dealCheckAPP(JSONArray data) {
		// 无新版本，继续查询商户信息
		if(data.length()==0){
			sendMessage(mHandler_queryMerchantInfo, null);
			return;
		}
		// The flag is set before the dialog is shown, so a later retry skips this check. An empty
		// array means no update and leaves the flag false.
		checkApped = true;
		JSONObject obj = data.optJSONObject(0);
		String vserion = obj.optString("version");
		// 0 selects the optional dialog and any other value selects the mandatory one.
		int isMustRenew = obj.optInt("isMustRenew");
		mVersionUrl = obj.optString("versionUrl");
		String description = obj.optString("description");

		if(isMustRenew==0){
			mIsMustRenew = false;
			DialogHelper.createHintDialog(this, "版本更新", "检测到新版：v"+vserion+"\n版本说明：\n"+description, "下次更新", "更新",
					mDialogClickListener,mDialogClickListener).show();
		}else{
			mIsMustRenew = true;
			DialogHelper.createHintDialog(this, "版本更新", "检测到新版：v"+vserion+"\n版本说明：\n"+description, "更新", "退出",
					mDialogClickListener,mDialogClickListener).show();
		}
	}

	/**
	 * The response is routed by onZJSuccess to dealQueryMerchantInfo.
	 */
	private void queryMerchant() {
		HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject sendJson = new JSONObject();
			sendJson.put("clientId", "1086");
			mHttpNetMoudle.asynPostTrans("easyRecharge/queryMerchant", sendJson.toString(), null, this);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("获取商户信息异常：" + e.getMessage());
		}
	}

	private void dealQueryMerchantInfo(JSONArray data) {
		//检测
		if(data.length()==0){
			sendMessage(mHandler_initSesFail, null);
			return;
		}
		// Only the first element is read, and each field is stored as a string under its g_ key
		// for later screens.
		JSONObject info = data.optJSONObject(0);
		/** 无卡支付客户分润信息 */
		GlobalDataHelper.getInstance().put("g_shareClientInfo", info.optString("clientShare"));
		/** 无卡支付商务号 */
		GlobalDataHelper.getInstance().put("g_merchant_id", info.optString("merchantId"));
		/** 无卡支付开关 */
		GlobalDataHelper.getInstance().put("g_charge_type", info.optString("activeConsumptionChannel"));
		/** 扣款前余额 */
		GlobalDataHelper.getInstance().put("g_thresholdList", info.optString("thresholdList"));
		/** 可选充值金额 */
		GlobalDataHelper.getInstance().put("g_amountList", info.optString("amountList"));
		/** 活动充值金额 */
		GlobalDataHelper.getInstance().put("g_activeAmountList", info.optString("activeAmountList"));
		/** 服务商 */
		GlobalDataHelper.getInstance().put("g_communicationOperators", info.optString("communicationOperators"));
		/** 客服电话 */
		GlobalDataHelper.getInstance().put("g_help_phone", info.optString("customerServicePhone"));
		// This must come before queryActivities, which reads the g_merchant_id stored above. An
		// empty array sends the retry dialog instead.
		sendMessage(mHandler_queryActivities, null);
	}

	private void queryActivities() {
		HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject sendJson = new JSONObject();
			// Reads the value stored by dealQueryMerchantInfo in the previous step.
			sendJson.put("merchantId", GlobalDataHelper.getInstance().getString("g_merchant_id"));
			mHttpNetMoudle.asynPostTrans("easyRecharge/queryActivities", sendJson.toString(), null, this);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("获取活动异常：" + e.getMessage());
			sendMessage(mHandler_initSesFail, null);
		}
	}

	private void dealQueryActivities(JSONArray data) {
		// The whole array is stored unchanged, even when it is empty.
		GlobalDataHelper.getInstance().put("g_activities", data);
		sendMessage(mHandler_querySupportBankList, null);
	}

	private void querySupportBankList() {
		HttpNetMoudle mHttpNetMoudle = mAppliaciton.getMoudle(HttpNetMoudle.class);
		try {
			JSONObject sendJson = new JSONObject();
			sendJson.put("clientId", "1086");
			sendJson.put("channelNo", "1");
			sendJson.put("transId", "3333");
			sendJson.put("version", "2.0");
			mHttpNetMoudle.asynPostTrans("easyRecharge/queryClientTransPaymentSupportBank", sendJson.toString(),
					null, this);
		} catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("获取支持银行列表异常：" + e.getMessage());
			sendMessage(mHandler_initSesFail, null);
		}
	}

	private void dealQuerySupportBankList(JSONArray data) {
		// The array is stored as it arrives, and login is the last step before the main screen.
		GlobalDataHelper.getInstance().put("g_supportBankList", data);
		sendMessage(mHandler_dologin, null);
	}

	// -----------------------------回调函数---------------------------------//
	@Override
	public void onZJFailure(String url, Throwable throwable, String message) {
		// All four startup paths lead to the retry dialog, a login failure leads to the main
		// screen, and any other path is ignored.
		if (url.equals("client/khdxbbjc")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("easyRecharge/queryMerchant")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("easyRecharge/queryActivities")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("easyRecharge/queryClientTransPaymentSupportBank")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("customer/yhdl")) {
			sendMessage(mHandler_DologinFail, null);
		}
	}

	@Override
	public void onZJFailure(String url, String code, String message) {
		if (url.equals("client/khdxbbjc")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("easyRecharge/queryMerchant")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("easyRecharge/queryActivities")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("easyRecharge/queryClientTransPaymentSupportBank")) {
			sendMessage(mHandler_initSesFail, null);
		} else if (url.equals("customer/yhdl")) {
			// The server message is attached here, but dologinFail does not read it.
			sendMessage(mHandler_DologinFail, message);
		}
	}

	@Override
	public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers,
			int total) {
		// Each success is passed on with its array to the matching deal message, so the results
		// are processed in dealHandler.
		if (url.equals("client/khdxbbjc")) {
			sendMessage(mHandler_dealCheckApp, data);
		} else if (url.equals("easyRecharge/queryMerchant")) {
			sendMessage(mHandler_dealQueryMerchantInfo, data);
		} else if (url.equals("easyRecharge/queryActivities")) {
			sendMessage(mHandler_dealQueryActivities, data);
		} else if (url.equals("easyRecharge/queryClientTransPaymentSupportBank")) {
			sendMessage(mHandler_dealQuerySupportBankList, data);
		} else if (url.equals("customer/yhdl")) {
			sendMessage(mHandler_dologinOk, data);
		}
	}

}
