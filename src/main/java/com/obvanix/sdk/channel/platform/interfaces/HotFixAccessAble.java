/*
 * Two-step contract: set up with an activity through init, then run doHotFix on an activity.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;

public interface HotFixAccessAble {


    void init(Activity activity);

    void doHotFix(Activity activity);
}
