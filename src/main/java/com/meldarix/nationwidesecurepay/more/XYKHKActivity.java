/*
 * Collects a credit card number and an amount for a credit-card repayment, checks them in doNext,
 * and posts them to easyRecharge/creditCardPayments. The network callbacks only post messages, and
 * dealHandler then shows the error text or passes the result array to dealData. dealData hands the
 * first result's payData to NationwidesecurepayHelper.unionPay. onActivityResult reads a
 * pay_result extra, and on success clears the form so the next card can be entered.
 */
package com.meldarix.nationwidesecurepay.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class XYKHKActivity extends NationwideBaseActivity implements ZJHttpListner {
	private View mBack;
	private TextView mTitle;
	private EditText mCardText;
	private EditText mMoneyText;
	private View mOk;

	private OnClick mOnClickListener;

	/**
	 * The two message ids only need to differ from each other and from the base class's ids,
	 * because dealHandler dispatches on them.
	 */
	private final int mHandler_showMsg = 15794205;
	private final int mHandler_dealData = 15794206;

	@Override
	public void dealHandler(Message p_msg) {
		switch (p_msg.what) {
		case mHandler_showMsg:
			DialogHelper.showMsg(this, p_msg.obj);
			break;
		case mHandler_dealData:
			dealData((JSONArray) p_msg.obj);
			break;
		default:
			break;
		}

	}

	/**
	 * Only the first element of the response array is read. If it is missing, or the array is
	 * empty, a retry hint is shown instead of starting payment.
	 */
	private void dealData(JSONArray v_data) {
		dismissNetDialog();
		JSONObject v_pay = v_data.optJSONObject(0);
		if (v_pay == null) {
			dismissNetDialog();
			DialogHelper.showHintDialog(this, "提示", "还款异常，请重试！", null);
		} else {
			String v_payData = v_data.optJSONObject(0).optString("payData");
			NationwidesecurepayHelper.unionPay(v_payData, this);
		}

	}

	@Override
	public void loadView() {
		setContentView(R.layout.activity_more_xykhk);
	}

	@Override
	public void findViewsById() {
		this.mBack = findViewById(R.id.back);
		this.mTitle = (TextView) findViewById(R.id.title);
		this.mCardText = (EditText) findViewById(R.id.xykhk_card_num);
		this.mMoneyText = (EditText) findViewById(R.id.xykhk_money);
		this.mOk = findViewById(R.id.xykhk_card_ok);
	}

	@Override
	public void init() {
		this.mTitle.setText("信用卡还款");
		// The filter limits what can be typed into the amount field. doNext still validates the
		// final text with its own pattern.
		mMoneyText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(9, 2) });
	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		this.mBack.setOnClickListener(mOnClickListener);
		this.mOk.setOnClickListener(mOnClickListener);
	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			if (v.getId() == R.id.back) {
				finish();
			} else if (v.getId() == R.id.xykhk_card_ok) {// 确认
				doNext();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent is ignored. Of the three recognised pay_result values, only success
		// changes the screen, and fail or cancel are just logged.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String v_str = bundle.getString("pay_result");
			if (v_str.equalsIgnoreCase("success")) {
				this.mLogger.info("银联支付成功");
				// Both fields are emptied and focus returns to the card field, ready for a new
				// repayment.
				mCardText.setText("");
				mMoneyText.setText("");
				mCardText.setFocusable(true);
				mCardText.setFocusableInTouchMode(true);
				mCardText.requestFocus();
			} else if (v_str.equalsIgnoreCase("fail")) {
				this.mLogger.info("银联支付失败");
			} else if (v_str.equalsIgnoreCase("cancel")) {
				this.mLogger.info("银联支付户取消了支付");
			}
		}
	}

	private void doNext() {
		String v_card = mCardText.getText().toString().trim();
		if (CommHelper.checkNull(v_card)) {
			DialogHelper.showToast(this, "请输入银行卡卡号！", 3);
			return;
		}

		// Card numbers shorter than 16 characters are rejected, so a 15-digit entry shows the
		// re-entry toast.
		if (v_card.length() < 16) {
			DialogHelper.showToast(this, "请正确输入银行卡卡号！", 3);
			return;
		}
		String v_money = mMoneyText.getText().toString().trim();
		if (CommHelper.checkNull(v_money)) {
			CommHelper.showToastShort(this, "请输入还款金额！");
		} else if (!v_money.matches("^(([1-9]\\d*)(\\.\\d{1,2})?)$|(0\\.0?([1-9]\\d?))$")) {
			CommHelper.showToastShort(this, "请正确输入还款金额！");
		} else {
			HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
			try {
				JSONObject v_json = new JSONObject();
				v_json.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
				v_json.put("merchantId", GlobalDataHelper.getInstance().get("g_merchant_id"));
				v_json.put("creditCard", v_card);
				v_json.put("tradeAmount", CommHelper.formatMeoney2F(v_money));
				// The response arrives through onZJSuccess or one of the onZJFailure methods, each
				// filtered by this same URL string.
				v_net.asynPostTrans("easyRecharge/creditCardPayments", v_json.toString(), null, this);
				dismissNetDialog();
				// The connecting dialog is opened after the request is sent. dealData dismisses it
				// when the data arrives.
				mNetDialog = DialogHelper.createNetConectingDialog(XYKHKActivity.this, false);

			} catch (Exception e) {
				e.printStackTrace();
				dismissNetDialog();
				// This path is reached if building the JSON or sending the request throws, and it
				// clears any dialog before showing the failure hint.
				DialogHelper.showHintDialog(this, "提示", "还款失败，请稍后重试！", null);
			}

		}

	}

	@Override
	public void onZJFailure(String p_url, Throwable tr, String p_msg) {
		if (p_url.equals("easyRecharge/creditCardPayments")) {
			// For a transport failure, a fixed network-error text is shown in place of the
			// library's message.
			sendMessage(mHandler_showMsg, "网络异常，请重试！");

		}

	}

	@Override
	public void onZJFailure(String p_url, String p_code, String p_msg) {
		if (p_url.equals("easyRecharge/creditCardPayments")) {
			// p_msg is shown to the user as the failure message.
			sendMessage(mHandler_showMsg, p_msg);

		}

	}

	@Override
	public void onZJSuccess(String p_url, String p_code, JSONArray p_ret, Map<String, List<String>> p_head, int p_total) {
		if (p_url.equals("easyRecharge/creditCardPayments")) {
			sendMessage(mHandler_dealData, p_ret);
		}

	}
}
