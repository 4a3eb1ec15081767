package com.meldarix.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSONArray is an ordered sequence of values. Its elements are held by
 * reference: changing an object got from it changes the array.
 */
public class JSONArray {
	final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * Parse a JSON array text such as <code>[1,"a",{"b":null}]</code>.
	 * 
	 * @throws JSONException if the text is not a JSON array.
	 */
	public JSONArray(String source) {
		new JSONObject.Parser(source).parse(this);
	}

	public int length() {
		return this.list.size();
	}

	private Object opt(int index) {
		return index >= 0 && index < this.list.size() ? this.list.get(index) : null;
	}

	public JSONObject optJSONObject(int index) {
		Object v = opt(index);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	/**
	 * @return the element as text, or "" if there is none or it is null.
	 */
	public String optString(int index) {
		Object v = opt(index);
		return v == null ? "" : v.toString();
	}

	public JSONArray put(Object value) {
		this.list.add(JSONObject.checked(value));
		return this;
	}

	/**
	 * Set the element at index, padding with nulls if index is past the end.
	 */
	public JSONArray put(int index, Object value) {
		if (index < 0) {
			throw new JSONException("Index " + index + " not found.");
		}
		JSONObject.checked(value);
		if (index < this.list.size()) {
			this.list.set(index, value);
		} else {
			while (index > this.list.size()) {
				this.list.add(null);
			}
			this.list.add(value);
		}
		return this;
	}

	/**
	 * Remove the element at index; the ones after it move down by one.
	 * 
	 * @return the removed element, or null if there was none.
	 */
	public Object remove(int index) {
		Object v = opt(index);
		if (index >= 0 && index < this.list.size()) {
			this.list.remove(index);
		}
		return v;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[");
		for (Object v : this.list) {
			if (b.length() > 1) {
				b.append(',');
			}
			b.append(JSONObject.valueToString(v));
		}
		return b.append(']').toString();
	}
}
