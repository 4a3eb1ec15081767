/* Stand-in for the UnionPay SDK's HTTP connection: a GET of the request's URL. */
package com.unionpay.mobile.mpay.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnection {
	private final HttpRequest request;
	private byte[] response;

	public HttpConnection(HttpRequest request) {
		this.request = request;
	}

	/** The HTTP status, or -1 when nothing could be fetched. */
	public int execute() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
			int status = c.getResponseCode();
			try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
				response = in == null ? null : in.readAllBytes();
			}
			return status;
		} catch (IOException e) {
			return -1;
		}
	}

	public byte[] getResponse() {
		return response;
	}
}
