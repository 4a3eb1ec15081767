/*
 * Stand-in: the bank side behind the UnionPay SDK stand-in. It answers unpaid for every charge
 * unless a test's own call has set it to pay; the backend stand-in asks it whether an order is paid.
 */
package com.unionpay;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Billing {
	private static volatile boolean pays;
	private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

	private Billing() {
	}

	/** Only a test's own call sets this; nothing in the app, the start or the data does. */
	public static void setPays(boolean value) {
		pays = value;
	}

	/** Charges the order named by tn; true only when it was paid. */
	public static boolean charge(String tn) {
		if (pays && tn != null) {
			paid.add(tn);
			return true;
		}
		return false;
	}

	/** Forgets every payment: a new backend starts with nothing paid. */
	public static void forgetPayments() {
		paid.clear();
	}

	public static boolean isPaid(String tn) {
		return paid.contains(tn);
	}
}
