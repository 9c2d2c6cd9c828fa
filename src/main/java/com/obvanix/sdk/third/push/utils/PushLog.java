/*
 * Logs debug and error lines under the PDPush tag, with no flag check.
 */
package com.obvanix.sdk.third.push.utils;

import android.util.Log;

public class PushLog {
	private static final String TAG = "PDPush";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
