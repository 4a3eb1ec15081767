/*
 * Lets the user pick signed phone numbers from a list taken from GlobalDataHelper and unbind them
 * on the server. A click on the confirm view checks the adapter's selection and asks for
 * confirmation. It then posts one deleteBindMerchantUser request carrying the comma-joined
 * bindAccountIds. The HTTP callbacks only forward results as handler messages. dealHandler either
 * shows the error text or removes the unbound rows from mData, rebuilds the adapter and sets the
 * g_refresh flag. The adapter owns the selection, and the activity reads it both when sending and
 * when the success message arrives.
 */
package com.meldarix.nationwidesecurepay.my;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnDialogClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 我的手机号码删除的界面
 */
public class MyPhoneDelActivity extends NationwideBaseActivity implements ZJHttpListner {

    /**
     * Message codes for dealHandler: one shows a text, the other applies a successful unbind. The
     * network callbacks send these through sendMessage rather than acting on the views themselves.
     */
    private final int mHandler_showMsg =            0x00f103ac;
    private final int mHandler_dealDelRecord =      0x00f103ad;

    private View mDel;

    private onClick mOnClickListener;

    /**
     * Bound phone rows as read in init. Each JSONObject carries bindAccountId and the "s"
     * selection flag written by the adapter, and dealDelBind removes unbound rows from it.
     */
    private JSONArray mData;

    private View mBack;

    private MyPhoneDelAdapter mAdapter;

    private ListView mList;

    private View mAllUnSelected;

    @Override
    public void dealHandler(Message msg)
    {
        // Dispatches on msg.what. The null-or-JSONArray test means the cast below cannot throw;
        // any other payload sent with the unbind code is ignored.
        if (msg.what == mHandler_showMsg)
        {
            DialogHelper.showMsg(this, msg.obj);
        }
        else if (msg.what == mHandler_dealDelRecord
                && (msg.obj == null || msg.obj instanceof JSONArray))
        {
            dealDelBind((JSONArray) msg.obj);
        }
    }

    @Override
    public void findViewsById()
    {
        mDel = findViewById(R.id.my_phone_del_confirm);
        mBack = findViewById(R.id.back);
        mList = (ListView) findViewById(R.id.my_phone_del_list);
        mAllUnSelected = findViewById(R.id.my_phone_del_allunselected);
    }

    @Override
    public void init()
    {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("签约手机号管理");
        mData = (JSONArray) GlobalDataHelper.getInstance().getAndRemove("t_my_phone_listdata");
        mList.setAdapter(mAdapter = new MyPhoneDelAdapter(this, mData));
    }

    @Override
    public void loadView()
    {
        setContentView(R.layout.activity_my_phone_del);
    }

    @Override
    public void setListeners()
    {
        mOnClickListener = new onClick();
        mDel.setOnClickListener(mOnClickListener);
        mBack.setOnClickListener(mOnClickListener);
        mAllUnSelected.setOnClickListener(mOnClickListener);
    }

    /**
     * 解除绑定处理
     */
    private void dealDelBind(JSONArray data)
    {
        // Runs after a successful unbind. The rows to remove are taken from the adapter's current
        // selection, not from the response array, which is not read here. Example: selection
        // ["7","9"] removes the rows whose bindAccountId is 7 and 9, and the fresh adapter then
        // starts with an empty selection.
        dismissNetDialog();
        JSONArray v_data = mAdapter.getSelectIdJSON();
        for (int i = 0; i < v_data.length(); i++)
        {
            delData(v_data.optString(i));
        }
        //刷新
        mList.setAdapter(mAdapter = new MyPhoneDelAdapter(this, mData));
        DialogHelper.showToast(this, "解除签约成功！", 1);
        // Leaves "g_refresh" set to "1" in the global store to mark that the bindings changed.
        GlobalDataHelper.getInstance().put("g_refresh", "1");
    }

