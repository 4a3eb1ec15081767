/*
 * Asks the server whether a newer app version exists when the download button is pressed, and
 * offers it through a two-button dialog. The request to client/khdxbbjc returns an array whose
 * first element describes the new version. An empty answer means the installed version is current.
 * The activity itself is the listener for both dialog buttons, and the mIsMustRenew flag, set just
 * before the dialog is shown, decides what each button means. Network callbacks pass their results
 * to dealHandler as messages.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 检测版本更新界面
 */
public class CheckUpdateActivity extends BaseActivity implements ZJHttpListner, DialogInterface.OnClickListener {

    //触发接口更新的 回调常量
    private final int mHandler_showError = 15824276;
    private final int mHandler_dealUpdate = 15824277;


    private View mBack;
    private TextView mTitle;
    private TextView mName;
    private TextView mVersion;
    private TextView mSize;
    private Button mDownLoad;
    private TextView mIntroContent;
    /**
     * Download address from the last response, passed as the "appurl" extra to setting_updateAPP.
     */
    private String mVersionUrl;

    @Override
    public void loadView() {
        setContentView(R.layout.activity_setting_check_update);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mName = (TextView) findViewById(R.id.setting_check_update_name);
        mVersion = (TextView) findViewById(R.id.setting_check_update_version);
        mSize = (TextView) findViewById(R.id.setting_check_update_size);
        mDownLoad = (Button) findViewById(R.id.setting_check_update_down);
        mIntroContent = (TextView) findViewById(R.id.setting_check_update_intro_content);
    }

    @Override
    public void init() {
        mTitle.setText("更新下载");
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
        mDownLoad.setOnClickListener(mOnClickListener);
    }

    @Override
    public void dealHandler(Message msg) {
        switch (msg.what) {
            case mHandler_showError:
                // A null obj gives showError a null message rather than the text "null".
                showError(msg.obj == null ? null : msg.obj.toString());
                break;
            case mHandler_dealUpdate:
                dealUpdate((JSONArray) msg.obj);
                break;
        }
    }

    private OnClick mOnClickListener;

    private class OnClick extends ZJOnClickListener {
        @Override
        public void onZJClick(View v) {
            int v_id = v.getId();
            switch (v_id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.setting_check_update_down:
                    doCheckUpdate();
                    break;
            }
        }
    }

    /**
     * 检测更新
     */
    private void doCheckUpdate() {
        HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
        try {
            JSONObject v_json = new JSONObject();
            // The body hard-codes the installed version as "2.0", matching the text on the About
            // screen, so a release needs both updated.
            v_json.put("clientId", "1086");
            v_json.put("version", "2.0");
            v_json.put("recommendType", "1");
            v_json.put("recommender", "1");
            v_net.asynPostTrans("client/khdxbbjc", v_json.toString(), null, this);
        } catch (Exception e) {
            e.printStackTrace();
            ZJLogger.getInstance().error("发送版本检测报文异常：" + e.getMessage());
        }
        // The progress dialog is created only when none is held, so repeated taps do not stack
        // dialogs.
        if (mNetDialog == null) {
            mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在检测，请稍后。。。");
        }
    }

    private void dealUpdate(JSONArray data) {
        dismissNetDialog();
        // A null or empty array means no newer version. Otherwise only the first element is read.
        if (data != null && data.length() != 0) {
            dealUpdate(data.optJSONObject(0));
        } else {
            DialogHelper.showHintDialog(this, "提示", "当前版本已是最新版本！", null);
        }
    }

    private boolean mIsMustRenew;

    /**
     * An isMustRenew of 0 makes the update optional, with buttons 下次更新 and 更新. Any other value,
     * for example 1, makes it mandatory, with 更新 and 退出. Both dialogs use this activity as
     * listener, so onClick depends on mIsMustRenew being set here before show().
     */
    private void dealUpdate(JSONObject obj) {
        String vserion = obj.optString("version");
        int isMustRenew = obj.optInt("isMustRenew");
        mVersionUrl = obj.optString("versionUrl");
        String description = obj.optString("description");
        if (isMustRenew == 0) {
            mIsMustRenew = false;
            DialogHelper.createHintDialog(this, "版本更新", "检测到新版：v" + vserion + "\n版本说明：\n" + description, "下次更新", "更新", this, this).show();
        } else {
            mIsMustRenew = true;
            DialogHelper.createHintDialog(this, "版本更新", "检测到新版：v" + vserion + "\n版本说明：\n" + description, "更新", "退出", this, this).show();
        }

    }

    private void showError(String msg) {
        dismissNetDialog();
        DialogHelper.showHintDialog(this, "提示", msg, null);
    }

    @Override
    public void onZJFailure(String url, Throwable error, String message) {
        // Unlike onZJSuccess, failures are not filtered by url, so any failed request on this
        // listener shows an error.
        sendMessage(mHandler_showError, "网络异常，请稍后重试!");
    }

    @Override
    public void onZJFailure(String url, String code, String message) {
        sendMessage(mHandler_showError, message);
    }

    @Override
    public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers, int total) {
        if (url.equals("client/khdxbbjc")) {
            sendMessage(mHandler_dealUpdate, data);
        }
    }

    /**
     * The positive button carries the first label given to createHintDialog. For an optional
     * update, positive (下次更新) only closes the dialog and negative (更新) opens setting_updateAPP.
     * For a mandatory update, positive (更新) opens setting_updateAPP and negative (退出) shuts the
     * application down.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mIsMustRenew == false) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                Bundle v_buBundle = new Bundle();
                v_buBundle.putString("appurl", mVersionUrl);
                sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(CheckUpdateActivity.this, "setting_updateAPP", null, v_buBundle, ""));
            }
        } else {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Bundle v_buBundle = new Bundle();
                v_buBundle.putString("appurl", mVersionUrl);
                sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(CheckUpdateActivity.this, "setting_updateAPP", null, v_buBundle, ""));
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mAppliaciton.shutdown();
            }
        }
    }
}
