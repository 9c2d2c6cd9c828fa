/*
 * Sends real-name certification requests to the account server. Both public methods pass the same
 * name, ID number, token and user id to one private post and differ only in the path. That post
 * checks the connection, builds the form body, adds the device's language and country, and hands
 * the body to the inherited encrypted post, which reports back through the listener.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Real-name (AAS) certification of the logged-in account: the first one and a change of it. The
 * reply's data carries the idcard stored.
 */
public class PDAAScertificationRequest extends PDResultConvertHttpRequest {

    /** 实名认证 */
    public static void PDAAScerRequest(Activity context, String name, String idno, String token, String userid,
                                       OnRequestListener<HttpMoudleBase> listenter) {
        post(context, PDHttpContants.PD_AAS_CERTIFICATION_URL, name, idno, token, userid, listenter);
    }

    /** 更改实名认证 */
    public static void PDAASChangecerRequest(Activity context, String name, String idno, String token, String userid,
                                             OnRequestListener<HttpMoudleBase> listenter) {
        post(context, PDHttpContants.PD_AAS_CHANGE_CERTIFICATION_URL, name, idno, token, userid, listenter);
    }

    private static void post(Activity context, String path, String name, String idno, String token, String userid,
                             OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // When offline, nothing is sent: the user sees a toast and the listener gets NET_ERROR
            // with an empty message and no data before this method returns.
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        // Null arguments go into the map as null values, because HashMap accepts them.
        Map<String, String> postBody = new HashMap<String, String>();
        postBody.put("name", name);
        postBody.put("idno", idno);
        postBody.put("token", token);
        postBody.put("userid", userid);
        postBody.put("lang", LangueManager.getSDKLangue(context));
        postBody.put("country", LangueManager.getSysCountry(context));
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(path), postBody, listenter);
    }
}
