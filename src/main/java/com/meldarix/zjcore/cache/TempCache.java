/*
 * Keeps TempCacheInfo entries in an in-memory LruCache and drops an entry lazily, when get finds
 * its expiry time already passed. There is no SD-card tier, so getSDCache returns null.
 */
package com.meldarix.zjcore.cache;

/**
 * 
 * 临时数据缓存，该缓存会根据生存时间，在访问时删除失效的数据
 */
public class TempCache extends ZJCache<TempCacheInfo> {

	/** 最大字节数 */
	private long m_maxByteSize = 5 * 1024 * 1024;
	/** 内存Cache */
	private LruCache<String, TempCacheInfo> m_memoryCache = null;
	
	public TempCache() {
       // The field initializer runs before this body, so the LruCache receives 5 * 1024 * 1024 =
       // 5242880.
       m_memoryCache = new LruCache<String, TempCacheInfo>(m_maxByteSize); 
	}
	
	public Object getValue(String key){
		TempCacheInfo tci = get(key);
		return tci != null ? tci.getValue() : null;
	}

	@Override
	public TempCacheInfo get(String key) {
		TempCacheInfo tci = m_memoryCache.get(key);
		if (tci == null) {
			return null;
		} else {
			//判断是否在生存期内
			if (tci.getBolishTime() != -1 && tci.getBolishTime() < System.currentTimeMillis()) {
				m_memoryCache.remove(key);
				return null;
			}
			return tci;
		}
	}
	
   /**
    * 判断是否包含该key的Cache
    * */
	@Override
	public boolean contain(String key) {
		// Skips the expiry check, so an expired entry still counts as present until get removes
		// it.
		return m_memoryCache.contain(key);
	}
	
	@Override
	public void put(String key, TempCacheInfo value) {
		m_memoryCache.put(key, value);
	}

	@Override
	public LruCache<String,TempCacheInfo> getMemoryCache() {
		return m_memoryCache;
	}

	@Override
	public SDCardCache getSDCache() {
		return null;
	}
	
	
}
