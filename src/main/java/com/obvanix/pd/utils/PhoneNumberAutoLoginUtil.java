/*
 * Runs one-tap phone-number login through the gateway auth helper and reports the result to a
 * caller's callback. init builds a token listener, checks the CPU ABI and the configured switch
 * and secret, configures the helper's landscape dialog page, and records in canAutoLogin whether
 * login may go ahead. Login stores the callback, then on the main thread after a short delay asks
 * the helper for a token. The listener parses each token result, exchanges a token with the server
 * through PDLoginRequest, closes the auth page and maps outcomes to onSuccess, onFailed or
 * onCancel. init must run before Login, since Login depends on the helper and the flags that init
 * sets.
 */
package com.obvanix.pd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDHttpContants;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;

public class PhoneNumberAutoLoginUtil {
    public static boolean isIsUsered() {
        return isUsered;
    }

    public static void setIsUsered(boolean isUsered) {
        PhoneNumberAutoLoginUtil.isUsered = isUsered;
    }

    /**
     * Starts true, and init sets it to false when setup throws; within this class it is otherwise
     * only read back through isIsUsered.
     */
    private static boolean isUsered = true;
    /**
     * Gate that Login checks when its delayed task runs. init sets it false for an unsupported
     * ABI, a disabled switch or an empty secret, and otherwise sets it to the helper's environment
     * check result. It is static, so every caller of the singleton shares it.
     */
    private static boolean canAutoLogin = true;

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final PhoneNumberAutoLoginUtil ourInstance = new PhoneNumberAutoLoginUtil();

    public static PhoneNumberAutoLoginUtil getInstance() {
        return ourInstance;
    }

    private PhoneNumberAutoLoginUtil() {
    }

    /**
     * Last token from the helper, kept only to log it and send it to the server.
     */
    private String mAutoLoginToken;
    private TokenResultListener mTokenListener;
    private PhoneNumberAuthHelper mAlicomAuthHelper;
    /**
     * Replaced by each Login call and read by the listener, so a later Login also receives results
     * still pending from an earlier request.
     */
    private PhoneNumberAutoLoginCallBack mPhoneNumberAutoLoginCallBack;
    private Context mContext;


    /**
     * The early returns leave canAutoLogin false, so a later Login reports onFailed(-2) instead of
     * requesting a token.
     */
    public void init(Context context) {
        mContext = context;

        // Built before any check, so the listener exists even when init returns early; the helper
        // is created with it and Login registers it again.
        mTokenListener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(String msg) {
                PDLog.d("一键登录 onTokenSuccess ：" + msg);
                TokenRet tokenRet = null;
                try {
                    // A parse failure goes to onFailed(-2) and stops; the auth page is not closed
                    // on this path.
                    tokenRet = JSON.parseObject(msg, TokenRet.class);
                } catch (Exception e) {
                    PDLog.e("一键登录 解析token失败");
                    PDLog.e(e);
                    if (null != mPhoneNumberAutoLoginCallBack) {
                        mPhoneNumberAutoLoginCallBack.onFailed(-2, "一键登录失败，解析token失败");
                    }
                    return;
                }
                // A null result or the code 600001 ends here without any callback; any other code
                // is treated as carrying a token.
                if (null != tokenRet && !"600001".equals(tokenRet.getCode())) {
                    mAutoLoginToken = tokenRet.getToken();
                    PDLog.d("一键登录获取token成功，验证..." + "：" + mAutoLoginToken);

                    if (!TextUtils.isEmpty(mAutoLoginToken)) {
                        // Exchanges the token with the server; both outcomes close the auth page
                        // before the callback runs, so the page is gone whatever the server
                        // answers.
                        PDLoginRequest
                                .PDPhoneNumberAutoLoginLogin(mContext, mAutoLoginToken, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                                    @Override
                                    public void onSuccess(int code, HttpMoudleBase info) {
                                        mAlicomAuthHelper.quitLoginPage();
                                        if (null != mPhoneNumberAutoLoginCallBack) {
                                            PDLog.d("回调登陆成功");
                                            // args carries the server's info.getData() converted
                                            // with toString.
                                            mPhoneNumberAutoLoginCallBack.onSuccess(0, "一键登录成功", info.getData().toString());
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String msg, Object data) {
                                        mAlicomAuthHelper.quitLoginPage();
                                        if (null != mPhoneNumberAutoLoginCallBack) {
                                            PDLog.d("回调失败");
                                            // The server's own code and message are dropped, and
                                            // the caller always sees -2 here.
                                            mPhoneNumberAutoLoginCallBack.onFailed(-2, "一键登录请求billing失败");
                                        }


                                    }

                                    @Override
                                    public void onStart() {
                                    }
                                });
                    } else {
                        // An empty token still closes the page and is reported with its own code,
                        // -3.
                        mAlicomAuthHelper.quitLoginPage();
                        PDLog.e("获取的一键登录Token为空");
                        if (null != mPhoneNumberAutoLoginCallBack) {
                            PDLog.d("回调失败");
                            mPhoneNumberAutoLoginCallBack.onFailed(-3, "一键登录请求token 为空");
                        }
                    }

                }
            }

            @Override
            public void onTokenFailed(String msg) {
                TokenRet tokenRet = null;
                try {
                    // Any exception in this block, including one from parsing, is reported as
                    // onFailed(-2).
                    tokenRet = JSON.parseObject(msg, TokenRet.class);
                    tokenRet.getCode();
                    // This code is reported as a cancel (-5) rather than a failure, so the caller
                    // can fall back to its default login.
                    if (null != tokenRet && "700001".equals(tokenRet.getCode())) {
                        if (null != mPhoneNumberAutoLoginCallBack) {
                            mPhoneNumberAutoLoginCallBack.onCancel(-5, "一键登录取消,使用默认的登陆方式");
                        }
                        return;
                    }
                } catch (Exception e) {
                    PDLog.e("一键登录 解析token失败");
                    PDLog.e(e);
                    if (null != mPhoneNumberAutoLoginCallBack) {
                        mPhoneNumberAutoLoginCallBack.onFailed(-2, "一键登录失败，解析token失败");
                    }
                    return;
                }
                // Every other failure code becomes onFailed(-1); the raw message goes only to the
                // log.
                if (null != mPhoneNumberAutoLoginCallBack) {
                    PDLog.d("一键登录获取token失败：" + msg);
                    mPhoneNumberAutoLoginCallBack.onFailed(-1, "一键登录失败");
                }
            }
        };

