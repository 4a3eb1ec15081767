/*
 * Turns each JSON record in the adapter's data into a list row showing amount, account, time,
 * transaction type and a success or failure icon. Rows are reused through a ViewHolder stored in
 * the view's tag.
 */
package com.meldarix.nationwidesecurepay.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MyRecoderAdapter extends ZJBaseAdapter {

	public MyRecoderAdapter(BaseActivity context, JSONArray data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A layout is inflated only when there is no recycled view to reuse; otherwise the
			// holder saved in the tag gives the child views without new lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_recoder_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mMoneyText = (TextView) convertView.findViewById(R.id.listview_my_recoder_money);
			viewHolder.mIsOk = (ImageView) convertView.findViewById(R.id.listview_my_recoder_isok);
			viewHolder.mPhoneText = (TextView) convertView.findViewById(R.id.listview_my_recoder_phone);
			viewHolder.mPhoneDataText = (TextView) convertView.findViewById(R.id.listview_my_recoder_date);
			viewHolder.mPhoneStateText = (TextView) convertView.findViewById(R.id.listview_my_recoder_state);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// optInt yields 0 for a missing field, so a record without "status" or "shipStatus" gets
		// the failure icon.
		int orderStatus = mData.optJSONObject(position).optInt("status");
		int handsel_status = mData.optJSONObject(position).optInt("shipStatus");
		// A row counts as successful only when both the order status and the ship status equal 2.
		if (orderStatus == 2 && handsel_status == 2) {
			// 成功
			viewHolder.mIsOk.setImageResource(R.drawable.my_recoder_ok);
		}
		else {
			// 失败
			viewHolder.mIsOk.setImageResource(R.drawable.my_recoder_fail);
		}
		viewHolder.mMoneyText.setText(CommHelper.formatMeoney2Y(mData.optJSONObject(position).optString("tradeAmount")));
		viewHolder.mPhoneText.setText(mData.optJSONObject(position).optString("accountNum"));
		viewHolder.mPhoneDataText.setText(NationwidesecurepayHelper.getTime(mData.optJSONObject(position).optString("createTime")));
		// 交易类型 1.话费代缴 2.话费充值 3.短信充值
		int style = mData.optJSONObject(position).optInt("transactionType");
		// Maps transaction codes 1 to 3 to their labels; other codes leave the label text
		// unchanged.
		switch (style) {

			case 1:
				//话费代缴
				viewHolder.mPhoneStateText.setText("话费代缴");
				break;
			case 2:
				// 话费充值
				viewHolder.mPhoneStateText.setText("话费充值");
				break;
			case 3:
				//短信充值
				viewHolder.mPhoneStateText.setText("短信充值");
				break;

			default:
				break;
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		public TextView	mMoneyText;
		public ImageView	mIsOk;
		public TextView	mPhoneText;
		public TextView	mPhoneDataText;
		public TextView	mPhoneStateText;
	}
}
