/*
 * Shows a fixed help list: two built-in question titles and their contents are handed to
 * HelpAdapter for the list view. The back button closes the screen.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.zjcore.BaseActivity;
import com.torterio.easyrecharge.pe.R;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {

    private View mBack;
    private TextView mTitle;
    private ListView mList;

    /**
     * Titles and contents are parallel arrays, each with two entries, and entry i of mTitleList
     * goes with entry i of mContentList. Items must therefore be added or removed in both arrays
     * at the same position.
     */
    private String[] mTitleList = {"易充值有那些功能？", "易充值很好用？"};
    private String[] mContentList = {
            "\u6613\u5145\u503c\u7684\u529f\u80fd\u6709\u5f88\u591a\uff0c\u4ec0\u4e48\u8bdd\u8d39\u5145\u503c\uff0c\u4ec0\u4e48\u4ec0\u4e48\u7684\u3002\u3002\u3002\u68d2\u559d\u76f4\u8001\u5927\u54e5\u65e9\u78b4\u547b\u76f4\u8001\u5927\u54e5\u65e9\u6211\u507f\u4e00\u76f4\u90fd\u96fe",
            "易充值的功能有很多，什么话费充值，什么什么的。。。"
    };

    @Override
    public void loadView() {
        setContentView(R.layout.activity_help);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mList = (ListView) findViewById(R.id.help_list);
    }

    @Override
    public void init() {
        mTitle.setText("帮助");
        // The adapter is built once in init from both arrays, and neither array is changed
        // afterwards, so the list content stays as built.
        mList.setAdapter(new HelpAdapter(this, mTitleList, mContentList));
    }

    @Override
    public void setListeners() {
        mOnClickListener = new OnClick();
        mBack.setOnClickListener(mOnClickListener);
    }

    @Override
    public void dealHandler(Message msg) {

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
            }
        }
    }
}
