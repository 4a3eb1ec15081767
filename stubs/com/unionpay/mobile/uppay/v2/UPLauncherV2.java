/*
 * Stand-in for the UnionPay SDK's launcher: opens the stand-in's PayPanel for a balance enquiry
 * in the stand-in's pay activity.
 */
package com.unionpay.mobile.uppay.v2;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public final class UPLauncherV2 {
	private UPLauncherV2() {
	}

	public static void startBalanceEnquire(Activity activity, String pan, String mode, String extra) {
		activity.startActivity(new Intent(activity, PayActivity.class).putExtra("trans_type", "balanceenquire")
				.putExtra("pan", pan).putExtra("mode", mode));
	}
}
