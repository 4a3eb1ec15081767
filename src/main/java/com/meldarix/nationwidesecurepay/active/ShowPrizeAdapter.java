/*
 * Binds each element of a JSON array to one prize row showing a picture, a level and an award
 * name, read from the keys picture, level and awardName. Rows are recycled through a ViewHolder
 * stored as the row view's tag.
 */
package com.meldarix.nationwidesecurepay.active;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.net.ZJImageView;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class ShowPrizeAdapter extends ZJBaseAdapter {

    public ShowPrizeAdapter(BaseActivity context, JSONArray data) {
        super(context, data);
    }

    private class ViewHolder {
        public ZJImageView mIcon;
        private TextView mLevel;
        private TextView mDesc;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation and view lookup happen only for a new row. A recycled convertView already
        // carries its holder as its tag, so the getTag cast below works in both cases.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listview_active_showprize_item, null);
            ViewHolder v_holder = new ViewHolder();
            v_holder.mIcon = (ZJImageView) convertView
                    .findViewById(R.id.active_showprize_item_pic);
            v_holder.mLevel = (TextView) convertView
                    .findViewById(R.id.active_showprize_item_level);
            v_holder.mDesc = (TextView) convertView
                    .findViewById(R.id.active_showprize_item_desc);
            convertView.setTag(v_holder);
        }
        ViewHolder v_holder = (ViewHolder) convertView.getTag();
        // All three views are rebound on every call, so a recycled row never shows the previous
        // item's values.
        v_holder.mDesc
                .setText(mData.optJSONObject(position).optString("awardName"));
        v_holder.mIcon.setImageUrl(mData.optJSONObject(position).optString(
                "picture"), R.drawable.comm_zhanwei_1);
        v_holder.mLevel
                .setText(mData.optJSONObject(position).optString("level"));
        return convertView;
    }

}
