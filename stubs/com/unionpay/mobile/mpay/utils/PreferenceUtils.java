/* Stand-in for the UnionPay SDK's preferences: keeps the user id of the last session. */
package com.unionpay.mobile.mpay.utils;

import android.content.Context;

public final class PreferenceUtils {
	private PreferenceUtils() {
	}

	public static void saveUid(Context context, String uid) {
		context.getSharedPreferences("uppay", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
	}
}
