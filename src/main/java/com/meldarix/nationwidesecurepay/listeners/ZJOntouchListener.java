/*
 * Writes the current time to "g_user_input_time" on each touch event, then returns the subclass's
 * answer, which decides whether the touch is consumed.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class ZJOntouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		return onZJTouch(v, event);
	}

	public abstract boolean onZJTouch(View v, MotionEvent event);

}
