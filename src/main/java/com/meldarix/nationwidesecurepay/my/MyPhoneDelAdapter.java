/*
 * Lists the bound phone rows with a checkbox each and tracks which bindAccountIds are selected.
 * The selection is kept in two places. One is an "s" flag of 1 or 0 in each row JSON, which
 * getView uses to set a recycled checkbox. The other is mSelectedData, the ordered id list that
 * getSelectId joins for the request and getSelectIdJSON hands back for row removal.
 * onCheckedChanged keeps both in step, finding its row through the checkbox id that getView sets
 * to the position, and allUnSelected clears both.
 */
package com.meldarix.nationwidesecurepay.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MyPhoneDelAdapter extends ZJBaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * bindAccountId strings in the order they were checked, each listed at most once.
     */
    private JSONArray mSelectedData;

    /**
     * A new adapter starts with no ids selected. The activity builds one in init and again after
     * each unbind, which resets the selection.
     */
    public MyPhoneDelAdapter(BaseActivity context, JSONArray data)
    {
        super(context, data);
        mSelectedData = new JSONArray();
    }

    /**
     * Returns the live list, so later checks and unchecks show through it until allUnSelected
     * replaces it with an empty one.
     */
    public JSONArray getSelectIdJSON()
    {
        return mSelectedData;
    }

    public void allUnSelected()
    {
        // The "s" flags and the selected ids are both reset, also for rows not on screen. The
        // redraw then unchecks the bound boxes.
        for (int i = 0; i < mData.length(); i ++)
        {
            mData.optJSONObject(i).put("s", 0);
        }
        mSelectedData = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * Joins the ids with commas and no trailing separator: ["7","9"] gives "7,9", one id gives
     * "7", and no ids give an empty string.
     */
    public String getSelectId()
    {
        StringBuffer v_buff = new StringBuffer();

        for (int i = 0; i < mSelectedData.length(); i ++)
        {
            v_buff.append(mSelectedData.optString(i));
            if (i != mSelectedData.length() - 1)
            {
                v_buff.append(",");
            }
        }
        return v_buff.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            // Inflated only for a new row view. The holder stored as the tag lets a recycled view
            // skip the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_phone_item_del, null);
            holder = new ViewHolder();
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.listview_my_phone_phone_icon);
            holder.mPhoneText = (TextView) convertView.findViewById(R.id.listview_my_phone_phone);
            holder.mPhoneCardID = (TextView) convertView.findViewById(R.id.listview_my_phone_card_ID);

            holder.mPhoneFaZhiText = (TextView) convertView.findViewById(R.id.listview_my_phone_fazhi);
            holder.mPhoneMoneyText = (TextView) convertView.findViewById(R.id.listview_my_phone_money);
            holder.mFaZhiJinE = convertView.findViewById(R.id.listview_my_phone_fazhijine);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mPhoneText.setText(mData.optJSONObject(position)
                .optString("accountNum"));
        holder.mPhoneCardID.setText(NationwidesecurepayHelper.formatBankCardNum(mData.optJSONObject(position)
                .optString("bankCardNum")));

        // With no threshold, the whole threshold area is hidden. The threshold and amount texts
        // are filled only when that area shows.
        String v_threshold = mData.optJSONObject(position).optString("threshold");
        if (CommHelper.checkNull(v_threshold))
        {
            holder.mFaZhiJinE.setVisibility(View.GONE);
        }
        else
        {
            holder.mFaZhiJinE.setVisibility(View.VISIBLE);
            holder.mPhoneFaZhiText.setText(CommHelper.formatMeoney2Y(mData.optJSONObject(position).optString("threshold")));
            holder.mPhoneMoneyText.setText(CommHelper.formatMeoney2Y(mData.optJSONObject(position).optString("amount")));
        }

        // The listener and id are set before setChecked because setChecked fires onCheckedChanged
        // when the state changes, and the handler finds its row by this id. In the other order, a
        // recycled box would write the new state into the row it showed before.
        holder.mCheckBox.setOnCheckedChangeListener(this);
        // the position is kept as the view id so the listener can find the row
        holder.mCheckBox.setId(position);
        // Only an "s" of 1 shows the box checked; any other value shows it unchecked.
        int v_s = mData.optJSONObject(position).optInt("s");
        if (v_s == 1)
        {
            holder.mCheckBox.setChecked(true);
        }
        else
        {
            holder.mCheckBox.setChecked(false);
        }
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The row is found by the position that getView stored as the box id.
        JSONObject v_data = mData.optJSONObject(buttonView.getId());
        String id = v_data.optString("bindAccountId");
        // Unchecking clears the flag and drops the first matching id; if the id is not listed,
        // only the flag changes.
        if (!isChecked)
        {
            v_data.put("s", 0);
            for (int i = 0; i < mSelectedData.length(); i ++)
            {
                if (id.equals(mSelectedData.optString(i)))
                {
                    mSelectedData.remove(i);
                    break;
                }
            }
            return;
        }
        // Checking marks the row and records its id once: a recycled view bound to a checked row
        // checks it again.
        v_data.put("s", 1);
        for (int i = 0; i < mSelectedData.length(); i ++)
        {
            if (id.equals(mSelectedData.optString(i)))
            {
                return;
            }
        }
        mSelectedData.put(id);
    }

    /**
     * Holds a row's views, found once at inflation and reused through the view tag.
     */
    private class ViewHolder {
        // 手机号
        public TextView mPhoneText;
        // 选择框
        public CheckBox mCheckBox;
        // 银行卡号
        public TextView mPhoneCardID;
        // 阈值金额
        public TextView mPhoneFaZhiText;
        // 金额
        public TextView mPhoneMoneyText;
        // 阈值金额区域
        public View mFaZhiJinE;
    }
}
