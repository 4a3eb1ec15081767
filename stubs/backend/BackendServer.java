/*
 * Stand-in for the app's backend (which cannot be had): serves the session protocol of HttpNetMoudle
 * on 127.0.0.1, a free port, from State; files under files/ are served as they are.
 * A small HTTP server of its own: the JDK's HttpServer would send the "sessionid" header as "Sessionid".
 */
package backend;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.Channels;
import java.nio.channels.CompletionHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.unionpay.Billing;

import org.json.JSONObject;

public final class BackendServer {
	static final String PWD = "SESPWDIS", TEST = "this is a test";
	public static final String DEFAULT_DATA = "stubs/backend/data.json";

	private final State state;
	private final File files;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<String, String> loggedIn = new ConcurrentHashMap<>();
	/** Paths called, in order (handshake included). */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public volatile long sessionTimeoutMs = 30 * 60 * 1000L;
	private final RSAPrivateKey priv;
	private final RSAPublicKey pub;
	private AsynchronousServerSocketChannel socket;
	private int port;
	private ExecutorService pool;

	public BackendServer() {
		this(DEFAULT_DATA);
	}

	/** dataFile: relative to the project root (the working directory) or absolute. */
	public BackendServer(String dataFile) {
		File f = new File(dataFile).getAbsoluteFile();
		files = new File(f.getParentFile(), "files");
		try {
			state = new State(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			KeyPair kp = g.generateKeyPair();
			priv = (RSAPrivateKey) kp.getPrivate();
			pub = (RSAPublicKey) kp.getPublic();
		} catch (Exception e) {
			throw new IllegalStateException("backend: " + f, e);
		}
		Billing.forgetPayments();
		StartCalls.register(this);
		PayCalls.register(this);
		LoginCalls.register(this);
		MyCalls.register(this);
		NewsCalls.register(this);
		ActiveCalls.register(this);
	}

	public void register(String path, Handler h) {
		handlers.put(path, h);
	}

	public State state() {
		return state;
	}

	public BackendServer start() {
		try {
			socket = AsynchronousServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
			port = ((InetSocketAddress) socket.getLocalAddress()).getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		accept();
		state.baseUrl = url();
		return this;
	}

	/** Waits for a connection in the JDK's channel group, so no thread of this server looks busy while idle. */
	private void accept() {
		socket.accept(null, new CompletionHandler<AsynchronousSocketChannel, Void>() {
			public void completed(AsynchronousSocketChannel c, Void v) {
				accept();
				pool.execute(() -> exchange(c));
			}

			public void failed(Throwable e, Void v) {
				if (socket.isOpen()) e.printStackTrace();
			}
		});
	}

	public void stop() {
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
		}
		if (pool != null) pool.shutdownNow();
	}

	public String url() {
		return "http://127.0.0.1:" + port + "/sesServer/";
	}

	/** Forgets every session: the client's next call is answered 1000 (session lost). */
	public void dropSessions() {
		sessions.clear();
	}

	/** One HTTP/1.1 request per connection. */
	private void exchange(AsynchronousSocketChannel c) {
		try (AsynchronousSocketChannel sock = c) {
			InputStream in = new BufferedInputStream(Channels.newInputStream(sock));
			OutputStream o = Channels.newOutputStream(sock);
			String[] first = line(in).split(" ");
			Map<String, String> h = new HashMap<>();
			for (String l = line(in); !l.isEmpty(); l = line(in)) {
				int i = l.indexOf(':');
				if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(h.get("expect"))) o.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
			String path = new URI(first[1]).getPath();
			Map<String, String> rh = new LinkedHashMap<>();
			byte[] out;
			if (!path.startsWith("/sesServer/")) {
				out = null;
			} else if (path.startsWith("/sesServer/files/")) {
				out = file(path.substring(17), rh);
			} else {
				rh.put("Content-Type", "application/json; charset=UTF-8");
				out = serve(path.substring(11), h, new String(body, StandardCharsets.UTF_8), rh).getBytes(StandardCharsets.UTF_8);
			}
			StringBuilder sb = new StringBuilder(out == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
			for (Map.Entry<String, String> e : rh.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			sb.append("Content-Length: ").append(out == null ? 0 : out.length).append("\r\nConnection: close\r\n\r\n");
			o.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			if (out != null && !"HEAD".equals(first[0])) o.write(out);
			o.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) if (b != '\r') sb.append((char) b);
		return sb.toString();
	}

	private String serve(String path, Map<String, String> h, String body, Map<String, String> rh) {
		try {
			calls.add(path);
			String sid = h.get("sessionid"), scode = h.get("scode");
			if (path.equals("ses/getPublicKey")) {
				Session s = new Session(UUID.randomUUID().toString().replace("-", ""), this);
				sessions.put(s.id, s);
				rh.put("sessionid", s.id);
				return Reply.ok(new JSONObject().put("modulus", pub.getModulus().toString())
						.put("public", pub.getPublicExponent().toString())).json().toString();
			}
			Session s = session(sid);
			if (s == null) return Reply.fail(1000, "会话已失效").json().toString();
			if (path.equals("ses/uploadSessionKey")) return handshake(s, new JSONObject(body), scode).json().toString();
			if (s.key == null) return Reply.fail(1000, "会话未建立").json().toString();
			return hex(des(Cipher.ENCRYPT_MODE, s.key, call(s, path, body, scode).json().toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"code\":9998,\"msg\":\"" + e.getClass().getSimpleName() + "\",\"data\":[]}";
		}
	}

	private Session session(String sid) {
		Session s = sid == null ? null : sessions.get(sid);
		if (s != null && System.currentTimeMillis() - s.used > sessionTimeoutMs) {
			sessions.remove(sid);
			return null;
		}
		if (s != null) s.used = System.currentTimeMillis();
		return s;
	}

	private Reply handshake(Session s, JSONObject req, String scode) throws Exception {
		if (!md5(TEST + PWD + s.id).equalsIgnoreCase(String.valueOf(scode))) return Reply.fail(30002, "校验失败");
		byte[] m = new BigInteger(1, unhex(req.optString("sessionKey"))).modPow(priv.getPrivateExponent(), priv.getModulus()).toByteArray();
		int i = 0;
		while (i < m.length && m[i] == 0) i++;
		byte[] key = unhex(new String(m, i, m.length - i, StandardCharsets.US_ASCII));
		if (key.length != 24 || !TEST.equals(new String(des(Cipher.DECRYPT_MODE, key, unhex(req.optString("handShakeMsg"))), StandardCharsets.UTF_8)))
			return Reply.fail(30002, "握手失败");
		s.key = key;
		return Reply.ok(new JSONObject().put("handShakeMsg", hex(des(Cipher.ENCRYPT_MODE, key, s.id.getBytes(StandardCharsets.UTF_8)))));
	}

	private Reply call(Session s, String path, String body, String scode) throws Exception {
		String json;
		try {
			json = new String(des(Cipher.DECRYPT_MODE, s.key, unhex(body)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return Reply.fail(30002, "报文解密失败");
		}
		if (!md5(json + PWD + s.id).equalsIgnoreCase(String.valueOf(scode))) return Reply.fail(30002, "校验失败");
		if (s.userId != null && !s.id.equals(loggedIn.get(s.userId))) {
			s.userId = null;
			return Reply.fail(30004, "您已在他处登录");
		}
		Handler h = handlers.get(path);
		if (h == null) return Reply.fail(9999, "接口不存在：" + path);
		synchronized (state) {
			return h.handle(new JSONObject(json), s);
		}
	}

	private byte[] file(String name, Map<String, String> rh) throws IOException {
		File f = new File(files, name);
		if (!name.matches("[\\w.-]+") || !f.isFile()) return null;
		rh.put("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=UTF-8"
				: "application/vnd.android.package-archive");
		return Files.readAllBytes(f.toPath());
	}

	static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "DESede"));
		return c.doFinal(data);
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static byte[] unhex(String s) {
		if (s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) throw new IllegalArgumentException("not hex");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
