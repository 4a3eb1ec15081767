/*
 * Renders each JSONObject in the adapter's array as a row showing a formatted bankCardNum and a
 * detail view. The detail view is visible or gone depending on mShowDetail, which the two-argument
 * constructor sets to true. Each row's child views are looked up once and cached in a ViewHolder
 * stored in the row's tag.
 */
package com.meldarix.nationwidesecurepay.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.nationwidesecurepay.util.NationwidesecurepayHelper;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MyBindBankNumAdapter extends ZJBaseAdapter {
	/**
	 * Fixed at construction and applied to every row. When true, the detail view is visible. When
	 * false, it is GONE and takes up no space.
	 */
	private boolean mShowDetail;

	public MyBindBankNumAdapter(BaseActivity p_ac, JSONArray p_data, boolean p_showDetail) {
		super(p_ac, p_data);
		mShowDetail = p_showDetail;
	}

	public MyBindBankNumAdapter(BaseActivity p_ac, JSONArray p_data) {
		super(p_ac, p_data);
		mShowDetail = true;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		// A recycled row reuses its tagged ViewHolder. Only a new row is inflated and has its
		// child views looked up.
		if (p_convertView == null) {
			p_convertView = LayoutInflater.from(this.mContext).inflate(R.layout.listview_my_bindbanknum_item, null);
			ViewHolder v_holder = new ViewHolder();
			v_holder.mText = (TextView) p_convertView.findViewById(R.id.listview_my_bindbanknum_num);
			v_holder.mDetail = p_convertView.findViewById(R.id.listview_my_bindbanknum_detail);
			p_convertView.setTag(v_holder);
		}
		ViewHolder v_holder = (ViewHolder) p_convertView.getTag();

		// The row data is the JSONObject at the same index as the list position.
		JSONObject v_obj = this.mData.optJSONObject(p_position);
		String v_bankNum = v_obj.optString("bankCardNum");
		// The raw number is passed through formatBankCardNum before display.
		v_bankNum = NationwidesecurepayHelper.formatBankCardNum(v_bankNum);
		v_holder.mText.setText(v_bankNum);

		// Both branches set the visibility, so a reused row never keeps the state from an earlier
		// binding.
		if (this.mShowDetail) {
			v_holder.mDetail.setVisibility(View.VISIBLE);
		} else {
			v_holder.mDetail.setVisibility(View.GONE);
		}
		return p_convertView;
	}

	private class ViewHolder {
		public TextView mText;
		public View mDetail;
	}
}
