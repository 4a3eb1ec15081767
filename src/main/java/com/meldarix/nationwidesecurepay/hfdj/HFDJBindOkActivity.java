/*
 * Shows the result after a card is bound for bill payment: phone, formatted card number, face
 * value and amount, all taken from the intent extras. On confirmation it requests a refresh of the
 * bound cards, records the card and phone for reuse and returns to the screen registered as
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
public class HFDJBindOkActivity extends NationwideBaseActivity {
    private TextView mPhone;
    private TextView mBankNum;
    private TextView mFazhi;
    private TextView mJinE;
    private View mOk;

    /**
     * Kept as fields because the OK listener needs them after init has run.
     */
    private String mBankNumStr;// 银行卡号
    private String mPhoneStr;// 手机号

    @Override
    public void loadView() {
        setContentView(R.layout.activity_hfdj_bindok);
    }

    @Override
    public void findViewsById() {
        mPhone = (TextView) findViewById(R.id.hfdj_bindok_phone);
        mBankNum = (TextView) findViewById(R.id.hfdj_bindok_banknum);
        mFazhi = (TextView) findViewById(R.id.hfdj_bindok_fazhi);
        mJinE = (TextView) findViewById(R.id.hfdj_bindok_jine);
        mOk = findViewById(R.id.hfdj_bindok_ok);
    }

    @Override
    public void setListeners() {
        mOk.setOnClickListener(new ZJOnClickListener() {

            @Override
            public void onZJClick(View v) {
                // The refresh message is sent first, then the card and phone are saved as recent
                // records, and only then does the flow leave this screen.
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
        // All four values come from extras set by the opening screen; fazhi and jine are only
        // displayed.
        Bundle extras = getIntent().getExtras();
        mBankNumStr = extras.getString("bankNum");
        mPhoneStr = extras.getString("phone");

        String fazhi = extras.getString("fazhi");
        String jinE = extras.getString("jine");

        mPhone.setText(mPhoneStr);
        mBankNum.setText(NationwidesecurepayHelper.formatBankCardNum(mBankNumStr));
        mFazhi.setText(fazhi);
        mJinE.setText(jinE);
    }

    @Override
    public void dealHandler(Message msg) {

    }

    /**
     * Back only records the current time under g_user_input_time. Since super is not called, the
     * key does not close this screen, so the OK button is the way out.
     */
    @Override
    public void onBackPressed() {
        // 记录用户下发指令的时间
        GlobalDataHelper.getInstance().put("g_user_input_time",
                System.currentTimeMillis());
    }
}
