package com.obvanix.pd.UI.Account;

import android.view.View;

import com.obvanix.pd.utils.ResourcesUtil;

/**
 * 登录主界面：账号密码登录，游客登录，手机登录
 */
public class PDSDKMainFragment extends PDSDKLoginFragment implements View.OnClickListener {
    private View btnFast, btnPhone;

    @Override
    protected String getLayoutName() {
        return "pd_sdk_dialog_user_login_main";
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        btnFast = view.findViewById(ResourcesUtil.getId("pd_login_fast_button"));
        btnPhone = view.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        btnFast.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnFast) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", mBundle);
        } else if (v == btnPhone) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKPhoneLoginLabFragment", mBundle);
        }
    }
}
