/*
 * Records the time of each long press under "g_user_input_time", then returns the subclass's
 * result, so the subclass alone decides whether the long press is consumed.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.view.View;

import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class ZJOnLongClickListener implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		return onZJLongClick(v);
	}

	public abstract boolean onZJLongClick(View v);

}
