/*
 * Tests framework pieces directly: the activity stack, the disk caches, the mobile-network check,
 * equality of cache entries and the music wrapper. Only the stack test launches the app; the
 * others build their objects under the AppHost rule.
 */
package com.meldarix.zjcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.meldarix.nationwidesecurepay.AppHost;
import com.meldarix.nationwidesecurepay.main.MainActivity;
import com.meldarix.nationwidesecurepay.setting.AboutActivity;
import com.meldarix.zjcore.audio.AudioFactory;
import com.meldarix.zjcore.audio.MusicAudio;
import com.meldarix.zjcore.cache.FileCache;
import com.meldarix.zjcore.cache.ImageCache;
import com.meldarix.zjcore.cache.TempCacheInfo;
import com.meldarix.zjcore.util.DeviceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/** The framework's own parts, where no screen of the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class ZJCoreTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aPageOpenedTwiceGoesBackToTheOneBelowWithoutTheExitDialog() {
		host.launch();
		// Two About pages are pushed; two backs must end on MainActivity with one base activity
		// left, with no exit dialog on the way.
		host.open(new Intent(ZJApplication.getInstance(), AboutActivity.class));
		host.open(new Intent(ZJApplication.getInstance(), AboutActivity.class));
		host.back();
		host.back();
		host.top(MainActivity.class);
		assertEquals(1, ZJApplication.getInstance().getBaseActivitySize());
	}

	@Test
	public void cachesWithoutRoomOnDiskMissAndTheMobileCheckAnswersWithoutMobile() {
		// With Long.MAX_VALUE as the last argument these caches have no room on disk, so get
		// returns null and contain returns false.
		assertNull(new FileCache(false, true, Long.MAX_VALUE).get("k"));
		assertFalse(new ImageCache(false, true, Long.MAX_VALUE).contain("k"));
		ConnectivityManager cm = DeviceHelper.getConnectivtyManager();
		// A null network info for TYPE_MOBILE means there is no mobile connection, and
		// isMobileConnecting must answer false instead of failing.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(DeviceHelper.isMobileConnecting());
	}

	@Test
	public void equalCacheEntriesAreEqual() {
		assertEquals(new TempCacheInfo("k", "v", 1000, 5000), new TempCacheInfo("k", "v", 1000, 5000));
	}

	@Test
	public void musicIsHalfLoudAndStartsOverWhenPlayedAgain() throws Exception {
		// Every source reports a length of 60000 ms, and EMULATE makes the shadow player follow
		// the real state rules.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		File song = File.createTempFile("song", ".mp3");
		// Music made from a file starts at half volume.
		assertEquals(0.5f, AudioFactory.createMusicAudioFromFile(ZJApplication.getInstance(), song).getVolume(), 0);
		MediaPlayer mp = new MediaPlayer();
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		mp.setDataSource("song");
		mp.prepare();
		mp.start();
		// After 5 seconds of play, play() on the wrapper must rewind to position 0 and keep
		// playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		new MusicAudio(mp).play();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
	}
}
