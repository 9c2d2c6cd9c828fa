package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Records the game's events (an event id and its value, e.g. "100.07" with the seconds left).
 */
public class MBILogManager {
    public static void printGameEventLog(Context context, String eventId, String value) {
        // Logged at info level, so it is written even when the debug flag is off.
        PDLog.i("event " + eventId + ": " + value);
    }
}
