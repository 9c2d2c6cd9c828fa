/*
 * Builds full server URLs by joining a base URL from the SDK's settings with a fixed path or with
 * segments the caller passes. Every getter reads its base URL through PDManager's singleton on
 * each call and caches nothing, so PDManager must already hold its settings, and a later change to
 * them is seen by the next call. The account and user-centre paths are plain constants that a
 * caller passes into the matching getter. The verify and pay getters also put an app key segment
 * between the base URL and the rest.
 */
package com.obvanix.utils.config;

import com.obvanix.pd.PDManager;

/**
 * The servers' URLs. Base URLs come from the SDK's settings; the paths are fixed.
 */
public class PDHttpContants {
    // DES keys of the phone and e-mail fields
    public static final String PHONEKEY1 = "pdphone1";
    public static final String EMAILKEY1 = "pdemail1";

    // account server
    public static final String PD_REGIST_DEVICE_URL = "/regist/device";
    public static final String PD_CREATE_DEVICE_URL = "/create/device";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_URL = "/regist/email";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL = "/regist/email_new";
    public static final String PD_REGIST_PHONE_SEND_PHONEMSG_URL = "/regist/phone_code";
    public static final String PD_REGIST_PHONE_SEND_EMAIL_URL = "/regist/phone_email";
    public static final String PD_REGIST_PHONE_URL = "/regist/phone";
    public static final String PD_RETIEVE_EMAIL_SENDEMAIl_URL = "/retrieve/send_email";
    public static final String PD_RETIEVE_RESET_URL = "/retrieve/reset";
    public static final String PD_RETIEVE_SEND_MSG_URL = "/retrieve/send_msg";
    public static final String PD_USER_CENTER_GET_INFO_URL = "/usercenter/info";
    public static final String PD_USER_CENTER_REBIND_PHONE_CODE_URL = "/usercenter/rebind_phone_code";
    public static final String PD_USER_CENTER_REBIND_PHONE_URL = "/usercenter/rebind_phone";
    public static final String PD_USER_CENTER_BIND_PHONE_CODE_URL = "/usercenter/bind_phone_code";
    public static final String PD_USER_CENTER_BIND_PHONE_URL = "/usercenter/bind_phone";
    public static final String PD_USER_CENTER_BIND_EMAIL_URL = "/usercenter/bind_email";
    public static final String PD_USER_CENTER_REBIND_EMAIL_URL = "/usercenter/rebind_email";
    public static final String PD_USER_CENTER_SEND_EMAIL_URL = "/usercenter/send_email";
    public static final String PD_USER_CENTER_CHANGE_PASSWORD_URL = "/usercenter/change_password";
    public static final String PD_LOGIN_URL = "/login";
    public static final String PD_AUTO_LOGIN_URL = "/autologin";
    public static final String PD_OPEN_LOGIN_URL = "/openlogin";
    public static final String PD_PHONE_CODE_LOGIN_URL = "/login/phone_code";
    public static final String PD_AAS_CERTIFICATION_URL = "/usercenter/certification";
    public static final String PD_AAS_CHANGE_CERTIFICATION_URL = "/usercenter/change_certification";

    // user centre server
    public static final String PD_USER_CENTER_POP_MEG = "/popmsg";
    public static final String PD_QRCODE_URL = "/qrcode";

    // verify server
    public static final String PD_CREATE_AUTHCODE_PLATFORM_NEW_MYCARD = "/mycard/authcode";
    public static final String PD_VERIFY_ORDER_PLATFORM_NEW_MYCARD = "/mycard/verify";

    /**
     * Looks the key up again on every call, so each getter below reflects whatever settings
     * PDManager holds at that moment.
     */
    private static String setting(String key) {
        return PDManager.getInstance().getPdInfo().get(key);
    }

    /**
     * For example, getAccountDomain(PD_LOGIN_URL) gives the account_domain value followed by
     * "/login".
     */
    public static String getAccountDomain(String path) {
        return setting("account_domain") + path;
    }

    public static String getUserCenterDomain() {
        return setting("usercenter_domain");
    }

    /**
     * Builds on the one-argument overload, so both overloads read the same usercenter_domain
     * setting.
     */
    public static String getUserCenterDomain(String path) {
        return getUserCenterDomain() + path;
    }

    /**
     * Reads the app key from the same settings object, not from a setting key named here.
     */
    public static String getprofilekey() {
        return PDManager.getInstance().getPdInfo().getAppKey();
    }

    /**
     * The app key gets its own slash, while the path brings its own leading slash: appKey "abc"
     * with PD_VERIFY_ORDER_PLATFORM_NEW_MYCARD gives verify_domain + "/abc/mycard/verify".
     */
    public static String getVerifyDomian(String appKey, String path) {
        return setting("verify_domain") + "/" + appKey + path;
    }

    /** The sign-in service's user-info URL of a platform (weixin, qq, weibo). */
    public static String getNickURL(String platform) {
        // For example, getNickURL("qq") gives sns_domain + "/qq/userinfo".
        return setting("sns_domain") + "/" + platform + "/userinfo";
    }

    public static String getPayURL() {
        return setting("pay_domain") + "/coin";
    }

    /**
     * For example, appKey "abc" and method "card" give pay_domain + "/abc/create/card".
     */
    public static String getPayCreateURL(String appKey, String method) {
        return setting("pay_domain") + "/" + appKey + "/create/" + method;
    }

    /**
     * The ecid is added unchanged as the last path segment, after "/cashier/".
     */
    public static String getPayCashierURL(String appKey, String ecid) {
        return setting("pay_domain") + "/" + appKey + "/cashier/" + ecid;
    }

    /** The user agreement page; PDManager.init sets it under the account server's base URL. */
    public static String PD_AGREEMENT_URL;
}
