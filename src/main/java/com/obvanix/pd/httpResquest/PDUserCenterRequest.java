/*
 * Static request builders for the user-center screens: reading account info, binding or rebinding
 * a phone or email, resending an email, changing the password and fetching pop-up messages. Each
 * POST method checks the network and fills a string map with call-specific fields plus token,
 * userid, lang and country. It then posts that map to an account-domain URL through the inherited
 * PDDoPostEncryptAccountResult. The pop-up query instead passes the caller's map to PDDoGet with a
 * user-center-domain URL. PDGetReBindPhoneCode and PDGetBindPhoneCode send no code field, while
 * PDReBindPhone and PDBindPhone add one, so each pair runs as a code request followed by a
 * confirming call. No state is kept between calls.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class PDUserCenterRequest extends PDResultConvertHttpRequest {

    /**
     * 获取用户中心信息
     *
     * @param context
     * @param token
     * @param userid
     * @param listenter
     */
    public static void PDGetUserCenterInfo(final Context context, String token, String userid,
                                           final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // This method, PDChangePassword and PDCheckUserPopMsg report NET_ERROR to the listener
            // on their early exits; the other methods in this class only show a toast and return.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        // 获取设备信息
        String strDeviceId = SystemUtils.getDeviceId(context);
        // Only this request in the class includes the device id, so an empty id aborts it before
        // any body is built.
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("token", token);
            postBody.put("userid", userid);
            postBody.put("device", strDeviceId);
            // Casting context to Activity throws ClassCastException for other Context types; the
            // catch turns that into the generic toast and a NET_ERROR callback.
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        // The post is not wrapped in a try, so anything thrown while starting it reaches the
        // caller instead of becoming a toast; the same holds for every POST method below.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_GET_INFO_URL), postBody,
                listenter);
    }

    /**
     * 获取重新绑定手机验证码接口，即第一步获取旧手机验证接口 :老手机号获取验证码
     *
     * @param context
     * @param strPhone
     * @param strToken
     * @param strUserid
     * @param listenter
     */
    public static void PDGetReBindPhoneCode(final Context context, String strPhone, String strToken, String strUserid,
                                            final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // On this path the listener gets no callback; the caller learns of the missing network
            // only through the toast.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            // The old number goes in as mobile with no code field; PDReBindPhone sends these same
            // fields plus code.
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            // A body-building error ends with a toast only, and the listener is not called.
            return;
        }
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_CODE_URL), postBody,
                listenter);
    }

    /**
     * 重新绑定手机接口，老手机获取code验证成功后调用
     *
     * @param context
     * @param strPhone
     * @param strcode
     * @param strToken
     * @param strUserid
     * @param listenter
     */
    public static void PDReBindPhone(final Context context, String strPhone, String strcode, String strToken, String strUserid,
                                     final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // As in the code request, a missing network produces only a toast and no listener
            // callback.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            // The code is passed through unchanged, with no local check of its format or length.
            postBody.put("code", strcode);
            postBody.put("userid", strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        // Same body shape as PDGetReBindPhoneCode plus code, posted to the rebind URL; the
        // listener receives the server's answer.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_URL), postBody,
                listenter);
    }

    /**
     * 获取绑定手机接口，即获取新手机验证码接口
     *
     * @param context
     * @param strPhone
     * @param strToken
     * @param strUserid
     * @param listenter
     */
    public static void PDGetBindPhoneCode(final Context context, String strPhone, String strToken, String strUserid,
                                          final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // No NET_ERROR callback here either; only the toast tells the user that the network is
            // down.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            // These fields match PDGetReBindPhoneCode exactly, so only the URL constant in the
            // post below distinguishes the new-phone code request from the old-phone one.
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_CODE_URL), postBody,
                listenter);
    }

    /**
     * 绑定手机接口
     *
     * @param context
     * @param strPhone
     * @param strcode
     * @param strToken
     * @param strUserid
     * @param strPasswrod
     * @param listenter
     */
    public static void PDBindPhone(final Context context, String strPhone, String strcode, String strToken, String strUserid,
                                   String strPasswrod, final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Early exit without notifying the listener, the same as the other bind calls.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("mobile", strPhone);
            postBody.put("token", strToken);
            postBody.put("code", strcode);
            postBody.put("userid", strUserid);
            // The password goes into the body as an MD5 digest, while the code and phone number
            // are sent as given.
            postBody.put("password", EncryptionUtils.getMd5Digest(strPasswrod));
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        // The posted body combines the phone, code and hashed password in a single request.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_URL), postBody,
                listenter);
    }

    /**
     * 绑定邮箱接口
     *
     * @param context
     * @param strEmail
     * @param strToken
     * @param strUserid
     * @param strPasswrod
     * @param listenter
     */
    public static void PDBindEmail(final Context context, String strEmail, String strToken, String strUserid, String strPasswrod,
                                   final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // A missing network returns after the toast, with no callback to the listener.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            // Email binding sends no code, only the address, token, userid and hashed password.
            postBody.put("email", strEmail);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
            // The password is hashed with the same EncryptionUtils.getMd5Digest call that
            // PDBindPhone uses, so both endpoints receive digests of the same form.
            postBody.put("password", EncryptionUtils.getMd5Digest(strPasswrod));
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_EMAIL_URL), postBody,
                listenter);
    }

    /**
     * 重新绑定邮箱接口，即原邮箱用户发送代激活邮件
     *
     * @param context
     * @param strEmail
     * @param strToken
     * @param strUserid
     * @param listenter
     */
    public static void PDReBindEmail(final Context context, String strEmail, String strToken, String strUserid,
                                     final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // On this path, as in the other email methods, only the toast signals the failure.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            // The body has the same fields as PDSendEmail; the two methods differ only in the URL
            // they post to.
            postBody.put("email", strEmail);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        // The response, or a server-side error, reaches the caller through the listener given
        // here.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_EMAIL_URL), postBody,
                listenter);
    }

    /**
     * 重新发送邮件接口
     *
     * @param context
     * @param strEmail
     * @param strToken
     * @param strUserid
     * @param listenter
     */
    public static void PDSendEmail(final Context context, String strEmail, String strToken, String strUserid,
                                   final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // No listener callback when the network is down; the method just returns after the
            // toast.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            // The email, token and userid are sent exactly as passed, with no format check on the
            // address.
            postBody.put("email", strEmail);
            postBody.put("token", strToken);
            postBody.put("userid", strUserid);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        // Posts to the send-email URL; apart from the URL, the request matches PDReBindEmail.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_SEND_EMAIL_URL), postBody,
                listenter);

    }

    /**
     * 修改密码接口
     *
     * @param strOldPassword
     * @param strNewPassword
     * @param strToken
     * @param strUserId
     * @param listenter
     */
    public static void PDChangePassword(Context context, String strOldPassword, String strNewPassword, String strToken, String strUserId,
                                        final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Change-password failures reach the listener as NET_ERROR, so a caller can close a
            // waiting dialog from the callback.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            // Both the old and the new password are sent as MD5 digests, never as plain text.
            postBody.put("oldpwd", EncryptionUtils.getMd5Digest(strOldPassword));
            postBody.put("newpwd", EncryptionUtils.getMd5Digest(strNewPassword));
            postBody.put("token", strToken);
            postBody.put("userid", strUserId);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            // A body-building failure reports NET_ERROR after the toast, matching the no-network
            // exit above.
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        // Exceptions thrown by this call are not caught here and reach the caller.
        PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL), postBody,
                listenter);
    }

    /**
     * 查询用户弹窗消息接口
     *
     * @param context
     * @param map
     * @param listenter
     */
    public static void PDCheckUserPopMsg(Context context, Map<String, Object> map, final OnRequestListener<String> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // This listener takes String results rather than HttpMoudleBase, so callers handle the
            // raw response themselves.
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        // 拼接url地址和入参信息
        PDDoGet(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_USER_CENTER_POP_MEG), map, listenter);
    }

}
