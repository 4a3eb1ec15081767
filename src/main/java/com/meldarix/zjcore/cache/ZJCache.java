package com.meldarix.zjcore.cache;

/**
 * 缓存管理
 * */
public abstract class ZJCache<T> {

	/**
	 * 根据key获取value值
	 *
	 * @param key
	 * @return
	 */
	public abstract T get(String key);

	/**
	 * 判断是否存在key的缓存
	 *
	 * @param key
	 * @return
	 */
	public abstract boolean contain(String key);

	/**
	 * 放键值对到缓存中
	 *
	 * @param key
	 * @param value
	 */
	public abstract void put(String key, T value);

	/**
	 * 获取当前的SD卡缓存器
	 * @return
	 */
	public abstract SDCardCache getSDCache();

	/**
	 * 获取当前内存缓存器
	 * @return
	 */
	public abstract LruCache<String, T> getMemoryCache();
}
