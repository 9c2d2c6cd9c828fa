/*
 * Wraps AsyncHttpUtils GET and POST calls in static helpers that report back through an
 * OnRequestListener, with no shared state between calls. Each public method calls onStart
 * synchronously, logs the URL and body, then queues the request; the reply is later handed on as
 * the raw string, a parsed JSONObject, or an HttpMoudleBase model filled from {status, info, data,
 * msg}, where status 1 means success. Transport errors become NET_ERROR and unreadable replies
 * JSON_ERROR, except in the GET helpers and PDDoNormalPost, which report both as NET_ERROR. The
 * older form-post methods also show a popup through PDPopMsg on failure. The helpers modelReply
 * and netError only notify the listener and leave display to the caller.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.AsyncHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDHttpBase {
    /**
     * Code passed to onFailed when a reply arrives but cannot be read as the expected JSON shape.
     */
    public static final int JSON_ERROR = -2;
    /**
     * Code passed to onFailed for transport errors and for exceptions thrown while setting up a
     * request; it is not the HTTP status the server sent.
     */
    public static final int NET_ERROR = 404;
    /**
     * Fixed value handed to onSuccess; no method here passes on the real HTTP status.
     */
    public static final int NET_SUCCESS = 200;

    /**
     * onStart runs synchronously inside the calling method before the request is queued. onSuccess
     * or onFailed follows from the response handlers, or at once from a catch block if setup
     * throws. The data argument of onFailed is the server's data payload when one was read,
     * otherwise null.
     */
    public interface OnRequestListener<T> {
        void onStart();

        void onFailed(int errorCode, String msg, Object data);

        void onSuccess(int statusCode, T result);
    }

    /**
     * Reachability probe: any reply counts as success and the result is null, so the body is never
     * inspected.
     */
    public static void PDDoTestConnect(final Context context, String url, final OnRequestListener<HttpMoudleBase> listener)
    {
        try {
            listener.onStart();
            PDLog.d("URL:" + url);
            // A null params map means a post with no form fields.
            AsyncHttpUtils.post(context, url, null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    listener.onSuccess(NET_SUCCESS, null);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onFailed(NET_ERROR, error.toString(), null);
                }

            });
        } catch (Exception e) {
            PDLog.e(e);
            // Reached only if something before the async call throws, such as onStart or the post
            // call itself; the listener then fails synchronously.
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }
    /**
     * Form post whose reply must be {status, info, data:{object}, msg?}. A status of 1 sends the
     * filled model to onSuccess. Any other status shows the server's text as a popup, then passes
     * info as the error code. Example: {"status":0,"info":1003,"data":{}} gives onFailed(1003,
     * text for 1003, {}).
     */
    public static void PDDoPost(final Context context, String url, Map<String, String> params, final OnRequestListener<HttpMoudleBase> listener) {

        try {
            listener.onStart();
            PDLog.d("URL:" + url);
            // params must not be null: its toString() runs before the request is sent, and a null
            // map ends in the outer catch as NET_ERROR.
            PDLog.d("BODY:" + params.toString());
            AsyncHttpUtils.post(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject objJson;
                    try {
                        PDLog.d("Response:" + response);
                        objJson = new JSONObject(response);
                        HttpMoudleBase netResult = new HttpMoudleBase();
                        // getInt and getJSONObject throw when a key is missing or has the wrong
                        // type. A reply lacking status, info or data, or with data as an array,
                        // therefore ends in the catch below as JSON_ERROR.
                        netResult.setStatus(objJson.getInt("status"));
                        netResult.setInfo(objJson.getInt("info"));
                        netResult.setData(objJson.getJSONObject("data"));
                        // msg is optional; when it is absent, setMsg is not called.
                        if (objJson.has("msg"))
                            netResult.setMsg(objJson.getString("msg"));

                        if (netResult.getStatus() == 1)
                            listener.onSuccess(NET_SUCCESS, netResult);
                        else {
                            // The same text is built twice, once for the popup and once for the
                            // listener, both from info and the server's msg.
                            PDPopMsg.showMsg(context, PDStringUtils.getServerReturnCode(netResult.getInfo(),context,netResult.getMsg()));
                            listener.onFailed(netResult.getInfo(), PDStringUtils.getServerReturnCode(netResult.getInfo(),context,netResult.getMsg()), netResult.getData());
                            PDLog.e(netResult.getInfo());
                        }
                    } catch (Exception e) {
                        // The listener calls sit inside this try, so an exception thrown by
                        // onSuccess or onFailed also ends up here.
                        listener.onFailed(JSON_ERROR, "解析Json异常", null);
                        PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_getjson_error")));
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    // The listener gets the raw Volley error text, while the popup shows a
                    // localized resource string.
                    listener.onFailed(NET_ERROR, error.toString(), null);
                    PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }

            });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }
    /**
     * Same flow as PDDoPost, except that data must be a JSON array and msg is not read from the
     * reply.
     */
    public static void PDDoPostList(final Context context, String url, Map<String, String> params, final OnRequestListener<HttpMoudleBase> listener) {

        try {
            listener.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            AsyncHttpUtils.post(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject objJson;
                    try {
                        PDLog.d("Response:" + response);
                        objJson = new JSONObject(response);
                        HttpMoudleBase netResult = new HttpMoudleBase();
                        netResult.setStatus(objJson.getInt("status"));
                        netResult.setInfo(objJson.getInt("info"));
                        // getJSONArray throws when data is an object or missing, which gives
                        // JSON_ERROR.
                        netResult.setData(objJson.getJSONArray("data"));
                        if (netResult.getStatus() == 1)
                            listener.onSuccess(NET_SUCCESS, netResult);
                        else {
                            PDPopMsg.showMsg(context, PDStringUtils.getServerReturnCode(netResult.getInfo(),context,netResult.getMsg()));
                            listener.onFailed(netResult.getInfo(), PDStringUtils.getServerReturnCode(netResult.getInfo(),context,netResult.getMsg()), netResult.getData());
                            PDLog.e(netResult.getInfo());
                        }
                    } catch (Exception e) {
                        listener.onFailed(JSON_ERROR, "解析Json异常", null);
                        PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_getjson_error")));
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    listener.onFailed(NET_ERROR, error.toString(), null);
                    PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }

            });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }
    /**
     * The body goes to onSuccess unparsed, so no status field is checked; only transport errors or
     * setup exceptions fail.
     */
    public static void PDDoStringPost(final Context context, String url, Map<String, String> params, final OnRequestListener<String> listener) {

        try {
            listener.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            AsyncHttpUtils.post(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    listener.onSuccess(NET_SUCCESS, response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    listener.onFailed(NET_ERROR, error.toString(), null);
                    PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }

            });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }
    /**
     * url?action=message, then &key=value for each entry in the map's iteration order, keys and
     * values URL-encoded (UTF-8); a null value is written as "null". With an empty map, the URL
     * ends at "?action=message".
     */
    private static String getUrl(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder requestUrl = new StringBuilder(url);
        requestUrl.append("?");
        requestUrl.append("action=message");
        for (String key : params.keySet()) {
            requestUrl.append("&");
            requestUrl.append(URLEncoder.encode(key, "UTF-8"));
            requestUrl.append("=");
            requestUrl.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        return requestUrl.toString();
    }

    /** GETs getUrl(url, params); any reply body that parses as a JSON object is the result. */
    public static void PDDoJSONGet(Context context, String url, Map<String, Object> params, final OnRequestListener<JSONObject> listener) {
        try {
            listener.onStart();
            // getUrl may throw UnsupportedEncodingException; that and any other setup exception go
            // to the outer catch as NET_ERROR.
            String requestUrl = getUrl(url, params);
            PDLog.d("URL:" + requestUrl);
            AsyncHttpUtils.get(context, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject objJson;
                    try {
                        PDLog.d("Response:" + response);
                        objJson = new JSONObject(response);
                        listener.onSuccess(NET_SUCCESS, objJson);
                    } catch (Exception e) {
                        // A body that is not a JSON object reports NET_ERROR, not JSON_ERROR, and
                        // no failure path in the GET helpers shows a popup.
                        listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    listener.onFailed(NET_ERROR, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }
    /**
     * GETs getUrl(url, params) as PDDoJSONGet does. Success needs success == 1 and a data array, and the
     * result is that array serialised back to a string.
     */
    public static void PDDoGet(Context context, String url, Map<String, Object> params, final OnRequestListener<String> listener) {
        try {
            listener.onStart();
            String requestUrl = getUrl(url, params);
            PDLog.d("URL:" + requestUrl);
            AsyncHttpUtils.get(context, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject objJson;
                    try {
                        PDLog.d("Response:" + response);
                        objJson = new JSONObject(response);
                        // getInt throws if success is missing, which lands in the catch as
                        // NET_ERROR. Example: {"success":1,"data":[{"id":3}]} yields
                        // onSuccess(200, "[{\"id\":3}]").
                        int success = objJson.getInt("success");
                        if (success == 1) {
                            JSONArray dataArray = objJson.getJSONArray("data");
                            String result = dataArray.toString();
                            listener.onSuccess(NET_SUCCESS, result);
                        } else {
                            // Any success value other than 1 is reported with a fixed text and no
                            // data.
                            listener.onFailed(NET_SUCCESS, "请求解析失败", null);
                        }
                    } catch (Exception e) {
                        listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    listener.onFailed(NET_ERROR, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
        }
    }
    /**
     * Posts through utf8post. Any reply that parses as a JSON object is a success, without a
     * status check. An unparsable reply shows the network-error popup, not the JSON one.
     */
    public static void PDDoNormalPost(final Context context, String url, Map<String, String> params, final OnRequestListener<JSONObject> listener) {
        try {
            listener.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            AsyncHttpUtils.utf8post(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject objJson;
                    try {
                        PDLog.d("Response:" + response);
                        objJson = new JSONObject(response);
                        listener.onSuccess(NET_SUCCESS, objJson);

                    } catch (Exception e) {
                        listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
                        PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    listener.onFailed(NET_ERROR, error.toString(), null);
                    PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }

            });
        } catch (Exception e) {
            PDLog.e(e);
            listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * Reads a reply shaped like {status, info, data:{...}, msg?} into the model. Failures go to the
     * listener only, with the server's text; the callers show it.
     */
    private static Response.Listener<String> modelReply(final Context context, final OnRequestListener<HttpMoudleBase> listener) {
        // The returned listener builds a fresh model for each reply and captures the given context
        // and listener.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The model is declared before the try so the status check after it can use it;
                // the early return on parse failure means only a fully read model reaches that
                // check.
                HttpMoudleBase netResult = new HttpMoudleBase();
                try {
                    PDLog.d("Response:" + response);
                    JSONObject objJson = new JSONObject(response);
                    netResult.setStatus(objJson.getInt("status"));
                    netResult.setInfo(objJson.getInt("info"));
                    // optJSONObject yields null when data is missing or is not an object, so data
                    // defaults to an empty object instead of failing; status and info stay
                    // required.
                    netResult.setData(objJson.optJSONObject("data") == null ? new JSONObject() : objJson.getJSONObject("data"));
                    if (objJson.has("msg"))
                        netResult.setMsg(objJson.getString("msg"));
                } catch (Exception e) {
                    PDLog.e(e);
                    // The text is the localized resource string, not a fixed literal, and no popup
                    // is shown here.
                    listener.onFailed(JSON_ERROR, context.getString(ResourcesUtil.getString("pd_sdk_getjson_error")), null);
                    return;
                }
                // The listener calls sit outside the try, so an exception thrown by the listener
                // is not turned into a JSON_ERROR failure.
                if (netResult.getStatus() == 1)
                    listener.onSuccess(NET_SUCCESS, netResult);
                else
                    listener.onFailed(netResult.getInfo(), PDStringUtils.getServerReturnCode(netResult.getInfo(), context, netResult.getMsg()), netResult.getData());
            }
        };
    }

    /**
     * Shared transport-error handler. It logs the Volley error and passes the localized
     * network-error text instead of error.toString(), with no popup.
     */
    private static Response.ErrorListener netError(final Context context, final OnRequestListener<?> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PDLog.e(error);
                listener.onFailed(NET_ERROR, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")), null);
            }
        };
    }

    /** The account server's post: form params with the given headers. */
    public static void PDDoPostEncrypt(final Context context, String url, Map<String, String> params, Map<String, String> headers, final OnRequestListener<HttpMoudleBase> listener) {
        // There is no try/catch here, so an exception from onStart, params.toString() or the post
        // call reaches the caller instead of onFailed.
        listener.onStart();
        PDLog.d("URL:" + url);
        PDLog.d("BODY:" + params.toString());
        // The headers go to the header-taking overload of AsyncHttpUtils.post; the reply is read
        // by modelReply and transport errors by netError.
        AsyncHttpUtils.post(context, url, params, headers, modelReply(context, listener), netError(context, listener));
    }

    /** Posts the JSON object as the body and hands back the reply object; a reply whose status is not 1 is a refusal, passed to onFailed with that status. */
    public static void PDDoPostWithJsonObj(final Context context, String url, JSONObject params, final OnRequestListener<JSONObject> listener) {
        // Like PDDoPostEncrypt, this has no try around setup, so a null params or a throwing
        // onStart propagates to the caller.
        listener.onStart();
        PDLog.d("URL:" + url);
        PDLog.d("BODY:" + params.toString());
        AsyncHttpUtils.postJson(context, url, params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    PDLog.d("Response:" + response);
                    JSONObject reply = new JSONObject(response);
                    // optInt defaults to 1, so a reply without a status, or with a non-numeric
                    // one, counts as success. Example: {"status":2,"msg":"x"} gives onFailed(2,
                    // "x", reply), while {"ok":true} gives onSuccess(200, reply). optString yields
                    // an empty string when msg is absent.
                    if (reply.optInt("status", 1) != 1)
                        listener.onFailed(reply.getInt("status"), reply.optString("msg"), reply);
                    else
                        listener.onSuccess(NET_SUCCESS, reply);
                } catch (Exception e) {
                    PDLog.e(e);
                    // The listener calls are inside the try, so an exception thrown by the
                    // listener also ends here as JSON_ERROR.
                    listener.onFailed(JSON_ERROR, context.getString(ResourcesUtil.getString("pd_sdk_getjson_error")), null);
                }
            }
        }, netError(context, listener));
    }

    /** Posts the JSON object as the body to the billing server, whose reply is {status, info, data, msg}. */
    public static void PDDoPostBilling(final Context context, String url, JSONObject params, final OnRequestListener<HttpMoudleBase> listener) {
        // Same reply handling as PDDoPostEncrypt, but the body is the JSON text sent through
        // postJson, and no extra headers are passed.
        listener.onStart();
        PDLog.d("URL:" + url);
        PDLog.d("BODY:" + params.toString());
        AsyncHttpUtils.postJson(context, url, params.toString(), modelReply(context, listener), netError(context, listener));
    }

}
