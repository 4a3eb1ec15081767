/*
 * Drives the start of a payment from a hidden dialog, through payEngine, in two round trips
 * tracked by state. The constructor sets up the native environment and starts the engine. The
 * first onResult stores the session secret, sid and uid, then requests pay info for params "tn"
 * and "pan". The second copies the page data and an f55 map into params and moves to page 16.
 * Errors and a failed setup end in finishWithResult, which records the result and shows a message.
 */
package com.unionpay.mobile.superTransfer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.unionpay.mobile.mpay.languages.LanguageStrings;
import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.mpay.utils.LogUtil;
import com.unionpay.mobile.mpay.utils.PreferenceUtils;
import com.unionpay.mobile.mpay.views.ActionDialog;

public final class PayFlowView extends ActionDialog {
	// 1: waiting for the session data, 2: waiting for the pay info, 0: idle
	private int state = 0;
	/**
	 * Counted only on pay-info results. After the increment it is at least 1, so the page switch
	 * below follows every such result.
	 */
	private volatile int finishCount = 0;

	public PayFlowView(Context context) {
		super(context);
		mode = 1;
		setVisibility(View.GONE);
		Activity activity = (Activity) context;
		state = 1;
		payEngine.prepare();
		// Any mode other than "00", compared without case, turns debug on.
		boolean debug_model = !session.config.mode
				.equalsIgnoreCase("00");
		int jniHandle = payEngine.initJNIEnv(activity, debug_model,
				params.getBoolean("invoke_by_jar", true));
		// A positive handle starts the engine and a negative one ends with code 7. Zero does
		// neither, leaving the hidden view with no engine started.
		if (jniHandle > 0) {
			payEngine.setJniHandle(jniHandle);
			payEngine.setListener(this);
			progress.show(LanguageStrings.current.initializing);
			payEngine.start();
		} else if (jniHandle < 0)
			finishWithResult(7, null);
	}

	private void finishWithResult(int code, String result) {
		// Only a non-empty result is written to the session; the message comes from
		// messageFor(code) either way.
		if (result != null && result.length() > 0)
			session.put("pay_result", result);
		String message = messageFor(code);
		showMessage(message, true);
	}

	@Override
	public final void onError(int errCode) {
		LogUtil.debug("uppay", toString() + "doErrHappended() +++");
		finishWithResult(errCode, "fail");
		LogUtil.debug("uppay", toString() + "doErrHappended() ---");
	}

	@Override
	public final void onResult(JSONObject data) {
		if (1 == state) {
			state = 0;
			String secret = JsonUtils.getString(data, "secret");
			String sign = JsonUtils.getString(data, "sec_sign");
			String sid = JsonUtils.getString(data, "sid");
			payEngine.setSecret(secret);
			payEngine.setSid(sid);
			String uid = JsonUtils.getString(data, "uid");
			PreferenceUtils.saveUid(context, uid);
			// state must be 2 before requestPayInfo, so that the reply is routed to the pay-info
			// branch.
			state = 2;
			payEngine.requestPayInfo(params.getString("tn"), params.getString("pan"));
			return;
		} else if (2 == state) {
			state = 0;
			params.put("pay_title", JsonUtils.getString(data, "title"));
			params.put("pay_result", JsonUtils.getArray(data, "result"));
			params.put("pay_button", JsonUtils.getObject(data, "button"));
			params.put("pay_rules", JsonUtils.getArray(data, "rules"));
			Map<Object, Object> f55_map = new HashMap<Object, Object>();
			JSONObject f55 = JsonUtils.getObject(data, "f55");
			String amount = JsonUtils.getString(f55, "order_amount");
			// Each missing or empty f55 field falls back to a fixed default. For example, an
			// absent order_amount is stored as twelve zeros and an absent mer_name as an empty
			// string.
			if (amount == null || amount.length() <= 0)
				amount = "000000000000";
			f55_map.put("trans_amt", amount);
			String currency = JsonUtils.getString(f55, "order_currency");
			if (currency == null || currency.length() <= 0)
				currency = "0156";
			f55_map.put("trans currcy code", currency);
			String trans_type = JsonUtils.getString(f55, "trans_type");
			if (trans_type == null || trans_type.length() <= 0)
				trans_type = "00";
			f55_map.put("trans_type", trans_type);
			String merName = JsonUtils.getString(f55, "mer_name");
			if (merName == null || merName.length() <= 0)
				merName = "";
			f55_map.put("mer_name", merName);
			params.put("f55", f55_map);
			finishCount++;
			LogUtil.info("uppay", "mFinishCount = " + finishCount);
			if (finishCount > 0) {
				progress.dismiss();
				goToPage(16);
			}
		} else if (state == 0)
			progress.dismiss();
	}
}
