/*
 * Contract for a module that AasUtils loads by reflection: it is initialized with an activity,
 * config and channel, follows start and stop, tracks login state and shows popups.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

public interface AASAccessible {
    //init 初始化
    //显隐实名认证
    //实名认证
    void init(Activity activity, PlatformConfig config, ChannelAccessible channelAccessible);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void sendAasRequest(Activity activity, String type);

    void setLogin(Activity activity, boolean islogin);

    void showAasForbidden(Activity activity,String popName,String msg);

    void openCertification(Activity activity);
}
