/*
 * Memory cache built on the Android LruCache that takes its size as a long and can check whether a
 * key is present.
 */
package com.meldarix.zjcore.cache;

/**
 * 内存缓存：系统LruCache加上long容量的构造和contain
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
	public LruCache(long maxSize) {
		super((int) maxSize);
	}

	/**
	 * Goes through get, so a found key also counts as a cache hit and becomes the most recently
	 * used entry.
	 */
	public boolean contain(K key) {
		return get(key) != null;
	}
}
