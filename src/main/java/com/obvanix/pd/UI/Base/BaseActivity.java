package com.obvanix.pd.UI.Base;

import androidx.fragment.app.FragmentActivity;

/**
 * The SDK's base activity; the subclass calls initView, initData and initEvent from its onCreate.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Nothing here calls these; the subclass decides when.
     */
    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();
}
