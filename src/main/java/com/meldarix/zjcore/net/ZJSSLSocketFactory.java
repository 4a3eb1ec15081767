/*
 * Socket factory for Apache HttpClient https schemes that makes TLS sockets from the SSLContext
 * held by ZJSSLHttpClient, or from the platform default when there is none. Both ways of getting a
 * socket, a fresh connect or a layer over an existing socket, go through verify. verify completes
 * the TLS handshake and checks the host name before the socket is returned, so callers only ever
 * receive sockets that have passed that check.
 */
package com.meldarix.zjcore.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https的socket工厂，使用ZJSSLHttpClient的SSLContext(为null时用系统默认)，握手后校验主机名
 */
public class ZJSSLSocketFactory implements LayeredSocketFactory {
	private final SSLSocketFactory mFactory;

	private ZJSSLSocketFactory(SSLSocketFactory factory) {
		mFactory = factory;
	}

	/**
	 * The client's context is read at each call, so a factory built before the context is set
	 * keeps using the platform default factory.
	 */
	public static SocketFactory getSocketFactory() {
		ZJSSLHttpClient client = ZJSSLHttpClient.getInstace();
		SSLContext context = client != null ? client.getSslContext() : null;
		return new ZJSSLSocketFactory(context != null ? context.getSocketFactory()
				: (SSLSocketFactory) SSLSocketFactory.getDefault());
	}

	@Override
	public Socket createSocket() throws IOException {
		return mFactory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// A socket handed in by the caller is reused; otherwise a new unconnected TLS socket comes
		// from mFactory.
		Socket socket = sock != null ? sock : createSocket();
		// Binds only when a local address or port was asked for; a port of 0 or below becomes 0,
		// which lets the system pick one.
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, localPort > 0 ? localPort : 0));
		}
		// The connect timeout and the read timeout both come from the HttpParams, and the read
		// timeout is applied only once the connection is up.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// The cast needs a TLS socket, which holds when the socket came from mFactory.
		verify((SSLSocket) socket, host);
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket, for example one opened through a proxy, and
		// verifies it the same way as a direct connect.
		SSLSocket ssl = (SSLSocket) mFactory.createSocket(socket, host, port, autoClose);
		verify(ssl, host);
		return ssl;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

	private void verify(SSLSocket socket, String host) throws IOException {
		// The handshake has to finish first, because the session checked on the next line exists
		// only after it.
		socket.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
			// The socket is closed before the exception is thrown, so an unverified connection is
			// never left open.
			socket.close();
			throw new SSLPeerUnverifiedException("host name does not match: " + host);
		}
	}
}
