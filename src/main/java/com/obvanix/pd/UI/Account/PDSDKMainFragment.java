package com.obvanix.pd.UI.Account;

/**
 * 登录主界面：账号密码登录
 */
public class PDSDKMainFragment extends PDSDKLoginFragment {
    @Override
    protected String getLayoutName() {
        return "pd_sdk_dialog_user_login_main";
    }
}
