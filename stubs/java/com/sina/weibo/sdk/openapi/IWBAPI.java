package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.WbAuthListener;

/** Stand-in for the Weibo SDK (not served): the Weibo client API. */
public interface IWBAPI {
    boolean isWBAppInstalled();

    void authorizeClient(WbAuthListener listener);
}
