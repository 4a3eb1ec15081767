/* Stand-in for the UnionPay SDK's page parameters: the values the pages and the engine share. */
package com.unionpay.mobile.mpay.global;

import java.util.HashMap;

public final class Params extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public int getInt(String key) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public boolean getBoolean(String key, boolean fallback) {
		Object v = get(key);
		return v instanceof Boolean ? (Boolean) v : fallback;
	}
}
