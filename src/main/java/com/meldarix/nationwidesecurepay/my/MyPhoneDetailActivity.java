/*
 * Shows one signed phone number's automatic top-up settings (a trigger threshold and a top-up
 * amount) and lets the user change either from a grid. Each time the page resumes, doInit reads
 * the shared JSON object "t_myphone_jsonobj" from GlobalDataHelper, fills the labels and builds
 * both grids from comma-separated global lists. A tap on a grid item goes through onItemClick to
 * updateFaZhi or updateJinE, which post to "easyRecharge/updateBindMerchantUser" with this page as
 * listener. The ZJHttpListner callbacks hand results to sendMessage, so dealHandler can show a
 * message or run dealUpdate. dealUpdate then writes the new values into mData and the adapters,
 * and collapses the grid.
 */
package com.meldarix.nationwidesecurepay.my;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.HFCZChooseMoneyAdapter;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * Of all HTTP replies, this page acts only on those tagged "easyRecharge/updateBindMerchantUser";
 * replies with other tags are ignored.
 */
public class MyPhoneDetailActivity extends NationwideBaseActivity implements ZJHttpListner {
    private View mBack;// 左侧的返回按钮
    private View mParent;// 父控件
    private View mJinEOnOff;// 充值金额的选择开关按钮
    private View mFaZhiOnOff;// 充值阀值的选择开关按钮
    private View mFaZhiLine;// 充值阀值分隔线间的空白提示View
    private View mJinELine;// 充值金额分隔线间的空白提示View
    private View mFaZhiOnOff_Icon;// 充值阀值的展开收起按钮上的箭头
    private View mJinEOnOff_Icon;// 充值金额的展开收起按钮上的箭头
    private View mFaZhiSelect;// 充值阀值的选择控件
    private View mJinESelect;// 充值金额的选择控件
    private TextView mJinE;// 充值金额
    private TextView mFaZhi;// 充值阀值
    private GridView mJinESelectGridView;// 充值金额网格
    private GridView mFaZhiSelectGridView;// 充值金额阀值网格
    private TextView mPhone;// 绑定的手机号码
    private TextView mBankNum;// 绑定的银行卡号
    private LinearLayout mFazhiLayout;// 阀值控件的父控件
    private LinearLayout mChongzhiMoney;// 金额控件的父布局
    private View mGo2Record;// 转到记录View
    private View mChangeBank;// 转到更换银行卡控件

    private OnClick mOnClickListener;// 点击事件
    private onItemClick mOnItemClickListener;// GridView点击事件

    private HFCZChooseMoneyAdapter mJinEAdapter;// 自动充值金额的适配器
    private HFCZChooseMoneyAdapter mFaZhiAdapter;// 金额阀值适配器
    private String mPhonStr;// 手机号
    private String mBankNumStr;// 银行卡号
    /**
     * Holds the object read from GlobalDataHelper in doInit. dealUpdate writes the confirmed
     * "amount" and "threshold" back into it.
     */
    private JSONObject mData;// 页面所有的信息
    /**
     * Sent as "bindAccountId" in every update request and passed on as "phoneIds" when opening the
     * bank card selection page.
     */
    private String mbindAccountId;// 绑定的id
    /**
     * Message codes handled by dealHandler. Keep them distinct from each other and from SYS_INTENT, which
     * this page also passes to sendMessage to open other pages.
     */
    private final int mHandler_showMsg = 15795136;// 显示提示信息
    private final int mHandler_dealUpdate = 15795137;// 更新接口返回后，进行页面的相关更新
    @Override
    public void dealHandler(Message p_msg) {
        if (p_msg.what == mHandler_showMsg) {
            DialogHelper.showMsg(this, p_msg.obj);
        } else if (p_msg.what == mHandler_dealUpdate) {
            // A non-array reply is ignored, so the update screen is left as it was. A missing (null)
            // reply still reaches dealUpdate, which closes the loading dialog.
            if (p_msg.obj == null || p_msg.obj instanceof JSONArray) {
                dealUpdate((JSONArray) p_msg.obj);
            }
        }
    }

