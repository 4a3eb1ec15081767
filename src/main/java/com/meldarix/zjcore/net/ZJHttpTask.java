/*
 * Sends one HTTP request on its own thread and hands the JSON reply to a listener. run calls
 * doConnect, which checks the URL as mapped by the net module and sends the request either through
 * the shared SSL client (doHttps) or through HttpURLConnection (doHttp). The reply text is passed
 * to the module's decoding, parsed as JSON and routed by its "code" field. run reads mHeaders on
 * the new thread, so addHeader and setHeaders must be called before startTask.
 */
package com.meldarix.zjcore.net;

import com.meldarix.json.JSONObject;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.util.ZJLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * 实际网络请求task
 * 
 */
public class ZJHttpTask implements Runnable {
	// 定义参数
	private String mUrl;
	private Map<String, String> mHeaders;
	private String mSendData;
	private int mMethodType;
	private ZJHttpListner mListener;
	/**
	 * Raised only in run's catch block and then logged; run makes one attempt and never retries,
	 * so a task that fails once logs a count of 1.
	 */
	private int mNetFailCount;// 当前失败次数
	private HttpNetMoudle mNetModle;
	
	private ZJSSLHttpClient mClient;
	
	public final static int METHOD_POST = 1;
	public final static int METHOD_GET = 2;
	public final static String DEFUALT_ENCODING = "UTF-8";
	private final String defaultContentType = "application/json; charset=UTF-8";
	
	private final int mMaxFailTime = 1;// 最大失败次数

	// http 连接超时
	private final int mConnectTimeOut = 15 * 1000;

