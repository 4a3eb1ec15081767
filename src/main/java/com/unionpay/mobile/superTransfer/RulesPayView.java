/*
 * Shows the rules page: the pay summary, a RulesView for the input the rules ask for, and a pay
 * button, all read from the "pay_" params. PayButtonListener validates the rules and calls
 * startTransaction. That method builds a TransactionInfo from the card params, installs a new
 * PbocEngine in the session and runs TransactionRunnable on a new thread. The runnable posts the
 * engine's Bundle to handler, and handleMessage reads the response code to notify the result or
 * show a failure. RulesView reports through setPayDisabled, and onBack hides open input before
 * cancelling.
 */
package com.unionpay.mobile.superTransfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unionpay.mobile.mpay.global.Dimens;
import com.unionpay.mobile.mpay.languages.LanguageStrings;
import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.mpay.views.ActionDialog;
import com.unionpay.mobile.mpay.widgets.TitleView;
import com.unionpay.mobile.mpay_2.upview.RulesView;
import com.unionpay.mobile.mpay_2.upview.RulesViewListener;
import com.unionpay.mobile.mpay_2.upview.UpviewResult;
import com.unionpay.mobile.pboc.engine.PbocEngine;
import com.unionpay.mobile.pboctransaction.model.TransactionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RulesPayView extends ActionDialog implements
		Handler.Callback, RulesViewListener {

	/**
	 * Null when params hold no "pay_rules" array; onBack allows for that.
	 */
	RulesView rulesView = null;
	private JSONArray rules = null;
	Handler handler = null;
	private Button payButton;

	private android.view.View.OnClickListener clickListener = new PayButtonListener(
			this);

	public RulesPayView(Context context) {
		super(context);
		titleLayout = createTitleLayout();
		contentLayout = createContentLayout();

		// The Handler binds to the looper of the thread running this constructor, so messages from
		// the transaction thread are handled there.
		handler = new Handler(this);

		initTitle();
		initContent();
	}

	void startTransaction(String tuisong) {
		// The carrier type, app index, idx and pan in params together identify the card for
		// TransactionInfo.
		int card_type = params.getInt("carrier_type");
		int appIndex = params.getInt("carrier_app_type");
		String appId = params.getString("idx");
		String panId = params.getString("pan");
		TransactionInfo trade = new TransactionInfo(
				card_type, appId, "", panId, appIndex);
		// Each call replaces any earlier engine in the session, and TransactionRunnable reaches it
		// through the session.
		session.pbocEngine = new PbocEngine(context);
		new Thread(new TransactionRunnable(this, trade, tuisong)).start();
	}

	@Override
	public final void onRulesSelected(UpviewResult result) {
	}

	@Override
	public final void onResult(JSONObject data) {
		progress.dismiss();
		session.put("pay_result", "success");
		showMessage(LanguageStrings.current.paySuccess, true);
	}

	@Override
	public final void setPayDisabled(boolean disabled) {
		// payButton is null when no "pay_button" object was supplied, and the call is then
		// ignored.
		if (payButton != null)
			payButton.setEnabled(!disabled);
	}

	@Override
	protected final void initTitle() {
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		String title = params.getString("pay_title");
		TitleView t = new TitleView(context, title);
		titleParams.addRule(
				RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		titleLayout.addView(t, titleParams);
	}

	@Override
	protected final void initContent() {
		boolean collapsible = false;

		int cur_id = 0;
		Object obj = null;
		obj = params.get("pay_result");
		if (obj != null && obj instanceof JSONArray) {
			RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			myParams.addRule(RelativeLayout.ALIGN_TOP,
					RelativeLayout.TRUE);

			InfoRowsLayout resultlayout = new InfoRowsLayout(context,
					(JSONArray) obj);
			// Passing false expands the detail rows at once and stops the loading view.
			resultlayout.setCollapsible(collapsible);

			cur_id = resultlayout.hashCode();
			resultlayout.setId(cur_id);
			contentLayout.addView(resultlayout, myParams);
		}

		obj = params.get("pay_rules");
		if (obj != null && obj instanceof JSONArray) {
			rules = (JSONArray) obj;
			rulesView = new RulesView(context, rules, payEngine.getSettings(), this);
			RelativeLayout.LayoutParams rulesParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rulesParams.topMargin = Dimens.sectionMargin;
			rulesParams.leftMargin = rulesParams.rightMargin = Dimens.sideMargin;
			rulesParams.addRule(RelativeLayout.BELOW, cur_id);
			contentLayout.addView(rulesView, rulesParams);

			cur_id = rulesView.hashCode();
			rulesView.setId(cur_id);
		}

		obj = params.get("pay_button");
		if (obj != null && obj instanceof JSONObject) {
			payButton = new Button(context);
			payButton.setText(JsonUtils.getString((JSONObject) obj, "label"));
			payButton.setTextSize(22);
			payButton.setTextColor(Color.WHITE);
			payButton.setGravity(Gravity.CENTER);
			payButton.setShadowLayer(1, 0, -2, 0x66000000);

			Drawable drawable = resources.getDrawable(2009);
			payButton.setBackgroundDrawable(drawable);

			payButton.setOnClickListener(clickListener);

			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Dimens.buttonHeight);

			btnParams.addRule(RelativeLayout.BELOW, cur_id);
			btnParams.topMargin = Dimens.itemMargin;
			btnParams.leftMargin = btnParams.rightMargin = Dimens.sideMargin;
			contentLayout.addView(payButton, btnParams);
			cur_id = payButton.hashCode();
			payButton.setId(cur_id);
			// The button starts enabled unless rules exist and RulesView requires input. Rules
			// that need input leave it disabled until setPayDisabled(false) is called.
			payButton.setEnabled(!(rules != null && this.rulesView.requiresInput()));
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		String respCode = null;
		String respMsg = null;
		if (msg.obj != null) {
			Bundle bundle = (Bundle) msg.obj;
			respCode = bundle.getString("action_resp_code");
			respMsg = bundle.getString("action_resp_message");
			// Only "0000", compared without case, counts as success, and notifyResult then runs
			// only when a message came with it. Any other code, or a missing bundle, shows
			// payFailed.
			if ("0000".equalsIgnoreCase(respCode)) {
				if (respMsg != null)
					notifyResult(0,
							respMsg);
			} else
				showMessage(LanguageStrings.current.payFailed,
						false);
		} else
			showMessage(LanguageStrings.current.payFailed, false);
		// Returning true marks every message as handled.
		return true;
	}

	@Override
	public final void onBack() {
		// A back press first closes open input when hideInput reports that it did. Only otherwise
		// is "cancel" recorded and the page closed.
		if (rulesView == null || !rulesView.hideInput()) {
			session.put("pay_result", "cancel");
			closePage();
		}
	}
}
