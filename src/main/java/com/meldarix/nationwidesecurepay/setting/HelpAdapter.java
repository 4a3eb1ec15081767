/*
 * Feeds a list view with help entries, pairing the title and content strings that share an index
 * in two parallel arrays. getView inflates a row only when the list offers no recycled view,
 * caches its two text views in a holder kept as the view's tag, and on reuse just rewrites the
 * texts for the new position.
 */
package com.meldarix.nationwidesecurepay.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torterio.easyrecharge.pe.R;

public class HelpAdapter extends BaseAdapter {

	private String mTitle[];
	private String mContent[];
	private Context mContext;
	
	public HelpAdapter(Context context, String title[], String content[]) {
		mContext = context;
		mTitle = title;
		mContent = content;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_help_item, null);
			viewholder = new ViewHolder();
			viewholder.mHelpTitleText = (TextView) view.findViewById(R.id.listview_help_title);
			viewholder.mHelpContentText = (TextView) view.findViewById(R.id.listview_help_content);
			view.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) view.getTag();
		}
		
		viewholder.mHelpTitleText.setText(mTitle[position]);
		viewholder.mHelpContentText.setText(mContent[position]);
		return view;
	}

	@Override
	public int getCount() {
		// The row count comes from the title array alone, so the content array must be at least as
		// long or getView throws for the extra positions.
		return mTitle.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the title; the content is reachable only by indexing the array directly.
		return mTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		public TextView mHelpTitleText;
		public TextView mHelpContentText;
	}

}
