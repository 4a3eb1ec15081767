/*
 * Writes the current time to "g_user_input_time" in the shared global data on every click, then
 * hands the click on to onZJClick.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.view.View;

import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class ZJOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {

		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		onZJClick(v);
	}

	public abstract void onZJClick(View v);

}
