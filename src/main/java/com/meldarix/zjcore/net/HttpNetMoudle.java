/*
 * Sets up an encrypted session over HTTP and sends requests through it, either on the calling
 * thread or as background tasks. The handshake fetches an RSA public key and takes a session id
 * from the sessionid response header. It then creates a random 24-byte triple-DES key,
 * RSA-encrypts its hex form, and uploads it with a test string encrypted under that key. The
 * session counts as ready only when the server's reply decrypts to the same session id. The
 * synchronous path runs synInitSession over synPost. The asynchronous path runs initSeesion, then
 * onZJSuccess, dealGetKey and dealUpKey, and the failure callbacks clear mSessionId, m3deskey,
 * mTamperInfo and mInited.
 */
package com.meldarix.zjcore.net;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.ZJMoudle;
import com.meldarix.zjcore.thread.ZJThreadPool;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.meldarix.zjcore.util.ZJLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * 网络控制模块
 */
public class HttpNetMoudle extends ZJMoudle implements ZJHttpListner
{
	/**
	 * Plaintext of the handshake test message, and the first part of the handshake scode digest.
	 */
	private final String NET_TEST_STR = "this is a test";
	/**
	 * Placed between the body and the session id in every scode MD5 input.
	 */
	private final String NET_INNER_PWD = "SESPWDIS";
	/**
	 * Handshake paths are relative, so getUrl adds the base URL; onZJSuccess also compares itfurl
	 * with them to route replies.
	 */
	private final String mGETKEY = "ses/getPublicKey";
	private final String mUPKEY = "ses/uploadSessionKey";

	// 已连接后的数据交换http
	private ZJSSLHttpClient mClient;

	/**
	 * Triple-DES key from the latest handshake; it is null before a handshake and after any reset.
	 */
	private byte[] m3deskey;

	private String mSessionId;

	/**
	 * Cached result of getTamperInfo; null means it must be computed again.
	 */
	private String mTamperInfo;
	
	/**
	 * Comma-joined client fields built by setParams.
	 */
	private String mTextInfo;

	/**
	 * Response headers of the most recent synPost; each call replaces the contents, and duplicate
	 * names keep the last value.
	 */
	private HashMap<String, String> responseHeader = new HashMap<String, String>();

	/**
	 * Time in milliseconds of the last accepted send for each URL, used by
	 * asynPostTransNoReapetOneSecond.
	 */
	private Map<String, Long> mTransReapetData = new HashMap<String, Long>();

	/**
	 * Set to true only after the handshake reply has been verified; encoding and decoding do
	 * nothing while it is false.
	 */
	private boolean mInited;

	public HttpNetMoudle(ZJApplication application)
	{
		super(application);
		// The shared client must be created before getInstace can return it.
		ZJSSLHttpClient.createInstance(application, ZJApplication.getInstance().getHttpsP12ResourceId(), ZJApplication.getInstance().getHttpsP12Key());
		mClient = ZJSSLHttpClient.getInstace();
		mInited = false;

	}

	@Override
	public void start() throws Exception
	{

	}

	@Override
	public void destory() throws Exception
	{
		ZJThreadPool.getInstance().shutDown();
	}

	public static final int CONNECT_TIMEOUT = 20 * 1000;

