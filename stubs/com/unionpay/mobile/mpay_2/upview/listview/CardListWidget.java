/* Stand-in for the UnionPay SDK's card list: one choice per card, the first one chosen. */
package com.unionpay.mobile.mpay_2.upview.listview;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

public final class CardListWidget extends RadioGroup {
	public CardListWidget(Context context, List cards, final CardListListener listener) {
		super(context);
		for (Object card : cards) {
			RadioButton b = new RadioButton(context);
			b.setText(card.toString());
			b.setTextColor(0xff000000);
			addView(b);
		}
		if (getChildCount() > 0)
			check(getChildAt(0).getId());
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int id) {
				listener.onCardSelected(indexOfChild(findViewById(id)));
			}
		});
	}
}
