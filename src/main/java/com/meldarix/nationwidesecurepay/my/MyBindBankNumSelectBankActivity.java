/*
 * Lists the user's other bound cards so that the signed phone numbers from the "phoneIds" extra
 * can be moved to a chosen card. init copies the cached "g_bindBankCards" array, drops the card
 * matching the "bankNumRes" extra, and shows the rest. Tapping a row posts updateBindMerchantUser
 * with that row's bindBankcardId. The reply comes through onZJSuccess or onZJFailure into
 * dealHandler, and on success the app returns to the activity named by the "backactivity" extra.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

public class MyBindBankNumSelectBankActivity extends NationwideBaseActivity implements ZJHttpListner {

    private View mBack;
    private ListView mListView;

    /**
     * Sent unchanged as "bindAccountId" in the update request.
     */
    private String mPhoneIds;

    /**
     * Activity name passed to back2Activity after a successful update.
     */
    private String mBackActivity;
    private JSONArray mData;
    /**
     * Set when a row is tapped, before the request is sent, so the success handler publishes the
     * card that was chosen.
     */
    private String mSelectBankNumStr;

    private final int mHandler_showMsg = 15795056;
    private final int mHandler_queryBindNum = 15795057;
    private final int mHandler_dealQueryBindNum = 15795058;


    @Override
    public void dealHandler(Message msg) {
        if (msg.what == mHandler_showMsg) {
            DialogHelper.showMsg(this, msg.obj);
        }  else if (msg.what == mHandler_dealQueryBindNum) {
            // A null body counts as success here as well, the same as an array.
            if (msg.obj == null || msg.obj instanceof JSONArray)
                dealBind2OtherBankNum((JSONArray) msg.obj);
        }
    }

    /**
     * Handles the updateBindMerchantUser reply; any JSONArray body, or none, is treated as success.
     * "g_refresh" makes a screen that checks it on resume reload, and "t_changeBankNum" carries
     * the chosen card number.
     */
    private void dealBind2OtherBankNum(JSONArray pData) {
        dismissNetDialog();
        DialogHelper.showToast(this, "更换银行卡成功！", 1);
        GlobalDataHelper.getInstance().put("g_refresh", "1");
        GlobalDataHelper.getInstance().put("t_changeBankNum", mSelectBankNumStr);
        mAppliaciton.back2Activity(mBackActivity);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.my_bindbanknum_select_list);
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.title)).setText("选择改签银行卡");
        mPhoneIds = getIntent().getExtras().getString("phoneIds");
        String v_bankNum = getIntent().getExtras().getString("bankNumRes");
        mBackActivity = getIntent().getExtras().getString("backactivity");
        mData = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
        // Re-parsing the string makes a separate array, so the removal below changes only this
        // screen's copy and not the list cached under "g_bindBankCards".
        mData = new JSONArray(mData.toString());
        // Only the first match is removed, and break stops the loop after removal shifts the
        // indices. For example, cards [A, B, C] with bankNumRes B become [A, C]; with no match,
        // every card is listed.
        for (int i = 0; i < mData.length(); i++) {
            if (v_bankNum.equals(mData.optJSONObject(i).optString("bankCardNum"))) {
                mData.remove(i);
                break;
            }
        }
        mListView.setAdapter(new MyBindBankNumAdapter(MyBindBankNumSelectBankActivity.this, mData, false));

        mListView.setOnItemClickListener(new ZJOnItemClickListener() {
            @Override
            public void onZJItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
                // Both fields are read from the same adapter item at the tapped position, which
                // comes from the filtered copy, so the id and the number belong to one card.
                String v_bankId = ((JSONObject) parent.getAdapter().getItem(position)).optString("bindBankcardId");
                mSelectBankNumStr = ((JSONObject) parent.getAdapter().getItem(position)).optString("bankCardNum");
                bindToOtherBank(v_bankId);
            }
        });
    }

    /**
     * The request carries the customer id, the phone ids, and the target card id. The progress
     * dialog is created only after the post returns without throwing.
     */
    private void bindToOtherBank(String pBindBankcardId) {
        try {
            JSONObject v_send = new JSONObject();
            v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
            v_send.put("transaction", "100");
            v_send.put("bindAccountId", mPhoneIds);
            v_send.put("bindBankcardId", pBindBankcardId);

            mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/updateBindMerchantUser", v_send.toString(), null, this);

            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在处理，请稍后。。。");
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("查询银行卡绑定手机号码异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(this, "提示", "网络连接失败，请稍后重试！", null);
        }
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_my_bindbanknum_selectbank);
    }

    @Override
    public void setListeners() {
        mBack.setOnClickListener(new ZJOnClickListener() {
            @Override
            public void onZJClick(View pView) {
                finish();
            }
        });
    }

    @Override
    public void onZJFailure(String pUrl, Throwable pError, String pContent) {
        // Only the update URL is handled here, with fixed network-error text.
        if (pUrl.equals("easyRecharge/updateBindMerchantUser"))
            sendMessage(mHandler_showMsg, "网络连接失败，请稍后重试！");
    }

    @Override
    public void onZJFailure(String pUrl, String pCode, String pMessage) {
        // A server-reported failure shows the server's pMessage.
        if (pUrl.equals("easyRecharge/updateBindMerchantUser"))
            sendMessage(mHandler_showMsg, pMessage);
    }

    @Override
    public void onZJSuccess(String pUrl, String pCode, JSONArray pResponseBody, Map<String, List<String>> headers,
                            int total) {
        // The success body goes through mHandler_dealQueryBindNum, which dealHandler routes to
        // dealBind2OtherBankNum.
        if (pUrl.equals("easyRecharge/updateBindMerchantUser"))
            sendMessage(mHandler_dealQueryBindNum, pResponseBody);
    }
}
