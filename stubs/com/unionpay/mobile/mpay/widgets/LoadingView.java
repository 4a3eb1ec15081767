/* Stand-in for the UnionPay SDK's small spinner. */
package com.unionpay.mobile.mpay.widgets;

import android.content.Context;
import android.widget.ProgressBar;

public final class LoadingView extends ProgressBar {
	public LoadingView(Context context) {
		super(context, null, android.R.attr.progressBarStyleSmall);
	}

	public void stop() {
		setVisibility(GONE);
	}
}
