/*
 * Loads a client certificate and its private key from a PKCS12 raw resource into a KeyStore. It
 * then builds a TLS SSLContext whose key managers come from that store and whose trust managers
 * use the platform's default trust anchors, so the client can present its own certificate.
 * Construction runs init(), which must build the store before the context because createSSLContext
 * reads mKeyStore. One instance is made through createInstance and read back through getInstace.
 * The overridden connection manager gives HttpClient 20-second timeouts, HTTP/1.1 with UTF-8
 * content, and http and https schemes on ports 80 and 443.
 */
package com.meldarix.zjcore.net;

import android.content.Context;

import com.meldarix.zjcore.util.ZJLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Http客户端，添加ssl双向认证
 */
public class ZJSSLHttpClient extends DefaultHttpClient {
	private final String CLASS_NAME = ZJSSLHttpClient.class.getSimpleName();
	
	/**
	 * Set only by createInstance, so getInstace returns null until then; later createInstance
	 * calls keep the first instance and ignore their arguments.
	 */
	protected static ZJSSLHttpClient instance = null;
	
	private KeyStore mKeyStore;
	
	private SSLContext mSslContext;
	
	// 证书ID
	private int mKeyResId;
	
	// 证书密码
	private String mKeyPass;
	
	private Context mContext;
	
	private final String CERTIFACATE_ALGORITHM = "PKCS12";
	
	private final String CERTIFICATE_FORMAT = "X509";

	private final String TLS_PROTOCAL_NAME = "TLS";
	
	protected ZJSSLHttpClient(Context context, int keyResId, String pass) {
		mContext = context;
		mKeyResId = keyResId;
		mKeyPass = pass;
		init();
	}
	
	public static void createInstance(Context context, int keyResId, String pass) {
		if (instance == null) {
			instance = new ZJSSLHttpClient(context, keyResId, pass);
		}
	}
	
	public static ZJSSLHttpClient getInstace() {
		return instance;
	}
	
	private void init() {
		mKeyStore = createKeyStore();
		mSslContext = createSSLContext();
	}
	
	/**
	 * 创建TrustManager，使用系统默认的证书校验
	 */
	private TrustManager[] createTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the system's default trusted certificates, so the
		// server is checked as for any other TLS connection.
		trustManagerFactory.init((KeyStore) null);
		return trustManagerFactory.getTrustManagers();
	}
	
	/**
	 * 创建KeyStore
	 */
	private KeyStore createKeyStore() {
		InputStream certificateFileInputStream = null;
		KeyStore keyStore = null;
		// Each failure path logs the message prefixed with the class name and returns null instead
		// of throwing, so getKeyStore, and the key managers built from it, may see null.
		try {
			certificateFileInputStream = mContext.getResources().openRawResource(mKeyResId);
			if (certificateFileInputStream == null) {
				return null;
			}
			
			keyStore = KeyStore.getInstance(CERTIFACATE_ALGORITHM);
			// The same password opens the PKCS12 file here and recovers its private key in
			// createSSLContext; a null mKeyPass becomes a null char array in both places.
			keyStore.load(certificateFileInputStream, mKeyPass != null ? mKeyPass.toCharArray() : null);
		} catch (KeyStoreException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} catch (NoSuchAlgorithmException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} catch (CertificateException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} catch (Exception e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} finally {
			if (certificateFileInputStream != null) {
				try {
					certificateFileInputStream.close();
				} catch (IOException e) {
					ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
					return null;
				}
			}
		}
		
		return keyStore;
	}
	
	/**
	 * 创建SSLContext
	 */
	private SSLContext createSSLContext() {
		// Stays null and is returned as null when any of the four caught exceptions occurs, so
		// getSslContext may return null.
		SSLContext sslContext = null;
		try {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(CERTIFICATE_FORMAT);
			keyManagerFactory.init(mKeyStore, mKeyPass != null?mKeyPass.toCharArray():null);
			sslContext = SSLContext.getInstance(TLS_PROTOCAL_NAME);
			// The key managers supply the client certificate held in mKeyStore; passing null for
			// the SecureRandom lets the provider pick its default source.
			sslContext.init(keyManagerFactory.getKeyManagers(),
					createTrustManager(), null);
		} catch (NoSuchAlgorithmException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} catch (KeyStoreException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} catch (UnrecoverableKeyException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		} catch (KeyManagementException e) {
			ZJLogger.getInstance().error(CLASS_NAME + e.getMessage());
			return null;
		}
		return sslContext;
	}
	
	public SSLContext getSslContext() {
		return mSslContext;
	}
	
	public KeyStore getKeyStore() {
		return mKeyStore;
	}
	
	protected byte[] decryptKey(byte[] encryptedPrivateKey,
			int keySize) {
		return encryptedPrivateKey;
	}
	
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		HttpParams params = new BasicHttpParams();
		// 20*1000 ms is 20 seconds to establish a connection; the next line sets the same 20
		// seconds as the socket read timeout.
		HttpConnectionParams.setConnectionTimeout(params, 20*1000); // 连接超时
		HttpConnectionParams.setSoTimeout(params, 20*1000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets for http URLs, with 80 as the default port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// The registry keeps one scheme per name, so https has the one default port 443; a URL
		// names any other port itself.
		SocketFactory sslSocketFactory = ZJSSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		// SingleClientConnManager keeps one connection at a time for this client, using the http
		// and https schemes registered above.
		return new SingleClientConnManager(params, schemeRegistry);
	}
}
