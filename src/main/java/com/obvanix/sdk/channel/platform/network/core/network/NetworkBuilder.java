package com.obvanix.sdk.channel.platform.network.core.network;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;

/**
 * One request: its action, address, body and the callback that gets its outcome.
 */
public class NetworkBuilder {
    /**
     * action, url and callback are fixed at construction. contentType and the body are set
     * afterwards and may stay null.
     */
    final NetworkAction action;
    final String url;
    final OnNetworkCallBack callBack;
    String contentType;
    String noEncrptyBody;

    public NetworkBuilder(NetworkAction action, String url, OnNetworkCallBack callBack) {
        this.action = action;
        this.url = url;
        this.callBack = callBack;
    }

    /**
     * NetworkCenter only logs this value; it always posts the body as JSON.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The body, sent as it is (not encrypted). */
    public void setNoEncrptyBody(String noEncrptyBody) {
        this.noEncrptyBody = noEncrptyBody;
    }
}
