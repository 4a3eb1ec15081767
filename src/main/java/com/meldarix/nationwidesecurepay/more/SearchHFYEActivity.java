/*
 * Shows the logged-in phone's balance as key/value rows. init posts a message, and dealHandler
 * then calls queryHFYE, which posts the phone number to easyRecharge/queryPhoneBalance
 * asynchronously and opens a wait dialog. The network callbacks filter by URL suffix and forward
 * the outcome through sendMessage back to dealHandler, without touching views. setData then closes
 * the dialog and builds the rows: a current-balance row first, then each otherBalance entry, shown
 * through HFShowItemAdapter.
 */
package com.meldarix.nationwidesecurepay.more;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class SearchHFYEActivity extends BaseActivity implements ZJHttpListner {

    private View mBack;
    private TextView mTitle;
    private ListView mListView;

    private OnClick mOnClickListener;

    /**
     * Message codes switched on in dealHandler. They must stay distinct from each other.
     */
    private final int mHandler_query_hfye = 15794889;
    private final int mHandler_deal_data = 15794890;
    private final int mHandler_show_msg = 15794891;

    @Override
    public void loadView() {
        setContentView(R.layout.activity_hfye);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.hfye_list);
    }

    @Override
    public void init() {
        mTitle.setText("话费余额查询");
        // The query runs through the handler rather than being called here directly.
        sendMessage(mHandler_query_hfye, null);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
    }

    @Override
    public void dealHandler(Message msg) {
        switch (msg.what) {
            case mHandler_query_hfye:// 发送查询请求
                queryHFYE();
                break;
            case mHandler_deal_data:
                setData((JSONArray) msg.obj);
                break;
            case mHandler_show_msg:
                DialogHelper.showMsg(this, msg.obj);
                break;
            default:
                break;
        }
    }

    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            int v_id = v.getId();
            switch (v_id) {
                case R.id.back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * <p>描         述：查询用户话费余额</p>
     */
    private void queryHFYE() {
        HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
        try {
            JSONObject v_json = new JSONObject();
            v_json.put("phone", GlobalDataHelper.getInstance().getString("g_login_phone"));
            // The request is asynchronous. The wait dialog shown next stays open until setData, or
            // DialogHelper.showMsg on a failure, dismisses it.
            v_net.asynPostTrans("easyRecharge/queryPhoneBalance", v_json.toString(), null, SearchHFYEActivity.this);
            // Any earlier dialog is dismissed before a new one is assigned, so mNetDialog holds
            // only the newest one.
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(SearchHFYEActivity.this, false,
                    "正在查询，请稍后。。。");
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("获取用户话费余额异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(SearchHFYEActivity.this, "提示", "查询失败，请稍后重试！", null);
        }
    }

    /**
     * <p>描          述：解析查询到的数据</p>
     *
     */
    private void setData(JSONArray data) {
        // The dialog is dismissed before any early return, so every result closes it.
        dismissNetDialog();

        if (data == null || data.length() == 0) {
            DialogHelper.showHintDialog(SearchHFYEActivity.this, "提示", "查询话费余额失败！", null);
            return;
        }
        // Only the first element of the array is read, and any later elements are ignored.
        String v_blanceStr = data.optJSONObject(0).optString("balance");

        JSONArray v_json = data.optJSONObject(0).optJSONArray("otherBalance");
        // If otherBalance is missing or empty, the screen reports failure even when a balance
        // string was present.
        if (v_json == null || v_json.length() == 0) {
            DialogHelper.showHintDialog(SearchHFYEActivity.this, "提示", "查询话费余额失败！", null);
        } else {
            JSONArray v_data = new JSONArray();
            JSONObject v_temp = new JSONObject();
            v_temp.put("key", "当前余额：");
            // For example, balance "12.50" becomes the row "当前余额：" / "12.50元".
            v_temp.put("value", v_blanceStr + "元");
            v_data.put(v_temp);

            for (int i = 0; i < v_json.length(); i++) {
                JSONObject v_a = v_json.optJSONObject(i);

                String k = v_a.optString("key").trim();

                // The key is trimmed and written back only when it has no full-width colon. So "
                // 剩余流量 " becomes "剩余流量", while " 积分： " keeps its spaces.
                if (k.indexOf("：") < 0) {
                    v_a.put("key", k);
                }

                // Entries from the response are changed in place and appended after the balance
                // row.
                v_data.put(v_a);
            }

            mListView.setAdapter(new HFShowItemAdapter(SearchHFYEActivity.this, v_data));
        }
    }

    @Override
    public void onZJFailure(String url, Throwable error, String message) {
        // The suffix check ignores callbacks for any other URL that reaches this listener.
        if (url.endsWith("easyRecharge/queryPhoneBalance")) {
            sendMessage(mHandler_show_msg, "网络异常，请重试！");
        }
    }

    @Override
    public void onZJFailure(String url, String code, String message) {
        if (url.endsWith("easyRecharge/queryPhoneBalance")) {
            // The server's own message is shown to the user.
            sendMessage(mHandler_show_msg, message);
        }
    }

    @Override
    public void onZJSuccess(String url, String code, JSONArray data, Map<String, List<String>> headers, int total) {
        if (url.endsWith("easyRecharge/queryPhoneBalance")) {
            sendMessage(mHandler_deal_data, data);
        }
    }

}
