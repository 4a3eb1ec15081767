/*
 * Stand-in for the carrier service's card reader, a device this build does not have: every
 * transaction answers that the card cannot be read.
 */
package com.unionpay.mobile.pboctransaction;

import android.os.Bundle;

import com.unionpay.mobile.mpay.global.Params;
import com.unionpay.mobile.pboctransaction.model.CardInfo;

public final class CarrierService {
	public static final int CARD_READER = 1;

	public Bundle queryBalance(int carrierType, int appType, Params params) {
		return noReader("the balance of card " + new CardInfo(params.getString("pan")) + " cannot be read");
	}

	public Bundle transfer(int carrierType, int appType, Params params) {
		return noReader("no transfer can be made");
	}

	public Bundle cashLoad(int carrierType, Params params) {
		return noReader("no cash can be loaded");
	}

	private static Bundle noReader(String what) {
		Bundle b = new Bundle();
		b.putString("action_resp_code", "9601");
		b.putString("action_resp_message", "No card reader on this device: " + what);
		return b;
	}
}
