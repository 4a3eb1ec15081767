/*
 * A process-wide key-value store backed by one static HashMap and shared through an eagerly
 * created singleton; values are kept as Object, so callers cast what get returns. HashMap allows
 * null values, so a null from get does not tell a missing key from a stored null, but containKey
 * does.
 */
package com.meldarix.zjcore.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局保存变量类 单例模式
 */
public class GlobalDataHelper {
	private static final Map<String, Object> mData = new HashMap<String, Object>();
	private static GlobalDataHelper mInstance = new GlobalDataHelper();
	
	private GlobalDataHelper() {}
	
	/**
	 * 获取helper实例
	 */
	public static GlobalDataHelper getInstance() {
		return mInstance;
	}
	
	/**
	 * 全局变量添加数据
	 */
	public void put(String key, Object obj) {
		mData.put(key, obj);
	}
	
	/**
	 * 全局变量获得数据
	 */
	public Object get(String key) {
		return mData.get(key);
	}
	
	/**
	 * 全局变量获得数据，不存在时返回空字符串
	 */
	public String getString(String key) {
		Object o = mData.get(key);
		// A missing key or a stored null both give an empty string; any other value gives its
		// toString().
		return o == null ? "" : o.toString();
	}
	
	/**
	 * 全局变量获取数据并且做删除操作
	 */
	public Object getAndRemove(String key) {
		// Returns the removed value, or null when the key was absent or mapped to null.
		return mData.remove(key);
	}
	
	/**
	 * 清除数据
	 */
	public void clear(String key) {
		mData.remove(key);
	}
	
	/**
	 * 清除全部数据
	 */
	public void clearAll() {
		mData.clear();
	}
	
	/**
	 * 是否包含该key值
	 */
	public boolean containKey(String key) {
		return mData.containsKey(key);
	}
	
	/**
	 * 是否包含该value值
	 */
	public boolean containsValue(Object value) {
		return mData.containsValue(value);
	}
}
