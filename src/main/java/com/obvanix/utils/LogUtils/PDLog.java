package com.obvanix.utils.LogUtils;

import android.util.Log;

import com.obvanix.pd.PDManager;

/**
 * The SDK's logging facade: every message goes to logcat under one tag. Debug lines carry request
 * bodies and replies (names and ID numbers among them), so they are written only when the
 * settings' debug flag is on.
 */
public class PDLog {
    private static final String TAG = "PDSDK";

    public static void d(String msg) {
        PDManager.PDInfo info = PDManager.getInstance().getPdInfo();
        // info may be null before the SDK is set up, and debug lines are then dropped.
        if (info != null && info.getDebugMoudle()) {
            // String.valueOf makes a null message log as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            // The Throwable's message may be null, so it goes through String.valueOf. The stack
            // trace is attached.
            Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
