/*
 * Renders each JSONObject of the array as a grid cell with an icon and a name, and recycles cells
 * through a ViewHolder kept in the view tag. The icon is forced to a square of side iconw when a
 * cell is first inflated. Three exact names get dimmed text, and two of them also get a fixed icon
 * in place of the one from the data.
 */
package com.meldarix.nationwidesecurepay.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MoreItemAdapter extends ZJBaseAdapter {

    /**
     * Side of the square icon, used as both width and height of LinearLayout.LayoutParams, so it
     * is in pixels.
     */
    private int iconw;

    /**
     * <p>描       述：构造方法</p>
     */
    public MoreItemAdapter(BaseActivity context, JSONArray data, int iconw) {
        super(context, data);
        this.iconw = iconw;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v_holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main2, null);
            v_holder = new ViewHolder();
            v_holder.mIcon = (ImageView) convertView.findViewById(R.id.item_main2_icon);
            // The size is set only when a cell is inflated; recycled cells keep it from their
            // first use.
            v_holder.mIcon.setLayoutParams(new LinearLayout.LayoutParams(iconw, iconw));
            v_holder.mText = (TextView) convertView.findViewById(R.id.item_main2_txt);
            convertView.setTag(v_holder);
        }
        // Read back from the tag on both paths, so new and recycled cells are filled the same way.
        v_holder = (ViewHolder) convertView.getTag();

        // "icon" holds a drawable resource id, not a URL or name.
        v_holder.mIcon.setImageResource(mData.optJSONObject(position).optInt("icon"));
        v_holder.mText.setText(mData.optJSONObject(position).optString("name"));

        // The text colour is set in every branch because a recycled cell would otherwise keep the
        // colour of the row it last showed. These overrides must stay after the generic icon set
        // above, or the fixed icons would be overwritten.
        String v_name = mData.optJSONObject(position).optString("name");
        if ("话费余额查询".equals(v_name)) {
            v_holder.mIcon.setImageResource(R.drawable.main2_huafeiyue_1);
            v_holder.mText.setTextColor(mContext.getResources().getColor(R.color.white_30));
        } else if ("手机套餐查询".equals(v_name)) {
            v_holder.mIcon.setImageResource(R.drawable.main2_shoutaocan_1);
            v_holder.mText.setTextColor(mContext.getResources().getColor(R.color.white_30));
        } else if ("信用卡还款".equals(v_name)) {
            v_holder.mText.setTextColor(mContext.getResources().getColor(R.color.white_30));
        } else {
            v_holder.mText.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView mIcon;
        private TextView mText;
    }

}
