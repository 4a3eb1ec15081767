/*
 * Shows one campaign's details from the launching intent, loads its prize list from the server,
 * and lets the user share the campaign or try to join it. Work moves through message codes: init
 * posts mHandler_queryPrize, the join button posts mHandler_queryIsJoinActivity, and dealHandler
 * sends each code to a query method or a result method. Each query posts asynchronously with this
 * activity as listener and opens a loading dialog. onZJSuccess and onZJFailure match the request
 * path and post a result code back, so the dialog is closed and views change inside dealHandler. A
 * joinable answer ends in doJion, which opens a screen chosen by mActiveType.
 */
package com.meldarix.nationwidesecurepay.active;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.NationwideSecurePaySysHandler;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class ShowPrizeActivity extends NationwideBaseActivity implements
        ZJHttpListner {
    /**
     * Message codes handled by dealHandler. They must stay distinct from each other and from the
     * other codes this class posts (SHOW_NEDD_LOGIN and SYS_INTENT).
     */
    private final int mHandler_showMsg = 15806176;
    private final int mHandler_queryPrize = 15806177;
    private final int mHandler_dealQueryPrize = 15806178;
    private final int mHandler_queryIsJoinActivity = 15806179;
    private final int mHandler_dealIsJoinActivity = 15806180;
    private final int mHandler_dealNOtJoinActivity = 15806181;

    private TextView mActiveTitle;
    private TextView mActivieTime;
    private TextView mActiveDesc;
    private ListView mPrizeList;
    private View mBack;
    private View mShare;
    private View mJoin;
    private TextView mJoinText;

    private OnClick mOnClickListener;
    /**
     * Read from the shareMsg extra in init and passed unchanged to the share screen by doShare.
     */
    private String mShareMsg;

    /**
     * Read from the activeId extra in init. It is sent in both requests and put in the bundle that
     * doJion builds.
     */
    private String activitiesId;
    /**
     * Read from the activeType extra. doJion acts only on 1, 2 or 3. A missing extra reads as 0
     * from Bundle.getInt, so pressing join then opens nothing.
     */
    private int mActiveType;

    @Override
    public void dealHandler(Message msg) {
        if (msg.what == mHandler_showMsg) {
            DialogHelper.showMsg(ShowPrizeActivity.this, msg.obj);
        } else if (msg.what == mHandler_queryPrize) {
            queryPrize();
        } else if (msg.what == mHandler_dealQueryPrize
                && (msg.obj == null || msg.obj instanceof JSONArray)) {
            DealQueryPrize((JSONArray) msg.obj);
        } else if (msg.what == mHandler_queryIsJoinActivity) {
            queryIsJoinActivity();
        } else if (msg.what == mHandler_dealIsJoinActivity) {
            DealIsJoinActivity();
        } else if (msg.what == mHandler_dealNOtJoinActivity) {
            // msg.obj is the server's message text from onZJFailure, which is shown on the
            // disabled join button.
            DealNotJoinActivity(msg.obj);
        }
    }

    /** 查询活动参与状态 **/
    private void queryIsJoinActivity() {
        // Without a stored g_customerId no request is sent and no loading dialog is shown. The
        // SHOW_NEDD_LOGIN message with "load_main" is posted instead.
        if (!GlobalDataHelper.getInstance().containKey("g_customerId")) {
            sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "load_main");
        } else {
            try {
                JSONObject v_send = new JSONObject();
                v_send.put("activitiesId", activitiesId);
                v_send.put("userId",
                        GlobalDataHelper.getInstance().getString("g_customerId"));
                // The post is asynchronous: the answer arrives later in onZJSuccess or
                // onZJFailure, matched on the isCanJoinActivities path. Any earlier loading dialog
                // is dismissed before the new one is created, so only one is kept in mNetDialog.
                mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans(
                        "easyRecharge/isCanJoinActivities",
                        v_send.toString(), null, this);
                dismissNetDialog();
                mNetDialog = DialogHelper.createNetHintDialog(this, false,
                        "正在加载，请稍后。。。");
            } catch (Exception e) {
                // If building or posting the request throws, the loading dialog is closed and a
                // network-error hint is shown instead.
                e.printStackTrace();
                ZJLogger.getInstance().error("检测是否可以参加活动异常："
                        + e.getMessage());
                dismissNetDialog();
                DialogHelper.showHintDialog(ShowPrizeActivity.this, "提示",
                        "网络连接异常，请稍后重试！", null);
            }
        }
    }

    /** 接口返回，是，直接进入参加 **/
    private void DealIsJoinActivity() {
        // Closes the dialog opened by queryIsJoinActivity. doJion then checks login again and may
        // open a game screen.
        dismissNetDialog();
        doJion();
    }

    /** 接口返回，不是，提示不能参加 **/
    private void DealNotJoinActivity(Object msg) {
        dismissNetDialog();
        // Turns the join button into a disabled notice. The text is built by concatenation, so a
        // null msg shows as the word null.
        mJoin.setBackgroundColor(getResources().getColor(
                R.color.activity_show));
        mJoin.setEnabled(false);
        mJoinText.setText("" + msg);
        mJoinText.setTextSize(18);
        mJoinText.setTextColor(getResources().getColor(R.color.white));
    }

    /** 查询活动奖品 **/
    private void queryPrize() {
        try {
            JSONObject v_send = new JSONObject();
            v_send.put("activitiesId", activitiesId);
            v_send.put("userId",
                    GlobalDataHelper.getInstance().getString("g_customerId"));
            // clientId is a fixed value sent with every prize query.
            v_send.put("clientId", "1086");
            mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans(
                    "easyRecharge/queryActivitiesAward",
                    v_send.toString(), null, this);
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this, false,
                    "正在加载，请稍后。。。");
        } catch (Exception e) {
            e.printStackTrace();
            ZJLogger.getInstance().error("查询手机号码充值类型异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(ShowPrizeActivity.this, "提示",
                    "网络连接异常，请稍后重试！", null);
        }
    }

    /** 接口返回，显示奖品列表 **/
    private void DealQueryPrize(JSONArray data) {
        dismissNetDialog();
        // A null or empty array leaves the list without an adapter, so no prizes are shown. The
        // loading dialog is still closed first.
        if (null != data && data.length() != 0) {
            mPrizeList.setAdapter(new ShowPrizeAdapter(this, data));
            // Runs only after the new adapter is set, so the helper works on the list once it
            // holds the prize rows.
            NationwidesecurepayHelper.getTotalHeightofListView(mPrizeList);
        }
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mShare = findViewById(R.id.share);
        mActiveTitle = (TextView) findViewById(R.id.active_showprize_title);
        mActivieTime = (TextView) findViewById(R.id.active_showprize_time);
        mActiveDesc = (TextView) findViewById(R.id.active_showprize_desc);
        mPrizeList = (ListView) findViewById(R.id.active_showprize_list);
        mJoin = findViewById(R.id.active_showprize_jion);
        mJoinText = (TextView) findViewById(R.id.active_showprize_jion_text);
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.title)).setText("活动详细");
        // Needs findViewsById to have run, because it writes into the TextViews found there. The
        // prize query is posted last, after activitiesId is set, because queryPrize sends that
        // value.
        Bundle v_bundle = this.getIntent().getExtras();
        activitiesId = v_bundle.getString("activeId");
        mActiveTitle.setText(v_bundle.getString("activeName"));
        mActivieTime.setText(NationwidesecurepayHelper.getTime(v_bundle
                .getString("activeTime")));
        mActiveDesc.setText(v_bundle.getString("activeDesc"));
        mActiveType = v_bundle.getInt("activeType");
        mShareMsg = v_bundle.getString("shareMsg");
        sendMessage(mHandler_queryPrize, null);
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_acitive_showprize);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
        mShare.setOnClickListener(mOnClickListener);
        mJoin.setOnClickListener(mOnClickListener);
    }

    /**
     * Reached from DealIsJoinActivity, and it repeats the login check itself. The target screen
     * name depends on mActiveType (1, 2 or 3), and the bundle carries activeId. For any other
     * type, nothing is sent.
     */
    private void doJion() {
        if (!GlobalDataHelper.getInstance().containKey("g_customerId")) {
            sendMessage(NationwideSecurePaySysHandler.SHOW_NEDD_LOGIN, "load_main");
        } else {
            Bundle v_bundle = new Bundle();
            v_bundle.putString("activeId", activitiesId);
            if (mActiveType == 1) {
                sendMessage(SystemHandler.SYS_INTENT,
                        new ActivityIntentInfo(ShowPrizeActivity.this,
                                "active_prickegg", null,
                                v_bundle, ""));
            } else if (mActiveType == 2) {
                sendMessage(SystemHandler.SYS_INTENT,
                        new ActivityIntentInfo(ShowPrizeActivity.this,
                                "active_shake", null,
                                v_bundle, ""));
            } else if (mActiveType == 3) {
                sendMessage(SystemHandler.SYS_INTENT,
                        new ActivityIntentInfo(ShowPrizeActivity.this,
                                "active_dial", null,
                                v_bundle, ""));
            }
        }
    }

    /**
     * Opens the main_share screen with mShareMsg under the shareMsg key. No login check is made.
     */
    private void doShare() {
        Bundle v_bundle = new Bundle();
        v_bundle.putString("shareMsg", mShareMsg);
        sendMessage(SystemHandler.SYS_INTENT,
                new ActivityIntentInfo(ShowPrizeActivity.this,
                        "main_share", null, v_bundle,
                        ""));
    }

    private class OnClick extends ZJOnClickListener {
        @Override
        public void onZJClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.share) {
                doShare();
            } else if (v.getId() == R.id.active_showprize_jion) {
                // Join does not open a game directly. It first asks the server whether this user
                // may join, and the result decides between doJion and the disabled notice.
                sendMessage(mHandler_queryIsJoinActivity, null);
            }
        }
    }

    @Override
    public void onZJFailure(String url, Throwable error, String msg) {
        // A transport failure on either request shows the same network-error text, and other paths
        // are ignored. The prize path is matched with equals and the join-check path with
        // endsWith.
        if (url.equals("easyRecharge/queryActivitiesAward")
                || url.endsWith("easyRecharge/isCanJoinActivities")) {
            sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
        }
    }

    @Override
    public void onZJFailure(String url, String code, String msg) {
        if (url.equals("easyRecharge/queryActivitiesAward")) {
            sendMessage(mHandler_showMsg, msg);
        } else if (url.endsWith("easyRecharge/isCanJoinActivities")) {
            // For the join check, a failure whose message is "0" counts as joinable. Example: msg
            // "0" goes to mHandler_dealIsJoinActivity, then DealIsJoinActivity, then doJion. Any
            // other message is shown on the disabled join button.
            if ("0".equals(msg)) {
                sendMessage(mHandler_dealIsJoinActivity, null);
            } else {
                sendMessage(mHandler_dealNOtJoinActivity, msg);
            }
        }
    }

    @Override
    public void onZJSuccess(String url, String code, JSONArray data,
            Map<String, List<String>> heads, int total) {
        if (url.equals("easyRecharge/queryActivitiesAward")) {
            sendMessage(mHandler_dealQueryPrize, data);
        } else if (url.endsWith("easyRecharge/isCanJoinActivities")) {
            // Any success on the join check counts as joinable. The data is attached, but
            // DealIsJoinActivity does not read it.
            sendMessage(mHandler_dealIsJoinActivity, data);
        }
    }

}
