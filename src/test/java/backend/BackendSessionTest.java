/*
 * Runs the app's HTTP module against a local BackendServer started for each test. Each test
 * performs the session handshake and then checks the JSON codes returned for encrypted calls,
 * forged headers and sessions the server has forgotten.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.net.HttpNetMoudle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendSessionTest {
	private BackendServer server;
	private HttpNetMoudle net;

	@Before
	public void setUp() {
		server = new BackendServer().start();
		// The backend URL is set before the module is fetched, and a new server is started for
		// each test.
		System.setProperty("backend.url", server.url());
		net = ZJApplication.getInstance().getMoudle(HttpNetMoudle.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void handshakeThenCallsUnderTheSessionKey() throws Exception {
		// The handshake has to succeed before any call made under the session key.
		assertTrue(net.synInitSession());
		// A null header map lets synPostTrans add its session headers.
		JSONObject r = new JSONObject(net.synPostTrans("easyRecharge/queryMerchant", "{\"clientId\":\"1086\"}", null));
		assertEquals(0, r.getInt("code"));
		// The known client 1086 comes back with code 0 and the merchant M1086.
		assertEquals("M1086", r.getJSONArray("data").getJSONObject(0).getString("merchantId"));
		// An unknown client id gets code 20010, not a transport error.
		assertEquals(20010, new JSONObject(net.synPostTrans("easyRecharge/queryMerchant", "{\"clientId\":\"9\"}", null)).getInt("code"));
	}

	@Test
	public void wrongScodeAndLostSessionAreRefused() throws Exception {
		assertTrue(net.synInitSession());
		Map<String, String> h = new HashMap<>();
		// Uses the real session id with a made-up scode; the 32 hex characters match an MD5 hex
		// string in length, so only the value is wrong.
		h.put("sessionid", net.getSessionId());
		h.put("scode", "0123456789abcdef0123456789abcdef");
		// Plain synPost sends the headers as given and the server answers 30002.
		assertEquals(30002, new JSONObject(net.synPost("easyRecharge/queryMerchant", "{\"clientId\":\"1086\"}", h)).getInt("code"));
		// Once the server has forgotten its sessions, the same encrypted call gets code 1000.
		server.dropSessions();
		assertEquals(1000, new JSONObject(net.synPostTrans("easyRecharge/queryMerchant", "{\"clientId\":\"1086\"}", null)).getInt("code"));
	}
}
