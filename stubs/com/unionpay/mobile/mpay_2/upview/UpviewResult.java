/* Stand-in for the UnionPay SDK's input result: the collected value, or the error to show. */
package com.unionpay.mobile.mpay_2.upview;

public final class UpviewResult {
	public final String value;
	private final boolean valid;

	public UpviewResult(boolean valid, String value) {
		this.valid = valid;
		this.value = value;
	}

	public boolean isValid() {
		return valid;
	}
}
