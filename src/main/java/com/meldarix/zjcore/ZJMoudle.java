/*
 * Abstract base for application modules: it holds the application given to the constructor, and
 * subclasses implement start and destory, either of which may throw.
 */
package com.meldarix.zjcore;

/**
 * 模块基类
 * 
 * 
 */
public abstract class ZJMoudle
{
    /**
     * app实例
     */
    protected ZJApplication mApplication;
    
    /**
     * 构造函数
     * 
     * @param appliaction
     *            app实例
     */
    public ZJMoudle(ZJApplication appliaction)
    {
        // Stored as given, so subclasses reach the application through this field.
        this.mApplication = appliaction;
    }
    
    /**
     * 启动模块
     */
    public abstract void start() throws Exception;
    
    /**
     * 结束模块
     */
    public abstract void destory() throws Exception;
}
