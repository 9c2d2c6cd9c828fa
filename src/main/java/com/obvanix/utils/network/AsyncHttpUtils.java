/*
 * Sends HTTP requests through one shared Volley RequestQueue and returns at once. Volley later
 * calls the listener or the error listener. The queue is created on first use and built again
 * whenever a caller's application context is not the one it was made with. Each public method adds
 * a StringRequest that differs in body or parsing: a form post with optional headers, a UTF-8 form
 * post, a JSON post and a plain GET. The post without headers simply passes null headers to the
 * fuller post.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous HTTP through Volley: each call delivers the reply body or a VolleyError on the main thread.
 */
public class AsyncHttpUtils {
    /**
     * Kept together with the context it was built from, because getQueue compares that context by
     * reference to decide whether to reuse this queue.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    /**
     * Synchronized so two threads asking at the same time cannot each build a queue. Any
     * application context that is not the same object as the stored one gets a new queue.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null || queueContext != context.getApplicationContext()) {
            queueContext = context.getApplicationContext();
            queue = Volley.newRequestQueue(queueContext);
        }
        return queue;
    }

    public static void post(Context context, String url, Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        post(context, url, params, null, listener, errorListener);
    }

    /** A form post with extra headers. */
    public static void post(Context context, String url, final Map<String, String> params, final Map<String, String> headers,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // A null map becomes an empty one, which Volley sends as a form with no fields.
                return params == null ? new HashMap<String, String>() : params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Given headers replace Volley's defaults entirely rather than adding to them;
                // null keeps the defaults.
                return headers == null ? super.getHeaders() : headers;
            }
        });
    }

    /** A form post whose reply is read as UTF-8 whatever the server declares. */
    public static void utf8post(Context context, String url, final Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The bytes are decoded as UTF-8 whatever the Content-Type charset says, where
                // plain StringRequest would follow that charset. Cache headers are still parsed as
                // Volley normally does.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /** A JSON body post. */
    public static void postJson(Context context, String url, final String json,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // Together with getBody this replaces Volley's form encoding, so getParams plays
                // no part in this request.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The bytes are taken only when Volley asks for the body, so a null json fails at
                // that point and not at the call.
                return json.getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    public static void get(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }
}
