package com.meldarix.zjcore.audio;

import android.media.SoundPool;

/**
 * 声音类
 * 
 * 
 * 
 */
public class SoundAudio implements IAudio
{
    /**
     * 播放声音集合
     */
    private SoundPool mSoundPool;
    /**
     * 播放声音id
     */
    private int[] mId;
    /**
     * 播放引索
     */
    private int mIndex;
    
    /**
     * 左声道音量
     */
    private float mLeftVolume;
    
    /**
     * 右声道音量
     */
    private float mRightVolume;
    
    /**
     * 当前播放流ID
     */
    private int mCrrentId;
    
    /**
     * 是否循环
     */
    private boolean mLoop;
    
    /**
     * 构造函数
     * 
     * @param soundPool
     *            对象
     * @param v_id
     *            音频ID
     */
    public SoundAudio(SoundPool soundPool, int[] v_id)
    {
        mSoundPool = soundPool;
        mId = v_id;
        mIndex = 0;
    }
    
    /**
     * 设置播放索引
     * 
     * @param index
     *            播放索引
     */
    public void setPlayIndex(int index)
    {
        // The index must lie within the id array passed to the constructor, because play indexes
        // that array directly.
        mIndex = index;
    }
    
    /**
     * 开始播放
     */
    @Override
    public void play()
    {
        // play returns 0 when it fails, for example while the sound is still loading. A loop value
        // of -1 repeats forever; 0 plays once.
        mCrrentId = mSoundPool.play(mId[mIndex], mLeftVolume, mRightVolume, 1, mLoop ? -1 : 0, 1.0f);
        // 声音可能尚未加载完成，重试播放
        for (int i = 0; i < 200 && (mCrrentId == 0); i++)
        {
            mCrrentId = mSoundPool.play(mId[mIndex], mLeftVolume, mRightVolume, 1, mLoop ? -1 : 0, 1);
            try
            {
                // There are up to 200 retries of 200 ms each, so play can block the calling thread
                // for about 40 seconds.
                Thread.currentThread().sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // The interruption is kept for the caller and ends the retries.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
    
    @Override
    public void pause()
    {
        mSoundPool.pause(mCrrentId);
        
    }
    
    @Override
    public void resume()
    {
        mSoundPool.resume(mCrrentId);
    }
    
    @Override
    public void release()
    {
        // This releases the whole pool, so none of its sounds can be played afterwards.
        mSoundPool.release();
    }
    
    @Override
    public float getVolume()
    {
        return (mLeftVolume + mRightVolume) * 0.5f;
    }
    
    @Override
    public float getLeftVolume()
    {
        return mLeftVolume;
    }
    
    @Override
    public float getRightVolume()
    {
        return mRightVolume;
    }
    
    @Override
    public void setVolume(float v)
    {
        setVolume(v, v);
    }
    
    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        // Only the current stream is changed. Before the first play, the stream id is 0.
        mSoundPool.setVolume(mCrrentId, leftVolume, rightVolume);
    }
    
    @Override
    public void setLoopTimes(boolean loop)
    {
        // The setting takes effect on the next play, not on a stream that is already playing.
        mLoop = loop;
    }
}