    @Override
    public void findViewsById() {
        mBack = this.findViewById(R.id.back);
        mPhone = (TextView) findViewById(R.id.my_phone_detail_phone);
        mBankNum = (TextView) findViewById(R.id.my_phone_detail_banknum);
        mFaZhi = (TextView) findViewById(R.id.my_phone_detail_fazhi_str);
        mJinE = (TextView) findViewById(R.id.my_phone_detail_jine_str);
        mFaZhiOnOff = this.findViewById(R.id.my_phone_detail_fazhi_onoff);
        mFaZhiOnOff_Icon = this.findViewById(R.id.my_phone_detail_fazhi_onoff_icon);
        mFaZhiSelect = this.findViewById(R.id.my_phone_detail_fazhi_select);
        mFaZhiSelectGridView = (GridView) findViewById(R.id.my_phone_detail_fazhi_gridview);
        mJinEOnOff = this.findViewById(R.id.my_phone_detail_jine_onoff);
        mJinEOnOff_Icon = this.findViewById(R.id.my_phone_detail_jine_onoff_icon);
        mJinESelect = this.findViewById(R.id.my_phone_detail_jine_select);
        mJinESelectGridView = (GridView) findViewById(R.id.my_phone_detail_jine_gridview);
        mParent = this.findViewById(R.id.my_phone_detail_scrollview);
        mFaZhiLine = findViewById(R.id.my_phone_fazhi_line);
        mJinELine = findViewById(R.id.my_phone_jine_line);
        mGo2Record = findViewById(R.id.my_phone_detail_record);
        mFazhiLayout = (LinearLayout)findViewById(R.id.my_phone_detail_fazhi_layout);
        mChongzhiMoney = (LinearLayout)findViewById(R.id.my_phone_detail_chongzhi_money_layout);
        mChangeBank = findViewById(R.id.my_phone_detail_changebank);
    }

    @Override
    public void init() {

    }

    /**
     * doInit runs on every resume rather than once in init, so coming back from the bank card page
     * re-reads the shared data and rebuilds the grids.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doInit();
    }

    private void doInit() {// 处理页面的控件初始化
        TextView v_title = (TextView) findViewById(R.id.title);
        v_title.setText("签约手机号设置");

        // The previous page must have stored this object, because doInit uses it with no null
        // check.
        JSONObject v_temp = (JSONObject) GlobalDataHelper.getInstance().get("t_myphone_jsonobj");// 变量含义为：HF充值我的电话详情

        // getAndRemove clears the flag, so the new card number is copied into the object only on
        // the first resume after a change.
        if ("1".equals(GlobalDataHelper.getInstance().getAndRemove("g_refresh"))){// 如果是从更换银行卡页面返回，这时刷新银行卡号
            v_temp.put("bankCardNum", GlobalDataHelper.getInstance().getString("t_changeBankNum"));

        }

        mData = v_temp;
        mPhonStr = v_temp.optString("accountNum");
        mBankNumStr = v_temp.optString("bankCardNum");
        String v_fazhi = v_temp.optString("threshold");
        String v_jine = v_temp.optString("amount");
        mbindAccountId = v_temp.optString("bindAccountId");// 绑定id
        mPhone.setText(mPhonStr);
        mBankNum.setText(NationwidesecurepayHelper.formatBankCardNum(mBankNumStr));
        boolean isHF = false;// 阀值或金额缺失时为true，此时不设置选择网格
        //处理阀值和金额
        if ( "0".equals(v_fazhi) || CommHelper.checkNull(v_fazhi) ){// 如果这个字段没有则隐藏这个控件
            mFazhiLayout.setVisibility(View.GONE);
            isHF = true;
        }else{
            mFaZhi.setText(CommHelper.formatMeoney2Y(v_fazhi));
        }
        if ( "0".equals(v_jine) || CommHelper.checkNull(v_jine) ){
            mChongzhiMoney.setVisibility(View.GONE);
            isHF = true;
        }else{
            mJinE.setText(CommHelper.formatMeoney2Y(v_jine));
        }

        if (!isHF) {
            // For example, "10,20,50" becomes three string entries at positions 0 to 2, shown in
            // that order. onItemClick later reads the tapped entry back by position.
            String[] v_thresholds = GlobalDataHelper.getInstance().getString("g_thresholdList").split(",");// 阀值列表

            JSONArray v_json = new JSONArray();
            for ( int i = 0 ; i < v_thresholds.length ; i++ ) {
                v_json.put(i,v_thresholds[i]);
            }
            mFaZhiSelectGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mFaZhiSelectGridView.setAdapter(mFaZhiAdapter = new HFCZChooseMoneyAdapter(this, v_json));// 绑定数据

            String[] v_amountLists = GlobalDataHelper.getInstance().getString("g_amountList").split(",");// 金额列表

            JSONArray v_json2 = new JSONArray();
            for ( int i = 0 ; i < v_amountLists.length ; i++ ) {
                v_json2.put(i,v_amountLists[i]);
            }
            mJinESelectGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mJinESelectGridView.setAdapter(mJinEAdapter = new HFCZChooseMoneyAdapter(this, v_json2));// 绑定数据

            // Stored values are divided by 100 so they match the grid strings. For example, "5000"
            // gives "50" and marks the "50" cell. Integer division drops any remainder, so "5050"
            // also gives "50".
            mFaZhiAdapter.setSelectMoney(""+Integer.parseInt(v_fazhi)/100);// 设置选择标志
            mJinEAdapter.setSelectMoney(""+Integer.parseInt(v_jine)/100);// 设置选择标志
            // Both grids start collapsed, with their placeholder lines showing.
            this.closeFaZhiGridView();// 隐藏阀值
            this.closeJinEGridView();// 隐藏充值金额
        }
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_my_phone_detail);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
        mJinEOnOff_Icon.setOnClickListener(mOnClickListener);
        mFaZhiOnOff_Icon.setOnClickListener(mOnClickListener);
        mOnItemClickListener = new onItemClick();
        mJinESelectGridView.setOnItemClickListener(mOnItemClickListener);
        mFaZhiSelectGridView.setOnItemClickListener(mOnItemClickListener);
        mGo2Record.setOnClickListener(mOnClickListener);
        mChangeBank.setOnClickListener(mOnClickListener);
    }

    /**
     * Swaps the placeholder line for the grid. Layout is then requested on the scroll view as
     * well, so the page grows to the grid's height.
     */
    private void expandFaZhiGridView() {// 展开阀值选择控件
        mFaZhiSelect.setVisibility(View.VISIBLE);
        mFaZhiSelectGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFaZhiLine.setVisibility(View.GONE);

        mFaZhiSelect.requestLayout();
        mFaZhiSelect.postInvalidate();
        mParent.requestLayout();
        mParent.postInvalidate();

    }

