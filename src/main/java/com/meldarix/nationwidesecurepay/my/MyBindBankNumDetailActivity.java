/*
 * Shows one bound bank card with the phone numbers signed to it, and lets the user either unbind
 * the card or go on to manage those numbers. init reads the card number and posts a query message.
 * The HTTP reply arrives in onZJSuccess or onZJFailure and is re-posted as a handler message, so
 * every result is handled in dealHandler. With no numbers, the button opens a confirm dialog; the
 * delete reply's "qn" value goes to NationwidesecurepayHelper.unionPayBindBankNum, and
 * onActivityResult reads the outcome from a "pay_result" extra. With numbers, the list is shared
 * through GlobalDataHelper and the "my_bindbanknum_del" screen is opened, and a "g_refresh" flag
 * seen in onResume triggers a new query.
 */
package com.meldarix.nationwidesecurepay.my;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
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

public class MyBindBankNumDetailActivity extends NationwideBaseActivity implements ZJHttpListner {
    private View mBack;
    private ListView mListView;
    private View mNote;
    private View mParentView;
    private View mDelDel;
    private TextView mDelDelText;
    private TextView mBankNum;
    private OnClick mOnClickListener;
    private MyBindBankNumDetailAdapter mAdapter;
    /**
     * Last query reply, null until the first reply arrives or when the reply had no body. Both
     * dealQueryBankPhone and OnClick test it for emptiness, so the button's label and its action
     * are chosen from the same value.
     */
    private JSONArray mData;
    /**
     * Card number taken from the "bankNum" extra in init. It is sent in the query, turned into a
     * bindBankcardId for the delete request, removed from local records after a successful unbind,
     * and passed on to the manage screen.
     */
    private String mBindBankNumStr;

