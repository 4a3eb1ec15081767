/*
 * Caches bitmaps under string keys, first in an optional in-memory LruCache and then in an
 * SDCardCache directory that stores each image as a PNG file. get prefers a memory copy that has
 * not been recycled and otherwise decodes from disk, and put writes to every enabled tier. Unlike
 * the file cache, the disk tier is opened whenever it is requested, without first checking the
 * card; it is dropped only if the directory cannot be opened.
 */
package com.meldarix.zjcore.cache;

import android.graphics.Bitmap;

import com.meldarix.zjcore.ZJApplication;
import com.meldarix.zjcore.util.ZJLogger;

import java.io.File;

/**
 * 图片缓存
 * 
 * 
 */
public class ImageCache extends ZJCache<Bitmap>
{
    
    /**
     * bitmap内存缓存
     */
    private LruCache<String, Bitmap> m_memoryCache;
    
    /**
     * sd卡缓存
     */
    private SDCardCache m_SDCache;
    
    /**
     * 最大文件大小
     */
    private long m_maxByteSize = 10 * 1024 * 1024;
    
    /**
     * These are the tier switches. The disk switch is cleared in createSDCache when
     * openDiscardCache returns null, so get, contain and put skip the disk.
     */
    private boolean m_suportMemory;
    private boolean m_suportSD;
    
    /**
     * 构造函数
     * 
     * @param suportMemory
     *            是否支持内存缓存
     * @param suportSD
     *            是否支持sd缓存
     * @param maxSize
     *            最大缓存大小
     */
    public ImageCache(boolean suportMemory, boolean suportSD, long maxSize)
    {
        m_maxByteSize = maxSize;
        m_suportMemory = suportMemory;
        m_suportSD = suportSD;
        if (suportMemory)
        {
            m_memoryCache = new LruCache<String, Bitmap>(m_maxByteSize);
            m_memoryCache.evictAll();
        }
        if (suportSD)
        {
            createSDCache();
        }
    }
    
    /**
     * 创建SD卡缓存
     */
    private void createSDCache()
    {
        StringBuilder v_path = new StringBuilder();
        v_path.append(ZJApplication.getInstance().getFilesDir().getAbsolutePath()).append(File.separator).append(ZJApplication.getInstance().getCachePath())
                .append(File.separator);
        File v_baseDir = new File(v_path.toString());
        // With an item limit of 10000000, the byte limit is what normally triggers eviction.
        m_SDCache = SDCardCache.openDiscardCache(v_baseDir, 10000000, m_maxByteSize);
        if (m_SDCache == null)
        {
            // Both outcomes are logged at error level. Null means the directory was missing,
            // unwritable or short of space, and only the memory cache is used.
            ZJLogger.getInstance().error("sd card cahs is null.......");
            m_suportSD = false;
        }
        else
        {
            ZJLogger.getInstance().error("sd card cahs is not null.......");
        }
    }
    
    @Override
    public Bitmap get(String key)
    {
        Bitmap v_tempBitmap = null;
        if (m_suportMemory)
        {
            v_tempBitmap = m_memoryCache.get(key);
            // A recycled bitmap counts as a miss, so the image is decoded again from disk, which
            // yields a new RGB_565 bitmap.
            if (v_tempBitmap != null && !v_tempBitmap.isRecycled())
            {
                return v_tempBitmap;
            }
        }
        if (m_suportSD)
        {
            // A disk result is returned without being stored back in memory.
            v_tempBitmap = m_SDCache.getBitmap(key);
        }
        return v_tempBitmap;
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
    public void put(String key, Bitmap bitmap)
    {
        if (m_suportMemory)
        {
            m_memoryCache.put(key, bitmap);
        }
        if (m_suportSD)
        {
            // The disk tier ignores a key it already holds, so a changed bitmap under the same key
            // is not rewritten to disk.
            m_SDCache.put(key, bitmap);
        }
    }
    
    @Override
    public LruCache<String, Bitmap> getMemoryCache()
    {
        return m_memoryCache;
    }
    
    @Override
    public SDCardCache getSDCache()
    {
        return m_SDCache;
    }
}
