/* Stand-in for the UnionPay SDK's link row: an icon, a label and a trailing icon. */
package com.unionpay.mobile.mpay_2.upwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IconTextView extends LinearLayout {
	private final TextView label;

	private IconTextView(Context context, Drawable icon, Drawable tail) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		label = new TextView(context);
		label.setDuplicateParentStateEnabled(true);
		addView(image(context, icon));
		addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(image(context, tail));
	}

	public static IconTextView create(Context context, Drawable icon, Drawable tail) {
		return new IconTextView(context, icon, tail);
	}

	private static ImageView image(Context context, Drawable d) {
		ImageView v = new ImageView(context);
		v.setImageDrawable(d);
		return v;
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setLabelColors(ColorStateList colors) {
		label.setTextColor(colors);
	}

	public void setLabelSize(float size) {
		label.setTextSize(size);
	}
}
