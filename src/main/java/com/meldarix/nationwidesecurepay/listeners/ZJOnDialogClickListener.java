/*
 * Records the time of each dialog button press under "g_user_input_time" in the shared global
 * data, then passes the dialog and button index to the subclass.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.content.DialogInterface;

import com.meldarix.zjcore.util.GlobalDataHelper;

public abstract class ZJOnDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
		onZJClick(dialog, which);
	}

	public abstract void onZJClick(DialogInterface dialog, int which);

}
