/*
 * Treats any edit as user input: before, during and after each text change it writes the current
 * time to "g_user_input_time", so one edit refreshes it three times; overriding subclasses must
 * call super to keep the stamp.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldarix.zjcore.util.GlobalDataHelper;

public class ZJTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
	}

	@Override
	public void afterTextChanged(Editable s) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
	}

}
