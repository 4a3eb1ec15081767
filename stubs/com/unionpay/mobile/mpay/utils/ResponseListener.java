/* Stand-in for the UnionPay SDK's network reply listener. */
package com.unionpay.mobile.mpay.utils;

public interface ResponseListener {
	void onResponse(int code, byte[] body);
}
