/*
 * Stand-in for the UnionPay SDK's pay engine. There is no UnionPay server: it computes its replies
 * in-process from the order (tn), the card and the mode, and hands them to the page listening, on
 * the main thread. Only PbocEngine's transaction, through Billing, decides whether a payment is made.
 */
package com.unionpay.mobile.mpay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unionpay.mobile.mpay.views.ActionDialog;
import com.unionpay.mobile.pboctransaction.model.CardInfo;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UPPayEngine {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** A tn may carry its amount in fen as "amount=<digits>"; otherwise the amount is unknown. */
	private static final Pattern AMOUNT = Pattern.compile("amount=(\\d{1,12})");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String tn;
	private ActionDialog listener;
	private boolean debug;
	private int jniHandle;
	private String secret;
	private String sid;
	private String issuedSecret;
	private String issuedSid;

	public UPPayEngine(String tn) {
		this.tn = tn;
	}

	public void prepare() {
		jniHandle = 0;
		issuedSecret = issuedSid = secret = sid = null;
	}

	public int initJNIEnv(Activity activity, boolean debug, boolean invokeByJar) {
		this.debug = debug;
		return activity == null ? -1 : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
	}

	public void setJniHandle(int handle) {
		jniHandle = handle;
	}

	public void setListener(ActionDialog listener) {
		this.listener = listener;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/** Opens a session: the reply carries fresh ids. */
	public void start() {
		if (jniHandle <= 0) {
			fail(7);
			return;
		}
		issuedSecret = fresh(16);
		issuedSid = fresh(8);
		reply(json("secret", issuedSecret, "sid", issuedSid, "uid", fresh(6)));
	}

	/** Answers with the order's pay info, only inside the session start() opened. */
	public void requestPayInfo(String tn, String pan) {
		if (issuedSid == null || !issuedSid.equals(sid) || !issuedSecret.equals(secret))
			fail(2);
		else
			reply(payInfo(tn, pan));
	}

	/** data is a JSON object's body; "pay_card" answers with the pay info for its "pan". */
	public void sendAction(String action, String data) {
		String pan = null;
		try {
			pan = JsonUtils.getString(new JSONObject("{" + data + "}"), "pan");
		} catch (JSONException e) {
			LogUtil.info("uppay", "bad action data: " + data);
		}
		if ("pay_card".equals(action) && pan != null)
			reply(payInfo(tn, pan));
		else
			fail(3);
	}

	public void sendRequest(String command, String data) {
		sendAction(command, data);
	}

	public JSONObject getSettings() {
		return json("pin_length", 6);
	}

	private JSONObject payInfo(String tn, String pan) {
		Matcher m = AMOUNT.matcher(tn == null ? "" : tn);
		String amount = m.find() ? String.format("%012d", Long.parseLong(m.group(1))) : null;
		JSONArray rows = new JSONArray().put(json("label", "Order", "value", tn));
		JSONArray rules = new JSONArray().put(json("name", "tn", "type", "hidden", "value", tn));
		JSONObject f55 = json("order_currency", "0156", "trans_type", "01");
		String button = "Pay";
		if (amount != null) {
			String yuan = new BigDecimal(amount).movePointLeft(2).toPlainString();
			rows.put(json("label", "Amount", "value", yuan + " CNY"));
			f55 = json("order_currency", "0156", "trans_type", "01", "order_amount", amount);
			button = "Pay " + yuan + " CNY";
		}
		if (pan != null) {
			rows.put(json("label", "Card", "value", new CardInfo(pan).toString()));
			rules.put(json("name", "pan", "type", "hidden", "value", pan));
		} else
			rules.put(json("name", "pan", "type", "input", "label", "Card number", "pattern", "\\d{13,19}"));
		rules.put(json("name", "pin", "type", "password", "label", "PIN"));
		return json("title", debug ? "UnionPay (test mode)" : "UnionPay", "result", rows, "rules", rules,
				"button", json("label", button, "action", "pay"), "f55", f55);
	}

	private void reply(final JSONObject data) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onResult(data);
			}
		});
	}

	private void fail(final int code) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onError(code);
			}
		});
	}

	private static String fresh(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static JSONObject json(Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return new JSONObject(m);
	}
}
