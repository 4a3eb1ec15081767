/*
 * Adapter for the signed-phone list, with one row per element of the JSONArray given to the
 * constructor. Each row shows that element's "accountNum" string.
 */
package com.meldarix.nationwidesecurepay.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MyBindBankNumDetailAdapter extends ZJBaseAdapter {

    public MyBindBankNumDetailAdapter(BaseActivity pContext, JSONArray pData) {
        super(pContext, pData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row layout is inflated only when there is no recycled view, and its TextView is kept
        // in a ViewHolder tag. Recycled rows therefore skip the view lookup and only have their
        // text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_bindbanknum_item_detail, null);
            ViewHolder v_holder = new ViewHolder();
            v_holder.mText = (TextView) convertView.findViewById(R.id.listview_my_bindbanknum_detail_phone);
            convertView.setTag(v_holder);
        }

        ViewHolder v_holder = (ViewHolder) convertView.getTag();
        // optString yields an empty string when an element has no "accountNum" key.
        v_holder.mText.setText(mData.optJSONObject(position).optString("accountNum"));

        return convertView;
    }

    private class ViewHolder {
        public TextView mText;
    }
}
