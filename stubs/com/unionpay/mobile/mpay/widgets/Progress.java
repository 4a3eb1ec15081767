/* Stand-in for the UnionPay SDK's progress box. */
package com.unionpay.mobile.mpay.widgets;

import android.app.ProgressDialog;
import android.content.Context;

public final class Progress {
	private final Context context;
	private ProgressDialog dialog;

	public Progress(Context context) {
		this.context = context;
	}

	public void show(String text) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
		}
		dialog.setMessage(text);
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
}
