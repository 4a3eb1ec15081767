package com.meldarix.zjcore.audio;

/**
 * 音频类接口
 * 
 * 
 * 
 */
public interface IAudio
{
    
    /**
     * 开始播放
     */
    public void play();
    
    /**
     * 暂停
     */
    public void pause();
    
    /**
     * 恢复
     */
    public void resume();
    
    /**
     * 释放资源
     */
    public void release();
    
    /**
     * 获取音量
     * 
     * @return 音量
     */
    public float getVolume();
    
    /**
     * 获取左声道音量
     * 
     * @return 左声道音量
     */
    public float getLeftVolume();
    
    /**
     * 获取右声道音量
     * 
     * @return 右声道音量
     */
    public float getRightVolume();
    
    /**
     * 设置音量
     * 
     * @param v
     *            音量
     */
    public void setVolume(float v);
    
    /**
     * 设置左右声道音量
     * 
     * @param leftVolume
     *            左声道音量
     * @param rightVolume
     *            右声道音量
     */
    public void setVolume(float leftVolume, float rightVolume);
    
    /**
     * 设置是否循环播放
     * 
     * @param loop
     *            是否循环播放
     */
    public void setLoopTimes(boolean loop);
    
}
