/*
 * Lets the user pick a bank from a two-tab picker. setData stores a JSON array of bank entries and
 * turns its type argument into a paymentId filter. initViewPager then splits the matching entries
 * by acType into at most two two-column grid pages held by the ViewPager, and two tab views above
 * the pager switch between them. The tab highlight is kept in step from both sides: tab clicks go
 * through doOnClick and swipes go through the page-change callback, and both end in updateItem.
 * Tapping a grid cell hands that bank's JSON object to the SelectBankListener, and the pager has
 * no adapter until setData runs.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.listeners.ZJOnClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnItemClickListener;
import com.meldarix.nationwidesecurepay.listeners.ZJOnPageChangeListener;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.torterio.easyrecharge.pe.R;

import java.util.ArrayList;
import java.util.List;

// 选择银行卡控件
public class CommSelectBankView extends LinearLayout {
    /**
     * Holds one grid page for each card type that has banks; mItem0 and mItem1 are the tabs for
     * type 1 and type 2, with their labels in the two text fields.
     */
    private ViewPager mViewPager;
    private View mItem0;
    private View mItem1;
    private TextView mItem0_txt;
    private TextView mItem1_txt;
    private SelectBankListener mListener;
    private OnClick monClickListener;

    /**
     * Raw bank entries from setData; getBankList filters them again on every initViewPager call.
     */
    private JSONArray mBankData;
    private int mPaymentId;
    /**
     * Set by initViewPager when the type 1 or type 2 filter gives at least one bank; they decide
     * tab visibility and which tab updateItem may highlight.
     */
    private boolean mHasType1;
    private boolean mHasType2;

    public CommSelectBankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public CommSelectBankView(Context context) {
        super(context);
        initView(context);
    }


    // 设置选择银行卡成功监听
    public void setSelectBankListener(SelectBankListener listener) {
        mListener = listener;
    }

    // 设置数据
    public void setData(JSONArray data, int type) {
        // initViewPager reads mBankData and mPaymentId, so both must be set before it runs.
        mBankData = data;

        // For example, setData(data, 1) keeps only entries with paymentId 10, while setData(data,
        // 2) or any other value keeps entries with paymentId 1.
        if (type == 1) {
            mPaymentId = 10;
        } else {
            mPaymentId = 1;
        }
        initViewPager();
        // Highlights the first tab that has a page, so when there are no type 1 banks tab 1 is
        // highlighted instead.
        updateItem(mHasType1 ? 0 : 1);
        // Empty tabs become INVISIBLE rather than GONE, so they keep their space in the layout.
        if (!mHasType1) {
            mItem0.setVisibility(View.INVISIBLE);
        } else {
            mItem0.setVisibility(View.VISIBLE);
        }
        if (!mHasType2) {
            mItem1.setVisibility(View.INVISIBLE);
        } else {
            mItem1.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inflates the layout into this view itself and wires both tabs to one shared click handler;
     * the pager gets its pages later, in initViewPager.
     */
    private void initView(Context context) {
        View v_temp = View.inflate(context, R.layout.comm_selectbank, this);

        mItem0 = v_temp.findViewById(R.id.selectbank_item0);
        mItem1 = v_temp.findViewById(R.id.selectbank_item1);

        mItem0_txt = (TextView) v_temp.findViewById(R.id.selectbank_item0_txt);
        mItem1_txt = (TextView) v_temp.findViewById(R.id.selectbank_item1_txt);

        monClickListener = new OnClick();
        mItem0.setOnClickListener(monClickListener);
        mItem1.setOnClickListener(monClickListener);

        mViewPager = (ViewPager) v_temp.findViewById(R.id.selectbank_viewpager);
    }


    /**
     * Resets both flags and builds a new page list, so a second setData replaces the earlier
     * pages. Pages are added only for non-empty lists, so the type 2 grid becomes page 0 when type
     * 1 has no banks.
     */
    private void initViewPager() {
        mHasType1 = false;
        mHasType2 = false;
        List<View> v_list = new ArrayList<View>();

        JSONArray v_type1data = getBankList(1);
        if (v_type1data.length() > 0) {
            mHasType1 = true;
            v_list.add(createGridView(v_type1data));
        }

        JSONArray v_type2data = getBankList(2);
        if (v_type2data.length() > 0) {
            mHasType2 = true;
            v_list.add(createGridView(v_type2data));
        }

        mViewPager.setAdapter(new CommViewPagerAdapter(v_list));
        // Every page event stores the current time under g_user_input_time in the shared
        // GlobalDataHelper store; only a finished page selection also moves the tab highlight.
        mViewPager.setOnPageChangeListener(new ZJOnPageChangeListener() {

            @Override
            public void onZJPageSelected(int position) {
                GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
                updateItem(mViewPager.getCurrentItem());
            }

            @Override
            public void onZJPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
            }

            @Override
            public void onZJPageScrollStateChanged(int state) {
                GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
            }
        });
    }


    /**
     * Builds one page: a two-column grid with 24dp gaps and 24dp side padding, a transparent
     * selector so a pressed cell shows no highlight, and scrollbars and fading edges turned off.
     */
    private GridView createGridView(JSONArray data) {
        GridView v_gv = new GridView(getContext());
        v_gv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v_gv.setNumColumns(2);
        v_gv.setHorizontalScrollBarEnabled(false);
        v_gv.setVerticalScrollBarEnabled(false);
        v_gv.setHorizontalFadingEdgeEnabled(false);
        v_gv.setVerticalFadingEdgeEnabled(false);
        v_gv.setScrollbarFadingEnabled(false);
        v_gv.setScrollContainer(false);

        int v_w = CommHelper.dip2px(getContext(), 24f);
        v_gv.setVerticalSpacing(v_w);
        v_gv.setHorizontalSpacing(v_w);
        v_gv.setPadding(v_w, 0, v_w, 0);
        v_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        v_gv.setFadingEdgeLength(0);
        v_gv.setAdapter(new SelectBankAdapter(getContext(), data));
        v_gv.setOnItemClickListener(new OnItemClick());
        return v_gv;
    }


    /**
     * Keeps entries whose acType equals type or is 3, so acType 3 appears on both pages. paymentId
     * must also equal mPaymentId. Null or empty data gives an empty array.
     */
    private JSONArray getBankList(int type) {
        JSONArray v_ret = new JSONArray();
        if (mBankData == null || mBankData.length() == 0) {
            return v_ret;
        }
        JSONObject v_temp;

        for (int i = 0; i < mBankData.length(); i++) {
            v_temp = mBankData.optJSONObject(i);
            //卡类型
            if (v_temp.optInt("acType") == type || v_temp.optInt("acType") == 3) {
                //充值类型
                if (v_temp.optInt("paymentId") != mPaymentId) {
                    continue;
                }
                v_ret.put(v_temp);
            }
        }
        return v_ret;
    }


    /**
     * Gives the tab at id a white background and font_color text and dims the other tab; an id
     * whose tab has no banks, such as 0 when mHasType1 is false, leaves the colors as they are.
     */
    private void updateItem(int id) {
        if (id == 0 && mHasType1) {
            mItem0.setBackgroundColor(getResources().getColor(R.color.white));
            mItem1.setBackgroundColor(getResources().getColor(R.color.transparent));
            mItem0_txt.setTextColor(getResources().getColor(R.color.font_color));
            mItem1_txt.setTextColor(getResources().getColor(R.color.selectbank_color2));

        } else if (id == 1 && mHasType2) {
            mItem0.setBackgroundColor(getResources().getColor(R.color.transparent));
            mItem1.setBackgroundColor(getResources().getColor(R.color.white));
            mItem0_txt.setTextColor(getResources().getColor(R.color.selectbank_color2));
            mItem1_txt.setTextColor(getResources().getColor(R.color.font_color));
        }
    }


    /**
     * Tab click path: the highlight changes first, then the pager moves, which fires
     * onZJPageSelected when the page actually changes.
     */
    private void doOnClick(int id) {
        updateItem(id);
        mViewPager.setCurrentItem(id);
    }


    /**
     * Passes the tapped cell's bank object, taken from SelectBankAdapter.getItem, to the listener;
     * with no listener set the tap does nothing, and no time is stored either.
     */
    private class OnItemClick extends ZJOnItemClickListener {

        @Override
        public void onZJItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                mListener.OnSelectBank((JSONObject) parent.getAdapter().getItem(position));
                GlobalDataHelper.getInstance().put("g_user_input_time", System.currentTimeMillis());
            }
        }
    }


    /**
     * Maps the two tab view ids to page indexes 0 and 1; clicks from any other view are ignored.
     */
    private class OnClick extends ZJOnClickListener {

        @Override
        public void onZJClick(View v) {
            if (v.getId() == R.id.selectbank_item0) {
                doOnClick(0);
            } else if (v.getId() == R.id.selectbank_item1) {
                doOnClick(1);
            }
        }
    }


    // 选择银行卡成功监听
    public interface SelectBankListener {
        public void OnSelectBank(JSONObject bank);
    }
}
