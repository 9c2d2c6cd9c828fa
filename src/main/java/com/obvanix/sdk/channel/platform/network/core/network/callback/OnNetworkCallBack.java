package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * A request's outcome, on the main thread: its result or its error, then finish.
 */
public interface OnNetworkCallBack<T, E> {
    /**
     * Through NetworkCenter, T is the reply String and errorResult is always null. finish follows
     * either the result or the error.
     */
    void onHandlerResult(Object[] params, HandleStatus handleStatus, T result);

    void onHandlerError(Object[] params, HandleStatus handleStatus, E errorResult, HandleError handleError);

    void onHandlerFinish(Object[] params, HandleStatus handleStatus);
}
