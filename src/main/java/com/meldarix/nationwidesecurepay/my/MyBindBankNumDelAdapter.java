/*
 * List adapter for bound phone rows, each with a checkbox. Every row object carries an "s" flag (0
 * unticked, 1 ticked) that getView renders from, and mSelectIds holds the bindAccountId of ticked
 * rows in tick order; onCheckedChanged keeps both in step. delSelect removes the selected rows
 * from the shared array, and callers then reset the selection with refreshSelectIdsJson.
 */
package com.meldarix.nationwidesecurepay.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldarix.json.JSONArray;
import com.meldarix.zjcore.BaseActivity;
import com.meldarix.zjcore.util.ZJBaseAdapter;
import com.torterio.easyrecharge.pe.R;

public class MyBindBankNumDelAdapter extends ZJBaseAdapter implements CompoundButton.OnCheckedChangeListener{
	private JSONArray mSelectIds;// 选择删除的ids
	
	
	public MyBindBankNumDelAdapter(BaseActivity context, JSONArray data) {
		super(context, data);
		for(int i = 0 ;i<mData.length();i++){
			// Marks each row unticked by writing into the caller's row objects.
			mData.optJSONObject(i).put("s", 0);//0表示未选中，1表示选中
		}
		mSelectIds = new JSONArray();
	}

	public JSONArray getSelectIdsJson(){
		return mSelectIds;
	}
	public void refreshSelectIdsJson(){
		mSelectIds = new JSONArray();
		for(int i = 0 ;i<mData.length();i++){
			mData.optJSONObject(i).put("s", 0);//0表示未选中，1表示选中
		}
	}
	
	/**
	 * Joins with commas but no trailing one: ["12","15"] gives "12,15", and no selection gives "".
	 */
	public String getSelectId(){
		StringBuffer v_sb = new StringBuffer();
		for(int i = 0 ;i<mSelectIds.length();i++){
			v_sb.append(mSelectIds.optString(i));
			if(i!=mSelectIds.length()-1){
				v_sb.append(",");
			}
		}
		return v_sb.toString();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v_holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_my_bindbanknum_item_del, null);
			
			v_holder = new ViewHolder();
			v_holder.mText = (TextView) convertView.findViewById(R.id.listview_my_bindbanknum_del_num);
			v_holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.listview_my_bindbanknum_del_icon);
			convertView.setTag(v_holder);
		}else{
			v_holder = (ViewHolder)convertView.getTag();
		}
		v_holder.mText.setText(mData.optJSONObject(position).optString("accountNum"));
		// The checkbox id is set to the row position so onCheckedChanged can find its row through
		// buttonView.getId().
		v_holder.mCheckBox.setId(position);
		//复用的CheckBox设置状态时不触发选中回调
		v_holder.mCheckBox.setOnCheckedChangeListener(null);
		if(mData.optJSONObject(position).optInt("s",0)==0){
			v_holder.mCheckBox.setChecked(false);
		}else{
			v_holder.mCheckBox.setChecked(true);
		}
		v_holder.mCheckBox.setOnCheckedChangeListener(this);
		return convertView;
	}
	
	private class ViewHolder{
		public TextView mText;
		private CheckBox mCheckBox;
	}
	
	public void delSelect(){
		// delSelectById removes the first row whose bindAccountId matches; an id with no matching
		// row removes nothing.
		for(int i = 0 ;i<mSelectIds.length();i++){
			String v_id = mSelectIds.optString(i);
			delSelectById(v_id);
		}
		this.notifyDataSetChanged();
	}
	
	private void delSelectById(String id){
		for(int i = 0 ;i<mData.length();i++){
			String v_myid = mData.optJSONObject(i).optString("bindAccountId");
			if(v_myid.equals(id)){
				// The loop stops after one removal, since remove shifts the later indices down.
				mData.remove(i);
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String v_id = mData.optJSONObject(buttonView.getId()).optString("bindAccountId");
		// Unticking removes the first matching id; ticking appends one, and because getView
		// detaches this listener while it sets the state, redrawn rows do not add ids twice.
		if(!isChecked){
			mData.optJSONObject(buttonView.getId()).put("s", 0);
			for(int i = 0 ;i<mSelectIds.length();i++){
				if(v_id.equals(mSelectIds.optString(i))){
					mSelectIds.remove(i);
					break;
				}
			}

		}else{
			mData.optJSONObject(buttonView.getId()).put("s", 1);
			mSelectIds.put(v_id);
		}
	}
	
}
