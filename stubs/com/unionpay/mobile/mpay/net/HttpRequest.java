/* Stand-in for the UnionPay SDK's HTTP request: the URL to fetch. */
package com.unionpay.mobile.mpay.net;

public final class HttpRequest {
	final String url;

	public HttpRequest(String url) {
		this.url = url;
	}
}
