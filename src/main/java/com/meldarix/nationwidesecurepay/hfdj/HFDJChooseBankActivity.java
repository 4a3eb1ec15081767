/*
 * Lets the user pick a bank for binding a card. init shows the phone, face value and amount from
 * the intent extras and schedules a message. When the message arrives, dealHandler fills the
 * CommSelectBankView. The view then calls OnSelectBank, which carries the three values plus the
 * bank icon to the card-number input screen.
 */
package com.meldarix.nationwidesecurepay.hfdj;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.CommSelectBankView;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.torterio.easyrecharge.pe.R;

/**
 * 安全支付绑定银行卡，选择银行
 */
public class HFDJChooseBankActivity extends NationwideBaseActivity implements
        CommSelectBankView.SelectBankListener {
    private TextView mPhone;
    private TextView mFaZhi;
    private TextView mJinE;
    private CommSelectBankView mBankList;
    private View mBack;
    private OnClick mOnClickListener;

    /**
     * Kept from the extras so OnSelectBank can pass them on unchanged, including nulls.
     */
    private String mPhoneStr;
    private String mFaZhiStr;
    private String mJinEStr;
    private final int mHandler_showUI = 15794496;

    @Override
    public void dealHandler(Message msg) {
        if (msg.what == mHandler_showUI) {
            showBankList();
        }
    }

    /**
     * Loads the supported banks into the view and registers this activity to receive the selection
     * callback.
     */
    private void showBankList() {
        mBankList.setData(NationwidesecurepayHelper.getSupportBankList(),
                1);
        mBankList.setSelectBankListener(this);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mPhone = (TextView) findViewById(R.id.hfdj_choose_bank_phone);
        mFaZhi = (TextView) findViewById(R.id.hfdj_choose_bank_fazhi);
        mJinE = (TextView) findViewById(R.id.hfdj_choose_bank_jine);
        mBankList = (CommSelectBankView) findViewById(R.id.hfdj_choose_bank_selectbankview);
    }

    @Override
    public void init() {
        ((TextView) this.findViewById(R.id.title)).setText("代扣办理");

        Bundle extras = getIntent().getExtras();
        mPhoneStr = extras.getString("phone");
        mFaZhiStr = extras.getString("fazhi");
        mJinEStr = extras.getString("jine");

        // Missing extras are shown as empty text rather than passing null to setText.
        mPhone.setText(mPhoneStr == null ? "" : mPhoneStr);
        mFaZhi.setText(mFaZhiStr == null ? "" : mFaZhiStr);
        mJinE.setText(mJinEStr == null ? "" : mJinEStr);
        // The bank list is filled 300 ms later through the handler rather than directly here.
        mSysHandler.sendEmptyMessageDelayed(mHandler_showUI, 300);
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_hfdj_choose_bank);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
    }

    /**
     * Only the back button uses this listener, and it finishes the screen.
     */
    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void OnSelectBank(JSONObject bankObject) {
        // The selected bank's icon value is sent as bankUrl, along with phone, fazhi and jine, to
        // hfdj_input_banknum.
        Bundle bundle = new Bundle();
        bundle.putString("phone", mPhoneStr);
        bundle.putString("fazhi", mFaZhiStr);
        bundle.putString("jine", mJinEStr);
        bundle.putString("bankUrl", bankObject.optString("icon"));
        sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "hfdj_input_banknum", null,
                bundle, ""));

    }
}
