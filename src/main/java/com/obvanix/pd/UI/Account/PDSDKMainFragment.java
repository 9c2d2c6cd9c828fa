/*
 * Main login screen. It keeps the inherited password login and adds buttons for guest, phone,
 * WeChat, QQ and Weibo login. onClick compares the clicked view with each button. Guest and phone
 * switch to other screens with the current bundle, while the three social buttons call static
 * helpers on the re-login screen.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;
import android.widget.Button;

import com.obvanix.pd.utils.ResourcesUtil;

/**
 * 登录主界面：账号密码登录，游客登录，手机登录，微信、QQ、微博登录
 */
public class PDSDKMainFragment extends PDSDKLoginFragment implements View.OnClickListener {
    private Button btnFast, btnPhone, btnWeChat, btnQQ, btnWeibo;

    @Override
    protected String getLayoutName() {
        return "pd_sdk_dialog_user_login_main";
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        btnFast = (Button) view.findViewById(ResourcesUtil.getId("pd_login_fast_button"));
        btnPhone = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
        btnWeChat = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wx"));
        btnQQ = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_qq"));
        btnWeibo = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_sina"));
    }

    @Override
    protected void initEvent() {
        // Calling super keeps the password login button's listener.
        super.initEvent();
        btnFast.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity, so a view that is not one of these five does nothing.
        if (v == btnFast) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", mBundle);
        } else if (v == btnPhone) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKPhoneLoginLabFragment", mBundle);
        } else if (v == btnWeChat) {
            PDSDKWechatReLoginFragment.doWxLogin(mActivity);
        } else if (v == btnQQ) {
            // Unlike WeChat and Weibo, QQ also receives this fragment along with the activity.
            PDSDKWechatReLoginFragment.doQQLogin(mActivity, this);
        } else if (v == btnWeibo) {
            PDSDKWechatReLoginFragment.doSinaLogin();
        }
    }
}
