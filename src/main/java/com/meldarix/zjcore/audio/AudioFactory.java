package com.meldarix.zjcore.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.meldarix.zjcore.util.ZJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音频类工厂
 * 
 * 
 * 
 */
public class AudioFactory
{
    
    /**
     * assets中创建MusicAudio
     * 
     * @param context
     *            上下文
     * @param asserPath
     *            资源路径
     * @return MusicAudio实例
     * @throws IllegalStateException
     * @throws IOException
     */
    public static MusicAudio createMusicAudioFromAssets(Context context, String asserPath) throws IllegalStateException,
            IOException
    {
        // The player is prepared before it is returned, so callers can start it at once; any
        // failure throws instead of returning a half-built player.
        MediaPlayer v_player = new MediaPlayer();
        // openFd works only for assets stored uncompressed; the descriptor's offset and length
        // select this asset inside the package file.
        AssetFileDescriptor v_afd = context.getAssets().openFd(asserPath);
        v_player.setDataSource(v_afd.getFileDescriptor(), v_afd.getStartOffset(), v_afd.getLength());
        v_afd.close();
        v_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        v_player.prepare();
        // The player takes a scalar from 0 to 1: 0.5 is half volume on each channel.
        v_player.setVolume(0.5f, 0.5f);
        MusicAudio v_ma = new MusicAudio(v_player);
        // Recording the same value on the wrapper keeps its getters in step with what the player
        // was given.
        v_ma.setVolume(0.5f);
        return v_ma;
    }
    
    /**
     * res中获取MusicAudio
     * 
     * @param context
     *            上下文
     * @param resId
     *            资源id,如R.raw.a
     * @return MusicAudio实例
     * @throws IllegalStateException
     * @throws IOException
     */
    public static MusicAudio createMusicAudioFromRes(Context context, int resId) throws IllegalStateException,
            IOException
    {
        // MediaPlayer.create returns an already prepared player, so no prepare call follows; it
        // returns null when the resource cannot be played, which is thrown as an IOException.
        MediaPlayer v_player = MediaPlayer.create(context, resId);
        if (v_player == null)
        {
            throw new IOException("cannot play resource " + resId);
        }
        v_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        v_player.setVolume(0.5f, 0.5f);
        MusicAudio v_ma = new MusicAudio(v_player);
        v_ma.setVolume(0.5f);
        return v_ma;
    }
    
    /**
     * 文件中获取MusicAudio实例
     * 
     * @param context
     *            上下文
     * @param f
     *            文件
     * @return MusicAudio实例
     * @throws IllegalStateException
     * @throws IOException
     */
    public static MusicAudio createMusicAudioFromFile(Context context, File f) throws IllegalStateException, IOException
    {
        MediaPlayer v_player = new MediaPlayer();
        FileInputStream v_in = new FileInputStream(f);
        // The player keeps its own copy of the descriptor, so the stream is closed at once.
        v_player.setDataSource(v_in.getFD());
        v_in.close();
        v_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        v_player.prepare();
        v_player.setVolume(0.5f, 0.5f);
        MusicAudio v_ma = new MusicAudio(v_player);
        v_ma.setVolume(0.5f);
        return v_ma;
    }
    
    /**
     * assets中获取SoundAudio实例
     * 
     * @param context
     *            上下文
     * @param assetsPath
     *            路径
     * @return SoundAudio实例
     * @throws IOException
     */
    public static SoundAudio createSoundFromAssets(Context context, String[] assetsPath) throws IOException
    {
        // Up to 16 sounds from this pool can play at the same time.
        SoundPool v_pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
        AudioManager v_am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float v_maxVolume = v_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int v_id[] = new int[assetsPath.length];
        for (int i = 0; i < assetsPath.length; i++)
        {
            AssetFileDescriptor v_afd = context.getAssets().openFd(assetsPath[i]);
            // Loading runs in the background. The id comes back at once, but the sound may not be
            // playable yet, so SoundAudio.play retries.
            v_id[i] = v_pool.load(v_afd, 1);
            ZJLogger.getInstance().info("soundid=" + v_id[i]);
            v_pool.setVolume(i, v_maxVolume / 2, v_maxVolume / 2);
        }
        // An empty path array still gives a SoundAudio, but it has no ids to play.
        SoundAudio v_sd = new SoundAudio(v_pool, v_id);
        v_sd.setVolume(v_maxVolume / 2, v_maxVolume / 2);
        return v_sd;
    }
    
    /**
     * res中获取SoundAudio实例
     * 
     * @param context
     *            上下文
     * @param rawId
     *            资源id，如R.raw.a,可传入多个值
     * @return SoundAudio实例
     * @throws IOException
     */
    public static SoundAudio createSoundFromRaw(Context context, int[] rawId) throws IOException
    {
        SoundPool v_pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
        AudioManager v_am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float v_maxVolume = v_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int v_id[] = new int[rawId.length];
        for (int i = 0; i < rawId.length; i++)
        {
            // Here the loop index is passed as the load priority; the other two sound factories
            // pass 1.
            v_id[i] = v_pool.load(context, rawId[i], i);
            ZJLogger.getInstance().info("soundid=" + v_id[i]);
            v_pool.setVolume(i, v_maxVolume / 2, v_maxVolume / 2);
        }
        SoundAudio v_sd = new SoundAudio(v_pool, v_id);
        v_sd.setVolume(v_maxVolume / 2, v_maxVolume / 2);
        return v_sd;
    }
    
    /**
     * 文件中获取SoundAudio实例
     * 
     * @param context
     *            上下文
     * @param fs
     *            文件,可传入多个文件
     * @return SoundAudio实例
     * @throws IOException
     */
    public static SoundAudio createSoundFromFile(Context context, File[] fs) throws IOException
    {
        SoundPool v_pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
        AudioManager v_am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float v_maxVolume = v_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int v_id[] = new int[fs.length];
        for (int i = 0; i < fs.length; i++)
        {
            v_id[i] = v_pool.load(fs[i].getAbsolutePath(), 1);
            ZJLogger.getInstance().info("soundid=" + v_id[i]);
            v_pool.setVolume(i, v_maxVolume / 2, v_maxVolume / 2);
        }
        SoundAudio v_sd = new SoundAudio(v_pool, v_id);
        v_sd.setVolume(v_maxVolume / 2, v_maxVolume / 2);
        return v_sd;
    }
}
