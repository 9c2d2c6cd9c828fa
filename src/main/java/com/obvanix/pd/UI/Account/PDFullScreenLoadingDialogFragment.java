/*
 * Shows a loading dialog whose layout, style and size are all looked up by resource name through
 * ResourcesUtil. newInstance attaches the arguments and the loading style, and onAttach keeps the
 * Activity that onCreateView later needs to inflate the layout. onResume then sizes the dialog
 * window.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.utils.ResourcesUtil;

public class PDFullScreenLoadingDialogFragment extends PDLoadingDialogFragment {
    /**
     * Set in onAttach and used by onCreateView to resolve the layout, so inflation relies on
     * attach having run first.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime against the attached Activity rather than
        // taken from a generated R constant.
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_fullscreen_loading", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // Applied on every resume so the window keeps the fixed width and height from the two
        // dimension resources rather than wrapping its content.
        getDialog().getWindow().setLayout(w, h);
    }

    /**
     * 生成实例
     */
    public static PDFullScreenLoadingDialogFragment newInstance(Bundle bundle) {
        PDFullScreenLoadingDialogFragment fragment = new PDFullScreenLoadingDialogFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_dialog_loading"));
        return fragment;
    }
}
