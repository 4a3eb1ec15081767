/*
 * Checks the share list, whose rows send one fixed text to other apps through intents that AppHost
 * records in its external list. Packages are registered with the shadow package manager before
 * launch, so only they count as installed.
 */
package com.meldarix.nationwidesecurepay.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.meldarix.nationwidesecurepay.AppHost;
import com.torterio.easyrecharge.pe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private static final String TEXT = "易充值：手机话费随时充，余额不足自动充。";
	@Rule
	public final AppHost h = new AppHost();

	@Test
	public void sharesToAnInstalledAppAndSaysWhenItIsMissing() {
		// Only these two packages exist, so row 2's target is absent and shows its not-installed
		// message.
		install("com.tencent.mm");
		install("com.sina.weibog3");
		h.launch();
		h.click(R.id.main1_share);
		pick(3);
		assertSent(Intent.ACTION_SEND, "com.tencent.mm", Intent.EXTRA_TEXT);
		pick(0);
		assertSent(Intent.ACTION_SEND, "com.sina.weibog3", Intent.EXTRA_TEXT);
		pick(2);
		assertTrue(h.texts().contains("检测到您未安装QQ客户端"));
	}

	@Test
	public void withoutTheMessagingAppTheTextGoesBySms() {
		h.launch();
		h.click(R.id.main1_share);
		// With its app absent, row 4 sends the text through ACTION_SENDTO with an smsto: URI and
		// the sms_body extra.
		pick(4);
		assertSent(Intent.ACTION_SENDTO, null, "sms_body");
		assertEquals("smsto:", last().getDataString());
	}

	private void pick(int row) {
		ListView list = h.top(ShareActivity.class).findViewById(R.id.share_list);
		list.performItemClick(null, row, row);
		h.settle();
	}

	private Intent last() {
		return h.external.get(h.external.size() - 1);
	}

	private void assertSent(String action, String pkg, String extra) {
		Intent i = last();
		assertEquals(action, i.getAction());
		assertEquals(pkg, i.getPackage());
		assertEquals(TEXT, i.getStringExtra(extra));
	}

	/**
	 * A bare PackageInfo with only a package name is enough to count as installed.
	 */
	private static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}
}
