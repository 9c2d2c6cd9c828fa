package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.pd.PDManager;

/**
 * The game-event records' service: it works with the context the SDK was started with.
 */
public class MBIServiceManager {
    public static Context getContext() {
        // Read from PDManager on every call, not cached here.
        return PDManager.getInstance().getContext();
    }
}
