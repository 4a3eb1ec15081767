/*
 * Stand-in for the UnionPay SDK's entry point: starts the stand-in's pay activity
 * (com.unionpay.uppay.PayActivity) for a result carrying the extra "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public final class UPPayAssistEx {
	private UPPayAssistEx() {
	}

	/** spId and sysProvider name a service provider; the stand-in has only one. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(
				new Intent(activity, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode), 10);
		return 0;
	}

	/** The stand-in's plug-in is built in: there is nothing to install. */
	public static boolean installUPPayPlugin(Context context) {
		return true;
	}
}
