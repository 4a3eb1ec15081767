/*
 * Wraps a MediaPlayer behind IAudio. Play, pause, resume, release and looping go straight to the
 * player. The last left and right volumes set are kept in fields, so the getters report them
 * without asking the player.
 */
package com.meldarix.zjcore.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放音乐类
 * 
 * 
 */
public class MusicAudio implements IAudio
{
    
    /**
     * 音频管理对象
     */
    private AudioManager mAudioManager;
    /**
     * 左声道音量
     */
    private float mLeftVolume;
    /**
     * 右声道音量
     */
    private float mRightVolume;
    /**
     * 媒体播放对象
     */
    private MediaPlayer mMediaPlayer;
    
    /**
     * 构造函数
     * 
     * @param mediaPlayer
     *            媒体播放实例
     */
    public MusicAudio(MediaPlayer mediaPlayer)
    {
        // The player is used as given. The volume fields stay 0 until setVolume is called, even
        // when the player itself was already set to another level.
        mMediaPlayer = mediaPlayer;
    }
    
    @Override
    public void play()
    {
        // A player that is already running is paused and rewound, so start plays it again from the
        // beginning.
        if (mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
        mMediaPlayer.start();
    }
    
    @Override
    public void pause()
    {
        mMediaPlayer.pause();
    }
    
    @Override
    public void resume()
    {
        mMediaPlayer.start();
    }
    
    @Override
    public void release()
    {
        mMediaPlayer.release();
    }
    
    @Override
    public float getVolume()
    {
        // Returns the mean of the two channels: with left 0.2 and right 0.6 this gives 0.4.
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
        // The fields are set first, so the getters report the requested values as passed, without
        // clamping.
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }
    
    @Override
    public void setLoopTimes(boolean loop)
    {
        mMediaPlayer.setLooping(loop);
    }
}
