/*
 * Supplies the SDK with the logged-in user's anti-addiction data through getAASinfo, and keeps the
 * callback of the latest certification request so a test can complete it. The fields are left open
 * so a test can change the user between reports.
 */
package com.obvanix.plugin.Ass.home;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ZlAasInter;

/** The host's channel: the logged-in user's AAS data, and the certification calls it was asked for. */
class AasTestChannel implements ChannelAccessible, ZlAasInter {
    String userid;
    int isRealName;
    int age = -1;
    AssCertificationCallback certification;

    AasTestChannel(String userid, int isRealName, int age) {
        this.userid = userid;
        this.isRealName = isRealName;
        this.age = age;
    }

    @Override
    public Bundle getAASinfo() {
        Bundle b = new Bundle();
        b.putString("userid", userid);
        b.putInt("isRealName", isRealName);
        // An age below zero leaves the key out of the bundle, which is how the tests model a user
        // with no known age.
        if (age >= 0) {
            b.putInt("age", age);
        }
        // The values from here on are fixed for every user.
        b.putLong("regDateTime", 1700000000L);
        b.putInt("isAdUser", 0);
        b.putString("loginType", "guest");
        b.putString("certificate", "1");
        return b;
    }

    @Override
    public void opencertification(Activity activity, AssCertificationCallback callback) {
        certification = callback;
    }

    @Override
    public void openchangecertification(Activity activity, AssCertificationCallback callback) {
        // Both certification calls share one field, so the later call replaces the earlier
        // callback.
        certification = callback;
    }
}
