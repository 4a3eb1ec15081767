/*
 * Lists the user's bank cards as text rows: each entry of the inherited array is a string. A row
 * shows the entry as formatted by NationwidesecurepayHelper.formatBankCardNum, unless the entry is
 * the literal label for using another card, which is shown unchanged.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

// 选择银行卡适配器
public class SelectBankCardAdapter extends ZJBaseAdapter {

    public SelectBankCardAdapter(BaseActivity activity, JSONArray data) {
        super(activity, data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_selectbankcard, null);

            ViewHolder v_holder = new ViewHolder();
            v_holder.mText = (TextView) convertView.findViewById(R.id.listview_selectbankcard_text);
            convertView.setTag(v_holder);
        }
        ViewHolder v_holder = (ViewHolder) convertView.getTag();
        String v_bank = mData.optString(position);
        // The label row is matched by its exact text, so the data must hold this same string; any
        // other value, even one that is not a number, goes through formatBankCardNum.
        if ("使用其他银行卡".equals(v_bank)) {
            v_holder.mText.setText(v_bank);
        } else {
            v_bank = NationwidesecurepayHelper.formatBankCardNum(v_bank);
            v_holder.mText.setText(v_bank);
        }
        return convertView;
    }


    private class ViewHolder {
        private TextView mText;
    }

}