	public ZJHttpTask(String url, String sendData, int type,
			ZJHttpListner listner, ZJSSLHttpClient client, HttpNetMoudle moudle) {
		this.mUrl = url;
		this.mSendData = sendData;
		this.mMethodType = type;
		this.mHeaders = new HashMap<String, String>();
		this.mListener = listner;
		this.mNetFailCount = 0;
		this.mClient = client;
		mNetModle = moudle;
	}
	
	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	/**
	 * Swaps in the caller's map instead of copying it, so later addHeader calls write into that
	 * map. A null map makes addHeader throw, while both connect methods skip null headers.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.mHeaders = headers;
	}

	private String doConnect(String url, Map<String, String> requstHeader, int method, Map<String, List<String>> responseHeaders) throws Exception{
		// The scheme is taken from the module-mapped URL, not the raw one, so the module's getUrl
		// decides which transport is used.
		if (mNetModle.getUrl(url).startsWith("https")) {
			return doHttps(url, requstHeader, method, responseHeaders);
		} else {
			return doHttp(url, requstHeader, method, responseHeaders);
		}
	}
	
	/**
	 * https 请求
	 * 
	 * @param requstHeader
	 *            请求header
	 * @param responseHeaders
	 *            http返回的header
	 */
	private String doHttps(String url, Map<String, String> requstHeader, int method, Map<String, List<String>> responseHeaders) throws Exception{
		// With a null argument the headers go into a local map, and the caller never sees them;
		// run always passes its own map.
		if (responseHeaders == null) {
			responseHeaders = new HashMap<String, List<String>>();
		}
		HttpUriRequest request = null;
		// Any method value other than METHOD_POST is sent as a GET on this path, with no body.
		if (method == METHOD_POST) {
			HttpPost httpPost = new HttpPost(mNetModle.getUrl(url));
			httpPost.setEntity(new StringEntity(mSendData, DEFUALT_ENCODING));
			if (requstHeader != null) {
				for (String k : requstHeader.keySet()) {
					httpPost.addHeader(k, requstHeader.get(k));
				}
			}
			request = httpPost;
		} else {
			HttpGet httpGet = new HttpGet(mNetModle.getUrl(url));
			if (requstHeader != null) {
				for (String k : requstHeader.keySet()) {
					httpGet.addHeader(k, requstHeader.get(k));
				}
			}
			request = httpGet;
		}
		
		HttpResponse getResponse = mClient.execute(request);
		InputStream input = getResponse.getEntity().getContent();
		byte[] buffer = new byte[1024];
		int len;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = input.read(buffer)) > 0) {
			bos.write(buffer, 0, len);
		}
		String out = new String(bos.toByteArray(), DEFUALT_ENCODING);
		Header[] allHeaders = getResponse.getAllHeaders();
		// Each header name keeps only its last value: a repeated name, such as two Set-Cookie
		// headers, replaces the earlier one-element list, whereas doHttp copies the full lists.
		for (Header header : allHeaders) {
			List<String> values = new ArrayList<String>();
			values.add(header.getValue());
			responseHeaders.put(header.getName(), values);
		}
		return out;
	}
	
	private String doHttp(String url, Map<String, String> requstHeader, int method, Map<String, List<String>> responseHeaders) throws Exception{
		OutputStream outputStream = null;
		InputStream inputStream = null;
		if (responseHeaders == null) {
			responseHeaders = new HashMap<String, List<String>>();
		}
		try {
			HttpURLConnection hconn = (HttpURLConnection) new URL(mNetModle.getUrl(url)).openConnection();
			if (method == METHOD_POST) {
				hconn.setDoInput(true);
				hconn.setRequestMethod("POST");
			} else if (method == METHOD_GET) {
				hconn.setRequestMethod("GET");
			}
			// A GET sends no body: writing one would turn it into a POST.
			hconn.setDoOutput(method != METHOD_GET);
			hconn.setUseCaches(false);
			// The JSON content type is set first, so a Content-Type in requstHeader replaces it
			// through the setRequestProperty loop below.
			hconn.setRequestProperty("Content-Type", defaultContentType);
			hconn.setConnectTimeout(20 * 1000); 
			hconn.setReadTimeout(10 * 1000);
			
			if (requstHeader != null) {
				Set<String> keys = requstHeader.keySet();
				for (String k : keys) {
					hconn.setRequestProperty(k, requstHeader.get(k));
				}
			}
			
			// 写数据
			if (method != METHOD_GET) {
				// The body has to be written before getInputStream, because that call sends the
				// request and reads the status.
				outputStream = hconn.getOutputStream();
				byte[] bytes = mSendData.getBytes(DEFUALT_ENCODING);
				outputStream.write(bytes, 0, bytes.length);
				outputStream.flush();
				outputStream.close();
			}
			
			// 读取返回
			inputStream = hconn.getInputStream();
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int len;
			byte[] buf = new byte[8192];
			while ((len = inputStream.read(buf)) > 0) {
				byteStream.write(buf, 0, len);
			}
			String responseText = new String(byteStream.toByteArray(), DEFUALT_ENCODING);
			// HttpURLConnection reports the status line under a null key, which the HashMap
			// accepts.
			responseHeaders.putAll(hconn.getHeaderFields());
			return responseText;
		} catch (Exception e) {
			throw e;
		} finally {
			quiteClose(outputStream);
			quiteClose(inputStream);
		}
	}
	
	@Override
	public void run() {
		try {
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			String responseStr = doConnect(mUrl, mHeaders, mMethodType, headers);
			
			// 解密
			responseStr = mNetModle.decoding(responseStr);
			
			ZJLogger.getInstance().info("\u8bf7\u6c42\u5730\u5740\uff1a" + mUrl + ",\u8fd4\u56dedata=" + responseStr + ",header=" + headers);
			JSONObject netData = new JSONObject(responseStr);
			
			int total = 0;
			total = netData.optInt("total");
			
			String codeStr = netData.optString("code");
			// A reply whose code is missing or not numeric gets -1 here, so it goes to
			// onZJFailure.
			int code = netData.optInt("code", -1);
			String msg = netData.optString("msg");
			boolean success = true;
			// 特定错误码交由系统 handler 处理
			if (code == 1000 || code == 30002) {
				ZJApplication.getInstance().getSysHandler().sendEmptyMessage(SystemHandler.SYS_SESSION_TIME_OUT);
				success = false;
			} else if (code == 30004 || code == 25026) {
				ZJApplication.getInstance().getSysHandler().sendEmptyMessage(SystemHandler.SYS_OTHER_LOGIN);
				success = false;
			}
			
			if (success) {
				if (code == 0) {
					// Only code 0 counts as success; the "data" array, the response headers and
					// the "total" count go to the listener.
					mListener.onZJSuccess(mUrl, codeStr, netData.optJSONArray("data"), headers, total);
				} else {
					mListener.onZJFailure(mUrl, codeStr, msg);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			mNetFailCount++;
			ZJLogger.getInstance().error("\u8bf7\u6c42\u5730\u5740\uff1a" + mUrl + ",\u5931\u8d25\u6b21\u6570:" + mNetFailCount + ",\u5f02\u5e38\uff1a" + e.getMessage());
			if (mListener != null) {
				mListener.onZJFailure(mUrl, e, e.getMessage());
			}
		}
	}

	/**
	 * 静默关闭流
	 * 
	 * @param closeable
	 */
	private void quiteClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
				ZJLogger.getInstance().error("\u5173\u95ed\u6d41\u5f02\u5e38\uff1a" + e.getMessage());
			}
		}
	}

	public void startTask() {
		// Each call starts a fresh thread running run.
		new Thread(this).start();
	}
}
