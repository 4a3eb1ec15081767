/*
 * Limits typed amounts by building the text the edit would produce and counting the chars before
 * and after the first dot. Edits that would exceed either limit are refused by keeping the
 * replaced span unchanged.
 */
package com.meldarix.nationwidesecurepay.more;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入过滤：拒绝使整数位多于 digitsBeforeZero 位或小数位多于 digitsAfterZero 位的输入
 */
public class DecimalDigitsInputFilter implements InputFilter {
	private final int mDigitsBeforeZero;
	private final int mDigitsAfterZero;

	public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
		mDigitsBeforeZero = digitsBeforeZero;
		mDigitsAfterZero = digitsAfterZero;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Previewed text is the old text with dest[dstart, dend) replaced by source[start, end).
		String v_result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		int v_dot = v_result.indexOf('.');
		int v_before = v_dot < 0 ? v_result.length() : v_dot;
		// With no dot there is no fraction; for example "12.345" gives 2 before and 3 after.
		int v_after = v_dot < 0 ? 0 : v_result.length() - v_dot - 1;
		if (v_before > mDigitsBeforeZero || v_after > mDigitsAfterZero) {
			// Returning the replaced span leaves dest as it was, so with 2 decimals allowed,
			// typing "5" into "1.23" is dropped.
			return dest.subSequence(dstart, dend);
		}
		// Null accepts the edit unchanged.
		return null;
	}
}
