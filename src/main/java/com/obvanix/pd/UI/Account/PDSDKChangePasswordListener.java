/*
 * A request listener for a password change that reads the activity and bundle of the fragment it
 * holds. On success it hides the host's loading dialog, shows the success message and switches to
 * the user center fragment. On failure it logs the status and content and hides the loading
 * dialog.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

class PDSDKChangePasswordListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {

    /**
     * mActivity and mBundle are read from this fragment only when a callback runs, so the fragment
     * must still be attached by then.
     */
    final PDSDKChangePasswordFragment fragment;

    PDSDKChangePasswordListener(PDSDKChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int statusCode, HttpMoudleBase res) {
        PDLog.i("change pass success");
        ((PDSDKMainActivity)fragment.mActivity).hideLoadingDialogFragment();
        PDPopMsg.showMsg(fragment.mActivity, fragment.mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_success")));
        ((PDSDKMainActivity)fragment.mActivity).changeDialogFragment("PDSDKUserCenterFragment", fragment.mBundle);
    }

    @Override
    public void onFailed(int statusCode, String content, Object res) {
        PDLog.e("change pass failed  " + statusCode + " " + content);
        ((PDSDKMainActivity)fragment.mActivity).hideLoadingDialogFragment();
    }
}
