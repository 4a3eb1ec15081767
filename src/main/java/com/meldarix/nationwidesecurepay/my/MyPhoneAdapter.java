/*
 * Renders each JSONObject in the adapter's data as a list row showing "accountNum", a formatted
 * "bankCardNum" and, only when "threshold" is non-empty, the threshold and amount in yuan.
 * Recycled rows keep their ViewHolder as the view tag, so child views are looked up once per
 * inflated row.
 */
package com.meldarix.nationwidesecurepay.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.CommHelper;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MyPhoneAdapter extends ZJBaseAdapter {

	public MyPhoneAdapter(BaseActivity context, JSONArray data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_my_phone_item, null);
			holder.mPhoneText = (TextView) convertView
					.findViewById(R.id.listview_my_phone_phone);
			holder.mPhoneCardID = (TextView) convertView
					.findViewById(R.id.listview_my_phone_card_ID);
			holder.mPhoneFaZhiText = (TextView) convertView
					.findViewById(R.id.listview_my_phone_fazhi);
			holder.mPhoneMoneyText = (TextView) convertView
					.findViewById(R.id.listview_my_phone_money);
			holder.mJinEFazhi = convertView
					.findViewById(R.id.listview_my_phone_fazhijine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mPhoneText.setText(mData.optJSONObject(position).optString(
				"accountNum"));
		holder.mPhoneCardID.setText(NationwidesecurepayHelper
				.formatBankCardNum(mData.optJSONObject(position).optString(
						"bankCardNum")));
		String str_threshold = mData.optJSONObject(position).optString(
				"threshold");
		// When there is no threshold, the threshold/amount group is hidden with INVISIBLE, which
		// keeps its space. Because rows are recycled, the else branch must set VISIBLE again on a
		// row hidden earlier.
		if (CommHelper.checkNull(str_threshold)) {
			holder.mJinEFazhi.setVisibility(View.INVISIBLE);
		} else {
			holder.mJinEFazhi.setVisibility(View.VISIBLE);
			holder.mPhoneFaZhiText.setText(CommHelper.formatMeoney2Y(mData
					.optJSONObject(position).optString("threshold")));
			// The amount is shown only together with a threshold; a row with an amount but no
			// threshold shows neither.
			holder.mPhoneMoneyText.setText(CommHelper.formatMeoney2Y(mData
					.optJSONObject(position).optString("amount")));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView mPhoneText;
		public TextView mPhoneCardID;
		public TextView mPhoneFaZhiText;
		public TextView mPhoneMoneyText;
		private View mJinEFazhi;
	}

}
