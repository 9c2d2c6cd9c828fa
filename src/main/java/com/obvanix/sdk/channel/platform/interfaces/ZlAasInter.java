package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

/**
 * The channel's side of anti-addiction: the logged-in user's data and its real-name screens.
 */
public interface ZlAasInter {
    /**
     * The user's data under these keys: userid (String), isRealName (int), idcard (String),
     * age (int), regDateTime (long), isAdUser (int), loginType (String), certificate (String).
     */
    Bundle getAASinfo();

    /**
     * The activity hosts the channel's screen, and the result comes back through the callback.
     */
    void opencertification(Activity activity, AssCertificationCallback callback);

    /**
     * Changes an existing certification, with the same callback contract as opencertification.
     */
    void openchangecertification(Activity activity, AssCertificationCallback callback);
}
