/* Stand-in for the UnionPay SDK's card: its number (shown as its last four digits). */
package com.unionpay.mobile.pboctransaction.model;

public final class CardInfo {
	private final String pan;

	public CardInfo(String pan) {
		this.pan = pan;
	}

	public String getPan() {
		return pan;
	}

	@Override
	public String toString() {
		return pan == null || pan.length() < 8 ? String.valueOf(pan) : "**** " + pan.substring(pan.length() - 4);
	}
}
