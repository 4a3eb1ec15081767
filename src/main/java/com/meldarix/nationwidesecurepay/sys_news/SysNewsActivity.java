/*
 * Shows the customer's system messages as a paged list. It loads more rows when the user scrolls
 * to the bottom and opens a detail screen when a row is tapped. The query callbacks only post
 * messages, and dealHandler then runs the query, the list update or the read-status save.
 * Together, mCurentPage, mTotalDataCount, isChange and the footer view's visibility decide when
 * the next page is requested. Opening an unread item marks it read locally, reports it to the
 * server and lets leaving the screen set a refresh flag in GlobalDataHelper.
 */
package com.meldarix.nationwidesecurepay.sys_news;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.Constance;
import com.meldarix.nationwidesecurepay.util.DialogHelper;
import com.meldarix.zjcore.ActivityIntentInfo;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.SystemHandler;
import com.meldarix.zjcore.net.HttpNetMoudle;
import com.meldarix.zjcore.net.ZJHttpListner;
import com.meldarix.zjcore.thread.ZJThreadPool;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.List;
import java.util.Map;

/**
 * 系统消息列表界面
 */

public class SysNewsActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener,
        AdapterView.OnItemClickListener, ZJHttpListner {
    /**
     * Distinct what codes that dealHandler switches on, so each step runs inside dealHandler
     * rather than in the network callbacks.
     */
    private final int mHandler_query = 15829226;
    private final int mHandler_save_news_status = 15829227;
    private final int mHandler_dealData = 15829228;
    private final int mHandler_showMsg = 15829229;
    private ListView mSysList;
    private View mLoadView;
    private View mBack;
    private TextView mTitle;
    private SysNewsAdapter mAdapter;
    /**
     * Becomes true once the first page has built an adapter; until then, reaching the bottom
     * removes the footer instead of requesting another page.
     */
    private boolean isChange;
    /**
     * 1-based page sent as pageIndex; it is set to 0 once every row is loaded, which stops
     * onScroll from asking for more.
     */
    private int mCurentPage = 1;
    /**
     * Row count the server reports for the whole list, taken from the last successful query.
     */
    private int mTotalDataCount = 0;
    /**
     * True after this visit marked an item read, so pressing back also leaves a refresh value.
     */
    private boolean mIsHave;

    @Override
    public void loadView() {
        setContentView(R.layout.activity_sys_news);
    }

    @Override
    public void findViewsById() {
        mBack = findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mSysList = (ListView) findViewById(R.id.sys_news_list);
        mLoadView = getLayoutInflater().inflate(R.layout.zjlistview_footer, null);
    }

    @Override
    public void init() {
        mTitle.setText("系统消息");
        isChange = false;
        mIsHave = false;
        sendMessage(mHandler_query, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SysNewsDetailActivity sets this flag after its read-status request succeeds; clearing it
        // means each flag causes only one redraw.
        if ("refresh_news".equals(GlobalDataHelper.getInstance().get("g_refresh"))) {
            GlobalDataHelper.getInstance().clear("g_refresh");
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setListeners() {
        mBack.setOnClickListener(this);
        mSysList.setOnItemClickListener(this);
        mSysList.setOnScrollListener(this);
    }

    @Override
    public void dealHandler(Message msg) {
        switch (msg.what) {
            case mHandler_query:
                querySysNews();
                break;
            case mHandler_save_news_status:
                saveNews(msg.obj.toString());
                break;
            case mHandler_dealData:
                updateSysNews((JSONArray) msg.obj);
                break;
            case mHandler_showMsg:
                // Only a failed query posts this: a failed later page is asked for again next time.
                if (mCurentPage > 1) mCurentPage--;
                DialogHelper.showMsg(this, msg.obj);
                break;
        }
    }

    /**
     * 保存消息查看记录
     *
     * @param messageId
     */
    private void saveNews(final String messageId) {
        // Without a stored customer id nothing is sent; the adapter also hides the unread sign in
        // that case.
        if (GlobalDataHelper.getInstance().containKey("g_customerId")) {
            // The synchronous post runs on the pool, not on the handler thread; failures are only
            // logged and the local isRead change stays.
            ZJThreadPool.getInstance().addRunnable(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject v_json = new JSONObject();
                        v_json.put("customerId", GlobalDataHelper.getInstance().get("g_customerId"));
                        v_json.put("messageId", messageId);
                        mAppliaciton.getMoudle(HttpNetMoudle.class).synPostTrans("message/bcxxckjl", v_json.toString(),
                                null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLogger.error("组建获取注册报文异常：" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 查询系统消息列表
     */
    private void querySysNews() {
        // Only the first page shows a blocking dialog; later pages use the list footer as their
        // loading indicator.
        if (mCurentPage == 1) {
            dismissNetDialog();
            mNetDialog = DialogHelper.createNetHintDialog(this, false, "正在加载，请稍后。。。");
        }

        HttpNetMoudle v_net = mAppliaciton.getMoudle(HttpNetMoudle.class);
        try {
            JSONObject v_json = new JSONObject();
            v_json.put("messageType", "1");
            v_json.put("customerId", GlobalDataHelper.getInstance().get("g_customerId"));
            v_json.put("transId", "3333");
            v_json.put("clientId", "1086");
            v_json.put("pageIndex", mCurentPage);
            v_json.put("pageSize", Constance.PAGE_SIZE);
            // The reply arrives through onZJSuccess or one of the onZJFailure methods, matched by
            // this URL.
            v_net.asynPostTrans("message/hqxx", v_json.toString(), null, this);
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.error("获取系统信息报文异常：" + e.getMessage());
            dismissNetDialog();
            DialogHelper.showHintDialog(this, "提示", "查询失败，请稍后重试！", null);
        }
    }

    /**
     * 更新系统消息列表
     */
    private void updateSysNews(JSONArray data) {
        dismissNetDialog();
        // An empty later page falls through to addData; only an empty first page shows the
        // no-messages hint.
        if ((data == null || data.length() == 0) && mCurentPage == 1) {
            DialogHelper.showMsg(this, "尚无系统消息！");
            return;
        }
        // The first page, including a reload from page 1, replaces the adapter instead of
        // appending to it.
        if (mAdapter == null || mCurentPage == 1) {
            isChange = true;
            mAdapter = new SysNewsAdapter(this, data);
            // 避免重复安装footer
            mSysList.removeFooterView(mLoadView);
            // 当获取消息条数大于10条时再加载footer
            if (mTotalDataCount > Constance.PAGE_SIZE) {
                // The footer starts invisible; onScroll shows it once the bottom is reached and
                // rows remain.
                mSysList.addFooterView(mLoadView);
                mLoadView.setVisibility(View.INVISIBLE);
            }
            mSysList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mSysList.requestLayout();
        } else {
            // Later pages are appended to the existing adapter's data.
            mAdapter.addData(data, false, null);
        }
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        switch (v_id) {
            case R.id.back:
                // The g_refresh value is left only when something was marked read during this
                // visit; the screen finishes either way.
                if (mIsHave) {
                    GlobalDataHelper.getInstance().put("g_refresh", "refresh_sys_news");
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.sys_news_list) {
            // 点击的是footer占位行时不处理
            if ((mSysList.getFooterViewsCount() == 1) && (position + 1 == parent.getAdapter().getCount())) {
                return;
            }
            Bundle v_bundle = new Bundle();
            v_bundle.putString("news_data", parent.getAdapter().getItem(position).toString());
            JSONObject v_data = (JSONObject) parent.getAdapter().getItem(position);
            String v_messageId = v_data.optString("messageId");
            if ("0".equals(v_data.optString("isRead"))) {// 判读是否已读，若未读，改变标志、list值、并保存消息ID
                // Changing isRead on the item before the redraw lets the adapter's isRead check
                // hide the row's unread sign.
                v_data.put("isRead", 1);
                if (mAdapter != null) {// 为了第一条点击时消除黄点
                    mAdapter.notifyDataSetChanged();
                }
                sendMessage(mHandler_save_news_status, v_messageId);
                mIsHave = true;
            }
            // The detail screen reads this item back from the shared store under the same key.
            GlobalDataHelper.getInstance().put("detailnews_data", v_data);
            sendMessage(SystemHandler.SYS_INTENT, new ActivityIntentInfo(this,
                    "sys_news_detail", null, null, ""));
        }
    }

    @Override
    public void onZJFailure(String url, Throwable e, String errorResponse) {
        // Only query failures are reported to the user; a failed read-status save stays silent.
        if (url.endsWith("message/hqxx")) {
            sendMessage(mHandler_showMsg, "网络异常，请重试！");
        }
    }

    @Override
    public void onZJFailure(String url, String retCode, String message) {
        if (url.endsWith("message/hqxx")) {
            sendMessage(mHandler_showMsg, message);
        }
    }

    @Override
    public void onZJSuccess(String url, String retCode, JSONArray data, Map<String, List<String>> headers, int total) {
        if (url.endsWith("message/hqxx")) {
            // The total is stored before the rows are handed on, so onScroll compares against the
            // new count.
            mTotalDataCount = total;
            sendMessage(mHandler_dealData, data);
        } else if (url.endsWith("message/bcxxckjl")) {
            mIsHave = true;
        }

    }

    /**
     * Starts idle, so onScroll ignores the calls the list makes before the user scrolls.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollState != SCROLL_STATE_IDLE && view.getId() == R.id.sys_news_list) {
            // The last visible row is the last row, meaning the list is at its bottom.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // totalItemCount includes the footer, so a value below total + 1 means rows are
                // still missing; requiring an invisible footer stops a second request while one is
                // pending. For example, with a page size of 10 and a total of 25, page 1 gives 11
                // rows, 11 < 26, so page 2 is requested.
                if (totalItemCount < mTotalDataCount + 1 && mLoadView.getVisibility() == View.INVISIBLE
                        && mCurentPage > 0) {
                    mLoadView.setVisibility(View.VISIBLE);
                    if (isChange) {
                        mCurentPage++;
                        sendMessage(mHandler_query, null);
                    } else {
                        // 加载中途来回翻转此是逻辑，请勿删
                        mSysList.removeFooterView(mLoadView);
                    }
                } else if (totalItemCount == mTotalDataCount + 1 && totalItemCount != 0) {
                    // 滚轮快速滑动时会跳到null报文处，不加上面条件会出现“没有内容”提示
                    // 已加载所有推送数据，取消滚轮滑屏
                    mSysList.removeFooterView(mLoadView);
                    // With a total of 25, three pages give 25 rows plus the footer, 26 = 25 + 1,
                    // so paging ends; page 0 then fails the mCurentPage > 0 check.
                    mCurentPage = 0;
                }
            } else {
                // Hiding the footer when the bottom is out of view re-arms loading, since the next
                // request needs the footer invisible.
                mLoadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }
}
