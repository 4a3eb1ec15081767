/*
 * Starts an activity from a given context, with or without a Bundle of extras.
 */
package com.meldarix.zjcore.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转帮助类
 */
public class IntentHelper {
	public static void startIntent(Context from, Class<?> to) {
		from.startActivity(new Intent(from, to));
	}

	public static void startIntent(Context from, Class<?> to, Bundle bundle) {
		Intent intent = new Intent(from, to);
		// Copies the bundle's entries into the intent's extras before the activity starts.
		intent.putExtras(bundle);
		from.startActivity(intent);
	}
}
