/*
 * Shows one recharge record, which arrives as JSON text in the "data" extra, as amount, account,
 * formatted card number, time, transaction type and a status icon. For a failed record it also
 * fills a reason text chosen by the status codes.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

public class MyRecoderDetailActivity extends BaseActivity {
	private TextView		mMoney;
	private TextView		mPhone;
	private TextView		mCardId;
	private TextView		mDate;
	private TextView		mStyle;
	private ImageView		mState;
	private TextView		mReason;
	private View			mError;
	private View			mBack;
	private TextView		mTitle;
	private OnClick			mOnClickListener;

	@Override
	public void loadView() {
		setContentView(R.layout.activity_my_recoder_detail);
	}

	@Override
	public void findViewsById() {
		mBack = findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mMoney = (TextView) findViewById(R.id.my_recoder_detail_money);
		mPhone = (TextView) findViewById(R.id.my_recoder_detail_phone);
		mCardId = (TextView) findViewById(R.id.my_recoder_detail_card_ID);
		mDate = (TextView) findViewById(R.id.my_recoder_detail_date);
		mStyle = (TextView) findViewById(R.id.my_recoder_detail_style);
		mState = (ImageView) findViewById(R.id.my_recoder_detail_state);
		mReason = (TextView) findViewById(R.id.my_recoder_detail_reason);
		mError = findViewById(R.id.my_recoder_detail_error);
	}

	@Override
	public void init() {
		mTitle.setText("充值详情");
		Bundle pBundle = getIntent().getExtras();
		JSONObject data = new JSONObject();

		// If the extra is missing or is not valid JSON, the error is logged and init returns, so
		// the views keep their layout defaults.
		try {
			data = new JSONObject(pBundle.getString("data"));
		}
		catch (Exception e) {
			e.printStackTrace();
			ZJLogger.getInstance().error("充值记录传值异常：" + e.getMessage());
			return;
		}

		// Missing fields read as 0, so a missing "transactionType" sets no label and a missing
		// "status" counts as a failure.
		int status = data.optInt("status");
		int handsel_status = data.optInt("shipStatus");
		int style = data.optInt("transactionType");
		mMoney.setText(CommHelper.formatMeoney2Y(data.optString("tradeAmount")));
		mPhone.setText(data.optString("accountNum"));
		mCardId.setText(NationwidesecurepayHelper.formatBankCardNum(data.optString("bankCardNum")));
		mDate.setText(NationwidesecurepayHelper.getTime(data.optString("createTime")));

		switch (style) {
			case 1:
				//话费代缴
				mStyle.setText("话费代缴");
				break;
			case 2:
				// 话费充值
				mStyle.setText("话费充值");
				break;
			case 3:
				//短信充值
				mStyle.setText("短信充值");
				break;

			default:
				break;
		}

		// A record succeeds only when both status and shipStatus equal 2; the error section is
		// hidden only in that case.
		if (status == 2 && handsel_status == 2) {
			// 成功
			mState.setImageResource(R.drawable.my_recoder_ok);
			mError.setVisibility(View.GONE);
		}
		else {
			// 失败
			mState.setImageResource(R.drawable.my_recoder_fail);
			// The reason depends on the codes: status 8 shows the unionpay response code and
			// message on two lines, status 2 with shipStatus 1 or 3 shows "errorReason", and any
			// other failure shows empty text.
			String txt = "";
			if (status == 8) {
				// 显示银联返回的错误码和信息
				txt = data.optString("unionpayRspcode") + "\n" + data.optString("unionpayRespmsg");
			}
			else if (status == 2 && (handsel_status == 1 || handsel_status == 3)) {
				// 显示充值不成功的错误原因
				txt = data.optString("errorReason");
			}
			mReason.setText(txt);
		}

	}

	@Override
	public void setListeners() {
		mOnClickListener = new OnClick();
		mBack.setOnClickListener(mOnClickListener);
	}

	/**
	 * The screen posts no handler messages, so there is nothing to handle.
	 */
	@Override
	public void dealHandler(Message msg) {

	}

	private class OnClick extends ZJOnClickListener {
		@Override
		public void onZJClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					MyRecoderDetailActivity.this.finish();
					break;
				default:
					break;
			}
		}
	}
}
