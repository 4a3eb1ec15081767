/*
 * Caches files under string keys in two tiers: an optional in-memory LruCache and an SDCardCache
 * directory under the app's files dir. get and contain try memory first and fall back to disk, and
 * put writes to every enabled tier. The disk tier is dropped when the card is reported unusable or
 * the directory cannot be opened, and only memory is used from then on.
 */
package com.meldarix.zjcore.cache;

import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.util.DeviceHelper;

import java.io.File;

/**
 * 文件缓存类
 * 
 * 
 */
public class FileCache extends ZJCache<File>
{
    
    /**
     * File内存缓存
     */
    private LruCache<String, File> m_memoryCache;
    
    /**
     * sd卡缓存
     */
    private SDCardCache m_SDCache;
    
    /**
     * 最大文件大小
     */
    private long m_maxByteSize = 40 * 1024 * 1024;
    /**
     * 是否支持内存缓存
     */
    private boolean m_suportMemory;
    /**
     * 是否支持sd卡缓存
     */
    private boolean m_suportSD;
    
    /**
     * 构造函数
     * 
     * @param suportMemory
     *            是否支持内存缓存
     * @param suportSD
     *            是否支持SD卡缓存
     * @param maxSize
     *            最大文件大小
     */
    public FileCache(boolean suportMemory, boolean suportSD, long maxSize)
    {
        m_maxByteSize = maxSize;
        m_suportMemory = suportMemory;
        m_suportSD = suportSD;
        if (suportMemory)
        {
            m_memoryCache = new LruCache<String, File>(maxSize);
            m_memoryCache.evictAll();
        }
        // The disk cache is built only when DeviceHelper reports the card usable; without it
        // m_suportSD is cleared, so only the memory cache is used.
        if (suportSD && DeviceHelper.isCanUseSdCard())
        {
            createSDCache();
        }
        // This also clears the flag when openDiscardCache returns null for a missing, unwritable
        // or too small directory, so later calls never touch a null disk cache.
        m_suportSD = m_SDCache != null;
    }
    
    /**
     * 创建SD卡缓存
     */
    private void createSDCache()
    {
        StringBuilder v_path = new StringBuilder();
        // The directory is the files dir, then the configured cache path, then a separator. The
        // item limit is fixed at 10000000, so in practice the byte limit decides eviction.
        v_path.append(ZJApplication.getInstance().getFilesDir().getAbsolutePath()).append(File.separator).append(ZJApplication.getInstance().getCachePath())
                .append(File.separator);
        File v_baseDir = new File(v_path.toString());
        m_SDCache = SDCardCache.openDiscardCache(v_baseDir, 10000000, m_maxByteSize);
    }
    
    @Override
    public File get(String key)
    {
        File v_tempFile = null;
        if (m_suportMemory)
        {
            // A memory miss falls through to disk, and a disk hit is not copied back into memory.
            v_tempFile = m_memoryCache.get(key);
            if (v_tempFile != null)
            {
                return v_tempFile;
            }
        }
        if (m_suportSD)
        {
            v_tempFile = m_SDCache.getFile(key);
        }
        return v_tempFile;
    }
    
    @Override
    public boolean contain(String key)
    {
        boolean v_has = false;
        if (m_suportMemory)
        {
            v_has = m_memoryCache.contain(key);
            if (v_has)
            {
                return v_has;
            }
        }
        if (m_suportSD)
        {
            v_has = m_SDCache.containsKey(key);
        }
        return v_has;
    }
    
    @Override
    public void put(String key, File file)
    {
        if (m_suportMemory)
        {
            // Both tiers receive the file. The disk tier copies it and ignores a key it already
            // maps.
            m_memoryCache.put(key, file);
        }
        if (m_suportSD)
        {
            m_SDCache.put(key, file);
        }
    }
    
    @Override
    public LruCache<String, File> getMemoryCache()
    {
        return m_memoryCache;
    }
    
    @Override
    public SDCardCache getSDCache()
    {
        return m_SDCache;
    }
    
}
