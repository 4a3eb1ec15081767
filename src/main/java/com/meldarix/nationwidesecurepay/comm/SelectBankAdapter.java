/*
 * Feeds the bank grids that CommSelectBankView builds, one cell for each JSON entry, showing the
 * image at the entry's icon URL with comm_zhanwei_1 as the placeholder resource. The cell count is
 * the current length of the array passed in.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.CommHelper;
import com.torterio.easyrecharge.pe.R;

public class SelectBankAdapter extends BaseAdapter {
    private JSONArray mData;
    private Context mContext;

    public SelectBankAdapter(Context activity, JSONArray data) {
        super();
        mData = data;
        mContext = activity;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_selectbank_item, null);
            hodler = new ViewHolder();
            hodler.mBankIcon = (ZJImageView) convertView.findViewById(R.id.gridview_selectbank_item_icon);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        hodler.mBankIcon.setImageUrl((mData.optJSONObject(position)).optString("icon"), R.drawable.comm_zhanwei_1);
        // The corner radius is set again on every bind, in pixels converted from 5dp.
        hodler.mBankIcon.setRoundCorner(CommHelper.dip2px(mContext, 5f));

        return convertView;
    }


    @Override
    public int getCount() {
        return mData.length();
    }


    /**
     * CommSelectBankView casts this to JSONObject when a cell is tapped, so entries are expected
     * to be objects; the item id is simply the position.
     */
    @Override
    public Object getItem(int position) {
        return mData.optJSONObject(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    private class ViewHolder {
        public ZJImageView mBankIcon;
    }
}
