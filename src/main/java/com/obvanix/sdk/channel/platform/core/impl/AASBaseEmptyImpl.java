/*
 * Every AASAccessible method here has an empty body. A caller holding this implementation gets no
 * effect and no error from init, start and stop, opening verification, setting login status,
 * showing a forbidden pop-up or sending a request.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.AASAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;

/**
 * AAS 空实现，aas部分接口不处理
 */

public class AASBaseEmptyImpl implements AASAccessible {

    @Override
    public void init(Activity activity, PlatformConfig config, ChannelAccessible accessible) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void openCertification(Activity activity) {

    }

    @Override
    public void setLogin(Activity activity, boolean status) {

    }

    @Override
    public void showAasForbidden(Activity activity, String popName, String msg) {

    }

    @Override
    public void sendAasRequest(Activity activity, String type) {

    }

}