    /**
     * dealHandler dispatches on msg.what, so these codes must not clash with other codes given to
     * sendMessage here, such as REFRESH_USER_BIND_CARD and SYS_INTENT.
     */
    private final int mHandler_showMsg = 15795036;
    private final int mHandler_queryBindNum = 15795037;
    private final int mHandler_dealQueryBindNum = 15795038;
    private final int mHandler_dealDelBankNum = 15795039;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any returning activity whose data carries
        // "pay_result" is handled here. The value is compared case-insensitively against success,
        // fail and cancel, and any other value does nothing.
        if (data != null) {
            String v_result = data.getExtras().getString("pay_result");
            if (v_result.equalsIgnoreCase("success")) {
                //解绑成功
                ZJLogger.getInstance().info("解绑成功");
                //提示信息
                DialogHelper.showToast(this, "解除绑定成功！", 1);
                // On success the local card record is dropped, the app handler is told to refresh
                // bound cards, and "g_refresh" is set so a screen that checks it on resume
                // reloads; this screen then closes.
                NationwidesecurepayHelper.delBankCardRecord(mBindBankNumStr);
                sendMessage(NationwideSecurePaySysHandler.REFRESH_USER_BIND_CARD, null);
                GlobalDataHelper.getInstance().put("g_refresh", "1");
                finish();
            } else if (v_result.equalsIgnoreCase("fail")) {
                //解绑失败
                ZJLogger.getInstance().info("解绑失败");
                DialogHelper.showToast(this, "解绑失败", 2);
            } else if (v_result.equalsIgnoreCase("cancel")) {
                //支付用户取消
                ZJLogger.getInstance().info("银联支付户取消了支付");
            }
        }

    }

    @Override
    public void dealHandler(Message msg) {
        if (msg.what == mHandler_showMsg) {
            DialogHelper.showMsg(this, msg.obj);
        } else if (msg.what == mHandler_queryBindNum) {
            queryBindBankPhone();
        } else if (msg.what == mHandler_dealQueryBindNum) {
            // A missing reply body (null) means no signed numbers; any other non-JSONArray body is
            // dropped without further handling.
            if (msg.obj == null || msg.obj instanceof JSONArray)
                dealQueryBankPhone((JSONArray) msg.obj);
        } else if (msg.what == mHandler_dealDelBankNum) {
            // Only a non-null array reaches dealDelBindBankNum, so that method can read from pData
            // directly.
            if (msg.obj != null && msg.obj instanceof JSONArray)
                dealDelBindBankNum((JSONArray) msg.obj);
        }
    }

    private void dealDelBindBankNum(JSONArray pData) {
        dismissNetDialog();
        // The "qn" string of the first reply element is handed, together with this activity, to
        // unionPayBindBankNum.
        String v_tn = pData.optJSONObject(0).optString("qn");
        NationwidesecurepayHelper.unionPayBindBankNum(v_tn, this);
    }

    /**
     * The post is asynchronous, and the reply is routed back by matching this URL string in the
     * callbacks below, so the strings must stay identical. Any previous progress dialog is
     * dismissed before a new one is stored in mNetDialog, so only one is ever referenced.
     */
    private void queryBindBankPhone() {
        try {
            JSONObject v_send = new JSONObject();
            v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
            v_send.put("transaction", "100");
            v_send.put("bankCardNum", mBindBankNumStr);
            mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/queryBindMerchantUser", v_send.toString(), null, this);
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在处理，请稍后。。。");
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("查询银行卡绑定手机号码异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(this, "提示", "查询失败，请稍后重试！", null);
        }
    }

    private void dealQueryBankPhone(JSONArray pData) {
        dismissNetDialog();
        // Stored before branching so that OnClick and onResume see the same reply the layout was
        // built from.
        mData = pData;
        // For example, a null or [] reply hides the list and note and labels the button for
        // unbinding the card. A reply with two entries shows both rows and labels the button for
        // managing numbers.
        if (pData == null || pData.length() == 0) {
            // 没有签约手机号
            mNote.setVisibility(View.GONE);
            mNote.requestLayout();
            mListView.setVisibility(View.GONE);
            mDelDel.setVisibility(View.VISIBLE);
            mDelDelText.setText("解除签约该银行卡");
            mParentView.requestLayout();
            mParentView.postInvalidate();
        } else {
            // 有签约手机号
            mListView.setVisibility(View.VISIBLE);
            mDelDelText.setText("管理当前银行卡签约手机号");
            mDelDel.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mNote.setVisibility(View.VISIBLE);
            mParentView.requestLayout();
            mParentView.postInvalidate();
            // A new adapter is built on each reply instead of updating the old one.
            mAdapter = new MyBindBankNumDetailAdapter(this, pData);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.my_bindbanknum_detail_list);
        mBankNum = (TextView) findViewById(R.id.my_bindbanknum_detail_banknum);
        mParentView = findViewById(R.id.my_bindbanknum_detail_parent);
        mNote = findViewById(R.id.my_bindbanknum_detail_note);
        // The note stays hidden until a reply with numbers arrives.
        mNote.setVisibility(View.GONE);
        mDelDel = findViewById(R.id.my_bindbanknum_detail_del);
        mDelDelText = (TextView) findViewById(R.id.my_bindbanknum_detail_del_txt);
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.title)).setText("签约银行卡详情");
        // Requires a "bankNum" extra. The views used here come from findViewsById, so it must have
        // run first.
        mBindBankNumStr = getIntent().getExtras().getString("bankNum");
        mBankNum.setText(NationwidesecurepayHelper.formatBankCardNum(mBindBankNumStr));
        // Posting the query rather than calling it means it runs from dealHandler after init
        // returns.
        sendMessage(mHandler_queryBindNum, null);
        // INVISIBLE keeps the layout space for the button and list while the first query is
        // pending.
        mDelDel.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getAndRemove consumes the flag, so each setting of "g_refresh" causes exactly one
        // re-query.
        if ("1".equals(GlobalDataHelper.getInstance().getAndRemove("g_refresh"))) {
            sendMessage(mHandler_queryBindNum, null);
        }
        // 刷新列表数据
        if (mAdapter != null && mData != null)
            mAdapter.setData(mData);

        // On the first resume the query has not been answered, so mData is null and this branch
        // runs. mDelDel is not touched here and stays INVISIBLE until dealQueryBankPhone shows it.
        if (mData == null || mData.length() == 0) {
            // 没有签约手机号
            mNote.setVisibility(View.GONE);
            mNote.requestLayout();
            mListView.setVisibility(View.GONE);
            mDelDelText.setText("解除签约该银行卡");
            mParentView.requestLayout();
            mParentView.postInvalidate();
        }
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_my_bindbanknum_detail);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
        mDelDel.setOnClickListener(mOnClickListener);
    }

    /**
     * A single listener serves both the back view and the delete button, dispatching on the view
     * id.
     */
    private class OnClick extends ZJOnClickListener {
        @Override
        public void onZJClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.my_bindbanknum_detail_del) {
                if (mData == null || mData.length() == 0)
                    // 没有签约手机号 可以解除该银行卡
                    delBindBankNumDialog();
                else {
                    // 有签约手机号 跳转管理界面
                    Bundle v_bundle = new Bundle();
                    v_bundle.putString("bankNum", mBindBankNumStr);
                    // The full number list goes through GlobalDataHelper under
                    // "t_mybindbanknum_data", while only the card number goes in the bundle.
                    GlobalDataHelper.getInstance().put("t_mybindbanknum_data", mData);
                    sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(MyBindBankNumDetailActivity.this, "my_bindbanknum_del",
                            null, v_bundle, ""));
                }
            }
        }
    }

    /**
     * Only the positive "解除" button goes on to delBindBankNum; both buttons dismiss the dialog
     * first.
     */
    private void delBindBankNumDialog() {
        DialogHelper.createHintDialog(this, "提示", "您确定解除此银行卡？", "解除", "取消", new ZJOnDialogClickListener() {
            @Override
            public void onZJClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delBindBankNum();
            }
        }, new ZJOnDialogClickListener() {
            @Override
            public void onZJClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void delBindBankNum() {
        try {
            JSONObject v_send = new JSONObject();
            v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
            v_send.put("transaction", "100");
            // The server receives a bindBankcardId derived from the card number, not the number
            // itself. The reply reaches dealDelBindBankNum through mHandler_dealDelBankNum.
            v_send.put("bindBankcardId", NationwidesecurepayHelper.getBankCardId(mBindBankNumStr));
            mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/deletebindBankcard", v_send.toString(), null, this);
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在查询，请稍后。。。");
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("解除银行卡绑定异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(this, "提示", "网络连接失败，请稍后重试！", null);
        }
    }

    @Override
    public void onZJFailure(String pUrl, Throwable pError, String pContent) {
        // Transport-level failure: both URLs show the same fixed network-error text. Failures for
        // other URLs are ignored.
        if (pUrl.equals("easyRecharge/queryBindMerchantUser"))
            sendMessage(mHandler_showMsg, "网络连接失败，请稍后重试！");
        else if (pUrl.equals("easyRecharge/deletebindBankcard"))
            sendMessage(mHandler_showMsg, "网络连接失败，请稍后重试！");
    }

    @Override
    public void onZJFailure(String pUrl, String pCode, String pMessage) {
        // Server-reported failure: the server's own pMessage is shown instead of the fixed text.
        if (pUrl.equals("easyRecharge/queryBindMerchantUser"))
            sendMessage(mHandler_showMsg, pMessage);
        else if (pUrl.equals("easyRecharge/deletebindBankcard"))
            sendMessage(mHandler_showMsg, pMessage);
    }

    @Override
    public void onZJSuccess(String pUrl, String pCode, JSONArray pResponseBody, Map<String, List<String>> headers,
                            int total) {
        // The body is forwarded unparsed, and the URL decides which handler code receives it.
        if (pUrl.equals("easyRecharge/queryBindMerchantUser"))
            sendMessage(mHandler_dealQueryBindNum, pResponseBody);
        else if (pUrl.equals("easyRecharge/deletebindBankcard"))
            sendMessage(mHandler_dealDelBankNum, pResponseBody);
    }
}
