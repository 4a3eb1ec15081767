/* Stand-in for the UnionPay SDK's card list listener: told the index of the card the user picks. */
package com.unionpay.mobile.mpay_2.upview.listview;

public interface CardListListener {
	void onCardSelected(int index);
}
