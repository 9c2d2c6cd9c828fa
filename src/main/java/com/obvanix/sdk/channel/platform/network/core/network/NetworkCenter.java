/*
 * Sends each NetworkBuilder as a JSON POST through AsyncHttpUtils, using the context PDManager
 * holds. It turns the reply into calls on the builder's OnNetworkCallBack. One shared instance is
 * reached through getInstance.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.PDManager;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.AsyncHttpUtils;

/**
 * Sends the built requests through the SDK's HTTP client; the outcome reaches the builder's
 * callback on the main thread.
 */
public class NetworkCenter {
    private static final NetworkCenter instance = new NetworkCenter();

    public static NetworkCenter getInstance() {
        return instance;
    }

    /** Posts the builder's body (JSON, the only content type its callers send) to its url. */
    @SuppressWarnings("unchecked")
    public void execute(final NetworkBuilder builder) {
        // The same params array (holding only the body) and the same status go to every callback
        // of this request. That way, a handler can tell which request and body an outcome belongs
        // to.
        final Object[] params = new Object[]{builder.noEncrptyBody};
        final HandleStatus status = new HandleStatus(builder.action);
        PDLog.d("Request " + builder.action + " " + builder.url + " " + builder.contentType + ": " + builder.noEncrptyBody);
        AsyncHttpUtils.postJson(PDManager.getInstance().getContext(), builder.url, builder.noEncrptyBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                builder.callBack.onHandlerResult(params, status, response);
                // Finish follows result here and error below, so each outcome ends with
                // onHandlerFinish.
                builder.callBack.onHandlerFinish(params, status);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errorResult is always null on this path; the only detail passed on is the
                // VolleyError's string form.
                builder.callBack.onHandlerError(params, status, null, new HandleError(String.valueOf(error)));
                builder.callBack.onHandlerFinish(params, status);
            }
        });
    }
}
