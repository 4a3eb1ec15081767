/* Stand-in for the UnionPay SDK's page title. */
package com.unionpay.mobile.mpay.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class TitleView extends TextView {
	public TitleView(Context context, String title) {
		super(context);
		setText(title);
		setTextSize(20);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff1a5fa8);
		setGravity(Gravity.CENTER);
		setPadding(16, 20, 16, 20);
	}
}
