/*
 * Process-wide logger that writes to android.util.Log under a single tag only after
 * setOutLog(true). Output is off from creation because the flag starts false.
 */
package com.meldarix.zjcore.util;

import android.util.Log;

/**
 * 日志输出，只有开启时才通过android.util.Log打印
 */
public class ZJLogger {
	private static final String TAG = "ZJLogger";
	private static final ZJLogger instance = new ZJLogger();
	private boolean mOutLog;

	public static ZJLogger getInstance() {
		return instance;
	}

	public void setOutLog(boolean outLog) {
		mOutLog = outLog;
	}

	public void info(String msg) {
		if (mOutLog) {
			// String.valueOf turns a null message into the text "null".
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public void error(String msg) {
		if (mOutLog) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
