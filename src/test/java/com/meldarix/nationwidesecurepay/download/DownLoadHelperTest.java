/*
 * Checks that DownLoadHelper queues a download with the system DownloadManager and reacts to the
 * completion broadcast. setUp starts the download against the AppHost server and finds the queued
 * request through the "id" the helper saved in shared preferences. complete() sets that request's
 * status and sends ACTION_DOWNLOAD_COMPLETE, so the helper's receiver decides between an install
 * intent and forgetting the id.
 */
package com.meldarix.nationwidesecurepay.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.meldarix.nationwidesecurepay.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownLoadHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Preferences named after the package; the helper's saved "id" and "path" are read back from
	 * here.
	 */
	private final SharedPreferences sp = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	@Rule
	public final AppHost h = new AppHost();
	private ShadowDownloadManager.ShadowRequest request;

	@Before
	public void setUp() {
		String url = h.server.url() + "files/update.apk";
		new DownLoadHelper().download(url);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The saved download id selects the shadowed request, which later lets complete() change
		// that download's status.
		request = shadowOf(shadowOf(dm).getRequest(sp.getLong("id", -1)));
		assertEquals(Uri.parse(url), request.getUri());
	}

	@Test
	public void completedDownloadEndsInTheInstallIntentForThatFile() {
		String path = sp.getString("path", "");
		assertTrue(path.endsWith("/update.apk"));
		// The path kept in preferences must be the request's destination, so the install intent
		// points at the file actually downloaded.
		assertEquals(path, request.getDestination().getPath());
		complete(DownloadManager.STATUS_SUCCESSFUL);
		Intent in = h.external.get(0);
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals(Uri.parse("file://" + path), in.getData());
		assertEquals("application/vnd.android.package-archive", in.getType());
	}

	@Test
	public void failedDownloadInstallsNothingAndForgetsTheId() {
		complete(DownloadManager.STATUS_FAILED);
		assertTrue(h.external.isEmpty());
		// The default 0 makes this pass whether the key was removed or reset to 0.
		assertEquals(0, sp.getLong("id", 0));
	}

	private void complete(int status) {
		request.setStatus(status);
		// The status must be set before the broadcast, because the receiver reads it when handling
		// the broadcast.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Runs the queued receiver and any screen work before the asserts.
		h.settle();
	}
}
