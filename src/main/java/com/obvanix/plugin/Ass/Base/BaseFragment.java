package com.obvanix.plugin.Ass.Base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The notice screens: each builds its views, data and listeners from onCreateView.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * initView gets the inflated view. initData and initEvent take no arguments, so they rely on
     * fields that initView set.
     */
    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();
}
