/*
 * Stand-in for the UnionPay plug-in's pay activity. It hosts the plug-in's pages: PayFlowView
 * (started by UPPayAssistEx.startPay), page 15 CardListView (started with a "mobile" and its cards
 * "card_list", the SDK's card-list entry), page 16 RulesPayView; or, for a balance enquiry, the
 * PayPanel. When a page closes it finishes with the extra "pay_result".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.unionpay.mobile.mpay.global.Params;
import com.unionpay.mobile.mpay.global.SdkResources;
import com.unionpay.mobile.mpay.global.Session;
import com.unionpay.mobile.mpay.utils.UPPayEngine;
import com.unionpay.mobile.mpay.views.ActionDialog;
import com.unionpay.mobile.mpay.views.PayPanel;
import com.unionpay.mobile.mpay.widgets.Progress;
import com.unionpay.mobile.pboctransaction.CarrierService;
import com.unionpay.mobile.pboctransaction.model.CardInfo;
import com.unionpay.mobile.superTransfer.CardListView;
import com.unionpay.mobile.superTransfer.PayFlowView;
import com.unionpay.mobile.superTransfer.RulesPayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayActivity extends Activity {
	public final Params params = new Params();
	public Session session;
	public UPPayEngine engine;
	public Progress progress;
	public SdkResources resources;
	private FrameLayout root;
	private ActionDialog page;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Intent in = getIntent();
		String tn = in.getStringExtra("tn");
		session = new Session(in.getStringExtra("mode"));
		engine = new UPPayEngine(tn);
		progress = new Progress(this);
		resources = new SdkResources();
		root = new FrameLayout(this);
		setContentView(root);
		params.put("tn", tn);
		params.put("pan", in.getStringExtra("pan"));
		String[] pans = in.getStringArrayExtra("card_list");
		if ("balanceenquire".equals(in.getStringExtra("trans_type"))) {
			params.put("trans_type", "balanceenquire");
			params.put("carrier_type", CarrierService.CARD_READER);
			params.put("carrier_app_type", 1);
			root.addView(new PayPanel(this));
		} else if (pans != null) {
			String mobile = in.getStringExtra("mobile");
			ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
			for (String pan : pans)
				cards.add(new CardInfo(pan));
			params.put("title", "Choose a card");
			params.put("result", new JSONArray().put(json("label", "Order", "value", tn))
					.put(json("label", "Mobile", "value", mobile)));
			params.put("card_list", cards);
			params.put("mobile", mobile);
			params.put("button", json("label", "Pay with this card", "action", "pay_card"));
			params.put("kalefu_info", json("label", "Cards of this mobile number"));
			goToPage(15);
		} else
			show(new PayFlowView(this));
	}

	/** Page 16 is the rules-and-pay page, page 15 the card list. */
	public void goToPage(int number) {
		show(number == 16 ? new RulesPayView(this) : new CardListView(this));
	}

	private void show(ActionDialog next) {
		root.removeAllViews();
		page = next;
		engine.setListener(next);
		root.addView(next);
	}

	public void closePage() {
		progress.dismiss();
		String result = session.get("pay_result");
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result == null ? "fail" : result));
		finish();
	}

	public void showProgress(String text) {
		progress.show(text);
	}

	@Override
	public void onBackPressed() {
		if (page != null)
			page.onBack();
		else
			super.onBackPressed();
	}

	private static JSONObject json(String... pairs) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			m.put(pairs[i], pairs[i + 1]);
		return new JSONObject(m);
	}
}
