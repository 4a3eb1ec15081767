/*
 * Checks the network layer: the SSL client's default https port, the HTTP method a GET task sends,
 * and which image a ZJImageView ends up showing when its URL changes quickly. The GET test runs a
 * JDK HttpServer on a free loopback port and records each request's method.
 */
package com.meldarix.zjcore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.zjcore.ZJApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZJNetTest {
	@Rule
	public AppHost h = new AppHost();

	@Test
	public void httpsUrlWithoutPortGoesToPort443() {
		// resolvePort(-1) resolves a URL that has no port; the registered https scheme must give
		// 443.
		assertEquals(443, ZJSSLHttpClient.getInstace().getConnectionManager().getSchemeRegistry()
				.getScheme("https").resolvePort(-1));
	}

	@Test
	public void getRequestIsSentAsGet() throws Exception {
		List<String> methods = new ArrayList<>();
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			methods.add(x.getRequestMethod());
			// A length of -1 sends the headers with no body, which is enough to answer the
			// request.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		s.start();
		// run() is called directly on the test thread, so the method list is filled before the
		// server stops.
		new ZJHttpTask("http://127.0.0.1:" + s.getAddress().getPort() + "/", "", ZJHttpTask.METHOD_GET, null, null,
				ZJApplication.getInstance().getMoudle(HttpNetMoudle.class)).run();
		s.stop(0);
		assertEquals(List.of("GET"), methods);
	}

	@Test
	public void imageViewShowsTheLatestOfManyUrls() {
		String files = h.server.url() + "files/";
		ZJImageView v = new ZJImageView(RuntimeEnvironment.getApplication());
		// Loading each image in turn also caches ad1 for the later step.
		for (String name : new String[] { "ad1.png", "ad2.png", "ad3.png", "award1.png" }) {
			v.setImageUrl(files + name, 0);
			h.settle();
		}
		assertEquals(files + "award1.png", v.getUrl());
		// award2's download ends after the cached ad1 is shown, and must not replace it.
		v.setImageUrl(files + "award2.png", 0);
		v.setImageUrl(files + "ad1.png", 0);
		h.settle();
		assertTrue(shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("files_ad1.png"));
	}
}
