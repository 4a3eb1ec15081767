/* Stand-in for the UnionPay SDK's card transaction: of the carrier's fields, the card number is used. */
package com.unionpay.mobile.pboctransaction.model;

public final class TransactionInfo {
	public final String pan;

	public TransactionInfo(int carrierType, String appId, String extra, String pan, int appIndex) {
		this.pan = pan;
	}
}