    /**
     * Mirrors expandFaZhiGridView: the grid is hidden and the placeholder line shown again.
     */
    private void closeFaZhiGridView() {// 关闭隐藏阀值选择控件
        mFaZhiSelect.setVisibility(View.GONE);
        mFaZhiLine.setVisibility(View.VISIBLE);

        mFaZhiLine.requestLayout();
        mFaZhiLine.postInvalidate();
        mFaZhiSelect.requestLayout();
        mParent.requestLayout();
    }

    /**
     * Only GONE and VISIBLE are handled. If the panel were INVISIBLE, a tap would do nothing.
     */
    private void dealFaZhiOnOff() {
        if (mFaZhiSelect.getVisibility() == View.GONE) {// 表示关闭
            this.expandFaZhiGridView();
        } else if (mFaZhiSelect.getVisibility() == View.VISIBLE) {// 表示展开
            this.closeFaZhiGridView();
        }
    }

    private void expandJinEGridView() {// 展开充值金额选择控件
        mJinESelect.setVisibility(View.VISIBLE);
        mJinELine.setVisibility(View.GONE);
        mJinELine.requestLayout();
        mJinELine.postInvalidate();
        mJinESelectGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mJinESelect.requestLayout();
        mJinESelect.postInvalidate();
        mParent.requestLayout();
        mParent.postInvalidate();

    }

    private void closeJinEGridView() {//关闭或隐藏充值金额选择控件
        mJinESelect.setVisibility(View.GONE);
        mJinESelect.requestLayout();
        mJinELine.setVisibility(View.VISIBLE);
        mJinELine.requestLayout();
        mJinELine.postInvalidate();
        mParent.requestLayout();
    }

    /**
     * Same toggle as dealFaZhiOnOff, applied to the amount panel.
     */
    private void dealJinEOnOff() {//处理充值金额，控制其展开收起
        if (mJinESelect.getVisibility() == View.GONE) {// 表示关闭
            this.expandJinEGridView();
        } else if (mJinESelect.getVisibility() == View.VISIBLE) {//表示展开
            this.closeJinEGridView();
        }
    }

