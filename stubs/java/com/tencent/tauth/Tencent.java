package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the QQ sign-in SDK (not served; sign-in services are not rebuilt). It keeps the
 * session it is given; sign-in needs the QQ app, and without it the listener hears an error.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ app " + appId + " cannot sign in: no QQ service here"));
    }

    /**
     * expires is ignored here; Tencent's SDK also keeps the token's expiry.
     */
    public void setAccessToken(String token, String expires) {
        this.accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
