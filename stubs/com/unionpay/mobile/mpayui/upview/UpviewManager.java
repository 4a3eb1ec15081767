/* Stand-in for the UnionPay SDK's input manager of the pay panel: one named input. */
package com.unionpay.mobile.mpayui.upview;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Collections;

import org.json.JSONObject;

public final class UpviewManager {
	private final String name;
	private final String label;
	private final EditText input;

	public UpviewManager(String name, String label, EditText input) {
		this.name = name;
		this.label = label;
		this.input = input;
	}

	public void hideKeyboard() {
		((InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/** The value as a JSON object. */
	public UpviewResult collectResult() {
		String v = input.getText().toString().trim();
		return v.isEmpty() ? new UpviewResult(false, "Please enter the " + label)
				: new UpviewResult(true, new JSONObject(Collections.singletonMap(name, v)).toString());
	}

	/** The value as a JSON object's body, the form the engine's requests take. */
	public UpviewResult collectAppResult() {
		UpviewResult r = collectResult();
		return r.isValid() ? new UpviewResult(true, r.value.substring(1, r.value.length() - 1)) : r;
	}
}
