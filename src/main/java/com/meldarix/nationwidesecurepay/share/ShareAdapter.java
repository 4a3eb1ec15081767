/*
 * Supplies one list row per drawable id in the given array, and each row shows only that icon. A
 * row is inflated only when no recycled view is offered, and its image view is cached in a holder
 * kept as the view's tag. Recycled rows then just get the icon for their new position.
 */
package com.meldarix.nationwidesecurepay.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torterio.easyrecharge.pe.R;

public class ShareAdapter extends BaseAdapter{
	private Context mContext;
	private int mShareItem[];
	
	public ShareAdapter(Context context, int item[]) {
		mContext = context;
		mShareItem = item;
	}

	@Override
	public int getCount() {
		return mShareItem.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable id boxed as an Integer, while getItemId returns the position
		// itself.
		return mShareItem[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_share_item, null);
			holder = new ViewHolder();
			holder.mShareIcon = (ImageView) view.findViewById(R.id.listview_share_img);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		
		holder.mShareIcon.setImageResource(mShareItem[position]);
		return view;
	}

	private class ViewHolder{
		public ImageView mShareIcon;
	}
}