    /**
     * The loading dialog is dismissed first, so it closes even when the reply holds no object or
     * no array.
     */
    private void dealUpdate(JSONArray p_data){// 处理更新的返回
        this.dismissNetDialog();
        JSONObject v_data = p_data == null ? null : p_data.optJSONObject(0);
        // Each request sends only one field, so the reply usually holds only that field. If both
        // fields are empty, neither inner branch runs, nothing changes on screen and no toast
        // appears.
        if (v_data != null){
            //处理阀值和金额
            String v_jine = v_data.optString("amount");
            String v_fazhi = v_data.optString("threshold");

            if ( CommHelper.checkNull(v_jine) || CommHelper.checkNull(v_fazhi) ){// 只返回了其中一个字段
                // For example, the reply {"threshold":"3000"} leaves amount empty, so this branch
                // stores "3000", marks "30" in the threshold grid, updates the label and collapses
                // that grid.
                if (!CommHelper.checkNull(v_fazhi)){// 如果当前改的是阀值
                    mData.put("threshold",v_fazhi);
                    mFaZhiAdapter.setSelectMoney(""+Integer.parseInt(v_fazhi)/100);// 设置选择标志
                    mFaZhi.setText(CommHelper.formatMeoney2Y(v_fazhi));
                    DialogHelper.showToast(this,"设置充值阀值成功！",1);
                    this.closeFaZhiGridView();// 隐藏阀值
                }else if (!CommHelper.checkNull(v_jine)){// 如果当前是修改金额
                    mData.put("amount",v_jine);
                    mJinEAdapter.setSelectMoney(""+Integer.parseInt(v_jine)/100);// 设置选择标志
                    mJinE.setText(CommHelper.formatMeoney2Y(v_jine));
                    DialogHelper.showToast(this,"设置自动充值金额成功！", 1);
                    this.closeJinEGridView();// 隐藏充值金额
                }
            }else{
                mData.put("amount",v_jine);// 保存当前的数据
                mData.put("threshold",v_fazhi);
                mJinEAdapter.setSelectMoney(""+Integer.parseInt(v_jine)/100);// 设置选择标志
                mFaZhiAdapter.setSelectMoney(""+Integer.parseInt(v_fazhi)/100);// 设置选择标志
                mFaZhi.setText(CommHelper.formatMeoney2Y(v_fazhi));
                mJinE.setText(CommHelper.formatMeoney2Y(v_jine));
                DialogHelper.showToast(this,"设置充值阀值和自动充值金额成功！", 1);
                this.closeFaZhiGridView();// 隐藏阀值
                this.closeJinEGridView();// 隐藏充值金额
            }
        }
    }

