/* Stand-in for the UnionPay SDK's session: the start's mode, the card engine and the result words. */
package com.unionpay.mobile.mpay.global;

import com.unionpay.mobile.pboc.engine.PbocEngine;

import java.util.HashMap;

public final class Session extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	public final Config config;
	public PbocEngine pbocEngine;

	public Session(String mode) {
		config = new Config(mode);
	}

	public static final class Config {
		public final String mode;

		Config(String mode) {
			this.mode = mode;
		}
	}
}
