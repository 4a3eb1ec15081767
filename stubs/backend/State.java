/*
 * Stand-in for the app's backend (which cannot be had): its data. Seeded from data.json (merchant,
 * version, banks, activities with awards, messages, phones); users, cards, bindings, orders, records,
 * draws and SMS codes are kept here. Amounts are in fen. Calls run synchronized on this object.
 */
package backend;

import com.unionpay.Billing;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class State {
	/** The data file as loaded: merchant, version, banks, activities, messages, phones. */
	public final JSONObject data;
	/** Users by customerId: customerId, phone, loginAccount, pwd (as the app sends it; null = not set). */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	public final List<JSONObject> cards = new ArrayList<>(), bindings = new ArrayList<>(), orders = new ArrayList<>(),
			records = new ArrayList<>(), messages = new ArrayList<>(), draws = new ArrayList<>();
	private final Map<String, String> sms = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int ids = 1000;
	volatile String baseUrl = "";

	State(String json) throws Exception {
		data = new JSONObject(json);
		JSONArray m = data.getJSONArray("messages");
		for (int i = 0; i < m.length(); i++) messages.add(m.getJSONObject(i));
	}

	public JSONObject merchant() {
		return data.optJSONObject("merchant");
	}

	public synchronized String newId(String prefix) {
		return prefix + (++ids);
	}

	/** pwd as the app sends it (ZJEncryptionUtil.encrypt(plain, phone)), or null: not set yet. */
	public synchronized JSONObject addUser(String phone, String pwd) {
		JSONObject u = obj("customerId", newId("C"), "phone", phone, "loginAccount", phone, "pwd", pwd == null ? JSONObject.NULL : pwd,
				"createTime", now());
		users.put(u.optString("customerId"), u);
		return u;
	}

	public synchronized JSONObject userById(String id) {
		return users.get(id);
	}

	public synchronized JSONObject userBy(String field, String value) {
		for (JSONObject u : users.values()) if (u.optString(field).equals(value)) return u;
		return null;
	}

	/** The phone account of the data file (phone, type, brand, plan, balance, gift) or null. */
	public JSONObject phone(String phone) {
		JSONArray a = data.optJSONArray("phones");
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("phone").equals(phone)) return a.optJSONObject(i);
		return null;
	}

	/** The phone's balance: the data file's plus every paid "recharge" order for it. */
	public synchronized long balance(String phone) {
		JSONObject p = phone(phone);
		long b = p == null ? 0 : p.optLong("balance");
		for (JSONObject o : orders) if ("recharge".equals(o.optString("type")) && phone.equals(o.optString("phone")) && paid(o)) b += o.optLong("amount");
		return b;
	}

	/** A new unpaid order: orderId, tn (the payment's serial), type, userId, phone, amount, time. */
	public synchronized JSONObject addOrder(String type, String userId, String phone, long amount) {
		JSONObject o = obj("orderId", newId("O"), "tn", newId("TN") + random.nextInt(10000), "type", type, "userId", userId,
				"phone", phone, "amount", amount, "time", now());
		orders.add(o);
		return o;
	}

	/** Paid only as the billing stand-in says: the tn was paid, or the order was charged directly. */
	public boolean paid(JSONObject order) {
		return Billing.isPaid(order.optString("tn")) || Billing.isPaid(order.optString("orderId"));
	}

	/** Sends a 6-digit code by "SMS": printed to System.out and kept for lastSms. */
	public synchronized String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
		return code;
	}

	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	/** Sets the latest app version the version check compares with (isMustRenew 1 = forced). */
	public synchronized void setLatestVersion(String version, int isMustRenew) {
		try {
			data.getJSONObject("version").put("version", version).put("isMustRenew", isMustRenew);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A JSONObject of name/value pairs. */
	public static JSONObject obj(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A file name of the data (e.g. "files/x.png") as a URL of this server. */
	public String url(String rel) {
		return rel.isEmpty() || rel.startsWith("http") ? rel : baseUrl + rel;
	}

	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String yuan(long fen) {
		return String.format("%s%d.%02d", fen < 0 ? "-" : "", Math.abs(fen) / 100, Math.abs(fen) % 100);
	}
}
