/*
 * Stand-in for the UnionPay SDK's pay panel, here for a balance enquiry: the card number with its
 * keyboard-close button, the enquire and reset buttons, and the answer. The enquiry runs on the
 * carrier service (the card's own application, carrier_app_type 1).
 */
package com.unionpay.mobile.mpay.views;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.mpay.global.Params;
import com.unionpay.mobile.mpay.utils.JsonUtils;
import com.unionpay.mobile.mpay.utils.UPPayEngine;
import com.unionpay.mobile.mpay.widgets.TitleView;
import com.unionpay.mobile.mpayui.upview.UpviewManager;
import com.unionpay.mobile.pboctransaction.CarrierService;
import com.unionpay.mobile.pboctransaction.model.CardInfo;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPanel extends LinearLayout implements Handler.Callback {
	final PayActivity context;
	final PayActivity dialog;
	final Params params;
	final UPPayEngine engine;
	final Plugin plugin = new Plugin();
	final Handler handler = new Handler(this);
	final UpviewManager upviewManager;
	final InputChecker cardChecker;
	/** A balance enquiry asks for no SMS code. */
	InputChecker smsChecker;
	/** 0 idle, 2 carrier transaction running, 3 engine request sent. */
	int status;
	private final String startPan;
	private final EditText cardInput;
	private final TextView hint;
	private final TextView answer;

	public PayPanel(PayActivity host) {
		super(host);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		context = dialog = host;
		params = host.params;
		engine = host.engine;
		startPan = params.getString("pan");
		Map<String, String> order = new HashMap<String, String>();
		order.put("trans_type", params.getString("trans_type"));
		order.put("pan", startPan);
		plugin.orderInfo = new JSONObject(order).toString();
		plugin.carrierService = new CarrierService();
		addView(new TitleView(host, "Balance enquiry"));
		cardInput = new EditText(host);
		cardInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		cardInput.setText(startPan);
		upviewManager = new UpviewManager("pan", "card number", cardInput);
		cardChecker = new InputChecker("Card", cardInput, "\\d{16,19}", "The card number is wrong");
		LinearLayout row = new LinearLayout(host);
		row.addView(cardInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(button("Done", new KeyboardDismissClickListener(this)));
		addView(row);
		hint = text();
		addView(button("Enquire", new PayButtonClickListener(this)));
		addView(button("Reset", new ResetClickListener(this)));
		answer = text();
	}

	private Button button(String label, OnClickListener listener) {
		Button b = new Button(getContext());
		b.setText(label);
		b.setOnClickListener(listener);
		return b;
	}

	private TextView text() {
		TextView t = new TextView(getContext());
		t.setTextColor(Color.BLACK);
		t.setPadding(16, 12, 16, 12);
		addView(t);
		return t;
	}

	boolean isProcessing() {
		return status == 2 || status == 3;
	}

	void startCheck(String type, String value) {
		hint.setText(cardChecker.isValid() ? type + " " + new CardInfo(value) : cardChecker.getErrorMessage());
	}

	void showError(String message) {
		answer.setTextColor(0xffc62828);
		answer.setText(message);
	}

	void resetViews() {
		cardInput.setText(startPan);
		hint.setText("");
		answer.setText("");
	}

	/** The command the engine is asked for: the order's trans_type. */
	static String requestCommand(String orderInfo) {
		try {
			return JsonUtils.getString(new JSONObject(orderInfo), "trans_type");
		} catch (JSONException e) {
			return null;
		}
	}

	/** Starts the carrier transaction for the card collected in value (a JSON object with "pan"). */
	static void startCarrierTransaction(PayPanel panel, String value) {
		panel.status = 2;
		try {
			panel.params.put("pan", JsonUtils.getString(new JSONObject(value), "pan"));
		} catch (JSONException e) {
			panel.params.put("pan", null);
		}
		new Thread(new TransactionBundleRunnable(panel)).start();
	}

	public boolean handleMessage(Message msg) {
		dialog.progress.dismiss();
		status = 0;
		Bundle b = (Bundle) msg.obj;
		answer.setTextColor(Color.BLACK);
		answer.setText(b == null ? "No answer" : b.getString("action_resp_message"));
		return true;
	}

	static final class Plugin {
		String orderInfo;
		CarrierService carrierService;
	}

	static final class InputChecker {
		private final String type;
		private final EditText input;
		private final String pattern;
		private final String error;

		InputChecker(String type, EditText input, String pattern, String error) {
			this.type = type;
			this.input = input;
			this.pattern = pattern;
			this.error = error;
		}

		String getInputType() {
			return type;
		}

		String getInputValue() {
			return input.getText().toString().trim();
		}

		boolean isValid() {
			return getInputValue().matches(pattern);
		}

		String getErrorMessage() {
			return error;
		}
	}
}
