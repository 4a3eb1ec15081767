/*
 * Stand-in for the UnionPay SDK's page base: a page of the stand-in's PayActivity, sharing its
 * stores, engine and progress, with a title, a content area and a message box.
 */
package com.unionpay.mobile.mpay.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unionpay.mobile.mpay.global.Params;
import com.unionpay.mobile.mpay.global.SdkResources;
import com.unionpay.mobile.mpay.global.Session;
import com.unionpay.mobile.mpay.utils.UPPayEngine;
import com.unionpay.mobile.mpay.widgets.Progress;
import com.unionpay.uppay.PayActivity;

import java.util.Collections;

import org.json.JSONObject;

public class ActionDialog extends RelativeLayout {
	public Params params;
	public Progress progress;
	public Session session;
	protected int mode;
	protected UPPayEngine payEngine;
	protected Context context;
	protected SdkResources resources;
	protected RelativeLayout titleLayout;
	protected RelativeLayout contentLayout;
	private final PayActivity host;
	private Dialog messageBox;

	public ActionDialog(Context context) {
		super(context);
		host = (PayActivity) context;
		this.context = context;
		params = host.params;
		session = host.session;
		progress = host.progress;
		payEngine = host.engine;
		resources = host.resources;
		setBackgroundColor(Color.WHITE);
	}

	protected RelativeLayout createTitleLayout() {
		RelativeLayout title = new RelativeLayout(context);
		title.setId(generateViewId());
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return title;
	}

	protected RelativeLayout createContentLayout() {
		RelativeLayout content = new RelativeLayout(context);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (titleLayout != null)
			lp.addRule(BELOW, titleLayout.getId());
		addView(scroll, lp);
		return content;
	}

	protected void initTitle() {
	}

	protected void initContent() {
	}

	public void onResult(JSONObject data) {
	}

	public void onError(int code) {
		showMessage(messageFor(code), true);
	}

	public void onBack() {
		closePage();
	}

	protected void goToPage(int page) {
		host.goToPage(page);
	}

	public void showError(String message) {
		showMessage(message, false);
	}

	/** The box replaces the progress; its OK hides it and, when close is true, closes the page. */
	protected void showMessage(String message, boolean close) {
		progress.dismiss();
		hide();
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.BLACK);
		text.setPadding(24, 24, 24, 24);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText("OK");
		ok.setOnClickListener(new DialogActionClickListener(this, close));
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.addView(text);
		box.addView(ok);
		messageBox = new Dialog(context);
		messageBox.setCancelable(false);
		messageBox.setContentView(box);
		messageBox.show();
	}

	protected String messageFor(int code) {
		switch (code) {
		case 2:
			return "The payment session has expired";
		case 7:
			return "The payment plug-in could not start";
		default:
			return "Payment error " + code;
		}
	}

	protected void notifyResult(int code, String message) {
		if (code == 0)
			onResult(new JSONObject(Collections.singletonMap("message", message)));
		else
			onError(code);
	}

	protected void closePage() {
		host.closePage();
	}

	void hide() {
		if (messageBox != null)
			messageBox.dismiss();
	}

	void dismiss() {
		closePage();
	}
}
