/*
 * Keeps cached bitmaps and files as cache_-prefixed files in one directory. An access-ordered map
 * from key to path drives least-recently-used eviction. put saves the file, records it, adds its
 * length to a running byte total, then evicts the eldest entries until both the item and byte
 * limits hold. Lookups use the map, but a file already on disk under the key's name is adopted
 * into the map and counted, so files from an earlier run are found lazily. put, the lookups and
 * clearCache hold the map's lock.
 */
package com.meldarix.zjcore.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldarix.zjcore.util.FileHelper;
import com.meldarix.zjcore.util.ZJLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SD卡缓存
 * 
 * 
 */
public class SDCardCache
{
    /**
     * 文件存放路径
     */
    private File m_baseDir;
    
    /**
     * 初始化容量
     */
    private final int m_initialCapacity = 32;
    
    /**
     * 负载因子
     */
    private final float m_loadFactor = 0.7f;
    
    /**
     * 缓存文件HASH表
     */
    private final Map<String, String> m_fileMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(
            m_initialCapacity, m_loadFactor, true));
    
    /**
     * 缓存文件名称头信息
     */
    private final String CACHE_HEADER = "cache_";
    
    /**
     * 当前缓存文件数
     */
    private int m_itemCount;
    
    /**
     * 最大缓存文件数
     */
    private int m_maxItemSize = 100;
    
    /**
     * 当前缓存文件大小
     */
    private long m_byteSize;
    
    /**
     * 最大缓存文件大小
     */
    private long m_maxByteSize = 20 * 1024 * 1024;
    
    /**
     * 压缩比
     */
    private int mCompressQuality = 100;
    
    /**
     * 压缩格式
     */
    private Bitmap.CompressFormat mCompressFormat;
    
    /**
     * 构造函数
     * 
     * @param baseDir
     *            基本路径
     * @param maxSize
     *            最大缓存文件数
     * @param maxByteSize
     *            最大缓存文件大小
     */
    private SDCardCache(File baseDir, int maxSize, long maxByteSize)
    {
        this.m_maxByteSize = maxByteSize;
        this.m_maxItemSize = maxSize;
        this.m_baseDir = baseDir;
        // Every bitmap is saved as PNG at quality 100. PNG is lossless, so the quality value does
        // not change the output.
        this.mCompressFormat = Bitmap.CompressFormat.PNG;
    }
    
    /**
     * 构建缓存管理器
     * 
     * @param dir
     *            缓存目录
     * @param maxSize
     *            最大缓存文件数
     * @param maxByteSize
     *            最大缓存文件大小
     * @return SDCardCache实例
     */
    public static SDCardCache openDiscardCache(File dir, int maxSize, long maxByteSize)
    {
        // The result of mkdirs is not checked; the isDirectory test below catches a directory that
        // could not be made.
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        // Null is returned unless the directory exists, is writable and has more usable space than
        // the byte limit. For a 5 MB limit, exactly 5,242,880 free bytes is not enough.
        if (!dir.isDirectory() || !dir.canWrite() || FileHelper.getUsableSpace(dir) <= maxByteSize)
        {
            return null;
        }
        return new SDCardCache(dir, maxSize, maxByteSize);
    }
    
    /**
     * 添加bitmap缓存
     * 
     * @param key
     *            关键字
     * @param bitmap
     *            图片
     */
    public void put(String key, Bitmap bitmap)
    {
        synchronized (m_fileMap)
        {
            // A key that is already mapped is left as it is, so put never overwrites an entry.
            if (m_fileMap.get(key) == null)
            {
                String filePath = getFilePath(m_baseDir, key);
                try
                {
                    // Only a successful write is recorded. resizeCache counts the file, then
                    // flushCahe evicts the eldest entries; if this file alone exceeds the byte
                    // limit, it is removed as well.
                    if (FileHelper.writeBitmapToFile(bitmap, filePath, mCompressFormat, mCompressQuality))
                    {
                        resizeCache(key, filePath);
                        flushCahe();
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    ZJLogger.getInstance().error("文件没有找到:" + e.getMessage());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    ZJLogger.getInstance().error("写文件异常:" + e.getMessage());
                }
            }
        }
    }
    
    /**
     * 添加文件缓存
     * 
     * @param key
     *            关键字
     * @param file
     *            文件
     */
    public void put(String key, File file)
    {
        synchronized (m_fileMap)
        {
            if (m_fileMap.get(key) == null)
            {
                String filePath = getFilePath(m_baseDir, key);
                try
                {
                    // A copy is written to the key's cache path, and that path, not the source, is
                    // what the map records.
                    FileHelper.doCopyFile(file, new File(filePath), true);
                    resizeCache(key, filePath);
                    flushCahe();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    ZJLogger.getInstance().error("文件没有找到:" + e.getMessage());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    ZJLogger.getInstance().error("写文件异常:" + e.getMessage());
                }
            }
        }
    }
    
    /**
     * 获取Bitmap缓存
     * 
     * @param key
     *            关键字
     * @return 图片，不存在时返回null
     */
    public Bitmap getBitmap(String key)
    {
        if (m_fileMap == null)
        {
            ZJLogger.getInstance().error("sd cach filemap is null ............");
        }
        synchronized (m_fileMap)
        {
            Bitmap bitmap = null;
            try
            {
                // The map lookup also marks the entry as most recently used. Decoding uses
                // RGB_565, two bytes per pixel, so any alpha is lost, and a file decodeFile cannot
                // read gives null.
                String filePath = m_fileMap.get(key);
                if (filePath != null)
                {
                    String existingFile = getFilePath(m_baseDir, key);
                    BitmapFactory.Options v_ops = new BitmapFactory.Options();
                    v_ops.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(existingFile, v_ops);
                }
                else
                {
                    String existingFile = getFilePath(m_baseDir, key);
                    File v_file = new File(existingFile);
                    if (v_file.exists())
                    {
                        // resizeCache puts the same pair again and adds one item and the file's
                        // length to the totals.
                        m_fileMap.put(key, existingFile);
                        resizeCache(key, existingFile);
                        BitmapFactory.Options v_ops = new BitmapFactory.Options();
                        v_ops.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeFile(existingFile, v_ops);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception yields null, and the map entry stays in place.
                e.printStackTrace();
                ZJLogger.getInstance().error("从SD卡读取图片异常：" + e.getMessage());
            }
            return bitmap;
        }
    }
    
    public String getCachPath()
    {
        return m_baseDir.getAbsolutePath();
    }
    
    /**
     * 获取文件缓存
     * 
     * @param key
     *            关键字
     * @return 文件，不存在时返回null
     */
    public File getFile(String key)
    {
        synchronized (m_fileMap)
        {
            File v_file;
            String filePath = m_fileMap.get(key);
            if (filePath != null)
            {
                // The File is built from the mapped path without checking that it still exists on
                // disk.
                v_file = new File(filePath);
            }
            else
            {
                String existingFile = getFilePath(m_baseDir, key);
                v_file = new File(existingFile);
                if (v_file.exists())
                {
                    m_fileMap.put(key, existingFile);
                    resizeCache(key, existingFile);
                }
                else
                {
                    // A miss returns null and registers nothing.
                    v_file = null;
                }
            }
            return v_file;
        }
    }
    
    /**
     * 设置缓存
     * 
     * @param key
     *            关键字
     * @param file
     *            文件路径
     */
    private void resizeCache(String key, String file)
    {
        // Count and size grow on every call, even for a key that is already mapped, so each caller
        // checks the map first.
        m_fileMap.put(key, file);
        m_itemCount++;
        // File.length gives 0 for a path that does not exist.
        m_byteSize += new File(file).length();
    }
    
    /**
     * 检测key是否存在
     * 
     * @param key
     *            关键字
     * @return 存在返回true，否则返回false
     */
    public boolean containsKey(String key)
    {
        boolean contained = true;
        // A file found on disk is registered and counted, so this check can change the cache
        // state; it holds the map's lock as getBitmap and getFile do.
        synchronized (m_fileMap)
        {
            if (!m_fileMap.containsKey(key))
            {
                String existingFile = getFilePath(m_baseDir, key);
                if (!new File(existingFile).exists())
                {
                    contained = false;
                }
                else
                {
                    resizeCache(key, existingFile);
                }
            }
        }
        return contained;
    }
    
    /**
     * 获取当前缓存数
     * 
     * @return 当前缓存数
     */
    public int getCurrentItemCount()
    {
        // Counts entries registered since construction or the last clearCache, minus evictions.
        // Older files on disk are counted only once they are looked up.
        return m_itemCount;
    }
    
    /**
     * 获取当前缓存大小
     * 
     * @return 当前缓存大小
     */
    public long getCurrentCacheSize()
    {
        return m_byteSize;
    }
    
    /**
     * 清除所有缓存
     */
    public void clearCache()
    {
        // Only files with the cache_ prefix are removed. The counters and map are reset only when
        // the directory could be listed. The map's lock keeps a put from running in between.
        synchronized (m_fileMap)
        {
            File[] v_list = m_baseDir.listFiles(new DiscardFileter());
            if (v_list != null)
            {
                for (File f : v_list)
                {
                    f.delete();
                }
                m_byteSize = 0;
                m_itemCount = 0;
                m_fileMap.clear();
            }
        }
    }
    
    /**
     * 刷新缓存
     */
    public void flushCahe()
    {
        // Eviction runs while either limit is exceeded: with 100 items allowed and 101 registered,
        // only the single eldest entry goes. In an access-ordered map the iterator's first entry
        // is the least recently used one.
        while (m_itemCount > m_maxItemSize || m_byteSize > m_maxByteSize)
        {
            Map.Entry<String, String> eldestEntry = m_fileMap.entrySet().iterator().next();
            File delFile = new File(eldestEntry.getValue());
            // The length is read before the delete, because a deleted file reports 0.
            m_byteSize -= delFile.length();
            m_itemCount--;
            delFile.delete();
            m_fileMap.remove(eldestEntry.getKey());
        }
    }
    
    /**
     * 文件过滤器
     * 
     * 
     */
    private class DiscardFileter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String filename)
        {
            // Only names built by getFilePath carry this prefix, so clearCache leaves other files
            // in the directory alone.
            return filename.startsWith(CACHE_HEADER);
        }
    }
    
    /**
     * 获取文件完整路径
     * 
     * @param dir
     *            文件目录
     * @param file
     *            文件名
     * @return 文件完整路径
     */
    private String getFilePath(File dir, String file)
    {
        String filePath = null;
        try
        {
            // Asterisks are stripped and the rest is URL-encoded, so a/b*c becomes cache_a%2Fbc.
            // Keys that differ only by asterisks share one file.
            filePath = new StringBuilder().append(dir.getAbsolutePath()).append(File.separator).append(CACHE_HEADER)
                    .append(URLEncoder.encode(file.replace("*", ""), "UTF-8")).toString();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            ZJLogger.getInstance().error("获取文件路径异常：" + e.getMessage());
        }
        // The null path cannot occur, because every Java platform supports UTF-8.
        return filePath;
    }
}
