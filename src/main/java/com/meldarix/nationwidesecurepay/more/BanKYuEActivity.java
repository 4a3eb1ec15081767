/*
 * Lets the user type a bank card number, or tap one of the saved cards to fill it in, and then
 * hands that number to the UnionPay balance enquiry. findViewsById must run before init and
 * setListeners, which both use the view fields it fills. The saved-card list is shown only when at
 * least one card exists and the global data holds "g_customerId". No handler messages are used, so
 * dealHandler does nothing.
 */
package com.meldarix.nationwidesecurepay.more;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.mobile.uppay.v2.UPLauncherV2;
import com.meldarix.json.JSONArray;
import com.meldarix.nationwidesecurepay.NationwideBaseActivity;
import com.meldarix.nationwidesecurepay.comm.SelectBankCardAdapter;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnScrollListener;
import com.meldarix.nationwidesecurepay.listeners.ZJTextWatcher;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class BanKYuEActivity extends NationwideBaseActivity {

    private View mBack;
    private View mNext;
    private TextView mTitle;
    private EditText mBankNum;

    private OnClick mOnClickListener;
    private ListView mList;
    /**
     * Container for the saved-card list. It is hidden in init when there are no cards or no
     * customer id.
     */
    private View mBankRecords;
    private View mHistoryBank;

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mNext = findViewById(R.id.next);
        mTitle = (TextView) findViewById(R.id.title);
        mBankNum = (EditText) findViewById(R.id.more_bankyue_banknum);
        mBankRecords = findViewById(R.id.more_bankyue_record);
        mList = (ListView) findViewById(R.id.more_bankyue_banknum_list);
        mHistoryBank = findViewById(R.id.bankyue_showhistorybnak);
    }

    @Override
    public void init() {
        mTitle.setText("余额查询");

        JSONArray v_bankCards = NationwidesecurepayHelper.getAllBankCardList();
        // Both conditions are needed to show the list: cards with no customer id still hide it.
        // INVISIBLE keeps the container's layout space.
        if (v_bankCards.length() == 0 || !GlobalDataHelper.getInstance().containKey("g_customerId")) {
            mBankRecords.setVisibility(View.INVISIBLE);
        } else {
            mBankRecords.setVisibility(View.VISIBLE);
            mList.setAdapter(new SelectBankCardAdapter(BanKYuEActivity.this, v_bankCards));
            NationwidesecurepayHelper.getTotalHeightofListView(mList);
            mList.setOnScrollListener(new ZJOnScrollListener());
            mList.setOnItemClickListener(new ZJOnItemClickListener() {
                @Override
                public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's data is an array of card-number strings, so
                    // optString(position) gives the tapped card.
                    ZJBaseAdapter v_adapter = (ZJBaseAdapter) parent.getAdapter();
                    String v_bankCard = v_adapter.getData().optString(position);
                    // This only fills the input field, and the user still has to tap next to
                    // query.
                    mBankNum.setText(v_bankCard);
                }
            });
        }
    }

    @Override
    public void loadView() {
        setContentView(R.layout.activity_more_bankyue);
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
        mNext.setOnClickListener(mOnClickListener);

        mBankNum.addTextChangedListener(new ZJTextWatcher());
    }

    @Override
    public void dealHandler(Message msg) {
    }

    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.next) {
                doNext();
            }
        }
    }

    /**
     * <p>描         述：校验卡号后发起银联余额查询</p>
     *
     */
    private void doNext() {
        // The number is trimmed, so input that is only spaces counts as empty.
        String v_bankNum = mBankNum.getText().toString().trim();
        if (CommHelper.checkNull(v_bankNum)) {
            DialogHelper.showToast(this, "请输入银行卡卡号！", 3);
            return;
        }
        // Only the length is checked here: 15 characters are rejected, while 16 or 19 pass, and
        // the characters themselves are not checked.
        if (v_bankNum.length() < 16) {
            DialogHelper.showToast(this, "请正确输入银行卡卡号！", 3);
            return;
        }

        // The keyboard is hidden before the UnionPay screen opens over this one.
        NationwidesecurepayHelper.hideKeyBord(this, mBankNum);
        // Only the card number comes from the user; the other two arguments are fixed.
        UPLauncherV2.startBalanceEnquire(this, v_bankNum, "00", "");
    }

}
