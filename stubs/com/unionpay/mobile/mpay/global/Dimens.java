/* Stand-in for the UnionPay SDK's layout sizes (pixels; infoRowSize is a text size in sp). */
package com.unionpay.mobile.mpay.global;

public final class Dimens {
	public static int sectionMargin = 24;
	public static int sideMargin = 16;
	public static int buttonHeight = 96;
	public static int itemMargin = 12;
	public static int infoRowSize = 16;

	private Dimens() {
	}
}
