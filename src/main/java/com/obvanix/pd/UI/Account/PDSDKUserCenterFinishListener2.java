/*
 * Click listener that behaves like its sibling: a click calls finish on the user-center fragment's
 * attached activity, not merely its dialog.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class PDSDKUserCenterFinishListener2 implements View.OnClickListener {
    final PDSDKUserCenterFragment fragment;

    PDSDKUserCenterFinishListener2(PDSDKUserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.context.finish();
    }
}
