package com.ralbetec.asdk.commons;

import android.util.Log;

/**
 * Log lines of the payment SDK; the callers decide with enable_log whether to log.
 */
public class ALog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
