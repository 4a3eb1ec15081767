/*
 * Lists recent transactions: each row shows the name and phone fields of the JSON object at the
 * same position in the inherited data array.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

// 最近交易记录适配器
public class LastTransRecordAdapter extends ZJBaseAdapter {

    public LastTransRecordAdapter(BaseActivity activity, JSONArray data) {
        super(activity, data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only when a row is first inflated; recycled rows read it back from
        // the tag, which is why the tag lookup sits outside this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comm_lasttrans_record, null);

            ViewHolder v_holder = new ViewHolder();
            v_holder.mName = (TextView) convertView.findViewById(R.id.comm_lasttrans_record_name);
            v_holder.mPhone = (TextView) convertView.findViewById(R.id.comm_lasttrans_record_phone);
            convertView.setTag(v_holder);
        }
        ViewHolder v_holder = (ViewHolder) convertView.getTag();

        v_holder.mName.setText(mData.optJSONObject(position).optString("name"));
        v_holder.mPhone.setText(mData.optJSONObject(position).optString("phone"));
        return convertView;
    }


    private class ViewHolder {
        public TextView mName;
        public TextView mPhone;
    }

}
