/* Stand-in for the UnionPay SDK's info row: a row's "label" and "value". */
package com.unionpay.mobile.mpay.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.mpay.utils.JsonUtils;

import org.json.JSONObject;

public final class InfoRowView extends LinearLayout {
	public InfoRowView(Context context, int textSize, JSONObject row) {
		super(context);
		addView(text(context, textSize, JsonUtils.getString(row, "label"), 0xff666666));
		addView(text(context, textSize, JsonUtils.getString(row, "value"), 0xff000000));
	}

	private static TextView text(Context context, int size, String s, int color) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setPadding(0, 0, 12, 0);
		t.setTextSize(size);
		t.setTextColor(color);
		return t;
	}
}
