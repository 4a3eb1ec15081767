/*
 * Renders each message row from the adapter's JSON array as a title, a formatted start time and an
 * unread sign. Rows are recycled through a ViewHolder kept as the view's tag, so the child views
 * are looked up only when a new row is inflated.
 */
package com.meldarix.nationwidesecurepay.sys_news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.GlobalDataHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

/**
 * 系统消息列表适配器
 */
public class SysNewsAdapter extends ZJBaseAdapter {

	public SysNewsAdapter(BaseActivity context, JSONArray data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_sys_news_item, null);
			hodler = new ViewHolder();
			hodler.mNameText = (TextView)convertView.findViewById(R.id.listview_sys_news_name);
			hodler.mDateText = (TextView)convertView.findViewById(R.id.listview_sys_news_date);
			hodler.mSign = (ImageView)convertView.findViewById(R.id.listview_sys_news_sign);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHolder) convertView.getTag();
		}
		
		// A missing isRead counts as 0, so rows without the field show as unread.
		int v_flag = mData.optJSONObject(position).optInt("isRead",0);
		// The sign shows only when a customer id is stored and the row is unread; INVISIBLE keeps
		// its space, so the text doesn't shift between rows.
		if(GlobalDataHelper.getInstance().containKey("g_customerId") && v_flag == 0){
			hodler.mSign.setVisibility(View.VISIBLE);
		}else{
			hodler.mSign.setVisibility(View.INVISIBLE);
		}
        hodler.mNameText.setText(mData.optJSONObject(position).optString("messageTitle"));
        hodler.mDateText.setText(NationwidesecurepayHelper.getTime(mData.optJSONObject(position).optString("startTime")));
		return convertView;
	}
	
	private class ViewHolder{
		public TextView mNameText;
		public TextView mDateText;
		public ImageView mSign;
	}
}
