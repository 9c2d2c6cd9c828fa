package com.obvanix.pd.UI.Account;

/**
 * 国际版登录界面（content 1013 没有PGS用户信息时）：账号密码登录
 */
public class PDSDKInternationalLoginFragment extends PDSDKLoginFragment {
}
