/*
 * Click listener for the user-center screen: a click calls finish on the fragment's attached
 * activity, closing the whole activity and not only the dialog.
 */
package com.obvanix.pd.UI.Account;

import android.view.View;

class PDSDKUserCenterFinishListener implements View.OnClickListener {
    final PDSDKUserCenterFragment fragment;

    PDSDKUserCenterFinishListener(PDSDKUserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.context.finish();
    }
}
