/*
 * Backs a list in a popup menu with plain strings, showing each string in one text row. Rows are
 * inflated once and reused when the list passes an old view back.
 */
package com.meldarix.nationwidesecurepay.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torterio.easyrecharge.pe.R;

import java.util.List;

// 主界面弹出菜单适配器
public class PopupAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public PopupAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, because getCount is called without a check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, since strings carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflates only when there is no recycled view, and the text is then set on every call
			// so a reused row shows its new item.
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_popupwindow_item, null);
		}
		((TextView) view.findViewById(R.id.listview_popupwindow_item)).setText(mList.get(position));
		return view;
	}
}
