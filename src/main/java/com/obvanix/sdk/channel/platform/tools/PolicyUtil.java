/*
 * Gates login behind a privacy consent step and reports the outcome through a BasePluginCallback
 * result code. checkPolicy reads the "show_policy_flag" common property. If that flag is "1" and
 * no consent is stored, it shows a dialog that cannot be dismissed with the back key. Otherwise it
 * reports success right away. The activity and callback from the latest checkPolicy call are kept
 * in fields and used later by the dialog's buttons and links. Result codes: 0 accepted in the
 * dialog, 1 policy step disabled, 2 already accepted, -1 declined.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.interfaces.BasePluginCallback;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

public class PolicyUtil {

    /**
     * Preference key under which consent is saved as "1" when the user accepts.
     */
    public static final String POLICY_COMFIRM_FLAG = "policy_comfirm_flag";

    private static final PolicyUtil ourInstance = new PolicyUtil();

    public static PolicyUtil getInstance() {
        return ourInstance;
    }

    private PolicyUtil() {
    }

    private Activity mActivity;

    private BasePluginCallback mBasePluginCallback;


    public void checkPolicy(Activity activity, BasePluginCallback basePluginCallback) {
        mActivity = activity;
        mBasePluginCallback = basePluginCallback;
        String Policy_flag = "0";
        // A missing or empty property is treated as "0", so the consent step runs only when the
        // property is exactly "1".
        if (TextUtils.isEmpty(PropertiesUtil.getCommPro(mActivity, "show_policy_flag"))) {
            Policy_flag = "0";
        } else {
            Policy_flag = PropertiesUtil.getCommPro(mActivity, "show_policy_flag");
        }
        PlatformLog.d("Policy_flag is :" + Policy_flag);
        if (Policy_flag.equals("1")) {

            boolean isPolicyConfirm = true;

            String policy_confirm_flag = "";
            try {
                // The default is empty, so a missing key (first launch), a stored empty value or a
                // failed read leads to the dialog; only the "1" saved on consent skips it.
                policy_confirm_flag = (String) PlatformPropertySP.GetValueFormSP(mActivity, POLICY_COMFIRM_FLAG, "");
            } catch (Exception e) {
                PlatformLog.d("没有Policy_flag,默认赋值为空");
            }
            // Any non-empty stored value counts as consent here, not only "1".
            isPolicyConfirm = TextUtils.isEmpty(policy_confirm_flag) ? false : true;

            if (!isPolicyConfirm) {
                PlatformLog.d("用户还没有确认过隐私协议,弹出确认框");

                showPolicyDialog();
            } else {
                PlatformLog.d("玩家已经确认过隐私条例,直接登录");

                mBasePluginCallback.onSuccess("玩家已经确认过隐私条例,直接登录", 2);
            }
        } else {
            mBasePluginCallback.onSuccess("没有开启隐私协议，直接调用登陆", 1);
        }

    }

    private Dialog mPolicyDialog;

    /**
     * Builds a new dialog on each call, with size taken from two dimension resources and content
     * from the policy layout.
     */
    private void showPolicyDialog() {

        mPolicyDialog = new Dialog(mActivity);

        mPolicyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPolicyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        int pd_sdk_dialog_layout_w = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_policy_dialog_layout_w"));

        int pd_sdk_dialog_layout_h = mActivity.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_policy_dialog_layout_h"));

        View layout = View.inflate(mActivity, ResourcesUtil.getLayout("pd_platform_sdk_policy_dialog"), null);

        TextView tvContent = layout.findViewById(ResourcesUtil.getId("pd_sdk_policy_msg_tv"));

        Button btnCancel = layout.findViewById(ResourcesUtil.getId("pd_sdk_btn_cancel"));

        Button btnCommit = layout.findViewById(ResourcesUtil.getId("pd_sdk_btn_commit"));

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag is saved before the callback runs, so a checkPolicy call made
                // from the callback already sees the consent and skips the dialog.
                mPolicyDialog.dismiss();

                PlatformPropertySP.SetValueFormSP(mActivity, POLICY_COMFIRM_FLAG, "1");
                mBasePluginCallback.onSuccess("玩家允许隐私条例", 0);


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining saves nothing, so the next checkPolicy shows the dialog again.
                mPolicyDialog.dismiss();
                PlatformLog.d("玩家不允许隐私条例!");
                mBasePluginCallback.onFailed("玩家不允许隐私条例!", -1);
            }
        });

        getPolocyEdit(tvContent);

        mPolicyDialog.setContentView(layout);
        mPolicyDialog.getWindow().setLayout(pd_sdk_dialog_layout_w, pd_sdk_dialog_layout_h);
        // With cancel disabled, only the two buttons close the dialog, and each one calls exactly
        // one callback method.
        mPolicyDialog.setCancelable(false);

        SystemUtils.hideDialogBottomBar(mPolicyDialog);

        mPolicyDialog.show();

    }

    /**
     * Makes the two hint strings clickable where they appear inside the message. For example, with
     * message "Read A and B" and hint "A", the span covers index 5 up to 6. Both hints must occur
     * in the message; otherwise indexOf returns -1 and setSpan rejects the range.
     */
    private void getPolocyEdit(TextView textView) {

        String msg = mActivity.getString(ResourcesUtil.getString("pd_sdk_policy_msg"));
        String policy_str = mActivity.getString(ResourcesUtil.getString("pd_sdk_policy_msg_hint"));
        String privacy_str = mActivity.getString(ResourcesUtil.getString("pd_sdk_policy_msg_hint2"));

        int start = msg.indexOf(policy_str);
        int end = start + policy_str.length();
        int start1 = msg.indexOf(privacy_str);
        int end1 = start1 + privacy_str.length();
        SpannableString spannableString = new SpannableString(msg);
        spannableString.setSpan(new PlatformClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlatformLog.d("打开通用webvierw用户协议");
                // The privacy span below makes the same call but passes "privacy" in place of
                // "agreement".
                PlatformChannel.callWebView(mActivity, "", 1, 1, "agreement", "cust");
            }
        }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PlatformClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlatformLog.d("打开通用webvierw隐私保护指引");

                PlatformChannel.callWebView(mActivity, "", 1, 1, "privacy", "cust");

            }
        }), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);

    }


}
