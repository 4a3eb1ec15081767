/*
 * Backs a grid of top-up amounts: each entry of the inherited JSON array is read as a string and
 * shown in one cell. The cell whose string equals the selected amount is drawn in red with its
 * icon shown, while the other cells use the normal font color and a plain border. setSelectMoney
 * stores the choice and invalidates the data set, so every visible cell is drawn again with the
 * new highlight.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class HFCZChooseMoneyAdapter extends ZJBaseAdapter {
    /**
     * Null until set, so at first no cell is highlighted; the match is an exact string comparison,
     * so "50" does not match "50.00".
     */
    private String mSelectMoney = null;


    public HFCZChooseMoneyAdapter(BaseActivity activity, JSONArray data) {
        super(activity, data);
    }

    public void setSelectMoney(String selectMoney) {
        mSelectMoney = selectMoney;
        notifyDataSetInvalidated();
    }

    /**
     * Returns the last value passed to setSelectMoney, which need not appear in the data.
     */
    public String getSelectMoney() {
        return mSelectMoney;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler;
        // Cells are recycled: a holder is built once for each inflated cell and read back from the
        // tag after that, so both branches below must set the icon, the background and both text
        // colors.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_hfcz_money_item, null);
            hodler = new ViewHolder();
            hodler.mMoneyText = (TextView) convertView.findViewById(R.id.gridview_hfcz_money_num);
            hodler.mIcon = (ImageView) convertView.findViewById(R.id.gridview_hfcz_money_icon);
            hodler.mParent = convertView.findViewById(R.id.gridview_hfcz_money_parent);
            hodler.mUnit = (TextView) convertView.findViewById(R.id.gridview_hfcz_money_unit);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        hodler.mMoneyText.setText(mData.optString(position));
        if ((mData.optString(position)).equals(mSelectMoney)) {
            hodler.mIcon.setVisibility(View.VISIBLE);
            hodler.mParent.setBackgroundResource(R.drawable.comm_corner3_red);
            hodler.mMoneyText.setTextColor(mContext.getResources().getColor(R.color.red));
            hodler.mUnit.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            hodler.mIcon.setVisibility(View.INVISIBLE);
            hodler.mParent.setBackgroundResource(R.drawable.comm_corner3);
            hodler.mMoneyText.setTextColor(mContext.getResources().getColor(R.color.font_color));
            hodler.mUnit.setTextColor(mContext.getResources().getColor(R.color.font_color));
        }
        return convertView;
    }


    private class ViewHolder {
        public TextView mMoneyText;
        public ImageView mIcon;
        private View mParent;
        private TextView mUnit;
    }
}