	/**
	 * Sends a plain request with HttpURLConnection: no encryption and no session headers.
	 * mthodType 1 means POST and 0 means GET. A reply code of 1000 or 30002 signals a session
	 * timeout and 30004 signals a login elsewhere; in those cases the listener is not called. Code
	 * 0 passes the data array and total with null headers, and any other code is reported as a
	 * failure with the code as text.
	 */
	public void sendDataWithOutSES(String itfurl, byte[] resquestData, ZJHttpListner listener, int mthodType)
	{

		OutputStream v_os = null;
		InputStream v_is = null;
		try
		{

			HttpURLConnection hconn = (HttpURLConnection) new URL(getUrl(itfurl)).openConnection();

			if (mthodType == 1)
			{
				hconn.setDoInput(true);
				hconn.setRequestMethod("POST");
			}
			else if (mthodType == 0)
			{
				hconn.setRequestMethod("GET");
			}

			// A GET sends no body: writing one would turn it into a POST.
			hconn.setDoOutput(mthodType != 0);

			hconn.setUseCaches(false);

			hconn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			hconn.setConnectTimeout(10000);

			// write data
			if (mthodType != 0)
			{
				v_os = hconn.getOutputStream();
				v_os.write(resquestData, 0, resquestData.length);
				v_os.flush();
				v_os.close();
			}
			// end write

			// read data
			v_is = hconn.getInputStream();

			ByteArrayOutputStream bb = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int l;

			// A read returns -1 at end of stream, which ends the loop.
			while ((l = v_is.read(buf)) > 0)
			{
				bb.write(buf, 0, l);
			}

			String v_recStr = new String(bb.toByteArray(), "UTF-8");

			JSONObject v_netData = new JSONObject(v_recStr);

			int v_total = v_netData.optInt("total");
			// Defaults to -1 so that a missing code is not taken for success (0).
			int v_code = v_netData.optInt("code", -1);
			String msg = v_netData.optString("msg");
			if (v_code == 1000 || v_code == 30002)
			{
				ZJApplication.getInstance().getSysHandler().sendEmptyMessage(SystemHandler.SYS_SESSION_TIME_OUT);
			}
			else if (v_code == 30004)
			{
				ZJApplication.getInstance().getSysHandler().sendEmptyMessage(SystemHandler.SYS_OTHER_LOGIN);
			}
			else if (v_code == 0)
			{// 成功
				listener.onZJSuccess(itfurl, "" + v_code, v_netData.optJSONArray("data"), null, v_total);
			}
			else
			{// 失败
				listener.onZJFailure(itfurl, "" + v_code, msg);
			}
			// end read

		}
		catch (Exception e)
		{
			e.printStackTrace();
			ZJLogger.getInstance().error("网络请求异常：" + e.getMessage());
			// A null listener is checked only here; the normal path above calls it directly.
			if (listener != null) listener.onZJFailure(itfurl, e, e.getMessage());
		}
		finally
		{
			if (v_os != null)
			{
				try
				{
					v_os.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (v_is != null)
			{
				try
				{
					v_is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * 设置防篡改校验所用的客户端信息
	 */
	public void setParams( String clientType, String version, String clientId, String channelId)
	{
		// For example, "android", "1.0", "abc", "ch1" gives "android,1.0,abc,ch1". The cache is
		// cleared so the checksum is rebuilt from the new text.
		mTextInfo = (new StringBuilder()).append(clientType).append(",").append(version).append(",").append(clientId).append(",").append(channelId).toString();
		mTamperInfo = null;
	}
	
	/**
	 * Computed lazily from the hex of the current triple-DES key and mTextInfo, so every reset of
	 * the key also clears this cache.
	 */
	private String getTamperInfo(){
		if (mTamperInfo != null) return mTamperInfo;
		
		
		mTamperInfo = ZJEncryptionUtil.getClientChecksum(mApplication, ZJEncryptionUtil.hexEncode(m3deskey), mTextInfo);
		return mTamperInfo;
	}

	/**
	 * 获取当前的sessionid
	 * 
	 * @return
	 */
	public String getSessionId()
	{
		return mSessionId;
	}

	/**
	 * 设置当前sessoin是否有效
	 */
	public void setInitSession(boolean inited)
	{
		this.mInited = inited;
	}

	/**
	 * 获取session是否初始化完成
	 */
	public boolean getInitSession()
	{
		return mInited;
	}

	public byte[] get3DesKey()
	{
		return m3deskey;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initNet()
	{
		// Turns on StrictMode network detection for the calling thread on SDK levels above 9.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * 加密
	 * 
	 * @param data
	 * @return
	 */

	public String encoding(String data)
	{
		// Once the session is ready, the text is UTF-8 encoded, triple-DES encrypted and
		// hex-encoded. If encryption throws, the original text is returned.
		if (mInited) {
			try
			{
				data = ZJEncryptionUtil.hexEncode(ZJEncryptionUtil.encryptDESede(m3deskey, data.getBytes("UTF-8")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ZJLogger.getInstance().error("加密发送报文异常");
			}
		}
		return data;
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @return
	 */

	public String decoding(String data)
	{
		// Reverses encoding: hex-decode, decrypt, then read as UTF-8. If that throws, the input is
		// returned unchanged.
		if (mInited) {
			try
			{
				data = new String(ZJEncryptionUtil.decryptDESede(m3deskey, ZJEncryptionUtil.hexDecode(data)), "UTF-8");
			}
			catch (Exception e)
			{
				ZJLogger.getInstance().error("解密接收报文异常");
			}
		}
		return data;
	}

	/**
	 * 同步发起交易请求
	 * 
	 * @param apkMD5
	 * 
	 * @param data
	 * @return
	 */
	public String synPostTrans(String url, String data, String apkMD5) throws Exception
	{
		// Runs the handshake first if needed. If it fails, the request still goes out with
		// whatever session id is stored.
		if (!mInited) synInitSession();
		ZJLogger.getInstance().info("请求地址：" + getUrl(url) + ",数据=" + data);

		HashMap<String, String> v_header = new HashMap<String, String>();
		v_header.put("Content-Type", "application/json; charset=UTF-8");
		v_header.put("sessionid", mSessionId);

		// scode is the MD5 of body + NET_INNER_PWD + session id; for body "{}" and session "s1"
		// the input is "{}SESPWDISs1".
		String v_scode = ZJEncryptionUtil.encryptMD5((data + NET_INNER_PWD + mSessionId).getBytes("UTF-8"));

		v_header.put("scode", v_scode);
		// A non-null apkMD5 takes the place of the computed tamper checksum.
		if (apkMD5 != null)
		{
			v_header.put("passport", apkMD5);
		}
		else
		{
			v_header.put("passport", getTamperInfo());
		}

		return synPost(url, data, v_header);
	}

	/**
	 * 同步发起交易
	 * 
	 * @param data
	 * @param header
	 * @return
	 * @throws Exception
	 */
	public synchronized String synPost(String url, String data, Map<String, String> header) throws Exception
	{
		// Synchronized so that concurrent calls do not mix their writes to responseHeader. The
		// body goes through encoding and the reply through decoding.
		initNet();
		ZJLogger.getInstance().info("请求地址：" + getUrl(url) + ",数据=" + data);

		HttpPost v_post = new HttpPost(getUrl(url));
		v_post.setEntity(new StringEntity(encoding(data), "UTF-8"));

		if (header != null)
		{
			Set<String> v_key = header.keySet();
			for (String k : v_key)
			{
				v_post.addHeader(k, header.get(k));
			}
		}

		HttpResponse getResponse = mClient.execute(v_post);
		HttpEntity responseEntity = getResponse.getEntity();
		InputStream is = responseEntity.getContent();
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = is.read(buffer)) > 0)
		{
			bos.write(buffer, 0, len);
		}

		Header[] v_headers = getResponse.getAllHeaders();
		// Cleared first so headers from the previous call do not carry over.
		responseHeader.clear();
		for (Header h : v_headers)
		{
			responseHeader.put(h.getName(), h.getValue());
		}

		String out = new String(bos.toByteArray(), "UTF-8");
		out = decoding(out);
		ZJLogger.getInstance().info("请求地址：" + getUrl(url) + ",返回解密数据=" + out);
		return out;
	}

	public HashMap<String, String> getSynResponseHeader()
	{
		return responseHeader;
	}

	public String getUrl(String url)
	{
		// Anything starting with "http" is used as given; for example, "ses/getPublicKey" becomes
		// the base request URL followed by that path.
		if (!url.startsWith("http") && !url.startsWith("https"))
		{
			return ZJApplication.getInstance().getRequestHeaderUrl() + url;
		}
		return url;
	}

	/**
	 * 同步初始化session
	 * 
	 * @return
	 */
	public boolean synInitSession()
	{

		// Returns false at any failed step. Only a session id mismatch resets the stored state; an
		// exception is just printed.
		if (mInited) return true;
		try
		{

			// mInited is false here, so "{}" goes out unencrypted.
			String v_ret = synPost(mGETKEY, "{}", null);

			JSONObject v_retJson = new JSONObject(v_ret);
			if (v_retJson.optInt("code") != 0)
			{
				return false;
			}
			else
			{
				// The key fields come from the first object of the data array.
				JSONObject v_data = v_retJson.optJSONArray("data").optJSONObject(0);
				String v_sessionId = getSynResponseHeader().get("sessionid");
				String v_modulus = v_data.optString("modulus");
				String v_public = v_data.optString("public");
				// The handshake scode uses the test string where a normal request uses the body.
				String v_scode = ZJEncryptionUtil.encryptMD5((NET_TEST_STR + NET_INNER_PWD + v_sessionId).getBytes());

				byte[] v_3deskey = ZJEncryptionUtil.getRandomByte(24);

				String sessionKey = "";
				try
				{
					// Modulus and exponent arrive as decimal strings, since BigInteger(String)
					// reads base 10.
					RSAKeyParameters parameters = new RSAKeyParameters(true, new BigInteger(v_modulus), new BigInteger(v_public));
					sessionKey = ZJEncryptionUtil.hexEncode(ZJEncryptionUtil.RSAEncrypt(ZJEncryptionUtil.hexEncode(v_3deskey), parameters));
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					ZJLogger.getInstance().error("数据加密异常：" + e.getMessage());
					return false;
				}

				String handShakeMsg = ZJEncryptionUtil.hexEncode(ZJEncryptionUtil.encryptDESede(v_3deskey, NET_TEST_STR.getBytes()));

				JSONObject v_params = new JSONObject();
				try
				{
					v_params.put("sessionKey", sessionKey);
					v_params.put("handShakeMsg", handShakeMsg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ZJLogger.getInstance().error("组建请求报文异常：" + e.getMessage());
					return false;
				}

				HashMap<String, String> v_header = new HashMap<String, String>();
				v_header.put("sessionid", v_sessionId);
				v_header.put("scode", v_scode);
				// Stored before the upload so that the reply can be decrypted with m3deskey;
				// mInited stays false, so the upload body is sent as plain JSON.
				this.m3deskey = v_3deskey;

				this.mSessionId = v_sessionId;
				v_ret = synPost(mUPKEY, v_params.toString(), v_header);

				v_retJson = new JSONObject(v_ret);
				if (v_retJson.optInt("code") != 0)
				{
					return false;
				}
				else
				{
					v_data = v_retJson.optJSONArray("data").optJSONObject(0);
					String v_handShakeMsg = v_data.optString("handShakeMsg");

					byte[] decryptMsgData = ZJEncryptionUtil.decryptDESede(m3deskey, ZJEncryptionUtil.hexDecode(v_handShakeMsg));

					String v_tempSessionId = new String(decryptMsgData);
					// A matching id shows the server recovered the key and encrypted the id with
					// it.
					if (!this.mSessionId.equals(v_tempSessionId))
					{
						this.mSessionId = null;
						this.m3deskey = null;
						mTamperInfo = null;
						mInited = false;
						return false;
					}
					else
					{
						mInited = true;
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * 防止重复异步提交数据
	 * @param itfurl
	 * @param data
	 * @param apkMD5
	 * @param listner
	 * @return boolean
	 */
	public boolean asynPostTransNoReapetOneSecond(String itfurl, String data, String apkMD5, ZJHttpListner listner)
	{
		// Rejects a repeat for the same URL within 1000 ms of the last accepted send. For example,
		// after a send at 5000, a call at 5800 returns false and one at 6001 sends. Only accepted
		// calls update the timestamp.
		long v_thistime = System.currentTimeMillis();

		if (mTransReapetData.containsKey(itfurl))
		{
			if ((v_thistime - mTransReapetData.get(itfurl)) > 1000)
			{
				// can to post
				asynPostTrans(itfurl, data, apkMD5, listner);
				mTransReapetData.put(itfurl, v_thistime);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			asynPostTrans(itfurl, data, apkMD5, listner);
			mTransReapetData.put(itfurl, v_thistime);
			return true;
		}
	}

	/**
	 * 异步发起交易请求
	 * 
	 * @param itfurl
	 * @param data
	 * @param listner
	 */
	public void asynPostTrans(String itfurl, String data, String apkMD5, ZJHttpListner listner)
	{
		// If the session is not ready, the whole handshake runs on the calling thread before the
		// task is queued.
		if (!mInited) synInitSession();

		HashMap<String, String> v_header = new HashMap<String, String>();
		v_header.put("sessionid", mSessionId);
		String v_code = data + NET_INNER_PWD + mSessionId;
		// Stays "" if hashing throws, and the request is still sent.
		String v_scode = "";
		try
		{
			v_scode = ZJEncryptionUtil.encryptMD5(v_code.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ZJLogger.getInstance().error("加密scode异常:" + e.getMessage());
		}
		v_header.put("scode", v_scode);
		if (apkMD5 != null)
		{
			v_header.put("passport", apkMD5);
		}
		else
		{
			v_header.put("passport", getTamperInfo());
		}

		asynPost(itfurl, data, v_header, listner);
	}

	/**
	 * 异步发起请求
	 * 
	 * @param itfurl
	 * @param data
	 * @param header
	 * @param listner
	 */
	public void asynPost(String itfurl, String data, Map<String, String> header, ZJHttpListner listner)
	{
		ZJLogger.getInstance().info("请求地址=" + itfurl + ",发送数据=" + data);
		// The log shows the plaintext; the task receives the encrypted body and this module.
		ZJHttpTask v_task = new ZJHttpTask(itfurl, encoding(data), ZJHttpTask.METHOD_POST, listner, mClient, this);
		if (header != null) v_task.setHeaders(header);

		v_task.startTask();
	}

	/**
	 * 发起异步获取公钥
	 */
	public void initSeesion()
	{
		// Starts the asynchronous handshake with this module as listener; a success reply for
		// mGETKEY then goes through onZJSuccess to dealGetKey.
		if (!mInited) asynPost(mGETKEY, "{}", null, this);
	}

	/**
	 * Follows the synchronous handshake, but failures are only logged. If RSA encryption fails,
	 * the upload still goes out with an empty sessionKey.
	 */
	private void dealGetKey(JSONObject data, Map<String, List<String>> headers)
	{
		String v_sessionId = headers.get("sessionid").get(0);
		String v_modulus = data.optString("modulus");
		String v_public = data.optString("public");
		String v_code = NET_TEST_STR + NET_INNER_PWD + v_sessionId;
		String v_scode = ZJEncryptionUtil.encryptMD5(v_code.getBytes());

		byte[] v_3deskey = ZJEncryptionUtil.getRandomByte(24);

		String sessionKey = "";
		try
		{
			RSAKeyParameters parameters = new RSAKeyParameters(true, new BigInteger(v_modulus), new BigInteger(v_public));
			sessionKey = ZJEncryptionUtil.hexEncode(ZJEncryptionUtil.RSAEncrypt(ZJEncryptionUtil.hexEncode(v_3deskey), parameters));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			ZJLogger.getInstance().error("数据加密异常：" + e.getMessage());
		}

		String handShakeMsg = ZJEncryptionUtil.hexEncode(ZJEncryptionUtil.encryptDESede(v_3deskey, NET_TEST_STR.getBytes()));

		JSONObject v_params = new JSONObject();
		try
		{
			v_params.put("sessionKey", sessionKey);
			v_params.put("handShakeMsg", handShakeMsg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ZJLogger.getInstance().error("组建请求报文异常：" + e.getMessage());
		}

		HashMap<String, String> v_header = new HashMap<String, String>();
		v_header.put("sessionid", v_sessionId);
		v_header.put("scode", v_scode);
		this.m3deskey = v_3deskey;
		this.mSessionId = v_sessionId;
		asynPost(mUPKEY, v_params.toString(), v_header, this);
	}

	/**
	 * Applies the same session id check as synInitSession: it either resets the state or marks the
	 * session ready.
	 */
	private void dealUpKey(JSONObject data)
	{
		String v_handShakeMsg = data.optString("handShakeMsg");

		byte[] decryptMsgData = ZJEncryptionUtil.decryptDESede(m3deskey, ZJEncryptionUtil.hexDecode(v_handShakeMsg));

		String v_tempSessionId = new String(decryptMsgData);
		if (!this.mSessionId.equals(v_tempSessionId))
		{
			this.mSessionId = null;
			this.m3deskey = null;
			this.mTamperInfo = null;
			this.mInited = false;
		}
		else
		{
			this.mInited = true;
		}
	}

	@Override
	public void onZJSuccess(String itfurl, String code, JSONArray data, Map<String, List<String>> headers, int total)
	{
		// Only the two handshake URLs are handled; other successes are ignored.
		if (itfurl.equals(mGETKEY))
		{
			dealGetKey(data.optJSONObject(0), headers);
		}
		else if (itfurl.equals(mUPKEY))
		{
			dealUpKey(data.optJSONObject(0));
		}
	}

	@Override
	public void onZJFailure(String itfurl, Throwable error, String msg)
	{
		// Any failure reported to this module clears the whole session, so the next send starts a
		// new handshake.
		this.mSessionId = null;
		this.m3deskey = null;
		this.mTamperInfo = null;
		this.mInited = false;
	}

	@Override
	public void onZJFailure(String itfurl, String errorCode, String msg)
	{
		this.mSessionId = null;
		this.m3deskey = null;
		this.mTamperInfo = null;
		this.mInited = false;
	}

}
