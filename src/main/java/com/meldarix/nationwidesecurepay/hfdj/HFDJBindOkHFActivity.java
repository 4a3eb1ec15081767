/*
 * Same result screen as HFDJBindOkActivity but showing only the phone and formatted card number.
 * OK requests a refresh of the bound cards, saves both values as recent records and returns to
 * load_main.
 */
package com.meldarix.nationwidesecurepay.hfdj;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

/**
 * 安全支付绑定成功
 */
public class HFDJBindOkHFActivity extends NationwideBaseActivity {
    private TextView mPhone;
    private TextView mBankNum;

    private View mOk;

    /**
     * Read from the extras in init and kept for the OK listener.
     */
    private String mBankNumStr;// 银行卡号
    private String mPhoneStr;// 手机号

    @Override
    public void loadView() {
        setContentView(R.layout.activity_hfdj_bindok_hf);
    }

    @Override
    public void findViewsById() {
        mPhone = (TextView) findViewById(R.id.hfdj_bindok_hf_phone);
        mBankNum = (TextView) findViewById(R.id.hfdj_bindok_hf_banknum);

        mOk = findViewById(R.id.hfdj_bindok_ok);
    }

    @Override
    public void setListeners() {
        mOk.setOnClickListener(new ZJOnClickListener() {

            @Override
            public void onZJClick(View v) {
                // Order: refresh request first, then the saved records, then navigation back to
                // load_main.
                sendMessage(NationwideSecurePaySysHandler.REFRESH_USER_BIND_CARD,
                        null);
                // 记录用户信息
                NationwidesecurepayHelper.addBankCardRecord(mBankNumStr);
                NationwidesecurepayHelper.addTransPhone(mPhoneStr);

                mAppliaciton.back2Activity("load_main");
            }
        });
    }

    @Override
    public void init() {
        // Only the bankNum and phone extras are read here.
        Bundle extras = getIntent().getExtras();
        mBankNumStr = extras.getString("bankNum");
        mPhoneStr = extras.getString("phone");

        mPhone.setText(mPhoneStr);
        mBankNum.setText(NationwidesecurepayHelper.formatBankCardNum(mBankNumStr));
    }

    @Override
    public void dealHandler(Message msg) {

    }

    /**
     * As in HFDJBindOkActivity, back only stores the time and, without super, leaves the screen
     * open.
     */
    @Override
    public void onBackPressed() {
        // 记录用户下发指令的时间
        GlobalDataHelper.getInstance().put("g_user_input_time",
                System.currentTimeMillis());
    }
}
