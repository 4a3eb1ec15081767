/*
 * Stand-in for the UnionPay SDK's card engine: pays the order ("tn" of the pay data) with the card
 * through the bank side (Billing), which refuses unless a test's own call set it to pay.
 */
package com.unionpay.mobile.pboc.engine;

import android.content.Context;
import android.os.Bundle;

import com.unionpay.Billing;
import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.pboctransaction.model.CardInfo;
import com.unionpay.mobile.pboctransaction.model.TransactionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class PbocEngine {
	public PbocEngine(Context context) {
	}

	public Bundle execute(TransactionInfo transaction, String data) {
		JSONObject in = null;
		try {
			in = new JSONObject(data);
		} catch (JSONException e) {
			in = null;
		}
		String tn = JsonUtils.getString(in, "tn");
		String pan = transaction.pan != null ? transaction.pan : JsonUtils.getString(in, "pan");
		Bundle out = new Bundle();
		if (tn == null || pan == null || !pan.matches("\\d{13,19}")) {
			out.putString("action_resp_code", "0014");
			out.putString("action_resp_message", "Invalid card or order");
		} else if (Billing.charge(tn)) {
			out.putString("action_resp_code", "0000");
			out.putString("action_resp_message", "Order " + tn + " paid with card " + new CardInfo(pan));
		} else {
			out.putString("action_resp_code", "0051");
			out.putString("action_resp_message", "Card " + new CardInfo(pan) + " refused by the bank");
		}
		return out;
	}
}
