package com.obvanix.sdk.channel.platform.interfaces;

/**
 * The result of a real-name certification the channel ran.
 */
public interface AssCertificationCallback {
    /**
     * Message comes before code here, the opposite of PDShareCallback's (code, msg) order.
     */
    void onSuccess(String msg, int code);

    void onFailed(String msg, int code);

    void onCancel(String msg, int code);
}
