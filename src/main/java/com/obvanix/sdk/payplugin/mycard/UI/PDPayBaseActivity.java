package com.obvanix.sdk.payplugin.mycard.UI;

import androidx.fragment.app.FragmentActivity;

/**
 * pdSDK的基础Activity，用于封装支付页面的公共行为
 */
public abstract class PDPayBaseActivity extends FragmentActivity {

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

}
