/*
 * Shows the stored account, then logs in with its saved token after 1.5 seconds, unless the user
 * first taps switch. Switching cancels the timer and shows the main login screen with the same
 * bundle. When the delay ends, doAutoLogin moves to the main thread and shows a loading dialog. It
 * then sends the token request and routes the reply. Success goes to the shared loginSuccess. A
 * failure leads to the real-name screen, a social re-login screen, or the auto-login loading
 * screen being hidden.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Timer;

/**
 * 自动登录：显示将要登录的账号，稍后用保存的token登录；期间可以切换账号
 */
public class PDSDKAutoLoginFragment extends BaseDialogFragment {
    /** How long the user can switch account before the stored session logs in. */
    public static final long AUTO_LOGIN_DELAY_MS = 1500;
    private Activity mActivity;
    private Bundle mBundle;
    private TextView tvAccount;
    private Button btnSwitch;
    /**
     * A java.util.Timer runs its task on a background thread, which is why doAutoLogin posts to
     * the main looper.
     */
    private Timer mTimer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_auto_login", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    protected void initView(View view) {
        tvAccount = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_acc_TextView"));
        btnSwitch = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button"));
    }

    @Override
    protected void initData() {
        // The arguments must carry login_name, token, userid and account_type. Null arguments
        // throw a NullPointerException on the next line.
        mBundle = getArguments();
        tvAccount.setText(mBundle.getString("login_name"));
        mTimer = new Timer();
        // Runs once, after AUTO_LOGIN_DELAY_MS. This is the whole window in which the switch
        // button can prevent the login.
        mTimer.schedule(new PDSDKAutoLoginTimerTask(this), AUTO_LOGIN_DELAY_MS);
    }

    @Override
    protected void initEvent() {
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops a task that has not run yet, so the token login does not start
                // behind the main login screen.
                mTimer.cancel();
                dismissAllowingStateLoss();
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
            }
        });
    }

    /** Called by the timer task when the delay is over. */
    void doAutoLogin() {
        // Moves the work from the timer thread to the UI thread, because it touches fragments and
        // dialogs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skips the login when the fragment is no longer attached, for example after a
                // switch that raced the timer.
                if (!isAdded()) {
                    return;
                }
                final PDSDKMainActivity activity = (PDSDKMainActivity) mActivity;
                // The timeout listener handles a reply that never arrives within the loading
                // dialog's 15 seconds.
                activity.showLoadingDialogFragment(activity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")),
                        new AutoLoginTimeOutListener(activity));
                final String account = mBundle.getString("login_name");
                final String accountType = mBundle.getString("account_type");
                // Sends the stored token and user id, with empty strings for the other fields. The
                // account type name is converted by BaseMethod before sending.
                PDLoginRequest.PDAutoLogin(null, activity, mBundle.getString("token"), mBundle.getString("userid"),
                        "", "", "", "", BaseMethod.getAccounttype(accountType), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int code, HttpMoudleBase result) {
                                // The loading dialog is hidden first, because loginSuccess closes
                                // the SDK screens.
                                activity.hideLoadingDialogFragment();
                                PDSDKLoginFragment.loginSuccess(activity, account, accountType, result);
                            }

                            @Override
                            public void onFailed(int code, String msg, Object data) {
                                PDLog.e("auto login failed " + code + " " + msg);
                                activity.hideLoadingDialogFragment();
                                // 1: WeChat, 2: QQ, 3: Weibo sign in again with their app
                                int platform = Arrays.asList("wx_acc_type", "qq_acc_type", "sina_acc_type").indexOf(accountType) + 1;
                                // The real-name code is checked before the platform, so a social
                                // account that needs certification goes there rather than to
                                // re-login. content_type 1011 marks this case in the bundle.
                                if (code == 10112209) {
                                    dismissAllowingStateLoss();
                                    mBundle.putInt("content_type", 1011);
                                    mBundle.putString("certification_flag", BaseMethod.getCertificationFlag((JSONObject) data));
                                    activity.changeDialogFragment("PDSDKCertificationFragment", mBundle);
                                } else if (platform > 0) {
                                    dismissAllowingStateLoss();
                                    mBundle.putInt("platform_expire_type", platform);
                                    // platform_expire_type tells the re-login screen which of the
                                    // three platforms to use.
                                    activity.changeDialogFragment("PDSDKWechatReLoginFragment", mBundle);
                                } else {
                                    // For other failures, this dialog is not dismissed; only the
                                    // auto-login loading screen is hidden.
                                    activity.hideAutologinLoadingFragement();
                                }
                            }
                        });
            }
        });
    }
}
