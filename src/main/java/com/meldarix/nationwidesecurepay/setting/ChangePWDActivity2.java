/*
 * Second step of the password change: it takes a new password twice, validates it locally, then
 * posts the old and new passwords to customer/xgmm. Control runs from the click to isNewPwdValid,
 * then mHandler_query, requestUpdate, the network callback and finally dealHandler. Each callback
 * posts a message code instead of updating views itself. The account read from the local database
 * in init is passed with both passwords to the encryption call, and the old password comes from
 * the "pwd" extra set by the previous screen. Once the server accepts the change, the cached and
 * stored login passwords are replaced and the app returns to load_main.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.entity.KVEntity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.db.DBException;
import com.meldarix.zjcore.db.DBMoudle;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJEncryptionUtil;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 修改登录密码的第二个界面
 */
public class ChangePWDActivity2 extends BaseActivity implements ZJHttpListner {

    /**
     * Login account read from the d_login_account row. It stays null when that row is absent or
     * the query fails.
     */
    private String mAccount;

    //触发接口更新的 回调常量
    private final int mHandler_query = 15795196;
    /**
     * Each code is a case label in dealHandler's switch, so the codes must stay constant
     * expressions with distinct values.
     */
    private final int mHandler_dealData = 15795197;
    private final int mHandler_showMsg = 15795198;

    private View mBack;
    private TextView mTitle;
    private View mNext;
    private EditText mPWD1;
    private EditText mPWD2;

    /**
     * Old password as entered and checked on the first screen. It is sent encrypted as "pwd".
     */
    private String mOldPWD;

    @Override
    public void loadView() {
        setContentView(R.layout.activity_setting_update_new_pwd);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.titles);
        mNext = findViewById(R.id.next);
        mPWD1 = (EditText) findViewById(R.id.setting_update_news_pwd);
        mPWD2 = (EditText) findViewById(R.id.setting_update_news_second_pwd);
    }

    @Override
    public void init() {
        mTitle.setText("完成");
        getAccount();
        mOldPWD = getIntent().getExtras().getString("pwd");
        NationwidesecurepayHelper.showKeyBord(this, mPWD1);

    }

    private void getAccount() {
        DBMoudle v_db = mAppliaciton.getMoudle(DBMoudle.class);
        try {
            // Only the first matching row is used. An empty or null result leaves mAccount
            // unchanged.
            List<KVEntity> v_list = v_db.query(KVEntity.class, "d_login_account");
            if (v_list != null && v_list.size() != 0) {
                mAccount = v_list.get(0).getValue();
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListeners() {
        mOnclickListener = new OnClick();
        mBack.setOnClickListener(mOnclickListener);
        mNext.setOnClickListener(mOnclickListener);
    }

    @Override
    public void dealHandler(Message msg) {
        switch (msg.what) {
            case mHandler_query:
                // 触发后台请求网络
                requestUpdate();
                break;
            case mHandler_dealData:
                // 发送回调进行更新

                dismissNetDialog();

                // Only the positive button is handled. Navigation is queued first, then the login
                // password is replaced: the cached one that ChangePWDActivity1 checks, and the stored
                // d_loginPass (as the login screens store it) that the next start logs in with. The
                // new value is read from mPWD1 again at this point.
                DialogHelper.createHintDialog(this, "提示", "修改密码成功！", "确定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(ChangePWDActivity2.this, "load_main", null, null, ""));
                            String v_newPass = mPWD1.getText().toString().trim();
                            GlobalDataHelper.getInstance().put("g_login_pass", v_newPass);
                            try {
                                // A database failure here is only printed. The cached g_login_pass
                                // has already been replaced one line earlier, so it changes even
                                // if storing fails.
                                mAppliaciton.getMoudle(DBMoudle.class).insertOrUpdateById(new KVEntity("d_loginPass", NationwidesecurepayHelper.use3desEncode(v_newPass)), "d_loginPass");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mAppliaciton.back2Activity("load_main");
                        }
                    }
                }, null).show();
                break;
            case mHandler_showMsg:
                DialogHelper.showMsg(this, msg.obj);
                break;
        }
    }

    private void requestUpdate() {
        HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
        // Reads the field again instead of keeping a copy from validation. The regex in
        // isNewPwdValid allows no spaces, so trimming cannot change a value that passed.
        String v_newPass = mPWD1.getText().toString().trim();
        try {
            JSONObject v_json = new JSONObject();
            v_json.put("customerId", GlobalDataHelper.getInstance().get("g_customerId"));
            // Both passwords go through ZJEncryptionUtil.encrypt with mAccount as the second
            // argument before being put in the body.
            v_json.put("pwd", ZJEncryptionUtil.encrypt(mOldPWD, mAccount));
            v_json.put("newPwd", ZJEncryptionUtil.encrypt(v_newPass, mAccount));
            v_net.asynPostTrans("customer/xgmm", v_json.toString(), null, this);
            // Any dialog still held in mNetDialog is closed before a new one is assigned, so a
            // single progress dialog stays open.
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在处理，请稍后。。。");
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("组建获取修改密码报文异常：" + e.getMessage());
            // If building the body throws, no request is sent and the user gets a failure hint
            // instead.
            dismissNetDialog();
            DialogHelper.showHintDialog(this, "提示", "修改密码失败，请稍后重试！", null);
        }
    }

    /**
     * Returns true only for a new password of 8 to 16 letters and digits that contains at least
     * one of each and equals the confirmation field. For example, "abc12345" passes, while
     * "12345678" fails as all digits, "abcdefgh" as all letters and "abc123" as too short. Each
     * failure shows its own toast and returns false. On success both keyboards are hidden.
     */
    private boolean isNewPwdValid() {

        String v_newPass1 = mPWD1.getText().toString();
        if ("".equals(v_newPass1)) {
            DialogHelper.showToast(this, "请输入正确的新密码", 3);
        } else if ("".equals(v_newPass1) || !v_newPass1.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
            DialogHelper.showToast(this, "请输入正确的密码(8-16数字和字母组合)！", 3);
        } else {
            String v_newPass2 = mPWD2.getText().toString();
            if (!v_newPass2.equals(v_newPass1)) {
                DialogHelper.showToast(this, "两次密码不一致", 2);
            } else {
                NationwidesecurepayHelper.hideKeyBord(this, mPWD2);
                NationwidesecurepayHelper.hideKeyBord(this, mPWD1);
                return true;
            }
        }
        return false;
    }

    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            int v_id = v.getId();
            switch (v_id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.next:
                    if (isNewPwdValid()) {
                        // Without g_customerId the click does nothing, because the request sends
                        // it as customerId.
                        if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
                            mSysHandler.sendEmptyMessage(mHandler_query);
                        }
                    }
                    break;
            }
        }
    }

    private OnClick mOnclickListener;

    @Override
    public void onZJFailure(String url, Throwable error, String message) {
        // Only failures of the password-change call are reported. A network error shows fixed text
        // through mHandler_showMsg.
        if (url.endsWith("customer/xgmm")) {
            sendMessage(mHandler_showMsg, "网络异常，请重试！");
        }
    }

    /**
     * A server-side rejection shows the message the server returned.
     */
    @Override
    public void onZJFailure(String url, String code, String message) {
        if (url.endsWith("customer/xgmm")) {
            sendMessage(mHandler_showMsg, message);
        }
    }

    @Override
    public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers, int total) {
        // The returned data is ignored, and success alone triggers the confirmation dialog.
        if (url.endsWith("customer/xgmm")) {
            sendMessage(mHandler_dealData, null);
        }
    }


}
