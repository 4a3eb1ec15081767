/*
 * Collects the phone number for a bill-payment sign-up, with recently used numbers and a contacts
 * picker offered as shortcuts. Pressing next checks the number, stores it in mPhoneStr and posts a
 * message that makes dealHandler call queryPhoneType, which sends a checkAccount request and shows
 * a progress dialog. The network callbacks only forward their results as handler messages.
 * dealHandler then either shows an error or passes the returned array to dealQueryPhoneType. That
 * method reads the account type, saves it globally and opens the next screen chosen by that type
 * and by whether a customer id is already stored.
 */
package com.meldarix.nationwidesecurepay.hfdj;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.LastTransRecordAdapter;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnScrollListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOntouchListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJLogger;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 话费代缴--输入手机号
 */
public class HFDJActivity extends NationwideBaseActivity implements ZJHttpListner {
    /**
     * Message codes that tell dealHandler's cases apart; they only need to differ from each other
     * and from the other codes this screen sends.
     */
    private final int mHandler_queryPhoneType = 15794396;
    private final int mHandler_dealQueryPhoneType = 15794397;

    private ImageView mContactButton;
    private ImageView mContactBg;
    private ListView mLastRecorList;
    private View mLastRecord;
    private View mNext;
    private TextView mTitle;
    private View mBack;
    private EditText mPhoneEditeText;
    private OnClick mOnclickListener;
    /**
     * Number accepted by the next button. queryPhoneType sends it and dealQueryPhoneType passes it
     * on, so it must be set before the query message is posted.
     */
    private String mPhoneStr;
    private final int mHandler_showMsg = 15794398;

    @Override
    public void dealHandler(Message msg) {
        // Runs the work that clicks and network callbacks post as messages. A dealQueryPhoneType
        // message whose object is not a JSONArray is dropped without any feedback.
        switch (msg.what) {
            case mHandler_queryPhoneType:
                queryPhoneType();
                break;
            case mHandler_dealQueryPhoneType:
                if (msg.obj != null && msg.obj instanceof JSONArray) {
                    dealQueryPhoneType((JSONArray) (msg.obj));
                }
                break;
            case mHandler_showMsg:
                DialogHelper.showMsg(this, msg.obj);
                break;

        }
    }

    @Override
    public void findViewsById() {
        mBack = this.findViewById(R.id.back);
        mPhoneEditeText = (EditText) this.findViewById(R.id.hfdj_phone);
        mContactButton = (ImageView) this
                .findViewById(R.id.hfdj_phone_icon3);
        mContactBg = (ImageView) this.findViewById(R.id.hfdj_phone_icon1);
        mLastRecord = this.findViewById(R.id.hfdj_record);
        mLastRecorList = (ListView) this
                .findViewById(R.id.hfdj_user_list);
        mNext = findViewById(R.id.next);
        mTitle = (TextView) this.findViewById(R.id.title);

    }

    @Override
    public void init() {
        ((TextView) this.findViewById(R.id.title)).setText("代扣办理");
        mLastRecorList.setOnScrollListener(new ZJOnScrollListener());

        // Stays hidden until initRecords finds at least one stored record.
        mLastRecord.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not once in init, lets records saved by later screens appear
        // when the user comes back.
        initRecords();
    }

    /**
     * Reads the stored recent transactions and shows the records block with an adapter over them
     * only when the array is non-null and non-empty. Otherwise the block is hidden, and any
     * earlier adapter and click listener stay attached.
     */
    private void initRecords() {
        JSONArray records = NationwidesecurepayHelper
                .getLastTransRecord(this);
        if (records != null && records.length() != 0) {
            mLastRecord.setVisibility(View.VISIBLE);

            mLastRecorList.setAdapter(new LastTransRecordAdapter(this,
                    records));

            mLastRecorList.setOnItemClickListener(new ZJOnItemClickListener() {

                @Override
                public void onZJItemClick(AdapterView<?> parent, View view,
                                          int position, long id) {
                    // Each row is a JSONObject; its phone value replaces the input text, and the
                    // cursor is moved to the end.
                    mPhoneEditeText
                            .setText(((JSONObject) (parent.getAdapter())
                                    .getItem(position)).optString("phone"));
                    mPhoneEditeText.setSelection(mPhoneEditeText.getText()
                            .length());

                }
            });
        } else {
            mLastRecord.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_hfdj);

    }

    @Override
    public void setListeners() {
        mOnclickListener = new OnClick();
        mBack.setOnClickListener(mOnclickListener);
        mNext.setOnClickListener(mOnclickListener);
        mContactButton.setOnTouchListener(new ZJOntouchListener() {

            @Override
            public boolean onZJTouch(View v, MotionEvent event) {
                // Consumes every touch on the contact icon. Down and move hide the background
                // image to give a pressed look. Any other action, up or cancel alike, restores the
                // image and opens the contacts picker.
                boolean ret = false;
                switch (v.getId()) {
                    case R.id.hfdj_phone_icon3:
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mContactBg.setVisibility(View.INVISIBLE);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            mContactBg.setVisibility(View.INVISIBLE);
                        } else {
                            mContactBg.setVisibility(View.VISIBLE);
                            getPhoneBooks();
                        }
                        ret = true;
                        break;
                }
                return ret;
            }
        });

