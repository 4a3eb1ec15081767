/*
 * Adapts item selection callbacks so that both choosing an item and losing the selection write the
 * current time to "g_user_input_time" before reaching the subclass, with each abstract hook
 * getting its platform callback's arguments.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class ZJOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		onZJItemSelected(parent, view, position, id);
	}

	public abstract void onZJItemSelected(AdapterView<?> parent, View view,
			int position, long id);

	/**
	 * Losing the selection also counts as user input, so it refreshes the same timestamp.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		onZJNothingSelected(parent);
	}

	public abstract void onZJNothingSelected(AdapterView<?> parent);

}
