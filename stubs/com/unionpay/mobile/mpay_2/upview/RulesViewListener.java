/* Stand-in for the UnionPay SDK's rules listener. */
package com.unionpay.mobile.mpay_2.upview;

public interface RulesViewListener {
	void onRulesSelected(UpviewResult result);

	void setPayDisabled(boolean disabled);
}
