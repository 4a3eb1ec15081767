/* Stand-in for the UnionPay SDK's JSON helpers: null-safe, null for a missing key. */
package com.unionpay.mobile.mpay.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
	private JsonUtils() {
	}

	public static String getString(JSONObject o, String key) {
		return o == null || o.isNull(key) ? null : o.optString(key);
	}

	public static JSONArray getArray(JSONObject o, String key) {
		return o == null ? null : o.optJSONArray(key);
	}

	public static JSONObject getObject(JSONObject o, String key) {
		return o == null ? null : o.optJSONObject(key);
	}
}
