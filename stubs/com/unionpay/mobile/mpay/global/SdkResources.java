/* Stand-in for the UnionPay SDK's own drawables: 2009 the pay button, 1012 the card icon, 1001 the arrow. */
package com.unionpay.mobile.mpay.global;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public final class SdkResources {
	public Drawable getDrawable(int id) {
		if (id == 2009) {
			StateListDrawable button = new StateListDrawable();
			button.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(0xff9e9e9e));
			button.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xff0d3c6e));
			button.addState(new int[0], new ColorDrawable(0xff1a5fa8));
			return button;
		}
		GradientDrawable icon = new GradientDrawable();
		icon.setColor(id == 1012 ? 0xffd32f2f : 0xff9e9e9e);
		icon.setSize(24, 24);
		return icon;
	}
}
