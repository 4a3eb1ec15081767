/*
 * First step of the password screens: it asks for the current login password and checks it locally
 * against the cached g_login_pass before moving on. The "setting" extra chosen by the caller
 * decides where a correct password leads. With "setting_pwd", the password goes on as the "pwd"
 * extra to setting_change_pwd2, where ChangePWDActivity2 reads it as the old password. With
 * "setting_hand", it continues to login_set_lockpin instead. No network request is made here.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

/**
 * 修改登录密码的第一个界面
 */
public class ChangePWDActivity1 extends BaseActivity {

    private View mBack;
    private View mNext;
    private EditText mPWD;
    private TextView mHelpPhone;
    private TextView mNote;

    @Override
    public void loadView() {
        setContentView(R.layout.activity_setting_update_pwd);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mNext = findViewById(R.id.next);
        mPWD = (EditText) findViewById(R.id.setting_update_pwd);
        mHelpPhone = (TextView) findViewById(R.id.setting_update_pwd_helpphone);
        mNote = (TextView) findViewById(R.id.setting_update_pwd_note);
    }

    /**
     * Holds the "setting" extra. The launching intent must carry it, because init calls equals on
     * it directly.
     */
    private String mIsSetting;

    @Override
    public void init() {
        mHelpPhone.setText(GlobalDataHelper.getInstance().getString("g_help_phone"));
        mIsSetting = getIntent().getExtras().getString("setting");
        // Only "setting_pwd" changes the prompt text. For "setting_hand" the layout's own note
        // stays.
        if (mIsSetting.equals("setting_pwd")) {
            mNote.setText("请输入您的登录密码：");
        }
        NationwidesecurepayHelper.showKeyBord(this, mPWD);

    }

    @Override
    public void setListeners() {
        mOnclickListener = new OnClick();
        mBack.setOnClickListener(mOnclickListener);
        mNext.setOnClickListener(mOnclickListener);
        mHelpPhone.setOnClickListener(mOnclickListener);
    }

    @Override
    public void dealHandler(Message msg) {
    }

    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            int v_id = v.getId();
            switch (v_id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.setting_update_pwd_helpphone:
                    NationwidesecurepayHelper.callPhone(ChangePWDActivity1.this, null);
                    break;
                case R.id.next:
                    doNext();
                    break;
            }
        }
    }

    private OnClick mOnclickListener;

    private void doNext() {
        // The input is trimmed before it is compared, so " abc123 " matches a cached "abc123".
        String v_pwd = mPWD.getText().toString().trim();
        if (CommHelper.checkNull(v_pwd)) {
            DialogHelper.showToast(this, "请输入登录密码！", 2);
        } else if (!v_pwd.equals(GlobalDataHelper.getInstance().getString("g_login_pass"))) {
            DialogHelper.showToast(this, "登录密码错误，请重新输入！", 2);
        } else {
            NationwidesecurepayHelper.hideKeyBord(this, mPWD);
            if ("setting_pwd".equals(mIsSetting)) {
                Bundle v_bundle = new Bundle();
                v_bundle.putString("pwd", v_pwd);
                sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "setting_change_pwd2", null, v_bundle, ""));
            } else if ("setting_hand".equals(mIsSetting)) {
                //如果是手势密码过来的，，
                GlobalDataHelper.getInstance().put("g_beforLogin_activity", "load_main");
                // Stores load_main under g_beforLogin_activity and then opens login_set_lockpin.
                // For any other value of mIsSetting, a correct password only hides the keyboard.
                sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this, "login_set_lockpin", null, null, ""));
            }

        }
    }
}
