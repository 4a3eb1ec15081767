package com.meldarix.nationwidesecurepay;

import com.meldarix.nationwidesecurepay.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the app from its LAUNCHER against the backend stand-in, printing each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppHost.print = true;
		AppHost host = new AppHost();
		host.before();
		try {
			System.out.println("== backend at " + host.server.url());
			host.launch();
			host.top(MainActivity.class);
		} finally {
			host.after();
			AppHost.print = false;
		}
	}
}