        ZJTextWatcher watch = new ZJTextWatcher();
        mPhoneEditeText.addTextChangedListener(watch);
    }

    /**
     * 打开手机通讯录
     */
    private void getPhoneBooks() {
        // Asks the system to pick a contact; request code 1 is the one onActivityResult matches.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1, a null intent or a null URI returns without calling super. After a pick
        // that has a URI, the break leaves the switch, so super runs after the number is handled.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String phoneNumber = null;
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor c = managedQuery(uri, null, null, null, null);
                        if (c.moveToFirst()) { // 必须要调用此方法，否则会出现会出现异常
                            String hasPhone = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            String id = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.Contacts._ID));
                            // HAS_PHONE_NUMBER is read as a string and compared with "1". Only
                            // then are the contact's phone rows queried by its _ID.
                            if (hasPhone.equalsIgnoreCase("1")) {
                                Cursor phone = getContentResolver()
                                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                        + " = ?",
                                                new String[] { id },
                                                null);
                                // When a contact has several numbers, the loop keeps the last one.
                                while (phone.moveToNext()) {
                                    phoneNumber = phone
                                            .getString(phone
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                }
                                phone.close();
                            }
                        }
                        // isCheckPhone also receives null when no number was found. The input is
                        // changed only when CommHelper.checkNull returns false for its result, so
                        // a contact without a usable number leaves the current text alone.
                        phoneNumber = NationwidesecurepayHelper.isCheckPhone(phoneNumber);
                        if (!CommHelper.checkNull(phoneNumber)) {
                            mPhoneEditeText.setText(phoneNumber);
                            mPhoneEditeText.setSelection(mPhoneEditeText
                                    .getText().length());
                        }
                        break;
                    }
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.next:
                    // Checks run in order: empty input first, then the pattern, which needs
                    // exactly 11 digits starting with 1. For example, 13812345678 passes, while
                    // 1381234567 (10 digits) and 23812345678 both fail.
                    String phone = mPhoneEditeText.getText().toString();

                    if (CommHelper.checkNull(phone)) {
                        DialogHelper.showToast(HFDJActivity.this, "手机号码不能为空！",
                                3);
                    } else if (!phone.matches("1\\d{10}")) {
                        DialogHelper.showToast(HFDJActivity.this, "请输入正确的手机号码！",
                                3);
                    } else {
                        // The keyboard is hidden and the number saved before the query is posted,
                        // because queryPhoneType reads mPhoneStr rather than the text field.
                        NationwidesecurepayHelper.hideKeyBord(HFDJActivity.this,
                                mPhoneEditeText);
                        mPhoneStr = phone;
                        sendMessage(mHandler_queryPhoneType, null);
                    }

                    break;
            }
        }

    }

    /*
     * 查询手机号码，是充值手机号还是充值帐号
     */
    private void queryPhoneType() {

        // Builds the request from fixed transaction and client values plus mPhoneStr and sends it
        // asynchronously with this activity as listener. It then replaces any open network dialog
        // with a progress dialog, which dealQueryPhoneType dismisses on success.
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("transaction", "100");
            sendJson.put("accountNum", this.mPhoneStr);
            sendJson.put("clientId", "1086");
            mAppliaciton.getMoudle(HttpNetMoudle.class)
                    .asynPostTrans("easyRecharge/checkAccount",
                            sendJson.toString(), null, this);
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this,
                    false, "正在办理，请稍后。。。");

        } catch (Exception e) {
            // If building or sending throws, the error is logged, the progress dialog is closed
            // and a retry hint is shown instead.
            e.printStackTrace();
            ZJLogger.getInstance().error(
                    "查询手机号码充值类型异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(this, "提示",
                    "网络连接异常，请稍后重试！", null);

        }
    }

    private void dealQueryPhoneType(JSONArray data) {

        dismissNetDialog();
        // Only the first element's accountType is read. It is saved under g_daijiao_phone_type so
        // later screens can look it up.
        String accountType = data.optJSONObject(0).optString("accountType");// 账户类型
        GlobalDataHelper.getInstance().put("g_daijiao_phone_type",
                accountType);

        // "YF" goes on to choosing a face value. "HF" skips that step and goes straight to bank
        // choice, using bound cards when g_customerId exists and the full bank list otherwise. Any
        // other type leaves the user on this screen with the dialog closed.
        if ("YF".equals(accountType)) {// 去选择面值页面

            Bundle bundle = new Bundle();
            bundle.putString("phone", this.mPhoneStr);
            sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,
                    "hfdj_choose_fazhi", null, bundle, ""));

        } else if ("HF".equals(accountType)) {// 跳过输入金额页面，直接选择银行
            if (GlobalDataHelper.getInstance().containKey("g_customerId")) {// 从绑定的银行卡中选择
                Bundle bundle = new Bundle();
                bundle.putString("phone", this.mPhoneStr);

                sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,
                        "hfdj_choose_bankcard_hf", null, bundle, ""));

            } else {
                Bundle bundle = new Bundle();
                bundle.putString("phone", this.mPhoneStr);

                sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,
                        "hfdj_choose_bank_hf", null, bundle, ""));

            }

        }
    }

    /**
     * Transport failure for checkAccount: shows a fixed retry message instead of the error
     * details, routed through the handler.
     */
    @Override
    public void onZJFailure(final String action, Throwable error,
                            final String msg) {
        if ("easyRecharge/checkAccount".equals(action)) {
            sendMessage(mHandler_showMsg, "网络连接异常，请稍后重试！");
        }
    }

    /**
     * Server-reported failure for checkAccount: shows the server's info text through the handler.
     */
    @Override
    public void onZJFailure(String action, String code, String info) {
        if ("easyRecharge/checkAccount".equals(action)) {
            sendMessage(mHandler_showMsg, info);
        }

    }

    /**
     * A successful checkAccount passes its data array to dealQueryPhoneType through the handler;
     * other actions are ignored.
     */
    @Override
    public void onZJSuccess(final String action, String code, JSONArray data,
                            Map<String, List<String>> headers, int total) {
        if ("easyRecharge/checkAccount".equals(action)) {
            sendMessage(mHandler_dealQueryPhoneType, data);
        }
    }

}
