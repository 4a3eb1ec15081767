/* Stand-in for the UnionPay SDK's log. */
package com.unionpay.mobile.mpay.utils;

import android.util.Log;

public final class LogUtil {
	private LogUtil() {
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
