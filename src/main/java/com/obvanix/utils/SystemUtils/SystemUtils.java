package com.obvanix.utils.SystemUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity.
 */
public class SystemUtils {
    private static final String DEVICE_SP_NAME = "pdsdk_device_sp";

    /** The device's id: ANDROID_ID, else an id made once and kept. Never null. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null or empty, and then the kept installation id is used.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return getXDGUID(context);
    }

    /** An id made for this installation and kept in the SDK's preferences. */
    public static String getXDGUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEVICE_SP_NAME, Context.MODE_PRIVATE);
        String guid = sp.getString("guid", "");
        if (guid.isEmpty()) {
            // A random UUID, so a new id appears after the app's data is cleared.
            guid = UUID.randomUUID().toString();
            // commit() writes synchronously, so a second call never makes a different id.
            sp.edit().putString("guid", guid).commit();
        }
        return guid;
    }

    /** Google Play services are not part of the SDK, so there is no advertising id. */
    public static String getGoolgeAdvertisingID(Context context) {
        return "";
    }
}
