package com.obvanix.sdk.payplugin.mycard.UI;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * pdSDK的基础Dialogfragment，用于封装支付弹出框的公共行为
 */
public abstract class PDPayBaseDialogFragment extends DialogFragment {

    /**
     * 初始化控件
     */
    protected abstract void initView(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

}
