/*
 * Static helpers for password recovery: sending a recovery email, requesting a verification code
 * for an email or mobile account, and resetting the password with that code. Each method checks
 * the network, builds a string map body and hands it, with an account-domain URL, to the inherited
 * PDDoPostEncryptAccountResult, which reports results to the listener. Only the code request signs
 * its body. It derives pdseq and pdsign from a timestamp, the device id and keys chosen by account
 * type. The ciphers and results are kept in static fields that every such call overwrites.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDRetrieveRequestBean;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.DesUtil;
import com.obvanix.pd.utils.EncryptionUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class PDRetrieveRequest extends PDResultConvertHttpRequest {

    /**
     * Assigned on each PDRetrieveGetCode call to the cipher for the account type; being static, it
     * is shared by all calls and holds whatever the latest call set.
     */
    private  static DesUtil timeCipher;
    private  static DesUtil seqCipher;
    /**
     * Results of the latest signing pass, written just before the post body is built and read back
     * into it within the same call.
     */
    private static  String pdSign;
    private static  String pdseq;

    /**
     * description: 通过邮箱找回密码，发送找回邮件<br>
     *
     * @param context
     * @param Email
     * @param listenter
     */
    public static void PDRetrieveByEmailAndSendEmail(Context context, final String Email,
                                                     final OnRequestListener<HttpMoudleBase> listenter) {
        // With no network this method shows a toast and returns without calling the listener, so a
        // caller waiting on the callback receives none.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("email", Email);
            // Casting the Context to Activity throws ClassCastException for a non-Activity
            // context; the catch below turns that into the generic error toast.
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        try {
            // Exceptions thrown while starting the request only show the network toast; results
            // and server errors come back through the listener.
            PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_EMAIL_SENDEMAIl_URL), postBody,
                    listenter);
        } catch (Exception e) {
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * 邮箱/手机账号使用验证信息重置密码
     *
     * @param context
     * @param account
     * @param code
     * @param newPassword
     * @param listenter
     */
    public static void PDRetrieve(Context context, final String account, final String code, final String newPassword,
                                  final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return;
        }
        // 拼接url地址和入参信息
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("account", account);
            postBody.put("code", code);
            // The body carries the MD5 digest of the new password, not the plain text.
            postBody.put("password", EncryptionUtils.getMd5Digest(newPassword));
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));
            postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            // Unlike the no-network exit above, a body-building failure here also reports
            // NET_ERROR to the listener.
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        try {
            PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_RESET_URL), postBody,
                    listenter);
        } catch (Exception e) {
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * description:申请验证code<br>
     *
     * @param context
     * @param requestBean
     * @param listenter
     */
    public static void PDRetrieveGetCode(Context context, PDRetrieveRequestBean requestBean,
                                         final OnRequestListener<HttpMoudleBase> listenter) {
        // 连接是否畅通
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        // 获取设备信息
        String strDeviceId = SystemUtils.getDeviceId(context);
        // An empty device id stops the request, because the id goes into both the signature and
        // the body.
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        try {
            if (PDStringUtils.isEmail(requestBean.getData())) {
                timeCipher = new DesUtil(PDHttpContants.EMAILKEY1);
            } else if (PDStringUtils.isMobileNO(requestBean.getData())) {
                timeCipher = new DesUtil(PDHttpContants.PHONEKEY1);
            } else {
                PDPopMsg.showMsg(context,
                        context.getString(ResourcesUtil.getString("pd_sdk_error_toast_account")));
                listenter.onFailed(NET_ERROR, "", null);
                return;
            }
            // 时间戳加密后再附加标记
            String clientSeq = System.currentTimeMillis() + "";
            // pdseq is built in two layers. The current time in milliseconds, as decimal text, is
            // encrypted with the account-type key and suffixed with "|a1". That whole string is
            // then encrypted again with seqCipher.
            String clientSeqDes = timeCipher.encrypt(clientSeq) + "|a1";
            // Testing isEmail again is enough to split the cases, since by now the non-email
            // branch can only be a mobile number.
            if (PDStringUtils.isEmail(requestBean.getData())) {
                seqCipher = new DesUtil("EMAIL_SEQ_KEY_PLACEHOLDER");
            } else {
                seqCipher = new DesUtil("PHONE_SEQ_KEY_PLACEHOLDER");
            }
            pdseq = seqCipher.encrypt(clientSeqDes);
            if (PDStringUtils.isEmail(requestBean.getData())) {
                // pdsign is the MD5 of the account, the same seq key string, the device id, and
                // the MD5 of the account-type key followed by pdseq, so it changes whenever the
                // timestamp does.
                pdSign = EncryptionUtils.getMd5Digest(requestBean.getData() + "EMAIL_SEQ_KEY_PLACEHOLDER" + strDeviceId
                        + EncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1 + pdseq));
            } else {
                pdSign = EncryptionUtils.getMd5Digest(requestBean.getData() + "PHONE_SEQ_KEY_PLACEHOLDER" + strDeviceId
                        + EncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1 + pdseq));
            }
        } catch (Exception e) {
            // A cipher or digest failure reports NET_ERROR to the listener without a toast.
            e.printStackTrace();
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }
        Map<String, String> postBody = new HashMap<String, String>();
        try {
            postBody.put("account", requestBean.getData());
            postBody.put("pdseq", pdseq);
            postBody.put("pdsign", pdSign);
            postBody.put("device", strDeviceId);
            postBody.put("lang", LangueManager.getSDKLangue((Activity) context));
            postBody.put("country", LangueManager.getSysCountry((Activity) context));
            // The captcha ticket and rand are taken from the bean and sent as given.
            postBody.put("zl-captcha-ticket", requestBean.getVertifyTicket());
            postBody.put("zl-captcha-rand", requestBean.getVertifyRand());
            postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        try {
            PDDoPostEncryptAccountResult(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_SEND_MSG_URL), postBody,
                    listenter);

        } catch (Exception e) {
            // Unlike the other two methods, this one also tells the listener when starting the
            // post throws.
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            listenter.onFailed(NET_ERROR, "", null);
        }
    }

}
