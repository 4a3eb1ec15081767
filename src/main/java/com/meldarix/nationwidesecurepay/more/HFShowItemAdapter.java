/*
 * Fills each list row with two text views, taken from the "key" and "value" strings of the
 * JSONObject at that position. Rows are recycled through a ViewHolder stored in the view tag. Both
 * balance screens build their arrays in this shape.
 */
package com.meldarix.nationwidesecurepay.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class HFShowItemAdapter extends ZJBaseAdapter {
    /**
     * <p>描       述：构造方法</p>
     */
    public HFShowItemAdapter(BaseActivity context, JSONArray data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v_holder = null;
        if (null == convertView) {
            // Inflated only when there is no view to recycle. Otherwise the holder in the tag is
            // reused.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_hfye_item, null);

            v_holder = new ViewHolder();
            v_holder.mKey = (TextView) convertView.findViewById(R.id.hfye_item_key);
            v_holder.mValue = (TextView) convertView.findViewById(R.id.hfye_item_value);

            convertView.setTag(v_holder);
        }
        // Taken from the tag on both paths, so new and recycled rows are bound the same way.
        v_holder = (ViewHolder) convertView.getTag();

        v_holder.mKey.setText(mData.optJSONObject(position).optString("key"));
        // Both texts are set on every call, so a recycled row never shows the previous row's
        // values.
        v_holder.mValue.setText(mData.optJSONObject(position).optString("value"));
        return convertView;
    }

    private class ViewHolder {
        public TextView mKey;
        public TextView mValue;
    }
}