        String PHONE_AUTO_LOGIN_SECRET = "";

        try {
            // An empty ABI, or x86 or x86_64, ends setup before the helper is created, leaving
            // mAlicomAuthHelper null.
            String abifilter = SystemUtils.getCPUabifilter();
            if (TextUtils.isEmpty(abifilter) || abifilter
                    .equalsIgnoreCase("x86") || abifilter.equalsIgnoreCase("x86_64")) {
                PDLog.e("当前设备不支持一键登录,跳过一键登录！！");
                PDLog.e("cpu abifiter :" + abifilter);
                canAutoLogin = false;
                return;
            }
            // The helper is created with the listener before the switch is checked, so it exists
            // even when the switch then turns login off.
            mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, mTokenListener);
            // When no pd info is available, the switch and secret checks are both skipped.
            if (null != PDManager.getInstance().getPdInfo()) {
                if (!PDManager.getInstance().getPdInfo().isPhoneNumberAutoLogin()) {
                    PDLog.e("一键登录开关未开启");
                    canAutoLogin = false;
                    return;
                }
                PHONE_AUTO_LOGIN_SECRET = PDManager.getInstance().getPdInfo().getPhoneAutoLogin_secret();
                // A missing secret turns one-tap login off, as the switch does, so Login() does
                // not ask an unconfigured helper for a token.
                if (TextUtils.isEmpty(PHONE_AUTO_LOGIN_SECRET)) {
                    PDLog.e("获取一键登录参数失败");
                    canAutoLogin = false;
                    return;
                }
            }
            // The dialog size comes from resources and is converted to dp. The width reads a float
            // dimension and the height an integer pixel size, and px2dp rounds both.
            int dialogWidth = px2dp(mContext, mContext.getResources().getDimension(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w")));
            int dialogHeight = px2dp(mContext, mContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h")));
            int NavTextColor = ResourcesUtil.getColor("pd_sdk_color_c9");
            int SwitchAccTextColor = ResourcesUtil.getColor("pd_sdk_nor_color");
            mAlicomAuthHelper.setAuthSDKInfo(PHONE_AUTO_LOGIN_SECRET);
            mAlicomAuthHelper.setDebugMode(PDManager.getInstance().getPdInfo().getDebugMoudle());
            mAlicomAuthHelper.setLoggerEnable(PDManager.getInstance().getPdInfo().getDebugMoudle());
            // Clears custom XML and view registrations on the helper, so that only the config
            // built below applies.
            mAlicomAuthHelper.removeAuthRegisterXmlConfig();
            mAlicomAuthHelper.removeAuthRegisterViewConfig();
            // Landscape dialog page with a nav title and no return button, logo and slogan hidden,
            // the switch-account link shown, and the privacy checkbox shown with
            // setPrivacyState(true).
            AuthUIConfig mConfig = new AuthUIConfig.Builder()
                    .setAppPrivacyOne("《云帆用户协议》", PDHttpContants.PD_AGREEMENT_URL)
                    .setAppPrivacyColor(Color.GRAY, Color.RED)
                    .setPrivacyTextSize(10)
                    .setNavHidden(false)
                    .setNavTextColor(NavTextColor)
                    .setNavReturnHidden(true)
                    .setNavText("本机号码登录")
                    .setNavTextSize(24)

                    .setCheckboxHidden(false)
                    .setLogoHidden(true)
                    .setSloganHidden(true)
                    .setPrivacyOffsetY_B(20)
                    .setPrivacyState(true)
                    .setSwitchAccHidden(false)
                    .setSwitchAccText("其他手机号登录")
                    .setSwitchAccTextColor(SwitchAccTextColor)
                    .setSwitchAccTextSize(20)
                    .setSwitchOffsetY(139)
                    .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                    .setNumberSize(24)
                    .setNumFieldOffsetY(23)
                    .setLogBtnOffsetY(65)
                    .setLogBtnMarginLeftAndRight(0)
                    .setLogBtnWidth(250)
                    .setLogBtnBackgroundPath("pd_sdk_btn_login_color")
                    .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                    .setLogBtnHeight(51)
                    .setDialogWidth(dialogWidth)
                    .setDialogHeight(dialogHeight)
                    .setDialogBottom(false)
                    .setAuthPageActIn("in_activity", "out_activity")
                    .setAuthPageActOut("in_activity", "out_activity")
                    .setVendorPrivacyPrefix("《")
                    .setVendorPrivacySuffix("》")
                    .setProtocolGravity(Gravity.CENTER_VERTICAL)
                    .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    .create();
            mAlicomAuthHelper.setAuthUIConfig(mConfig);
            // The helper's environment check decides the final value, so a device that passed the
            // checks above can still be turned away here.
            canAutoLogin = mAlicomAuthHelper.checkEnvAvailable();
        } catch (Exception e) {
            PDLog.e("一键登录初始化异常，不再调用相关sdk");
            PDLog.e(e);
            setIsUsered(false);
        }
    }

    public void Login(Activity activity, PhoneNumberAutoLoginCallBack phoneNumberAutoLoginCallBack) {
        // The callback is stored before posting, because the listener reads this field to report
        // to the current caller.
        mPhoneNumberAutoLoginCallBack = phoneNumberAutoLoginCallBack;
        // Runs on the main looper 50 ms later, so Login may be called from any thread.
        // canAutoLogin is read when the task runs, not when Login is called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!canAutoLogin) {
                    mPhoneNumberAutoLoginCallBack.onFailed(-2, "终端网络环境不支持一键登录或者号码认证");
                    return;
                }

                if (mAlicomAuthHelper != null) {
                    // Registers the listener again before each request; 5000 is passed as the
                    // token request's timeout.
                    mAlicomAuthHelper.setAuthListener(mTokenListener);
                    mAlicomAuthHelper.getLoginToken(activity, 5000);
                }

            }
        }, 50);

    }


    /**
     * Divides by the display density and adds 0.5 before truncating, which rounds non-negative
     * input to the nearest dp: 300 px at density 2.0 gives 150.5, then 150. If reading the metrics
     * throws, px is returned truncated and not converted.
     */
    public static int px2dp(Context mContext, float px) {
        try {
            final float scale = mContext.getResources().getDisplayMetrics().density;
            return (int) (px / scale + 0.5f);
        } catch (Exception e) {
            return (int) px;
        }
    }

    /**
     * onSuccess receives code 0 and the server data; onFailed receives -1, -2 or -3; onCancel
     * receives -5.
     */
    public interface PhoneNumberAutoLoginCallBack {
        void onSuccess(int code, String msg, String args);

        void onFailed(int code, String msg);

        void onCancel(int code, String msg);
    }
}
