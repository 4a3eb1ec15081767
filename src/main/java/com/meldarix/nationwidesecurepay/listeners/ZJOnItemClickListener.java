/*
 * Wraps list item clicks so that each one first writes the current time to "g_user_input_time" in
 * the shared global data, then forwards all four arguments unchanged to onZJItemClick.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class ZJOnItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		onZJItemClick(parent, view, position, id);
	}

	public abstract void onZJItemClick(AdapterView<?> parent, View view,
			int position, long id);
}
