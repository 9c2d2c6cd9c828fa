package com.obvanix.utils.SystemUtils;

import android.app.Activity;

import java.util.Locale;

/**
 * The language and country that the SDK reports to its servers: the device's.
 */
public class LangueManager {
    public static String getSDKLangue(Activity activity) {
        // The language of the app's current configuration, such as "en".
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getSysCountry(Activity activity) {
        // Taken from Locale.getDefault(), not from the activity.
        return Locale.getDefault().getCountry();
    }
}
