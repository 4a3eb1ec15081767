/*
 * Provides static helpers to test whether an app package is installed and to hand plain text to a
 * chosen app or to SMS. Sharing to an app builds a send intent limited to that package.
 */
package com.meldarix.nationwidesecurepay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ShareUtil {

	//检查客户端是否已安装
	public static boolean checkAppIsInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is the false case below.
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	//分享文字到指定客户端
	public static void shareText(Activity activity, String msg, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// Limits the send intent to this one package, so the chooser is skipped.
		intent.setPackage(packageName);
		activity.startActivity(intent);
	}

	public static void shareBySMS(Activity activity, String msg) {
		// SMS sharing is handed to NationwidesecurepayHelper.
		NationwidesecurepayHelper.shareBySMS(activity, msg);
	}
}