    private void delData(String id)
    {
        // Removes only the first row whose bindAccountId equals id. The break also ends the loop
        // before remove shifts later rows under the index. An id with no matching row leaves mData
        // unchanged.
        for (int i = 0; i < mData.length(); i ++)
        {
            if (mData.optJSONObject(i).optString("bindAccountId").equals(id))
            {
                mData.remove(i);
                break;
            }
        }
    }

    private void doDealBind()
    {
        try
        {
            // Comma-joined ids such as "7,9", so one request unbinds every selected number.
            String v_id = mAdapter.getSelectId();
            JSONObject v_send = new JSONObject();
            v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
            v_send.put("transaction", "100");
            v_send.put("bindAccountId", v_id);
            HttpNetMoudle asynHttpUtil = mAppliaciton.getMoudle(HttpNetMoudle.class);
            // The call is asynchronous: the result comes back through this activity's onZJ
            // callbacks, which match it by this same URL string.
            asynHttpUtil.asynPostTrans("easyRecharge/deleteBindMerchantUser",
                    v_send.toString(), null,
                    this);
            // Any earlier hint dialog is closed before the waiting dialog is stored in mNetDialog,
            // so dismissNetDialog in dealDelBind closes this one.
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(MyPhoneDelActivity.this,
                    false,
                    "正在处理，请稍后。。。");
        }
        catch (Exception e)
        {
            // A failure while building or posting the request closes the waiting dialog and shows
            // a retry hint.
            e.printStackTrace();
            dismissNetDialog();
            DialogHelper.showHintDialog(MyPhoneDelActivity.this,
                    "提示",
                    "网络连接异常，请稍后重试！", null);
        }
    }

    /**
     * 点击删除处理
     */
    private void delBind()
    {
        // The selection is checked before asking. With nothing selected, a toast ends the click
        // and no dialog opens.
        String v_id = mAdapter.getSelectId();
        if (CommHelper.checkNull(v_id))
        {
            DialogHelper.showToast(MyPhoneDelActivity.this, "您未选择解除代缴手机号码！",
                    2);
            return;
        }

        DialogHelper.createHintDialog(MyPhoneDelActivity.this,
                "提示", "是否对选中的手机号码解除签约？",
                "确定", "取消", new ZJOnDialogClickListener() {

                    @Override
                    public void onZJClick(DialogInterface dialog,
                            int which)
                    {
                        dialog.dismiss();
                        // The request is sent only after the user confirms; cancelling just closes
                        // the dialog.
                        doDealBind();
                    }
                }, new ZJOnDialogClickListener() {

                    @Override
                    public void onZJClick(DialogInterface dialog,
                            int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void dealAllUnSelected()
    {
        if (mAdapter != null)
        {
            mAdapter.allUnSelected();
        }
    }

    private class onClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v)
        {
            // Matches the clicked view by id against the three views wired in setListeners.
            if (v.getId() == R.id.my_phone_del_confirm)
            {
                delBind();
            }
            else if (v.getId() == R.id.back)
            {
                MyPhoneDelActivity.this.finish();
            }
            else if (v.getId() == R.id.my_phone_del_allunselected)
            {
                dealAllUnSelected();
            }
        }

    }

    /**
     * Handles only the unbind URL. A transport error shows a fixed retry text, while the overload
     * below shows the server's own message.
     */
    @Override
    public void onZJFailure(String url, Throwable error, String errorMsg)
    {
        if (url.equals("easyRecharge/deleteBindMerchantUser"))
        {
            sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
        }
    }

    @Override
    public void onZJFailure(String url, String code, String msg)
    {
        if (url.equals("easyRecharge/deleteBindMerchantUser"))
        {
            sendMessage(mHandler_showMsg, msg);
        }
    }

    @Override
    public void onZJSuccess(String url, String code, JSONArray data,
            Map<String, List<String>> headers, int total)
    {
        if (url.equals("easyRecharge/deleteBindMerchantUser"))
        {
            // Hands the response to the handler, where dealHandler runs dealDelBind.
            sendMessage(mHandler_dealDelRecord, data);
        }
    }

}
