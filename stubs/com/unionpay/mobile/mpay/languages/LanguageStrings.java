/* Stand-in for the UnionPay SDK's texts. */
package com.unionpay.mobile.mpay.languages;

public final class LanguageStrings {
	public static final LanguageStrings current = new LanguageStrings();
	public final String processingText = "Processing, please wait";
	public final String processing = "Processing";
	public final String initializing = "Starting the payment";
	public final String paySuccess = "Payment succeeded";
	public final String payFailed = "Payment failed";
}