    /**
     * p_fazhi is the tapped grid string. It is compared with the adapter's current selection,
     * which uses the same divided-by-100 form.
     */
    private void updateFaZhi(String p_fazhi){// 更新阀值数据,单位为元
        // Picking the value that is already selected only collapses the grid and sends no request.
        if ( p_fazhi.equals(mFaZhiAdapter.getSelectMoney()) ){// 相等就不需要改了
            this.closeFaZhiGridView();// 隐藏阀值
        }else{
            try {
                //request service send
                JSONObject v_send = new JSONObject();
                v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
                v_send.put("bindAccountId",mbindAccountId);
                // The yuan string from the grid goes through formatMeoney2F before it is sent.
                // dealUpdate later divides the stored value by 100 again.
                v_send.put("threshold", CommHelper.formatMeoney2F(p_fazhi));
                mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/updateBindMerchantUser",
                        v_send.toString(), null, this);
                // Any earlier dialog is closed first, so only one loading dialog is open when the
                // reply arrives. dealUpdate closes it.
                this.dismissNetDialog();
                mNetDialog = DialogHelper.createNetHintDialog(this,false,"正在处理，请稍后。。。");
            } catch ( Exception e ) {
                e.printStackTrace();
                this.dismissNetDialog();
                DialogHelper.showHintDialog(this,"提示","网络连接异常，请稍后重试！",null);
            }
        }
    }
    /**
     * Same flow as updateFaZhi, but sends "amount" and compares against the amount grid's
     * selection.
     */
    private void updateJinE(String p_jine){// 更新充值金额数据，单位为元
        if ( p_jine.equals(mJinEAdapter.getSelectMoney()) ){// 相等就不需要改了
            this.closeJinEGridView();//关闭或隐藏充值金额选择控件
        }else{
            try {
                //request service send
                JSONObject v_send = new JSONObject();
                v_send.put("userId", GlobalDataHelper.getInstance().getString("g_customerId"));
                v_send.put("bindAccountId",mbindAccountId);
                v_send.put("amount", CommHelper.formatMeoney2F(p_jine));
                mAppliaciton.getMoudle(HttpNetMoudle.class).asynPostTrans("easyRecharge/updateBindMerchantUser",
                        v_send.toString(), null, this);
                this.dismissNetDialog();
                mNetDialog = DialogHelper.createNetHintDialog(this,false,"正在处理，请稍后。。。");
            } catch ( Exception e ) {
                e.printStackTrace();
                this.dismissNetDialog();
                DialogHelper.showHintDialog(this,"提示","网络连接异常，请稍后重试！",null);
            }
        }
    }

    /**
     * Opens the "my_recoder" page through SYS_INTENT and passes the phone number under the key
     * "phone".
     */
    private void go2Record(){// 转到签约手机记录
        Bundle v_bundle = new Bundle();
        v_bundle.putString("phone",mPhonStr);
        this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,
                "my_recoder", null, v_bundle, ""));

    }
    /**
     * Changing the card needs at least two cards in "g_bindBankCards"; with fewer, or with no
     * list, only a toast is shown. "backactivity" tells the selection page which page to return
     * to. When this page resumes, doInit looks for g_refresh and t_changeBankNum.
     */
    private void changeBank(){// 更换银行卡
        JSONArray v_data = (JSONArray) GlobalDataHelper.getInstance().get("g_bindBankCards");
        if (v_data != null && v_data.length()>=2){// 已绑定的银行卡至少两张
            Bundle bundle = new Bundle();
            bundle.putString("phoneIds",mbindAccountId);
            bundle.putString("bankNumRes",mBankNumStr);
            bundle.putString("backactivity","my_phone_detail");
            this.sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,
                    "my_bindbanknum_select", null, bundle, ""));
        }else{
            DialogHelper.showToast(this,"您签约银行卡张数小于2，不能更换银行卡！",3);
        }
    }

    /**
     * A transport failure shows a fixed network error text, while the business failure below shows
     * the server's own message. Both go through the handler.
     */
    @Override
    public void onZJFailure(String p_tag, Throwable t, String p_msg) {
        if (p_tag.equals("easyRecharge/updateBindMerchantUser")) {
            this.sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
        }
    }

    @Override
    public void onZJFailure(String p_tag, String p_code, String p_msg) {
        if (p_tag.equals("easyRecharge/updateBindMerchantUser")) {
            this.sendMessage(mHandler_showMsg, p_msg);
        }
    }

    @Override
    public void onZJSuccess(String p_tag, String p_code, JSONArray p_objData, Map<String, List<String>> p_headers, int p_total) {
        // The reply array is forwarded as-is. dealHandler passes it on when it is null or a
        // JSONArray.
        if (p_tag.equals("easyRecharge/updateBindMerchantUser")) {
            // The array goes to dealUpdate through the handler. If it is null, only the dialog closes.
            this.sendMessage(mHandler_dealUpdate,p_objData);
        }
    }

    /**
     * Dispatches by clicked view id. Ids not listed here are ignored.
     */
    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            switch (v.getId()) {
                case R.id.back:finish();
                    break;

                case R.id.my_phone_detail_changebank:changeBank();
                    break;
                case R.id.my_phone_detail_fazhi_onoff_icon:dealFaZhiOnOff();
                    break;
                case R.id.my_phone_detail_jine_onoff_icon:dealJinEOnOff();
                    break;
                case R.id.my_phone_detail_record:go2Record();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Both grids share this listener. The parent grid's id decides whether the tapped value
     * updates the amount or the threshold.
     */
    private class onItemClick extends ZJOnItemClickListener {

        @Override
        public void onZJItemClick(AdapterView<?> p_parent, View v, int position,
                                  long id) {// 修改当前的阀值和充值金额
            String v_selectJine;
            // Reads the same string that was put into the adapter's JSONArray at this position in
            // doInit.
            v_selectJine = ((ZJBaseAdapter)p_parent.getAdapter()).getData().optString(position);
            if (p_parent.getId() == R.id.my_phone_detail_jine_gridview) {
                updateJinE(v_selectJine);
            } else if (p_parent.getId() == R.id.my_phone_detail_fazhi_gridview) {
                updateFaZhi(v_selectJine);
            }
        }
    }
}
