/*
 * List adapter base that keeps its rows in a JSONArray and gives each row as a JSONObject, or as
 * text for elements that are not objects. setData replaces the rows and addData appends to them,
 * optionally skipping duplicates by a key. Both refresh the list through notifyDataSetChanged.
 * Subclasses supply getView using mContext and the rows.
 */
package com.meldarix.zjcore.util;

import android.widget.BaseAdapter;

import com.meldarix.json.JSONArray;
import com.meldarix.json.JSONObject;
import com.meldarix.zjcore.BaseActivity;

/**
 * 以JSONArray为数据的适配器基类
 */
public abstract class ZJBaseAdapter extends BaseAdapter {
	protected BaseActivity mContext;
	protected JSONArray mData;

	public ZJBaseAdapter(BaseActivity context, JSONArray data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list, so the adapter can be built before any data
		// arrives.
		return mData == null ? 0 : mData.length();
	}

	/**
	 * 对象元素返回JSONObject，其他元素返回其文本
	 */
	@Override
	public Object getItem(int position) {
		return item(mData, position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids change when rows are removed or added in the middle.
		return position;
	}

	public JSONArray getData() {
		return mData;
	}

	public void setData(JSONArray data) {
		mData = data;
		// Keeps the caller's array itself, so later changes made to it show up on the next
		// refresh.
		notifyDataSetChanged();
	}

	/**
	 * 追加数据并刷新；checkRepeat为true时跳过key字段值已存在的对象
	 */
	public void addData(JSONArray data, boolean checkRepeat, String key) {
		if (mData == null) {
			mData = new JSONArray();
		}
		// data must not be null.
		for (int i = 0; i < data.length(); i++) {
			JSONObject v_obj = data.optJSONObject(i);
			// Also skips a repeat within the same batch, because earlier items are already in
			// mData when later ones are checked. Objects without the key read as "" and so match
			// each other: of two such objects, the second is dropped.
			if (checkRepeat && v_obj != null && contains(key, v_obj.optString(key))) {
				continue;
			}
			// Elements are added through item, so non-object elements are stored as text; a number
			// 5 is added as "5".
			mData.put(item(data, i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear scan that compares the key's text value in each object row; rows that are not objects
	 * are ignored.
	 */
	private boolean contains(String key, String value) {
		for (int i = 0; i < mData.length(); i++) {
			JSONObject v_obj = mData.optJSONObject(i);
			if (v_obj != null && value.equals(v_obj.optString(key))) {
				return true;
			}
		}
		return false;
	}

	private static Object item(JSONArray data, int position) {
		JSONObject v_obj = data.optJSONObject(position);
		return v_obj != null ? v_obj : data.optString(position);
	}
}
