/*
 * Stand-in for the UnionPay SDK's rules form. Each rule has a "name" and a "type": "hidden" (its
 * "value" is sent as is), "input" (checked against its "pattern"), "password" (a PIN of the
 * settings' "pin_length" digits). The result is a JSON object of name to value.
 */
package com.unionpay.mobile.mpay_2.upview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.mpay.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RulesView extends LinearLayout {
	private final JSONArray rules;
	private final int pinLength;
	private final RulesViewListener listener;
	private final Map<String, EditText> inputs = new HashMap<String, EditText>();
	private boolean inputOpen;

	public RulesView(Context context, JSONArray rules, JSONObject settings, RulesViewListener listener) {
		super(context);
		setOrientation(VERTICAL);
		this.rules = rules;
		this.listener = listener;
		pinLength = settings.optInt("pin_length", 6);
		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				changed();
			}
		};
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			String type = JsonUtils.getString(rule, "type");
			if ("hidden".equals(type))
				continue;
			TextView label = new TextView(context);
			label.setText(JsonUtils.getString(rule, "label"));
			label.setTextColor(0xff444444);
			EditText input = new EditText(context);
			input.setTag(JsonUtils.getString(rule, "name"));
			input.setInputType("password".equals(type)
					? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
					: InputType.TYPE_CLASS_NUMBER);
			input.addTextChangedListener(watcher);
			input.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					inputOpen |= hasFocus;
				}
			});
			inputs.put(JsonUtils.getString(rule, "name"), input);
			addView(label);
			addView(input);
		}
	}

	private void changed() {
		boolean missing = requiresInput();
		listener.setPayDisabled(missing);
		if (!missing)
			listener.onRulesSelected(getResult());
	}

	public boolean requiresInput() {
		for (EditText input : inputs.values())
			if (input.getText().length() == 0)
				return true;
		return false;
	}

	/** Closes the keyboard; false when no input was open. */
	public boolean hideInput() {
		boolean open = inputOpen;
		inputOpen = false;
		if (open)
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindowToken(), 0);
		return open;
	}

	public UpviewResult validate() {
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			EditText input = inputs.get(JsonUtils.getString(rule, "name"));
			if (input == null)
				continue;
			String pattern = "password".equals(JsonUtils.getString(rule, "type")) ? "\\d{" + pinLength + "}"
					: JsonUtils.getString(rule, "pattern");
			String v = input.getText().toString();
			if (v.isEmpty() || (pattern != null && !v.matches(pattern)))
				return new UpviewResult(false, "Please check: " + JsonUtils.getString(rule, "label"));
		}
		return getResult();
	}

	public UpviewResult getResult() {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < rules.length(); i++) {
			JSONObject rule = rules.optJSONObject(i);
			String name = JsonUtils.getString(rule, "name");
			EditText input = inputs.get(name);
			values.put(name, input == null ? JsonUtils.getString(rule, "value") : input.getText().toString());
		}
		return new UpviewResult(true, new JSONObject(values).toString());
	}
}
