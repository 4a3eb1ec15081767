/*
 * Static helpers for blank-string checks, dp to pixel conversion, yuan and fen money strings, and
 * short toasts.
 */
package com.meldarix.zjcore.util;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;

/**
 * 通用帮助类
 */
public class CommHelper {
	/**
	 * null或只有空白时返回true
	 */
	public static boolean checkNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 元转分，例如"12.5"得到"1250"；空值原样返回
	 */
	public static String formatMeoney2F(String yuan) {
		// Blank input is returned unchanged instead of being parsed; text that is not a number
		// makes the BigDecimal constructor throw NumberFormatException.
		if (checkNull(yuan)) {
			return yuan;
		}
		// Fractions of a fen round half up: "12.345" becomes 1234.5 and then "1235".
		return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 分转元，例如"1250"得到"12.50"；空值原样返回
	 */
	public static String formatMeoney2Y(String fen) {
		if (checkNull(fen)) {
			return fen;
		}
		// Always keeps two decimals: "5" gives "0.05" and "1250.6" gives 12.506, which rounds to
		// "12.51".
		return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
