package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * The SDK's logging facade: every message goes to logcat under one tag.
 */
public class PDLog {
    private static final String TAG = "PDSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
