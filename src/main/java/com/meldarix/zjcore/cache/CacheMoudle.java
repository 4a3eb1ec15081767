/*
 * Owns an image cache, a file cache and a temporary cache, creates them in start and empties their
 * memory parts in destory. The image and file caches are built with memory caching off and disk
 * caching on, each with a 5 MB limit. Temporary values are wrapped in TempCacheInfo with a
 * lifetime in milliseconds. start must run before destory, the getters or putTemp, because the
 * cache fields are null until then.
 */
package com.meldarix.zjcore.cache;

import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.ZJMoudle;

/**
 * 缓存模块
 * 
 * 
 */
public class CacheMoudle extends ZJMoudle
{
    
    /**
     * 图片缓存大小
     */
    private final long IMAGE_CACHE_SIZE = 5 * 1024 * 1024;
    /**
     * 文件缓存大小
     */
    private final long FILE_CACHE_SIZE = 5 * 1024 * 1024;
    
    /**
     * 图片缓存类
     */
    private ImageCache m_imageCache;
    /**
     * 文件读取类
     */
    private FileCache m_fileCache;
    
    /**
     * 临时缓存
     */
    private TempCache m_tempCache;
    
    @Override
    public void destory() throws Exception
    {
        
        // The image and file caches are created without memory caching, so their memory caches are
        // null here and only the temp cache is evicted.
        if (m_imageCache.getMemoryCache() != null)
        {
            m_imageCache.getMemoryCache().evictAll();
        }
        if (m_fileCache.getMemoryCache() != null)
        {
            m_fileCache.getMemoryCache().evictAll();
        }
        if (m_tempCache.getMemoryCache() != null)
        {
            m_tempCache.getMemoryCache().evictAll();
        }
    }
    
    /**
     * 构造函数
     * 
     * @param application
     *            app实例
     */
    public CacheMoudle(ZJApplication application)
    {
        super(application);
    }
    
    @Override
    public void start() throws Exception
    {
        // 5 * 1024 * 1024 is 5,242,880 bytes, passed as each disk cache's byte limit.
        m_imageCache = new ImageCache(false, true, IMAGE_CACHE_SIZE);
        m_fileCache = new FileCache(false, true, FILE_CACHE_SIZE);
        m_tempCache = new TempCache();
    }
    
    /**
     * 获取图片缓存
     * 
     * @return 图片缓存实例
     */
    public ImageCache getImageCache()
    {
        return m_imageCache;
    }
    
    /**
     * 获取文件缓存
     * 
     * @return 文件缓存实例
     */
    public FileCache getFileCache()
    {
        return m_fileCache;
    }
    
    /**
     * 添加临时缓存项
     * 
     * @param key
     *            关键字
     * @param value
     *            值
     * @param validMillisecond
     *            有效时间
     */
    public void putTemp(String key, Object value, long validMillisecond)
    {
        m_tempCache.put(key, new TempCacheInfo(key, value, validMillisecond));
    }
    
    /**
     * 获取临时缓存项
     * 
     * @param key
     *            关键字
     * @return 缓存值
     */
    public Object getTemp(String key)
    {
        return m_tempCache.getValue(key);
    }
    
}
